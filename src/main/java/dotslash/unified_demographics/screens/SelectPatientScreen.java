/*
 * Shows the signed-in user's patients in two grids, complete and incomplete, and lets the user
 * pick one for the flow named in the launching intent: answering an inbox invite, joining a
 * practice through a scanned code, or starting a new patient record for a given person. onCreate
 * binds views and reads the extras, and each onResume shows a blocking progress dialog and asks
 * the server for the patient list. Every async result comes back through onResponse, which
 * dismisses that dialog and dispatches on the call name. A scanned-code pick chains two calls,
 * invitePatientViaScanAsync then getPatientInviteAsync, before ReferralScreen opens, and the
 * fields set by processBundle decide which branch selectPatients takes.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.PatientGridAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.TermsPopup;

import io.swagger.client.model.Email;
import io.swagger.client.model.Employer;
import io.swagger.client.model.FamilyDoctor;
import io.swagger.client.model.Guarantor;
import io.swagger.client.model.MainMember;
import io.swagger.client.model.MedicalAid;
import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.RelatedPerson;
import io.swagger.client.model.ScanResponse;
import io.swagger.client.model.User;

import java.util.ArrayList;

import org.wordpress.passcodelock.AppLockManager;

/**
 * Implements ICallBack so the PatientAsyncApi and PracticeAsyncApi calls made here report back
 * through onResponse, with this activity passed as their callback.
 */
public class SelectPatientScreen extends BaseActivity implements ICallBack {

    /**
     * Intent extra key whose string value chooses the flow. It is compared case-insensitively
     * against the three ACTION constants below, in processBundle and again in selectPatients.
     */
    public static final String SCREEN_ACTION = "SCREEN_ACTION";

    public static final String ACTION_INVITE = "ACTION_INVITE";
    public static final String ACTION_INVITE_CODE = "ACTION_INVITE_CODE";
    public static final String ACTION_ADD_PATIENT = "ACTION_ADD_PATIENT";

    /**
     * Flow chosen by the SCREEN_ACTION extra. It stays null when the activity starts with no
     * extras, because processBundle returns before reading it.
     */
    private String m_screenAction;
    private GridView m_gridComplete;
    private GridView m_gridIncomplete;
    private User m_user;

    private CardView m_cardEmptyState;

    /**
     * Full list from getUserPatientList, split by handleGetUserPatientList into the complete and
     * incomplete lists below. One of those may also get the add-patient placeholder tile at index
     * 0.
     */
    private ArrayList<Patient> m_dependants;
    private ArrayList<Patient> m_dependantsComplete;
    private ArrayList<Patient> m_dependantsIncomplete;

    private ProgressDialog m_progressDialog;
    private PatientGridAdapter m_gridAdapterComplete;
    private PatientGridAdapter m_gridAdapterIncomplete;
    /**
     * Invite being answered. It comes from the extras in the invite flow, is created empty by
     * selectPatients when absent, and is replaced by the converted server invite in the
     * scanned-code flow. goToReferralScreen forwards whichever one is current.
     */
    private InboxItem m_selectedInboxItem;
    /**
     * Person passed in for ACTION_ADD_PATIENT. It becomes the person of the record built in
     * selectPatients, in place of anyone from the chosen patient.
     */
    private Person m_person;

    private String m_practiceName;
    /**
     * Practice whose terms termsClick shows. It is read from the extras in the code flow, or taken
     * from the invite message in the invite flow.
     */
    private PracticeDTO m_practice;

    private TextView m_tvProfileMsg;
    private TextView m_tvIncompleteMsg;
    private TextView m_tvDrPracName;
    private TextView m_tvTerms;
    private View m_divider;

    private Button m_btnAddYourself;
    private Button m_btnAddFamilyMember;

    /**
     * User id kept in shared preferences. When it is null, onResume requests nothing and the grids
     * are never filled.
     */
    private Long m_userId;
    /**
     * Scanned invite code, sent unchanged with invitePatientViaScanAsync.
     */
    private String m_code;

    /**
     * When true, handleGetUserPatientList adds no add-patient placeholder tile, so only existing
     * patients can be chosen.
     */
    private boolean m_inviteIsForExistingPatient = false;

    private TermsPopup m_termsPopup;

    /**
     * Tile last tapped in the incomplete grid. m_completeNowClick reads it to open SummaryScreen
     * for that patient.
     */
    private Patient m_incompletePatient;

