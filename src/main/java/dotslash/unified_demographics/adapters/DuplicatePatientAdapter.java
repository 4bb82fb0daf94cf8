/*
 * Lists candidate patient records as selectable rows that show the full name, date of birth and a
 * masked item, with an avatar fetched from the API. Each row's id is the patient id. The avatar
 * URL is built from the API client's base path and that id, and the patient's initials are passed
 * with it to AppStatics.loadImage.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.hdodenhof.circleimageview.CircleImageView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.dto.PatientPublicDTO;
import dotslash.unified_demographics.tools.AppStatics;

import io.swagger.client.ApiClient;

import java.util.List;

public class DuplicatePatientAdapter extends ArrayAdapter<PatientPublicDTO> {

    private List<PatientPublicDTO> m_list;

    private Context m_context;
    private int m_resource;

    public DuplicatePatientAdapter(Context context, List<PatientPublicDTO> list) {
        super(context, R.layout.row_selectable_patient_item, list);
        m_context = context;
        m_list = list;
        m_resource = R.layout.row_selectable_patient_item;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return m_list == null ? 0 : m_list.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the patient id, so a selection can be mapped back to its record.
        return m_list.get(position).getId();
    }

    @Override
    public PatientPublicDTO getItem(int position) {
        return m_list.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final PatientPublicDTO item = m_list.get(position);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(m_resource, parent, false);
        }
        final CircleImageView avatar = convertView.findViewById(R.id.selectprow_imgvwProfilPic);
        final TextView m_tvName = convertView.findViewById(R.id.selectprow_tvName);
        final TextView m_tvDob = convertView.findViewById(R.id.selectprow_tvDob);
        final TextView m_tvMaskedItem = convertView.findViewById(R.id.selectprow_tvMaskedItem);
        final TextView m_tvNameCharacter = convertView.findViewById(R.id.selectprow_tvInitials);


        // A null first or last name appears as the text "null", following Java string
        // concatenation.
        m_tvName.setText(item.getFirstname() + " " + item.getLastname());
        m_tvDob.setText(item.getDob());
        m_tvMaskedItem.setText(item.getMaskedItem());

        String initials = AppStatics.getInitials(item.getFirstname(), item.getLastname());
        // For example, patient id 42 gives the base path followed by "/patient/42/avatar".
        String patientAvatarUrl = ApiClient.getBasePath() + "/patient/" + Long.toString(item.getId()) + "/avatar";


        // The initials view stays hidden; the initials go to loadImage instead.
        m_tvNameCharacter.setVisibility(View.GONE);

        AppStatics.loadImage(m_context, patientAvatarUrl, avatar, initials);

        return convertView;
    }

}
