/*
 * Renders each additional consent as a row with its message, a consent checkbox and a tappable
 * terms line, and writes checkbox changes back into the shared consent list. The hosting context
 * must be an AdditionalConsentScreen, because a toggle asks it to rebuild its options menu and a
 * tap on the terms hands it the item's practice id.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.AdditionalConsent;
import dotslash.unified_demographics.screens.AdditionalConsentScreen;

import java.util.ArrayList;

public class AdditionalConsentAdapter extends ArrayAdapter<AdditionalConsent> {
    /**
     * Same list handed to the base adapter, so consent flags set here are visible to whoever built
     * the adapter.
     */
    private ArrayList<AdditionalConsent> m_items;
    private Context m_context;

    public AdditionalConsentAdapter(Context context,ArrayList<AdditionalConsent> items) {
        super(context,R.layout.row_additional_consent,items);
        this.m_context=context;
        this.m_items=items;

    }

    @Nullable
    @Override
    public AdditionalConsent getItem(int position) {
        return super.getItem(position);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reads from the held list by index rather than through getItem, so position must be below
        // its size.
        final AdditionalConsent currentItem=m_items.get(position);
        View newView=convertView;
        if (newView==null){
            LayoutInflater layoutInflater=(LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView=layoutInflater.inflate(R.layout.row_additional_consent,parent,false);
        }

        TextView m_tvMessage=newView.findViewById(R.id.additionalConsent_tv_message);
        CheckBox m_cbConsent=newView.findViewById(R.id.additionalConsent_cbConsent);
        TextView m_tvTerm=newView.findViewById(R.id.additionalConsent_tvTerms);

        m_tvMessage.setText(currentItem.getMessage());
        // A recycled row still carries the listener bound to its old position, and setChecked
        // would fire it and flip that other item's flag, so the old listener is detached first.
        m_cbConsent.setOnCheckedChangeListener(null);
        m_cbConsent.setChecked(currentItem.isConsented());
        m_cbConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored flag instead of copying isChecked, so box and flag stay in step
                // only because every change passes through here; for example, a false item whose
                // box is checked becomes true.
                m_items.get(position).setConsented(!currentItem.isConsented());
                ((AdditionalConsentScreen)m_context).invalidateOptionsMenu();
            }
        });
        String text="I accept the anaesthetist practice’s " +
                "<font color=blue>terms & conditions</font>.";
        // Html.fromHtml parses the font tag, so only "terms & conditions" is drawn in blue.
        m_tvTerm.setText(Html.fromHtml(text));
        // The tap passes the practice id of the item captured for this row.
        m_tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdditionalConsentScreen)m_context).termsClick(currentItem.getPracticeId());

            }
        });
        return newView;
    }
}
