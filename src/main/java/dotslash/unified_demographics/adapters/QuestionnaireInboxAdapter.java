/*
 * Binds InboxQuestionnaire items to list rows that use the same view ids as the questionnaire
 * list. Every row is shown as incomplete, with the incomplete icon and an accent-coloured label;
 * only the name comes from the item. The class has no method for changing an item's status.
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
import dotslash.unified_demographics.models.InboxQuestionnaire;

import java.util.ArrayList;

public class QuestionnaireInboxAdapter extends ArrayAdapter<InboxQuestionnaire> {
    private Context m_context;
    private int m_resource;
    private ArrayList<InboxQuestionnaire> m_items;

    public QuestionnaireInboxAdapter(Context context, int resource, ArrayList<InboxQuestionnaire> items) {
        super(context, resource, items);
        m_context = context;
        m_resource = resource;
        m_items = items;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        InboxQuestionnaire inbox_q = m_items.get(position);

        // A layout is inflated only when the list offers no recycled row; attachToRoot is false
        // because the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context)
                    .inflate(m_resource, parent, false);
        }

        ImageView icon = convertView.findViewById(R.id.imgComplete);
        TextView txtName = convertView.findViewById(R.id.txtQName);
        TextView txtStatus = convertView.findViewById(R.id.txtQStatus);

        // The icon, colour and label are set on every bind, whatever the item, so a reused row
        // never keeps values from an earlier bind.
        icon.setImageResource(R.drawable.ic_incomplete);
        txtStatus.setTextColor(m_context.getResources().getColor(R.color.colorAccent));
        txtStatus.setText("Incomplete");
        txtName.setText(inbox_q.getQuestionnaireName());

        return convertView;
    }
}
