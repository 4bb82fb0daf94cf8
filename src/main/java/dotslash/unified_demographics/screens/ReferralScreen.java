/*
 * Collects an optional referrer name and phone number while a patient accepts a practice invite,
 * then sends the patient to the next step. Selecting the menu item builds an InviteAcceptance. If
 * the invite message lists questionnaires, the patient goes to the questionnaire screen; otherwise
 * the practice conditions are requested. The activity is its own ICallBack. onResponse gets the
 * conditions result, which leads either to the cards screen or to a direct acceptance call, and
 * then the acceptance result, which removes the stored invite code and opens the success screen.
 * m_selectedInboxItem and m_inviteAcceptance must be set before those calls, because every later
 * step reads them.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.ContactHelper;

import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.InviteAcceptanceReferrer;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Referrer;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.wordpress.passcodelock.AppLockManager;

public class ReferralScreen extends BaseDrawerActivity implements ICallBack{
    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    public final static int CONTACT_PERMISSION_CODE = 1;
    private ContactHelper m_contactHelper;
    /**
     * Tag of the view that opened the contact chooser, passed to ContactHelper together with both
     * text fields.
     */
    private String m_contactTag;
    private ProgressDialog m_progressDialog;
    /**
     * Invite passed in the extras, and null on the QR path. Its message supplies the patient id,
     * practice, invite id and invite code used by every later call.
     */
    private InboxItem m_selectedInboxItem;
    /**
     * The title of this item also serves as state: the text watcher switches it between SKIP and
     * NEXT, and acceptInvite reads it to choose the analytics label.
     */
    private MenuItem m_menuItem;
    private FontEditText m_edtName, m_edtNumber;
    /**
     * Rebuilt on each acceptInvite, then forwarded to the next screen or sent in acceptInviteCall.
     */
    private InviteAcceptance m_inviteAcceptance;
    private ArrayList<Condition> m_ConditionsList;
    /**
     * Set only on the QR path; while it is non-null, acceptInvite stops after sending analytics.
     */
    private Long m_patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initView(R.layout.activity_referral_screen, false);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "ReferralScreen");

        // instantiateScreen must run first because populateScreen uses m_edtName, which is looked
        // up there.
        instantiateScreen();
        populateScreen();
    }

    private void populateScreen() {
        // Moves the initial focus off the name field and onto the heading.
        m_edtName.clearFocus();
        findViewById(R.id.tvHeading).requestFocus();
    }

    /**
     * Leaves the invite fields unset when the intent has no extras. With a "qr_screen" key only the
     * patient id is read. Otherwise the invite item is read, and the separate "invite_id" extra is
     * copied onto its message, narrowed from long to int.
     */
    private void instantiateScreen() {
        Bundle intent = getIntent().getExtras();

        m_edtName = findViewById(R.id.tvWhoReferred);
        m_edtNumber = findViewById(R.id.tvRefNumber);

        // Both fields share one watcher, which checks only the field just edited. For example,
        // typing a name and then clearing the number leaves the title as SKIP.
        m_edtName.addTextChangedListener(m_textWatcher);
        m_edtNumber.addTextChangedListener(m_textWatcher);

        if (intent == null)
            return;

        // Only the presence of this key matters; its value is never read.
        if (intent.containsKey("qr_screen")) {
            m_patientId = (Long) intent.getSerializable("patient_id");
        }
        else {
            m_selectedInboxItem = (InboxItem) intent.getSerializable("invite");
            Long inviteId = (Long) intent.getSerializable("invite_id");
            if (m_selectedInboxItem != null)
                m_selectedInboxItem.getMessage().setId(inviteId.intValue());
        }

        // Created here only when extras exist; chooseContact creates the helper lazily in the
        // other case.
        if (m_contactHelper == null)
            m_contactHelper = new ContactHelper(this, this);
    }

    private void showNext() {
        // The fields can change before onCreateOptionsMenu runs, so the item may not exist yet.
        if (m_menuItem != null)
            m_menuItem.setTitle("NEXT");
    }

    private void showSkip() {
        if (m_menuItem != null)
            m_menuItem.setTitle("SKIP");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.skip_menu, menu);
        m_menuItem = menu.findItem(R.id.action_skip);
        // Always starts as SKIP, whatever text the fields hold.
        m_menuItem.setTitle("SKIP");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_skip)
            acceptInvite();
        return super.onOptionsItemSelected(item);
    }

    private void acceptInvite() {
        // Read before validation, so it reflects the last text-watcher update.
        String menuItemText = m_menuItem.getTitle().toString();

        m_inviteAcceptance = new InviteAcceptance();
        InviteAcceptanceReferrer referrer = new InviteAcceptanceReferrer();
        referrer.setName(m_edtName.getText().toString());
        // The QR path has no invite item to name the patient and practice.
        if (m_selectedInboxItem != null) {
            referrer.setPatientId(m_selectedInboxItem.getMessage().getPatientId());
            referrer.setPracticeId(m_selectedInboxItem.getMessage().getPractice().getId());
        }

        String number = m_edtNumber.getText().toString();
        // An empty number is accepted, while a non-empty one must pass validatePhoneNumber. On
        // failure, m_inviteAcceptance has already been replaced by an acceptance whose referrer is
        // not set, and nothing else happens.
        if (!Utilities.stringIsNullOrEmpty(number) && !Utilities.validatePhoneNumber(number)) {
            m_edtNumber.setError("Invalid");
            return;
        }
        // An empty field still produces a Phone holding an empty string.
        Phone phone = new Phone();
        phone.setNumber(number);

        referrer.setPhone(phone);
        m_inviteAcceptance.setReferrer(referrer);

        if (menuItemText.equalsIgnoreCase("SKIP")) {
            AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Accept invite - Empty referral");
        }
        else {
            AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Accept invite with referral");
        }

        // On the QR path nothing further is sent from here.
        if (m_patientId == null) {
            Message message = m_selectedInboxItem.getMessage();
            if (message == null)
                return;

            //if the practice has given questionnaire than the patient will proceed to that screen
            if (message.getQuestionnaires() != null && message.getQuestionnaires().size() > 0) {
                goToQuestionnaireScreen();
            } else{
                //getting conditions for the patient invite link
                new PracticeAsyncApi().getPracticeConditionsAsync(this, message.getPractice().getId(), message.getPatientId());
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread, then sends the acceptance with the
     * message's patient id, the stored user id and the invite id. The outcome comes back to
     * onResponse as "acceptPatientInvite", and both its success and failure branches dismiss the
     * dialog.
     */
    private void acceptInviteCall() {
        final Long sharedPrefUserId = User.getSharedPrefUserId(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_progressDialog = new ProgressDialog(ReferralScreen.this);
                m_progressDialog.setMessage("Please Wait...");
                m_progressDialog.setCancelable(false);
                // The dialog is not shown if the activity is already finishing.
                if (!isFinishing())
                    m_progressDialog.show();
            }
        });

        new PatientAsyncApi().acceptPatientInviteAsync(this, m_selectedInboxItem.getMessage().getPatientId(), sharedPrefUserId,
                m_selectedInboxItem.getMessage().getId().longValue(), m_inviteAcceptance);
    }

    /**
     * Forwards the invite, its id and the built acceptance, then finishes so that Back does not
     * return here.
     */
    private void goToQuestionnaireScreen() {
        AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Go to questionnaire screen");

        Bundle bundle = new Bundle();
        bundle.putSerializable("invite", m_selectedInboxItem);
        // The id goes in as a separate long, matching how instantiateScreen reads "invite_id".
        bundle.putLong("invite_id", m_selectedInboxItem.getMessage().getId().longValue());
        bundle.putSerializable("invite_acceptance", m_inviteAcceptance);

        goToActivityWithData(this, QuestionnaireScreen.class, bundle);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Opens SuccessScreen with the patient-based message and the practice name as separate "msg"
     * and "prac_name" extras, then finishes this activity.
     */
    private void goToSuccessScreen() {
        AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Go to success screen");

        Referrer referrer = new Referrer();
        referrer.setName(((TextView) findViewById(R.id.tvWhoReferred)).getText().toString());
        if (((TextView) findViewById(R.id.tvRefNumber)).getText() != null) {
            Phone phone = new Phone();
            phone.setNumber(((TextView) findViewById(R.id.tvRefNumber)).getText().toString());
            referrer.setPhone(phone);
        }

        Bundle bundle = new Bundle();
        bundle.putString("msg", m_selectedInboxItem.getMessage().getPatient() + "'s information has been shared successfully with");
        bundle.putString("prac_name", m_selectedInboxItem.getMessage().getPracticeName());

        Intent intent = new Intent(this, SuccessScreen.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * The tapped view's tag is logged, stored in m_contactTag and passed to the chooser along with
     * both fields, which the helper is given to work with.
     */
    public void chooseContact(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Choose contact - " + v.getTag());

        if (m_contactHelper == null)
            m_contactHelper = new ContactHelper(this, this);

        m_contactTag = (String) v.getTag();
        m_contactHelper.showContactChooser(m_contactTag, m_edtName, m_edtNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONTACT_PERMISSION_CODE) {
            // Before the result is handed on, the app lock's disabled activities are set to
            // LoginScreen and its lost-focus date is refreshed.
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]  { LoginScreen.class.getName() } );
            AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Permission granted");
                m_contactHelper.contactsPermissionGranted();
            }
            else {
                AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Permission denied");
                m_contactHelper.contactsPermissionDenied();
            }
        }
    }

    TextWatcher m_textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            if (Utilities.stringIsNullOrEmpty(editable.toString()))
                showSkip();
            else
                showNext();
        }
    };

    @Override
    public void onResponse(final BaseResult result) {
        // Results are checked in order: acceptance, then conditions. Any other result, including a
        // failed conditions call, falls to the error branch.
        if (result.callSuccessful("acceptPatientInvite")) {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.easter_preference_file_key), MODE_PRIVATE);

            //getting invite code from invite code set and removing it from there
            Set<String> codes = new HashSet<String>(sharedPreferences.getStringSet("inviteCodes", new HashSet<String>()));
            // Copied into a new set because the set returned by getStringSet must not be modified
            // in place.
            if (codes != null) {
                String inviteCode = m_selectedInboxItem.getMessage().getInviteCode();
                if (codes.contains(inviteCode)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    codes.remove(inviteCode);
                    // Also removes a preference keyed by the invite code itself, separate from the
                    // set entry.
                    editor.remove(inviteCode);
                    editor.putStringSet("inviteCodes", codes);
                    editor.apply();
                    editor.commit();
                }
            }

            AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Successfully accepted invite");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();
                }
            });
            goToSuccessScreen();
        }
        else if (result.callSuccessful("getPracticeConditions")) {
            // A null list and an empty list both skip the cards screen and send the acceptance
            // straight away, after which the success screen follows.
            if (result.listData != null) {
                m_ConditionsList = (ArrayList<Condition>) result.listData;
                if (m_ConditionsList.size()!=0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("conditions", m_ConditionsList);
                    bundle.putSerializable("invite", m_selectedInboxItem);
                    bundle.putLong("invite_id", m_selectedInboxItem.getMessage().getId().longValue());
                    bundle.putSerializable("invite_acceptance", m_inviteAcceptance);

                    goToActivityWithData(this, CardsScreen.class, bundle);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                } else {
                    acceptInviteCall();
                }
            } else {
                acceptInviteCall();
            }
        } else {
            AnalyticsUtils.sendAction((Application) getApplication(), "ReferralScreen", "Unsuccessfully accepted invite");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (m_progressDialog != null)
                            m_progressDialog.dismiss();
                        String errorMsg = result.errorMessage;
                        makeToast(errorMsg, true);
                    }
                }
            });
        }
    }
}
