/*
 * Binds patients to rows showing the name, an avatar loaded from the server, an age and gender
 * badge, profile completeness and a screening button. Each row's screening button reports its
 * patient through the ICallBack set by setScreeningCallBack, wrapped in a BaseResult named
 * "ScreeningClick". Because rows are reused, most fields are set or cleared on every bind. A
 * private helper can draw a grey circle with the patient's initials into an ImageView.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AppStatics;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.ApiClient;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import java.util.List;

public class PatientAdapter extends ArrayAdapter<Patient> {
    private Context m_context;
    private List<Patient> m_list;
    private ICallBack m_screeningCallback;

    public PatientAdapter(Context context, List<Patient> objects) {
        super(context, R.layout.row_patient_item, objects);
        m_context = context;
        m_list = objects;
    }

    @Override
    public Patient getItem(int position) {
        return m_list.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Patient item = m_list.get(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_patient_item, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.prow_imgvwProfilPic);
        TextView name = convertView.findViewById(R.id.prow_txtvwName);
        RelativeLayout ageGender = convertView.findViewById(R.id.prow_llData);
        ImageView genderImageView = convertView.findViewById(R.id.prow_imgvwGender);
        TextView age = convertView.findViewById(R.id.prow_txtvwAge);
        TextView profileComplete = convertView.findViewById(R.id.prow_txtvwProfileState);
        TextView initialsTextView = convertView.findViewById(R.id.prow_tvInitials);
        ImageView screening = convertView.findViewById(R.id.prow_imgvwScreening);

        String nm = "";
        // A missing person is replaced inside the patient itself with an empty one, so the getters
        // below never run on null.
        if (item.getPerson() == null) {
            item.setPerson(new Person());
        }
        String firstName = item.getPerson().getFirstname();
        String lastName = item.getPerson().getLastname();

        // First and last names are joined with a single space only when both are present. Either
        // one alone is shown as is, and neither gives an empty name.
        if (!TextUtils.isEmpty(firstName)) {
            nm = firstName;
        }

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            nm += " ";
        }
        if (!TextUtils.isEmpty(lastName)) {
            nm += lastName;
        }

        name.setText(nm);

        // Any non-null gender shows the badge and icon, but only "Male" and "Female", matched
        // ignoring case, pick an icon and background. Without a gender, the whole badge is hidden
        // and reset.
        if (item.getPerson().getGender() != null) {
            ageGender.setVisibility(View.VISIBLE);
            genderImageView.setVisibility(View.VISIBLE);
            if (item.getPerson().getGender().equalsIgnoreCase("Male")) {
                genderImageView.setImageResource(R.drawable.male);
                ageGender.setBackgroundResource(R.drawable.gender_background_male);
            }
            if (item.getPerson().getGender().equalsIgnoreCase("Female")) {
                genderImageView.setImageResource(R.drawable.female);
                ageGender.setBackgroundResource(R.drawable.gender_background_female);
            }
        } else {
            genderImageView.setImageResource(0);
            genderImageView.setVisibility(View.GONE);
            ageGender.setBackgroundResource(R.color.white);
            ageGender.setVisibility(View.GONE);
        }

        // A known age makes the badge visible again even without a gender. In that case the age
        // text is set INVISIBLE, so it keeps its space without being seen.
        if (item.getPerson().getAge() != null) {
            if (ageGender.getVisibility() == View.GONE) {
                ageGender.setVisibility(View.VISIBLE);
            }
            age.setText(Integer.toString(item.getPerson().getAge()));
            age.setVisibility(View.VISIBLE);
            if (item.getPerson().getGender() == null) {
                age.setVisibility(View.INVISIBLE);
            }
        } else {
            age.setText("");
        }

        // Complete profiles show full-opacity black text and incomplete ones show red at half
        // opacity; a null flag leaves the label untouched.
        if (item.getComplete() != null) {
            if (item.getComplete()) {
                profileComplete.setTextColor(m_context.getResources().getColor(R.color.black));
                profileComplete.setAlpha(1f);
                profileComplete.setText("Profile Complete");
            } else {
                profileComplete.setTextColor(m_context.getResources().getColor(R.color.red));
                profileComplete.setAlpha(0.5f);
                profileComplete.setText("Profile Incomplete");
            }
        }

        final String initials = AppStatics.getInitials(item.getPerson().getFirstname(), item.getPerson().getLastname());
        // The avatar URL is the API base path plus "/patient/<id>/avatar", so patient 42 maps to
        // "<base>/patient/42/avatar". The initials are passed to loadImage along with it.
        final String avatarUrl = ApiClient.getBasePath() + "/patient/" + Long.toString(item.getPatientId()) + "/avatar";
        initialsTextView.setVisibility(View.GONE);
        AppStatics.loadImage(m_context, avatarUrl, imageView, initials);

        screening.setClickable(true);
        // A new listener is set on every bind so the click always carries this row's patient.
        // setScreeningCallBack must have been called before the first click.
        screening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseResult result = new BaseResult();
                result.invocationMethod = "ScreeningClick";
                result.data = item;
                m_screeningCallback.onResponse(result);
            }
        });
        screening.setVisibility(View.VISIBLE);
        return convertView;
    }

    public void setScreeningCallBack(ICallBack onScreeningCallBack) {
        m_screeningCallback = onScreeningCallBack;
    }

    /**
     * Builds initials from the person: when the person already has initials and a first name, the
     * first letter of the first name replaces them, and the first letter of the last name is
     * appended. It then draws a grey filled circle of 25dp radius centred in a 50dp square bitmap
     * and sets the bitmap on the image view.
     */
    private void drawCircleInitials(Person person, ImageView imageView, TextView tvInitials) {
        if (person == null) {
            return;
        }

        String initials = person.getInitials();
        if (!TextUtils.isEmpty(initials) && !TextUtils.isEmpty(person.getFirstname())) {
            initials = person.getFirstname().substring(0, 1);
        }

        if (!TextUtils.isEmpty(person.getLastname())) {
            initials += person.getLastname().substring(0, 1);
        }

        tvInitials.setText(initials);

        final int bgSize = Utilities.dpToPx(m_context, 50);
        Bitmap bitmap = Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int x = Utilities.dpToPx(m_context, 25);
        int y = Utilities.dpToPx(m_context, 25);
        int radius = Utilities.dpToPx(m_context, 25);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(m_context.getResources().getColor(R.color.lightGrey));
        paint.setAntiAlias(true);
        canvas.drawCircle(x, y, radius, paint);
        // This circle's 100dp radius reaches past every edge of the 50dp bitmap, so the whole
        // square is painted grey.
        canvas.drawCircle(x, y, Utilities.dpToPx(m_context, 100), paint);
        imageView.setImageBitmap(bitmap);
    }
}
