/*
 * Shows a pre-admission's patient, admitting doctor and hospital, and lets the user continue only
 * after ticking a terms checkbox. The PreadmissionDTO and invite ID come from the launching
 * intent's extras, are read before the views are filled, and are passed on to the next screen.
 * Ticking the box invalidates the options menu, so onPrepareOptionsMenu switches the Next item on
 * or off to match. Next shows a progress dialog and requests the patient through PatientAsyncApi.
 * onResponse then opens AdditionalConsentScreen when extra consents exist, otherwise
 * SummaryScreen. Several handlers tell the app lock to skip this screen and the login screen and
 * refresh its lost-focus time.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.uiextras.TermsPopup;

import io.swagger.client.model.Patient;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.PreAdmissionPatient;
import io.swagger.client.model.PreadmissionDTO;
import io.swagger.client.model.User;

import org.wordpress.passcodelock.AppLockManager;

public class PreAdmissionsHospitalScreen extends BaseActivity implements ICallBack
{
    private TextView m_tvPatient;
    private TextView m_tvAdmittingDoctor;
    private TextView m_tvHospital;

    private TextView m_tvTerms;
    private CheckBox m_cbTermsAndConditions;

    private TermsPopup m_termsPopup;

    /**
     * Filled from the "preadmission" extra. instantiateScreen, termsClick, the Next action and
     * onResponse all dereference it, so the screen relies on that extra being present.
     */
    private PreadmissionDTO m_preadmissionDTO;
    /**
     * Read from the "inviteID" extra and copied unchanged into the bundle for the next screen.
     */
    private String inviteID;

    /**
     * Created when Next is pressed and dismissed when the patient lookup answers in onResponse.
     */
    private ProgressDialog m_progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preadmission_hospital_screen);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName((Application) getApplication(), "PreAdmissionsHospitalScreen");

        // processBundle must run before instantiateScreen, because instantiateScreen reads
        // m_preadmissionDTO to fill the text views.
        processBundle();
        instantiateScreen();
    }

    private void instantiateScreen()
    {
        m_tvPatient = findViewById(R.id.preAdmission_tvPatient);
        m_tvAdmittingDoctor = findViewById(R.id.preAdmission_tvAdmittingDoctor);
        m_tvHospital = findViewById(R.id.preAdmission_tvHospital);
        m_cbTermsAndConditions = findViewById(R.id.preAdmission_cbTermsAndConditions);
        m_tvTerms = findViewById(R.id.preAdmission_tvTerms);
        // The HTML markup colours only the "terms & conditions" phrase blue.
        m_tvTerms.setText(Html.fromHtml("By proceeding with this process, you confirm that you accept this hospital's <font color=blue>terms & conditions</font>."));

        PreAdmissionPatient preadmissionPatient = m_preadmissionDTO.getPatient();
        // The name is joined as first plus space plus last, so "Ann" and "Lee" give "Ann Lee". A
        // null part would show as the text "null" through string concatenation.
        String patientName = preadmissionPatient.getFirstname() + " " + preadmissionPatient.getLastname();
        m_tvPatient.setText(patientName);

        User admittingDoctor = m_preadmissionDTO.getAdmittingDoctor();
        String doctorName = admittingDoctor.getFirstname() + " " + admittingDoctor.getLastname();
        m_tvAdmittingDoctor.setText(doctorName);

        m_tvHospital.setText(m_preadmissionDTO.getHospital().getName());

        m_cbTermsAndConditions.setOnClickListener(m_cbTermsAndConditionsClick);

        // Makes the menu be prepared again, so the Next item's enabled state matches the checkbox
        // from the start.
        invalidateOptionsMenu();
    }

    private void processBundle(){
        Bundle bundle = this.getIntent().getExtras();

        if(bundle == null){
            return;
        }

        // When there are no extras, processBundle returns early and leaves both fields null.
        inviteID = bundle.getString("inviteID");
        m_preadmissionDTO = (PreadmissionDTO) bundle.getSerializable("preadmission");
    }

    /**
     * Opens the hospital practice's terms in a TermsPopup. The popup is kept in a field so
     * onRequestPermissionsResult can later call its PDF download.
     */
    public void termsClick(View v){
        PracticeDTO practice = m_preadmissionDTO.getHospitalPractice();
        String name = PreAdmissionsHospitalScreen.class.getName();

        // Lists LoginScreen and this screen as activities the app lock skips, and resets its
        // lost-focus time. The same pair of calls is repeated in the checkbox handler and in
        // onResponse.
        AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName(), name});
        AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();

        m_termsPopup = new TermsPopup(this);
        m_termsPopup.displayTerms(practice);
    }

    /**
     * Only asks for the menu to be rebuilt. The Next item is actually enabled or disabled in
     * onPrepareOptionsMenu, based on the checkbox.
     */
    private View.OnClickListener m_cbTermsAndConditionsClick = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            PreAdmissionsHospitalScreen.this.invalidateOptionsMenu();

            String name = PreAdmissionsHospitalScreen.class.getName();

            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName(), name});
            AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Any permission result starts the PDF download, whatever the request code or grant.
        // Results that arrive before termsClick has created a popup are ignored.
        if(m_termsPopup == null){
            return;
        }
        m_termsPopup.downloadPDF();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.next_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id == R.id.action_next){
            m_progDialog = showProgressDialog(this, "");
            // Fetches the full patient record by the pre-admission patient's ID. The answer comes
            // back through onResponse.
            new PatientAsyncApi().getPatientAsync(this, m_preadmissionDTO.getPatient().getId());
            return true;
        } else if (id == android.R.id.home){
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Next is enabled exactly when the terms checkbox is ticked.
        if(m_cbTermsAndConditions.isChecked())
            menu.findItem(R.id.action_next).setEnabled(true);
        else
            menu.findItem(R.id.action_next).setEnabled(false);
        return true;
    }

    @Override
    public void onResponse(final BaseResult result){
        // The dialog is only dismissed while the activity is not finishing, so a window that is
        // being torn down is left alone.
        if (m_progDialog != null && !isFinishing()) {
            m_progDialog.dismiss();
        }

        String name = PreAdmissionsHospitalScreen.class.getName();

        AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName(), name});
        AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();

        // The switch to the next screen is posted to the UI thread, because this callback is not
        // assumed to arrive on it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // When getPatient fails, nothing is shown: the dialog is gone and the user stays
                // on this screen.
                if (result.callSuccessful("getPatient")) {
                    Patient patient = (Patient) result.data;
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("patientData", patient);
                    bundle.putBoolean("entryFromPreAdmission", true);
                    bundle.putSerializable("preadmission", m_preadmissionDTO);
                    bundle.putString("inviteID", inviteID);

                    // For example, a pre-admission with two additional consents goes to
                    // AdditionalConsentScreen, and an empty list goes straight to SummaryScreen.
                    if(m_preadmissionDTO.getAdditionalConsent().size() > 0){
                        goToActivityWithData(PreAdmissionsHospitalScreen.this, AdditionalConsentScreen.class, bundle, false);
                    } else {
                        goToActivityWithData(PreAdmissionsHospitalScreen.this, SummaryScreen.class, bundle, false);
                    }

                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }

            }
        });
    }
}
