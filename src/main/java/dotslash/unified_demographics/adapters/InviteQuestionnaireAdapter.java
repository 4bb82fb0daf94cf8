/*
 * Renders inbox entries (invites, questionnaires, preadmissions, surveys and HTML messages) as
 * rows with a type icon, a type phrase, the recipient, the sender and a reformatted date. The
 * adapter holds the same list it passes to the base ArrayAdapter. The add and clear methods change
 * that list in place and then notify, so base-class lookups and the count stay in step.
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
import dotslash.unified_demographics.models.Invite;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InviteQuestionnaireAdapter extends ArrayAdapter<Invite> {
    /**
     * Shared with the base adapter; changes go through the add and clear methods here.
     */
    private ArrayList<Invite> m_items;

    private Context m_context;
    private int m_resource;

    public InviteQuestionnaireAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Invite> items) {
        super(context, resource, items);
        m_context = context;
        m_resource = resource;
        m_items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Invite currentItem = m_items.get(position);

        View newView = convertView;
        if (newView == null) {
            newView = LayoutInflater.from(m_context).inflate(m_resource, parent, false);
        }

        ImageView imgInboxLogo = newView.findViewById(R.id.imgInboxType);
        TextView m_tvSender = newView.findViewById(R.id.tvSender);
        TextView m_tvTime = newView.findViewById(R.id.tvTime);
        TextView m_tvType = newView.findViewById(R.id.tvType);
        TextView m_tvPntName = newView.findViewById(R.id.tvPntName);
        TextView m_tvQuestionnaireName = newView.findViewById(R.id.tvQuestionnaireName);

        // The item type must not be null, because equals is called on it. An invite hides the
        // description line, and the other four types show it.
        if (currentItem.getInboxItemType().equals(Invite.INVITE)) {
            m_tvQuestionnaireName.setVisibility(View.GONE);
            imgInboxLogo.setImageResource(R.mipmap.ic_mail);
            m_tvType.setText(" Invite for ");
        } else if (currentItem.getInboxItemType().equals(Invite.QUESTIONNAIRE)) {
            m_tvQuestionnaireName.setVisibility(View.VISIBLE);
            m_tvQuestionnaireName.setText(currentItem.getInboxItemTypeDescription());
            imgInboxLogo.setImageResource(R.mipmap.ic_question);
            m_tvType.setText(" Questionnaire for ");
        } else if (currentItem.getInboxItemType().equals(Invite.PREADMISSION)) {
            m_tvQuestionnaireName.setVisibility(View.VISIBLE);
            m_tvQuestionnaireName.setText(currentItem.getInboxItemTypeDescription());
            imgInboxLogo.setImageResource(R.mipmap.ic_preadmission);
            m_tvType.setText(" Preadmission for ");
        } else if (currentItem.getInboxItemType().equals(Invite.SURVEY)) {
            m_tvQuestionnaireName.setVisibility(View.VISIBLE);
            m_tvQuestionnaireName.setText(currentItem.getInboxItemTypeDescription());
            imgInboxLogo.setImageResource(R.drawable.ic_survey);
            m_tvType.setText(" Form for ");
        } else if (currentItem.getInboxItemType().equals(Invite.MESSAGE_HTML)) {
            m_tvQuestionnaireName.setVisibility(View.VISIBLE);
            m_tvQuestionnaireName.setText(currentItem.getInboxItemTypeDescription());
            imgInboxLogo.setImageResource(R.mipmap.ic_mail);
            m_tvType.setText(" Message for ");
        }

        // A type that matches none of the five branches leaves the icon, type text and description
        // as the recycled row last set them.
        m_tvPntName.setText(currentItem.getRecipientName());
        String time = currentItem.getTime();
        // The time must hold at least ten characters, the first ten being a dd-MM-yyyy date; a
        // shorter string throws StringIndexOutOfBoundsException.
        time = time.substring(0, 10);

        DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {

            Date date = format.parse(time);
            // The output formatter uses the device's default locale, so the short month name in
            // "MMM dd, yyyy" follows the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

            m_tvTime.setText(sdf.format(date));

        } catch (ParseException e) {
            // On a parse failure, the date line keeps whatever text the recycled row held.
            e.printStackTrace();
        }

        m_tvSender.setText(currentItem.getSenderName());
        return newView;
    }

    public void addItemsToAdapter(ArrayList<Invite> items) {
        for (Invite m : items) {
            // Appends in the given order, and the single notify after the loop redraws once for
            // the whole batch.
            m_items.add(m);
        }
        notifyDataSetChanged();
    }

    public void addItemToAdapter(Invite item) {
        m_items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return m_items == null ? 0 : m_items.size();
    }

    public void clearAdapter() {
        // Empties the list the base adapter also holds, so getItem stays in step.
        m_items.clear();
        notifyDataSetChanged();
    }
}
