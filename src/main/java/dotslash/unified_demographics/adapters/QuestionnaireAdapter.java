/*
 * Binds a list of Questionnaire models to Android list rows, showing each one's name, a complete
 * or incomplete icon and a coloured status label. The adapter keeps its own reference to the list
 * it hands to ArrayAdapter, so setQuestionnaireComplete changes those same items in place. It then
 * calls notifyDataSetChanged, and the list redraws its rows through getView.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dotslash.unified_demographics.R;

import io.swagger.client.model.Questionnaire;

import java.util.ArrayList;

public class QuestionnaireAdapter extends ArrayAdapter<Questionnaire> {
    private Context m_context;
    private int m_resource;
    private ArrayList<Questionnaire> m_items;

    public QuestionnaireAdapter(Context context, int resource, ArrayList<Questionnaire> items) {
        super(context, resource, items);
        m_context = context;
        m_resource = resource;
        m_items = items;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Questionnaire questionnaire = m_items.get(position);

        // Rows are recycled, so a layout is inflated only when no view is offered for reuse;
        // attachToRoot is false because the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context)
                    .inflate(m_resource, parent, false);
        }

        ImageView icon = convertView.findViewById(R.id.imgComplete);
        TextView txtName = convertView.findViewById(R.id.txtQName);
        TextView txtStatus = convertView.findViewById(R.id.txtQStatus);

        // getComplete gives a Boolean that may be null; the null check comes first so null counts
        // as incomplete instead of failing on unboxing.
        if (questionnaire.getComplete() != null && questionnaire.getComplete()) {
            icon.setImageResource(R.drawable.ic_complete);
            icon.setVisibility(View.VISIBLE);
            txtStatus.setTextColor(m_context.getResources().getColor(R.color.lightGrey));
            txtStatus.setText("Complete");
        }
        else {
            // Both branches set the icon, visibility, colour and text, because a recycled row may
            // still show the other state.
            icon.setImageResource(R.drawable.ic_incomplete);
            icon.setVisibility(View.VISIBLE);
            txtStatus.setTextColor(m_context.getResources().getColor(R.color.colorAccent));
            txtStatus.setText("Incomplete");
        }
        txtName.setText(questionnaire.getName());

        return convertView;
    }

    public void setQuestionnaireComplete(Long id) {
        // Every item whose id equals the given one is marked complete, so duplicate ids are all
        // updated.
        for (Questionnaire questionnaire : m_items) {
            if (questionnaire.getId().compareTo(id) == 0) {
                questionnaire.setComplete(true);
            }
        }
        // Without this call the visible rows would keep their old status until redrawn for some
        // other reason.
        notifyDataSetChanged();
    }
}