    /**
     * When set and the list returns exactly one complete patient, that patient is chosen without
     * showing the grid. It is cleared first, so a reload on a later onResume shows the grid
     * instead of choosing again.
     */
    private boolean m_deepLinkInviteForNewUserNewPatient = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_patient_screen);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "SelectPatientScreen");

        // Order matters: views must be bound before processBundle and populateScreen touch them,
        // and populateScreen reads the m_practiceName that processBundle sets.
        instantiateScreen();
        processBundle();
        populateScreen();
    }

    /**
     * Fills the heading with the practice name and a question mark, for example "Smith Practice?",
     * or with "This Practice?" when no prac_name extra was given. It also sets the terms sentence.
     */
    private void populateScreen() {
        showCompletePatients();

        if (m_practiceName != null) {
            m_tvDrPracName.setText(m_practiceName + "?");
        } else {
            m_tvDrPracName.setText("This Practice?");
        }

        // Html.fromHtml renders the font tag, so only "terms & conditions" appears in blue within
        // the sentence.
        m_tvTerms.setText(Html.fromHtml("By proceeding with this process, you confirm that you accept this practice's "
                + "<font color=blue>terms & conditions</font>."));
    }

    private void instantiateScreen() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        m_user = User.getUser();

        m_gridComplete = findViewById(R.id.gridPatientsComplete);
        m_gridIncomplete = findViewById(R.id.gridPatientsIncomplete);
        m_tvProfileMsg = findViewById(R.id.tvProfileMsg);
        m_tvDrPracName = findViewById(R.id.tvPracticeDrName);
        m_tvIncompleteMsg = findViewById(R.id.tvIncompleteHeading);
        m_cardEmptyState = findViewById(R.id.cardNoPatients);
        m_tvTerms = findViewById(R.id.tvTerms);
        m_btnAddFamilyMember = findViewById(R.id.btnAddFamilyMember);
        m_btnAddYourself = findViewById(R.id.btnAddYourself);

        // Both buttons share one listener, which tells them apart by their view tag ("yourself" or
        // "familymember").
        m_btnAddFamilyMember.setOnClickListener(m_addFamilyMemberClick);
        m_btnAddYourself.setOnClickListener(m_addFamilyMemberClick);

        m_userId = User.getSharedPrefUserId(this);
        m_divider = findViewById(R.id.view1);
    }

    /**
     * Reads the launch extras for the chosen flow and calls finish() when a required key is
     * missing. The invite-code flow needs code and practice, the invite flow needs invite_id or
     * invite, and the add-patient flow needs personData.
     */
    private void processBundle() {
        Bundle bundle = this.getIntent().getExtras();

        if (bundle == null) {
            return;
        }
        if (!bundle.containsKey(SCREEN_ACTION)) {
            finish();
        }

        if (bundle.containsKey("prac_name")) {
            m_practiceName = bundle.getString("prac_name");
        }

        // Defaults to false when the extra is absent, so the automatic single-patient pick happens
        // only for callers that set it.
        m_deepLinkInviteForNewUserNewPatient = bundle.getBoolean("deepLinkInviteForNewUserNewPatient", false);

        m_screenAction = bundle.getString(SCREEN_ACTION);

        if (m_screenAction == null) {
            finish();
            return;
        }

        // equalsIgnoreCase, so a value such as "action_invite_code" selects the same branch.
        if (m_screenAction.equalsIgnoreCase(ACTION_INVITE_CODE)) {
            if (!bundle.containsKey("code")) {
                finish();
            }
            if (!bundle.containsKey("practice")) {
                finish();
            }

            m_code = bundle.getString("code");
            m_practice = (PracticeDTO) bundle.getSerializable("practice");
            System.out.println("CODE " + m_code);
            System.out.println("PRACTICE " + m_practice);
        } else if (m_screenAction.equalsIgnoreCase(ACTION_INVITE)) {
            if (!bundle.containsKey("invite_id")
                    && !bundle.containsKey("invite")) {
                finish();
            }
            if (bundle.containsKey("isExistingPatient")) {
                m_inviteIsForExistingPatient = bundle.getBoolean("isExistingPatient");
            }
            // invite_id arrives as a Serializable Long and is written onto the message id, because
            // goToReferralScreen reads the id back from the message. For example, invite_id 42
            // becomes message id 42 and is forwarded again as 42L.
            Long inviteId = (Long) bundle.getSerializable("invite_id");

            m_selectedInboxItem = (InboxItem) bundle.getSerializable("invite");

            if (m_selectedInboxItem != null) {
                m_selectedInboxItem.getMessage().setId(inviteId.intValue());
                // The invite's practice is kept so termsClick can show its terms.
                m_practice = m_selectedInboxItem.getMessage().getPractice();
            }
        } else if (m_screenAction.equalsIgnoreCase(ACTION_ADD_PATIENT)) {
            setTitle("Select Family Member");
            if (!bundle.containsKey("personData")) {
                finish();
            }
            m_person = (Person) bundle.getSerializable("personData");
        }
    }

    /**
     * Warns that an incomplete profile can't be shared. "Complete Now" runs m_completeNowClick,
     * and "Cancel" has no listener, so it only closes the dialog.
     */
    private void showIncompletePopup() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Profile Incomplete");
        dialog.setMessage("Please complete this profile before sharing your information with this practice");
        dialog.setNegativeButton("Complete Now", m_completeNowClick);
        dialog.setPositiveButton("Cancel", null);
        dialog.show();
    }

    /**
     * Reloads on every resume, not just on create. After the user returns from
     * AddDependantPreliminary or SummaryScreen, the grids then show new or newly completed
     * patients. The non-cancelable dialog stays up until onResponse dismisses it.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (m_userId != null) {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setMessage("Please Wait...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();

            PatientAsyncApi patientApi = new PatientAsyncApi();
            patientApi.getUserPatientListAsync(this, m_userId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_check) {
            // The check action picks no patient, so selectPatients sends patient id 0.
            selectPatients(null);
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens AddDependantPreliminary with the success screen turned off. When forSelf is true and
     * the user has both first and last names, it passes a Person prefilled with those names, plus
     * the user's email and cell number when set. Otherwise the new person starts blank.
     */
    public void addDependent(final Boolean forSelf) {

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Add patient");

        Bundle objBundle = new Bundle();
        objBundle.putBoolean("show_success_screen", false);

        if (forSelf && m_user != null && !TextUtils.isEmpty(m_user.getFirstname()) && !TextUtils.isEmpty(m_user.getLastname())) {

            Person selfPerson = new Person();

            selfPerson.setFirstname(m_user.getFirstname());
            selfPerson.setLastname(m_user.getLastname());

            if (m_user.getEmail() != null) {
                objBundle.putString("selfEmail", m_user.getEmail());
            }

            if (m_user.getCellularNumber() != null) {
                objBundle.putString("selfCell", m_user.getCellularNumber());
            }

            objBundle.putSerializable("person", selfPerson);
        }

        goToActivityWithData(this, AddDependantPreliminary.class, objBundle, false);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Opens SummaryScreen for the incomplete patient tapped last, so its profile can be finished
     * before it is shared with the practice.
     */
    DialogInterface.OnClickListener m_completeNowClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Bundle objBundle = new Bundle();
            objBundle.putSerializable("patientData", m_incompletePatient);
            objBundle.putBoolean("show_success_screen", false);

            goToActivityWithData(SelectPatientScreen.this, SummaryScreen.class, objBundle);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };

    /**
     * Stores the chosen patient's id on the invite message and continues the current flow. With a
     * null patient the id is 0, as with the check action. The code flow starts the server chain,
     * the invite flow goes straight to ReferralScreen, and the add-patient flow opens
     * SummaryScreen with a prefilled new record.
     */
    public void selectPatients(Patient p) {

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Done click");

        Long patientId = 0l;

        if (p != null) {
            patientId = p.getPatientId();
        }

        // Gives the patient id an item to be stored on when this flow came with no invite, as in
        // the code and add-patient flows.
        if (m_selectedInboxItem == null) {
            m_selectedInboxItem = new InboxItem();
        }

        m_selectedInboxItem.getMessage().setPatientId(patientId);

        // First step of the code flow. Its result reaches onResponse as
        // "invitePatientViaScanAsync", which calls processScanResult to fetch the invite and then
        // opens ReferralScreen.
        if (m_screenAction.equalsIgnoreCase(SelectPatientScreen.ACTION_INVITE_CODE)) {
            m_progressDialog = new ProgressDialog(SelectPatientScreen.this);
            m_progressDialog.setMessage("Please Wait...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();


            PracticeAsyncApi pracApi = new PracticeAsyncApi();
            pracApi.invitePatientViaScanAsync(SelectPatientScreen.this, m_code, patientId);

        } else if (m_screenAction.equalsIgnoreCase(SelectPatientScreen.ACTION_INVITE)) {
            goToReferralScreen();
        } else if (m_screenAction.equalsIgnoreCase(SelectPatientScreen.ACTION_ADD_PATIENT)) {

            // The new record takes the household details shared with the chosen patient, such as
            // addresses, funding and guarantor, but its person is m_person. With no patient chosen
            // it starts empty apart from that person.
            Patient newPatient = buildNewPatientFromAnotherPatient(p);
            newPatient.setPerson(m_person);

            Bundle bundle = new Bundle();
            bundle.putSerializable("patientData", newPatient);
            bundle.putBoolean("ScreenMessage", true);

            goToActivityWithData(SelectPatientScreen.this, SummaryScreen.class, bundle, true);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Forwards the current invite and its id to ReferralScreen. The message id is read back with
     * longValue, so an id of 7 is sent as 7L under the invite_id key that processBundle reads.
     */
    private void goToReferralScreen() {

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Go to referral screen");

        Intent i = new Intent(SelectPatientScreen.this, ReferralScreen.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("invite", m_selectedInboxItem);
        bundle.putSerializable("invite_id", m_selectedInboxItem.getMessage().getId().longValue());
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void hideCompletePatients() {
        m_gridComplete.setVisibility(View.GONE);

    }

    private void showCompletePatients() {
        m_gridComplete.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the incomplete heading together with its grid, so no heading is shown without tiles.
     */
    private void hideIncompletePatients() {

        m_tvIncompleteMsg.setVisibility(View.GONE);
        m_gridIncomplete.setVisibility(View.GONE);
    }

    private void showIncompletePatients() {

        m_tvIncompleteMsg.setVisibility(View.VISIBLE);
        m_gridIncomplete.setVisibility(View.VISIBLE);
    }

    /**
     * Second step of the code flow. It uses the invite id from the scan response to request the
     * full invite, which onResponse then converts into m_selectedInboxItem.
     */
    private void processScanResult(ScanResponse scan) {

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Process scan results");

        m_progressDialog = new ProgressDialog(SelectPatientScreen.this);
        m_progressDialog.setMessage("Please Wait...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();

        PatientAsyncApi patientAsyncApi = new PatientAsyncApi();
        patientAsyncApi.getPatientInviteAsync(SelectPatientScreen.this, m_userId, scan.getInviteId());
    }

    /**
     * Builds a fresh Patient from the details one household usually shares: addresses, emergency
     * contact, family doctor, funding and guarantor. Names and identity of the source patient are
     * carried over only as main member when that patient holds the medical aid. A null source
     * gives an empty Patient. Phones, employers, doctors and people are rebuilt from selected
     * fields, while addresses go through the setters as returned.
     */
    private Patient buildNewPatientFromAnotherPatient(Patient patient) {

        Patient newPatient = new Patient();

        if (patient == null) {
            return newPatient;
        }

        Phone home = null;
        if (patient.getHomePhone() != null) {
            home = new Phone();
            home.setNumber(patient.getHomePhone().getNumber());
        }

        if (patient.getResidentialAddress() != null) {
            newPatient.setResidentialAddress(patient.getResidentialAddress());
        }
        if (patient.getPostalAddress() != null) {
            newPatient.setPostalAddress(patient.getPostalAddress());
        }
        if (patient.getEmergencyContact() != null) {
            RelatedPerson emergencyRelative = new RelatedPerson();
            emergencyRelative.setFirstname(patient.getEmergencyContact().getFirstname());
            emergencyRelative.setLastname(patient.getEmergencyContact().getLastname());
            if (patient.getEmergencyContact().getPhone() != null) {
                Phone emerPhone = new Phone();
                emerPhone.setNumber(patient.getEmergencyContact().getPhone().getNumber());
                emergencyRelative.setPhone(emerPhone);
            }
            newPatient.setEmergencyContact(emergencyRelative);
        }
        if (patient.getFamilyDoctor() != null) {
            FamilyDoctor doc = new FamilyDoctor();
            doc.setName(patient.getFamilyDoctor().getName());
            if (patient.getFamilyDoctor().getPhone() != null) {
                Phone docPhone = new Phone();
                docPhone.setNumber(patient.getFamilyDoctor().getPhone().getNumber());
                doc.setPhone(docPhone);
            }
            newPatient.setFamilyDoctor(doc);
        }

        // Funder types are matched ignoring case but written in upper case. For example,
        // "medicalAid" becomes "MEDICALAID". Any other value leaves the funder type unset.
        if (!TextUtils.isEmpty(patient.getFunderType())) {

            if (patient.getFunderType().equalsIgnoreCase("MEDICALAID")) {
                newPatient.setFunderType("MEDICALAID");
                if (patient.getMedicalAid() != null) {
                    MedicalAid medAid = new MedicalAid();

                    medAid.setScheme(patient.getMedicalAid().getScheme());
                    medAid.setPlan(patient.getMedicalAid().getPlan());
                    medAid.setMembershipNumber(patient.getMedicalAid().getMembershipNumber());

                    // When the source patient is the main member, the new patient is that member's
                    // dependant. So the new record is marked as not main member, and its main
                    // member is built from the source patient's own person, employer, phone, email
                    // and addresses.
                    if (patient.getMedicalAid().getPatientIsMainMember() == true) {
                        medAid.setPatientIsMainMember(false);

                        MainMember member = new MainMember();

                        if (patient.getPerson() != null) {
                            Person p = new Person();
                            p.setFirstname(patient.getPerson().getFirstname());
                            p.setLastname(patient.getPerson().getLastname());
                            p.setInitials(patient.getPerson().getInitials());
                            p.setIdentityType(patient.getPerson().getIdentityType());
                            p.setIdNumber(patient.getPerson().getIdNumber());
                            p.setPassportNumber(patient.getPerson().getPassportNumber());
                            p.setPassportCountry(patient.getPerson().getPassportCountry());
                            p.setTitle(patient.getPerson().getTitle());
                            p.setEmploymentStatus(patient.getPerson().getEmploymentStatus());
                            member.setPerson(p);
                        }

                        if (patient.getEmployer() != null) {
                            Employer empObj = new Employer();
                            empObj.setName(patient.getEmployer().getName());
                            if (patient.getEmployer().getPhone() != null) {
                                Phone empPhone = new Phone();
                                empPhone.setNumber(patient.getEmployer().getPhone().getNumber());
                                empObj.setPhone(empPhone);
                            }

                            member.setEmployer(empObj);
                        }

                        // Picks one contact number in order: cell, then home, then work, taking
                        // the first that Phone.isComplete accepts. For example, an incomplete cell
                        // and a complete home number give the home number. The member gets a phone
                        // only when the result is complete.
                        Phone phObj = new Phone();

                        if (Phone.isComplete(patient.getCellPhone())) {
                            phObj.setNumber(patient.getCellPhone().getNumber());
                        } else if (Phone.isComplete(patient.getHomePhone())) {
                            phObj.setNumber(patient.getHomePhone().getNumber());
                        } else if (Phone.isComplete(patient.getWorkPhone())) {
                            phObj.setNumber(patient.getWorkPhone().getNumber());
                        }

                        if (Phone.isComplete(phObj))
                            member.setPhone(phObj);

                        if (Email.isComplete(patient.getEmail())) {
                            Email email = new Email();
                            email.setAddress(patient.getEmail().Address());
                            member.setEmail(email);
                        }

                        if (patient.getResidentialAddress() != null) {
                            member.setResidentialAddress(patient.getResidentialAddress());
                        }

                        if (patient.getPostalAddress() != null) {
                            member.setPostalAddress(patient.getPostalAddress());
                        }

                        medAid.setMainMember(member);
                        newPatient.setMedicalAid(medAid);

                    } else if (patient.getMedicalAid().getMainMember() != null) {

                        medAid.setPatientIsMainMember(false);

                        MainMember member = new MainMember();

                        if (patient.getMedicalAid().getMainMember().getPerson() != null) {
                            Person p = new Person();
                            p.setFirstname(patient.getMedicalAid().getMainMember().getPerson().getFirstname());
                            p.setLastname(patient.getMedicalAid().getMainMember().getPerson().getLastname());
                            p.setInitials(patient.getMedicalAid().getMainMember().getPerson().getInitials());
                            p.setIdentityType(patient.getMedicalAid().getMainMember().getPerson().getIdentityType());
                            p.setIdNumber(patient.getMedicalAid().getMainMember().getPerson().getIdNumber());
                            p.setPassportNumber(patient.getMedicalAid().getMainMember().getPerson().getPassportNumber());
                            p.setPassportCountry(patient.getMedicalAid().getMainMember().getPerson().getPassportCountry());
                            p.setTitle(patient.getMedicalAid().getMainMember().getPerson().getTitle());
                            p.setEmploymentStatus(patient.getMedicalAid().getMainMember().getPerson().getEmploymentStatus());
                            member.setPerson(p);
                        }

                        if (patient.getMedicalAid().getMainMember().getEmployer() != null) {
                            Employer empObj = new Employer();
                            empObj.setName(patient.getMedicalAid().getMainMember().getEmployer().getName());
                            if (patient.getMedicalAid().getMainMember().getEmployer().getPhone() != null) {
                                Phone empPhone = new Phone();
                                empPhone.setNumber(patient.getMedicalAid().getMainMember().getEmployer().getPhone().getNumber());
                                empObj.setPhone(empPhone);
                            }
                            member.setEmployer(empObj);
                        }

                        if (patient.getMedicalAid().getMainMember().getPhone() != null) {
                            Phone phObj = new Phone();
                            phObj.setNumber(patient.getMedicalAid().getMainMember().getPhone().getNumber());
                            member.setPhone(phObj);
                        }

                        if (patient.getMedicalAid().getMainMember().getEmail() != null) {
                            Email emailObj = new Email();
                            emailObj.setAddress(patient.getMedicalAid().getMainMember().getEmail().Address());
                            member.setEmail(emailObj);
                        }

                        if (patient.getMedicalAid().getMainMember().getResidentialAddress() != null) {
                            member.setResidentialAddress(patient.getMedicalAid().getMainMember().getResidentialAddress());
                        }

                        if (patient.getMedicalAid().getMainMember().getPostalAddress() != null) {
                            member.setPostalAddress(patient.getMedicalAid().getMainMember().getPostalAddress());
                        }

                        medAid.setMainMember(member);
                    }

                    newPatient.setMedicalAid(medAid);
                }

            } else if (patient.getFunderType().equalsIgnoreCase("SELFFUNDING")) {
                newPatient.setFunderType("SELFFUNDING");
            } else if (patient.getFunderType().equalsIgnoreCase("OTHER")) {
                newPatient.setFunderType("OTHER");
                if (!TextUtils.isEmpty(patient.getFundingDetails())) {
                    newPatient.setFundingDetails(patient.getFundingDetails());
                }
            }
        }

        // Guarantor types are normalised like funder types. Only OTHER copies a guarantor, because
        // PATIENT and MAINMEMBER name someone already on the record.
        if (!TextUtils.isEmpty(patient.getGuarantorType())) {
            if (patient.getGuarantorType().equalsIgnoreCase("PATIENT")) {
                newPatient.setGuarantorType("PATIENT");
            } else if (patient.getGuarantorType().equalsIgnoreCase("MAINMEMBER")) {
                newPatient.setGuarantorType("MAINMEMBER");
            } else if (patient.getGuarantorType().equalsIgnoreCase("OTHER")) {
                newPatient.setGuarantorType("OTHER");

                if (patient.getGuarantor() != null) {
                    Guarantor guarantorObj = new Guarantor();
                    if (patient.getGuarantor().getPerson() != null) {
                        Person p = new Person();
                        p.setFirstname(patient.getGuarantor().getPerson().getFirstname());
                        p.setLastname(patient.getGuarantor().getPerson().getLastname());
                        p.setInitials(patient.getGuarantor().getPerson().getInitials());
                        p.setIdentityType(patient.getGuarantor().getPerson().getIdentityType());
                        p.setIdNumber(patient.getGuarantor().getPerson().getIdNumber());
                        p.setPassportNumber(patient.getGuarantor().getPerson().getPassportNumber());
                        p.setPassportCountry(patient.getGuarantor().getPerson().getPassportCountry());
                        p.setTitle(patient.getGuarantor().getPerson().getTitle());
                        p.setEmploymentStatus(patient.getGuarantor().getPerson().getEmploymentStatus());
                        guarantorObj.setPerson(p);
                    }

                    if (patient.getGuarantor().getEmployer() != null) {
                        Employer empObj = new Employer();
                        empObj.setName(patient.getGuarantor().getEmployer().getName());
                        if (patient.getGuarantor().getEmployer().getPhone() != null) {
                            Phone empPhone = new Phone();
                            empPhone.setNumber(patient.getGuarantor().getEmployer().getPhone().getNumber());
                            empObj.setPhone(empPhone);
                        }
                        guarantorObj.setEmployer(empObj);
                    }
                    if (patient.getGuarantor().getPhone() != null) {
                        Phone phObj = new Phone();
                        phObj.setNumber(patient.getGuarantor().getPhone().getNumber());
                        guarantorObj.setPhone(phObj);
                    }
                    if (patient.getGuarantor().getEmail() != null) {
                        Email emailObj = new Email();
                        emailObj.setAddress(patient.getGuarantor().getEmail().Address());
                        guarantorObj.setEmail(emailObj);
                    }
                    if (patient.getGuarantor().getResidentialAddress() != null) {
                        guarantorObj.setResidentialAddress(patient.getGuarantor().getResidentialAddress());
                    }
                    if (patient.getGuarantor().getPostalAddress() != null) {
                        guarantorObj.setPostalAddress(patient.getGuarantor().getPostalAddress());
                    }

                    newPatient.setGuarantor(guarantorObj);
                }
            }
        }
        return newPatient;
    }


    /**
     * Splits the list by the complete flag, treating a null flag as incomplete, and fills the
     * grids. A placeholder tile with patient id -1 and an empty Person means "add patient": it
     * goes first in the incomplete grid when that grid has patients, else first in the complete
     * grid, and nowhere for an existing-patient invite. For example, 2 complete and 0 incomplete
     * patients give a complete grid of 3 tiles with the placeholder first and a hidden incomplete
     * grid. No patients at all show the empty-state card.
     */
    private void handleGetUserPatientList(BaseResult result) {

        AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Successfully got patients");

        m_dependants = (ArrayList<Patient>) result.listData;
        m_dependantsComplete = new ArrayList<Patient>();
        m_dependantsIncomplete = new ArrayList<Patient>();

        for (Patient p : m_dependants) {
            if (p.getComplete() != null && p.getComplete()) {
                m_dependantsComplete.add(p);
            } else {
                m_dependantsIncomplete.add(p);
            }
        }

        Patient addPatient = new Patient();
        addPatient.setPerson(new Person());
        addPatient.setPatientId(-1l);

        if (m_dependantsComplete.size() > 0) {

            // Automatic pick for a new user arriving by deep link. It returns before any grid
            // adapter is set.
            if (m_dependantsComplete.size() == 1 && m_deepLinkInviteForNewUserNewPatient) {
                m_deepLinkInviteForNewUserNewPatient = false;
                selectPatients(m_dependantsComplete.get(0));
                return;
            }

            hideEmptyState();
            showCompletePatients();
            m_gridAdapterComplete = new PatientGridAdapter(this, R.layout.patient_grid_item, m_dependantsComplete);
            m_gridComplete.setAdapter(m_gridAdapterComplete);
            m_gridComplete.setOnItemClickListener(m_patientsCompleteClick);
            Utilities.setListViewHeightBasedOnChildren(m_gridComplete);
        } else {
            hideCompletePatients();
        }

        if (m_dependantsIncomplete.size() > 0) {
            hideEmptyState();
            showIncompletePatients();
            if (!m_inviteIsForExistingPatient) {
                m_dependantsIncomplete.add(0, addPatient);
            }
            m_gridAdapterIncomplete = new PatientGridAdapter(this, R.layout.patient_grid_item, m_dependantsIncomplete);
            m_gridIncomplete.setAdapter(m_gridAdapterIncomplete);
            m_gridIncomplete.setOnItemClickListener(m_patientsIncompleteClick);
            Utilities.setListViewHeightBasedOnChildren(m_gridIncomplete);
        } else {
            if (m_dependantsComplete.size() == 0) {
                hideCompletePatients();
                hideIncompletePatients();
                showEmptyState();
            } else {
                hideEmptyState();
                showCompletePatients();
                if (!m_inviteIsForExistingPatient) {
                    m_dependantsComplete.add(0, addPatient);
                }
                m_gridAdapterComplete = new PatientGridAdapter(this, R.layout.patient_grid_item, m_dependantsComplete);
                m_gridComplete.setAdapter(m_gridAdapterComplete);
                m_gridComplete.setOnItemClickListener(m_patientsCompleteClick);
                Utilities.setListViewHeightBasedOnChildren(m_gridComplete);
                hideIncompletePatients();
            }
        }
    }

    /**
     * The divider is hidden with the empty card and shown again by hideEmptyState, so it appears
     * only when there are patient grids.
     */
    private void showEmptyState() {
        m_cardEmptyState.setVisibility(View.VISIBLE);
        m_divider.setVisibility(View.GONE);
    }

    private void hideEmptyState() {
        m_cardEmptyState.setVisibility(View.GONE);
        m_divider.setVisibility(View.VISIBLE);
    }

    /**
     * The placeholder tile (id -1) opens the add-patient flow for a family member, and any other
     * complete patient is chosen for the current flow.
     */
    AdapterView.OnItemClickListener m_patientsCompleteClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Patient p = m_gridAdapterComplete.getItem(position);
            if (p == null) {
                return;
            }

            if (p.getPatientId().equals(-1l)) {
                addDependent(false);
            } else {
                selectPatients(p);
            }
        }
    };

    /**
     * Incomplete patients can't be chosen. Tapping one records it and offers to complete the
     * profile, while the placeholder tile opens the add-patient flow.
     */
    AdapterView.OnItemClickListener m_patientsIncompleteClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            m_incompletePatient = m_gridAdapterIncomplete.getItem(position);
            if (m_incompletePatient == null) {
                return;
            }

            if (m_incompletePatient.getPatientId().equals(-1l)) {
                addDependent(false);
            } else {
                if (m_incompletePatient != null) {
                    showIncompletePopup();
                }
            }
        }
    };

    /**
     * Shows the practice's terms, preferring m_practice and falling back to the invite message's
     * practice. The practice may be null when neither is set. Before opening the popup, it tells
     * the passcode lock to skip LoginScreen and this screen and refreshes the lost-focus time, so
     * the lock timer restarts as the terms are opened.
     */
    public void termsClick(View v) {

        PracticeDTO practice = null;

        if (m_practice != null) {
            practice = m_practice;
        } else if (m_selectedInboxItem != null && m_selectedInboxItem.getMessage().getPractice() != null) {
            practice = m_selectedInboxItem.getMessage().getPractice();
        }

        String thisScreen = SelectPatientScreen.class.getName();
        AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[] { LoginScreen.class.getName(), thisScreen });
        AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();

        m_termsPopup = new TermsPopup(this);
        m_termsPopup.displayTerms(practice);
    }

    // Any permission result continues the terms PDF download.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] strings, @NonNull int[] grantResults) {

        // Null when no terms popup has been opened, so there is no download to continue.
        if (m_termsPopup == null)
            return;

        m_termsPopup.downloadPDF();
    }

    /**
     * The result is handled on the UI thread, because it may arrive from a worker thread and
     * touches views and dialogs. The dialog is dismissed first, and then the first matching
     * successful call is handled. A failed call matches no branch, so only the dialog closes.
     */
    @Override
    public void onResponse(final BaseResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (m_progressDialog != null) {
                    // A dialog is not dismissed while the activity is finishing; onDestroy handles
                    // that case.
                    if (!isFinishing()) {
                        m_progressDialog.dismiss();
                    }
                }

                // An accepted invite continues to ReferralScreen with the invite held in
                // m_selectedInboxItem.
                if (result.callSuccessful("acceptPatientInvite")) {

                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Successfully accepted invite");
                    goToReferralScreen();
                } else if (result.callSuccessful("getUserPatientList")) {

                    handleGetUserPatientList(result);
                } else if (result.callSuccessful("invitePatientViaScanAsync")) {

                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Successfully invited with scan");

                    ScanResponse scan = (ScanResponse) result.data;
                    processScanResult(scan);
                } else if (result.callSuccessful("getPatientInviteAsync")) {

                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectPatientScreen", "Successfully got patient invite");

                    // The server invite replaces any placeholder InboxItem made in selectPatients,
                    // so ReferralScreen receives the real message and its id.
                    PatientInviteDTO practiceInvite = (PatientInviteDTO) result.data;
                    m_selectedInboxItem = InboxItem.convertToInboxItem(practiceInvite);

                    goToReferralScreen();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing, for example when the activity closes before a response
        // arrives, so it does not outlive its window.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        super.onDestroy();
    }

    View.OnClickListener m_addFamilyMemberClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set on each button picks the mode. A missing tag, or any value other than
            // "yourself" or "familymember", does nothing.
            String type = (String) v.getTag();
            if (type == null) {
                return;
            }
            if (type.equalsIgnoreCase("yourself")) {
                addDependent(true);
            } else if (type.equalsIgnoreCase("familymember")) {
                addDependent(false);
            }
        }
    };
}
