/*
 * Binds inbox entries to rows of the row_inbox_message_item layout, choosing an icon, a "for"
 * phrase, the sender and the patient text from each entry's InboxItemType. The adapter keeps its
 * own list instead of the base ArrayAdapter's storage. getCount and getView both read that list,
 * and clearAdapter swaps it for an empty one. Dates arrive as strings and are reformatted for
 * display.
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

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.enums.InboxItemType;
import dotslash.unified_demographics.models.InboxItem;

import io.swagger.client.model.PatientInviteDTO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InvitesAdapter extends ArrayAdapter<PatientInviteDTO> {
    private static final String TAG = "InvitesAdapter";
    private Context m_context;
    private ArrayList<InboxItem> m_archivedInboxItems;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList. The superclass gets no
     * items, which is why getCount is overridden to count this list instead.
     */
    public InvitesAdapter(Context context, List<InboxItem> objects) {
        super(context, R.layout.row_inbox_message_item);
        m_context = context;
        m_archivedInboxItems = (ArrayList<InboxItem>) objects;

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        InboxItem item = m_archivedInboxItems.get(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_inbox_message_item, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.imgInboxType);
        TextView sender = convertView.findViewById(R.id.tvSender);
        TextView date = convertView.findViewById(R.id.tvTime);
        TextView msgType = convertView.findViewById(R.id.tvType);
        TextView pntName = convertView.findViewById(R.id.tvPntName);
        TextView qName = convertView.findViewById(R.id.tvQuestionnaireName);

        // Rows are recycled, so the questionnaire name is hidden first and only the questionnaire
        // branch shows it again.
        qName.setVisibility(View.GONE);

        // The practice name is the default sender; the preadmission branch replaces it with the
        // admitting practice.
        sender.setText(item.getMessage().getPracticeName());

        if (item.getType().equals(InboxItemType.PATIENT_INVITE)) {
            imageView.setImageResource(R.mipmap.ic_mail);
            msgType.setText(" Invite for ");
            pntName.setText(item.getMessage().getPatient());
        } else if (item.getType().equals(InboxItemType.PATIENT_PREADMISSION)) {
            imageView.setImageResource(R.mipmap.ic_preadmission);
            msgType.setText(" Preadmission for ");
            sender.setText(item.getMessage().getAdmittingPractice());
            pntName.setText(item.getMessage().getPatient());
        } else if (item.getType().equals(InboxItemType.SURVEY)) {
            imageView.setImageResource(R.drawable.ic_survey);
            msgType.setText(" Form for ");
            sender.setText(item.getMessage().getPracticeName());
            pntName.setText(item.getMessage().getPatient());
        } else if (item.getType().equals(InboxItemType.MESSAGE)) {
            imageView.setImageResource(R.mipmap.ic_mail);
            msgType.setText(" Message for ");
            sender.setText(item.getMessage().getPracticeName());
            pntName.setText(item.getMessage().getPatient());
        } else if(item.getType().equals(InboxItemType.SPECIAL_QUESTION_ANSWER)) {
            imageView.setImageResource(R.mipmap.ic_question);
            msgType.setText(" Questionnaire for ");
            sender.setText(item.getMessage().getPracticeName());
            // Questionnaire entries take the patient from getPatientName, while the other branches
            // use getPatient.
            pntName.setText(item.getMessage().getPatientName());
            qName.setText(item.getMessage().getQuestionnaireName());
            qName.setVisibility(View.VISIBLE);
        }

        // The first ten characters must be a "dd-MM-yyyy" date; they are parsed and rewritten as
        // "MMM dd, yyyy", a short month name followed by the day and year. A string that does not
        // parse, or a missing date, blanks the time field so a recycled row shows no stale date.
        if (item.getDate() != null) {
            String dt = item.getDate().substring(0, 10);
            DateFormat readFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            Date d;
            try {
                d = readFormat.parse(dt);
                // No locale is given here, so the month abbreviation follows the device's default
                // locale.
                DateFormat writeFormat = new SimpleDateFormat("MMM dd, yyyy");
                String formattedDate = writeFormat.format(d);
                date.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date.setText("");
            }
        } else {
            date.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return m_archivedInboxItems == null ? 0 : m_archivedInboxItems.size();
    }

    /**
     * Replaces the adapter's list with a new empty one, leaving the caller's list untouched, and
     * asks attached views to redraw.
     */
    public void clearAdapter() {
        m_archivedInboxItems = new ArrayList<>();
        notifyDataSetChanged();
    }
}
