/*
 * Builds one card per required document condition. Each card takes its heading and icon from the
 * condition's name, shows a mandatory label and instruction text, and previews a captured image
 * from a file path. Conditions and image paths are parallel lists matched by position, so the
 * caller keeps them the same length and replaces the paths with setimageList before calling
 * notifyDataSetChanged to redraw the previews. Only the path list can be read or replaced; the
 * condition list stays as passed in.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.tools.Utilities;

import java.io.File;
import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {
    private Context m_context;
    private ArrayList<Condition> m_values;
    /**
     * Entry i holds the file path previewed on card i, or null or empty for no preview.
     */
    private ArrayList<String> m_imageList;


    public CardAdapter(Context context, ArrayList<Condition> attachmentList, ArrayList<String> imageList) {
        m_context = context;
        m_values = attachmentList;
        m_imageList = imageList;
    }

    @Override
    public int getCount() {
        return m_values.size();
    }

    @Override
    public Object getItem(int position) {
        return m_values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Condition condition = m_values.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            // Inflated without a parent, so the parent does not apply the layout_ parameters of
            // the card's root element.
            convertView = inflater.inflate(R.layout.row_attachment_item, null);
        }
        ImageView m_imgCardHeading = convertView.findViewById(R.id.imgvwCardIcon);
        TextView m_tvCardHeading = convertView.findViewById(R.id.tvCardHeading);
        TextView m_tvCardMandatory = convertView.findViewById(R.id.tvCardMandatory);
        TextView m_tvCardAdditionalInformation = convertView.findViewById(R.id.tvCardAdditionalInformation);
        ImageView m_imgvwCardPlaceholder = convertView.findViewById(R.id.imgvwCardPlaceholder);

        // Matching below ignores case, so "id_doc" and "ID_DOC" take the same branch; a null name
        // would throw there.
        String conditionName = condition.getName();

        // The four ID document names share one heading; for example, "ID_DOCUMENT_BACK" still
        // shows "ID Document" with the id icon.
        if (conditionName.equalsIgnoreCase("ID_DOC") ||
                conditionName.equalsIgnoreCase("ID_DOCUMENT") ||
                conditionName.equalsIgnoreCase("ID_DOCUMENT_FRONT") ||
                conditionName.equalsIgnoreCase("ID_DOCUMENT_BACK")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.id));
            m_tvCardHeading.setText("ID Document");
        } else if (conditionName.equalsIgnoreCase("MED_AID_CARD")||
                conditionName.equalsIgnoreCase("MEDICAL_AID_CARD")||
                conditionName.equalsIgnoreCase("MEDICAL_AID_CARD_FRONT")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.medical_aid_front));
            m_tvCardHeading.setText("Medical Aid Card");
        } else if (conditionName.equalsIgnoreCase("MEDICAL_AID_CARD_BACK")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.medical_aid_back));
            m_tvCardHeading.setText("Medical Aid Card");
        } else if (conditionName.equalsIgnoreCase("ORDER_FORM")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.id));
            m_tvCardHeading.setText("Order Form");
        } else if (conditionName.equalsIgnoreCase("REGISTRATION_FIELDS")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.id));
            m_tvCardHeading.setText("Registration Fields");
        } else if (conditionName.equalsIgnoreCase("BUSINESS_ADDRESS")) {
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.id));
            m_tvCardHeading.setText("Business Address");
        } else {
            m_tvCardHeading.setText(condition.getDisplayName());
            m_imgCardHeading.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.id));
        }

        // The mandatory label shows unless the condition is optional.
        m_tvCardMandatory.setVisibility(condition.getOptional() ? View.GONE : View.VISIBLE);

        m_tvCardAdditionalInformation.setText(condition.getInstruction());

        // The image list needs at least as many entries as there are conditions. A null or empty
        // path empties the placeholder view.
        String path = m_imageList.get(position);

        if (!Utilities.stringIsNullOrEmpty(path)) {
            // Paths are local files, turned into file URIs for Glide.
            Uri uri = Uri.fromFile(new File(path));
            // Disk and memory caching are both off, so each bind reads the file again and a new
            // image saved to the same path shows instead of a stale copy.
            Glide.with(m_context).loadFromMediaStore(uri).crossFade().fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(m_imgvwCardPlaceholder);
        } else {
            Glide.clear(m_imgvwCardPlaceholder);
            // After any pending load is cleared, the view is emptied so a recycled card does not
            // keep another card's preview.
            m_imgvwCardPlaceholder.setImageDrawable(null);
        }
        return convertView;
    }

    public ArrayList<String> getimageList(){
        // Returns the held list itself, so edits to it change what the next bind previews.
        return m_imageList;
    }

    public void setimageList(ArrayList<String> imageList) {
        m_imageList = imageList;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class.
        super.notifyDataSetChanged();
    }
}
