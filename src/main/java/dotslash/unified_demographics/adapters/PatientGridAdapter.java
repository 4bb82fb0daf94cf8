/*
 * Binds patients to grid cells showing a casual display name, a server avatar and an age and
 * gender badge. A patient whose ID is -1 is drawn as an "Add New" cell with a plus image instead
 * of a name. The list passed in stays the data source; getCount counts it and treats null as
 * empty.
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
import dotslash.unified_demographics.tools.AppStatics;

import io.swagger.client.ApiClient;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import java.util.ArrayList;

public class PatientGridAdapter extends ArrayAdapter<Patient> {


    private int m_resource;
    private ArrayList<Patient> m_items;
    private Context m_context;


    public PatientGridAdapter(Context context, int resource, ArrayList<Patient> items) {
        super(context, resource, items);
        m_context = context;
        m_resource = resource;
        m_items = items;
    }

    @Override
    public int getCount() {
        return m_items == null ? 0 : m_items.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Patient patient = m_items.get(position);
        Person person = patient.getPerson();

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(m_context);
            // Cells always use patient_grid_item, whatever resource was given to the constructor.
            convertView = vi.inflate(R.layout.patient_grid_item, parent, false);
        }

        ImageView imgPatient = convertView.findViewById(R.id.imgPatient);
        ImageView imgAdd = convertView.findViewById(R.id.imgAdd);
        TextView name = convertView.findViewById(R.id.tvPatientName);
        TextView initialsTextView = convertView.findViewById(R.id.tvInitials);

        View incAgeGender = convertView.findViewById(R.id.incAgeGender);
        ImageView genderImageView = incAgeGender.findViewById(R.id.imgGenderIcon);
        TextView ageTextView = incAgeGender.findViewById(R.id.tvAgeContent);

        // getPerson must not return null here, because this line and the gender and age reads
        // below call it directly.
        name.setText(patient.getPerson().getDisplayName(Person.casual));

        final String initials = AppStatics.getInitials(patient.getPerson().getFirstname(), patient.getPerson().getLastname());
        // Same URL shape as the list rows: base path, "/patient/", the ID and "/avatar".
        final String avatarUrl = ApiClient.getBasePath() + "/patient/" + Long.toString(patient.getPatientId()) + "/avatar";
        initialsTextView.setVisibility(View.GONE);
        AppStatics.loadImage(m_context, avatarUrl, imgPatient, initials);

        String gender = person.getGender();
        if (gender != null) {
            genderImageView.setVisibility(View.VISIBLE);
            // Only "Male" and "Female", ignoring case, set an icon and badge background; any other
            // non-null value just makes the icon view visible.
            if (gender.equalsIgnoreCase("Male")) {
                genderImageView.setImageResource(R.drawable.male);
                incAgeGender.setBackgroundResource(R.drawable.gender_background_male);
            } else if (gender.equalsIgnoreCase("Female")) {
                genderImageView.setImageResource(R.drawable.female);
                incAgeGender.setBackgroundResource(R.drawable.gender_background_female);
            }
        } else {
            genderImageView.setVisibility(View.GONE);
        }

        Integer age = person.getAge();
        if (age != null) {
            // The age is prefixed with one space, so 7 shows as " 7".
            ageTextView.setText(" " + Integer.toString(age));
        } else {
            ageTextView.setText("");
        }

        // The badge is hidden only when both gender and age are missing; either one alone keeps it
        // visible.
        if (gender == null && age == null) {
            incAgeGender.setVisibility(View.GONE);
        } else {
            incAgeGender.setVisibility(View.VISIBLE);
        }

        // The -1 check runs last, so "Add New" overrides the name set earlier. The null check
        // keeps a missing ID from throwing.
        if (patient.getPatientId() != null && patient.getPatientId().equals(-1L)) {
            imgAdd.setVisibility(View.VISIBLE);
            name.setText("Add New");
        } else {
            imgAdd.setVisibility(View.GONE);
        }
        return convertView;
    }
}
