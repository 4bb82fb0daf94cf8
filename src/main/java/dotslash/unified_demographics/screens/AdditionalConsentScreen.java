/*
 * Shows the preadmission's additional consents in a list and lets the user go on to the summary
 * screen only once every consent is given. processBundle reads the intent extras, and
 * instantiateScreen then binds the preadmission's consent list to the adapter. The menu code
 * checks that same list when it enables the Next item and again when Next is tapped. Next passes
 * the four extras on unchanged to SummaryScreen. termsClick opens a PDF terms popup, and a later
 * permission result tells that popup to start its download.
 */
package dotslash.unified_demographics.screens;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.AdditionalConsentAdapter;
import dotslash.unified_demographics.models.AdditionalConsent;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.uiextras.TermsPopup;

import io.swagger.client.model.Patient;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.PreadmissionDTO;
import io.swagger.client.model.TermsTypeEnum;

import java.util.ArrayList;

import org.wordpress.passcodelock.AppLockManager;

public class AdditionalConsentScreen extends BaseActivity
{
    private ListView                        m_lstvwAdditionalConsent;
    private AdditionalConsentAdapter        m_additionalConsentAdapter;
    private ArrayList<AdditionalConsent>    m_additionalConsentList;
    private Patient                         m_patient;
    /**
     * Boxed Boolean, so it stays null when the intent carries no extras.
     */
    private Boolean                         m_entryFromPreAdmission;
    private PreadmissionDTO                 m_preadmissionDTO;
    private String                          m_inviteID;
    private TermsPopup                      m_termsPopup;

    @Override
    public void onCreate(Bundle isSavedInstance)
    {
        super.onCreate(isSavedInstance);
        setContentView(R.layout.activity_additional_consent_screen);

        ActionBar actionBar = getSupportActionBar();
        if  (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName((Application) getApplication(), "AdditionalConsentScreen");

        // Must run before instantiateScreen, which reads m_preadmissionDTO filled in here.
        processBundle();
        instantiateScreen();
    }

    private void processBundle()
    {
        Bundle extras = getIntent().getExtras();
        // With no extras, every field set below stays null.
        if(extras == null)
            return;
        m_patient = (Patient) extras.getSerializable("patientData");
        // getBoolean returns false when the key is absent.
        m_entryFromPreAdmission = extras.getBoolean("entryFromPreAdmission");
        m_preadmissionDTO = (PreadmissionDTO) extras.getSerializable("preadmission");
        m_inviteID = extras.getString("inviteID");
    }

    private void instantiateScreen()
    {
        m_lstvwAdditionalConsent = findViewById(R.id.additionalConsent_lstvw);

        // The menu checks read isConsented on the elements of this same list.
        m_additionalConsentList = m_preadmissionDTO.getAdditionalConsent();

        m_additionalConsentAdapter = new AdditionalConsentAdapter(this, m_additionalConsentList);
        m_lstvwAdditionalConsent.setAdapter(m_additionalConsentAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_next)
        {

            // check that every consent has been given.
            for (AdditionalConsent consent: m_additionalConsentList){
               // The first unconsented item blocks navigation with a short centred toast. An empty
               // list passes straight through.
               if (!consent.isConsented()){
                   makeToast("Please provide consent", false);
                   return false;
               }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("patientData", m_patient);
            bundle.putBoolean("entryFromPreAdmission", m_entryFromPreAdmission);
            bundle.putSerializable("preadmission", m_preadmissionDTO);
            bundle.putString("inviteID", m_inviteID);

            // doFinish is false, so this screen stays on the back stack beneath the summary.
            goToActivityWithData(this, SummaryScreen.class, bundle, false);
        }
        else if(item.getItemId() == android.R.id.home)
        {
            // The up arrow goes through BaseActivity's back handling, which finishes this screen
            // unless it is the task root.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //select / unselect submit menu option
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Next is disabled as soon as one consent is missing. An empty list leaves it enabled.
        for(AdditionalConsent consent: m_additionalConsentList){
            if (!consent.isConsented()){
                menu.findItem(R.id.action_next).setEnabled(false);
                return true;
            }
        }
        menu.findItem(R.id.action_next).setEnabled(true);
        return true;
    }

    public void termsClick(int termId){

        // The terms opened from here are always of PDF type.
        TermsTypeEnum termType = TermsTypeEnum.PDF;

        // The PracticeDTO only carries the id and terms type for TermsPopup to display.
        PracticeDTO term = new PracticeDTO();
        term.setId((long)termId);
        term.setTermsType(termType);

        String screenToExclude = PreAdmissionsHospitalScreen.class.getName();
        // LoginScreen and PreAdmissionsHospitalScreen are set as the app lock's disabled
        // activities, and its lost-focus time is refreshed before the popup opens.
        AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName(), screenToExclude});
        AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();

        m_termsPopup = new TermsPopup(this);
        m_termsPopup.displayTerms(term);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Any permission result starts the download once a popup exists, whatever the request code
        // or grant outcome.
        if (m_termsPopup == null)
            return;

        m_termsPopup.downloadPDF();
    }
}
