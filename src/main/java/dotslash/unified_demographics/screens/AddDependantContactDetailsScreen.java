/*
 * Collects and validates the contact details of a patient: phones, email, residential, postal and
 * employer addresses, an emergency contact and a family doctor. When the screen is opened for a
 * main member or guarantor, it shows a reduced form with only phone, email and addresses. onCreate
 * binds the views, then populateScreen fills the shared m_ fields from intent extras and, in
 * create or edit mode, from a Patient record loaded by id, and copies them into the form. The
 * address picker and the relationship lookup report back through onActivityResult and onResponse,
 * and onResponse also receives the server's patient add or update result. doneTap reads the form
 * back into the m_ fields and checkRequiredFields marks errors. sendResult then either hands the
 * data back to the caller or saves the patient locally and on the server, after which the screen
 * moves on to the insurance screen or finishes with the data as its result.
 */
package dotslash.unified_demographics.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.LookupAsyncApi;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.ContactHelper;

import io.swagger.client.model.Address;
import io.swagger.client.model.Email;
import io.swagger.client.model.Employer;
import io.swagger.client.model.FamilyDoctor;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Phone;
import io.swagger.client.model.RelatedPerson;
import io.swagger.client.model.Relationship;

import java.util.ArrayList;

import org.wordpress.passcodelock.AppLockManager;

public class AddDependantContactDetailsScreen extends BaseActivity implements ICallBack {
    /**
     * Request code matched in onRequestPermissionsResult, which forwards the contacts-permission
     * outcome to ContactHelper.
     */
    public static final int CONTACT_PERMISSION_CODE = 1;
    /**
     * Request code for SelectAddressScreen; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private static final int SELECT_ADDRESS_CODE = 452;
    /**
     * True for a main member or guarantor. In that mode home and work phones, emergency contact
     * and family doctor are hidden and not validated, and sendResult returns the data to the
     * caller instead of saving a patient.
     */
    private boolean m_isMainMember = false;
    /**
     * Working copies of the phone and email values. They are filled from extras or the saved
     * patient, shown in populateScreen, and read back from the fields in doneTap and
     * savePatientLocally.
     */
    private String m_cell, m_home, m_work, m_email;
    /**
     * Tag of the view passed to chooseContact; it decides which group of fields the contact
     * chooser fills.
     */
    private String m_contactTag;
    private ScrollView m_scrollview;
    private TextView m_tvEmergencyLabel;
    private FontEditText m_edttvCellNumber, m_edttvHomePhone, m_edttvWorkPhone, m_edttvEmailAddress, m_edttvResidentialAddress, m_edttvPostalAddress, m_edttvEmployerAddress, m_edttvEmergencyFirstName, m_edttvEmergencyLastName, m_edttvEmergencyRelationship, m_edttvEmergencyPhoneNumber, m_edttvFamilyDocName, m_edttvFamilyDocPhone;
    private TextInputLayout m_tilCellNumber, m_tilHomePhone, m_tilWorkPhone, m_tilEmailAddress, m_tilResidentialAddress, m_tilPostalAddress, m_tilEmployerAddress, m_tilEmergencyFirstName, m_tilEmergencyLastName, m_tilEmergencyRelationship, m_tilEmergencyPhoneNumber, m_tilFamilyDocName, m_tilFamilyDocPhone;
    /**
     * Address objects returned by SelectAddressScreen. The edit texts only display their display
     * strings, so validation and saving use these objects, never the text.
     */
    private Address m_residentialAddress, m_postalAddress, m_employerAddress;
    private RelatedPerson m_emergencyContact;
    private FamilyDoctor m_familyDoctor;
    /**
     * Cache of lookup results; chooseRelationship fetches again while it is null or empty, and
     * dialog positions index into it.
     */
    private ArrayList<Relationship> m_relationships;
    private ContactHelper m_contactHelper;
    private ProgressDialog m_progDialog;
    // Position of the topmost field with an error, used to scroll to it
    private int m_topRequired = 0;
    /**
     * Set by the first incomplete save in main-member mode and reset 2000 ms later; a second save
     * inside that window returns the incomplete data.
     */
    private boolean m_doubleDoneToSavePressedOnce = false;
    /**
     * Local patient record loaded with Patient.findById. It is written by savePatientLocally and
     * replaced by the server's copy in patientAddSuccessful.
     */
    private Patient m_locallySavedPatient;
    /**
     * Kept apart from the patient object so patientAddSuccessful can put the local id back onto
     * the patient returned by the server.
     */
    private long m_locallySavedPatientID;
    /**
     * Set whenever the "creating_new_patient" key is present, whatever its value. It selects the
     * Next menu, leads on to the insurance screen after a save, and makes back navigation return
     * to the personal details screen.
     */
    private boolean m_creatingNewPatient = false;
    /**
     * Only passed on unchanged to the next screen, in both directions.
     */
    private Boolean m_showSuccessScreen = true;
    private CardView m_crdvwEmergency, m_crdvwFamilyDoc, m_cardAddress;
    /**
     * Summary sub-heading supplied in edit mode; when it is non-null, populateScreen scrolls to
     * the matching card after layout.
     */
    private String m_navigateTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instantiateScreen has to run before populateScreen, because populateScreen writes into
        // the views that instantiateScreen binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dependant_contact_details_screen);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName(((Application) getApplication()), "AddDependantContactDetailsScreen");

        instantiateScreen();
        populateScreen();
    }

    private void populateScreen() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The non-short-circuit OR sets main-member mode when either flag is true. For
            // example, isForGuarantor true with isForMainMember absent gives false | true = true.
            m_isMainMember = extras.getBoolean("isForMainMember", false) | extras.getBoolean("isForGuarantor", false);
            if (m_isMainMember) {
                // Main-member mode reads the "phone" key instead of "cell", and the single
                // remaining phone field is relabelled "Phone".
                m_cell = extras.getString("phone");
                m_tilCellNumber.setHint("Phone");
                m_tilHomePhone.setVisibility(View.GONE);
                m_tilWorkPhone.setVisibility(View.GONE);
                m_crdvwEmergency.setVisibility(View.GONE);
                m_crdvwFamilyDoc.setVisibility(View.GONE);
                // getBoolean returns false when the key is missing, so the employer address stays
                // hidden unless the caller asks for it.
                if (!extras.getBoolean("showEmployerAddress"))
                    m_tilEmployerAddress.setVisibility(View.GONE);
            } else {
                m_cell = extras.getString("cell");
                m_home = extras.getString("home");
                m_work = extras.getString("work");
            }
            m_email = extras.getString("email");
            // The "self" keys are fallbacks and apply only when the primary key produced null.
            if (extras.containsKey("selfEmail"))
                if (m_email == null)
                    m_email = extras.getString("selfEmail");
            if (extras.containsKey("selfCell"))
                if (m_cell == null)
                    m_cell = extras.getString("selfCell");
            // A missing key yields null, and the matching field is left blank below.
            m_residentialAddress = (Address) extras.getSerializable("residential");
            m_employerAddress = (Address) extras.getSerializable("employer");
            m_postalAddress = (Address) extras.getSerializable("postal");
            m_emergencyContact = (RelatedPerson) extras.getSerializable("emergencyContact");
            m_familyDoctor = (FamilyDoctor) extras.getSerializable("familyDoctor");
            if (extras.containsKey("show_success_screen"))
                m_showSuccessScreen = extras.getBoolean("show_success_screen");
        }
        // Create mode reads the saved patient after the extras, so the record's values override
        // them. Residential and postal addresses are assigned even when the record's value is
        // null, while the other values change only when present. The id must resolve to a record,
        // because populateScreenBasedOnSavedPatientData dereferences it without a check.
        if (extras != null && extras.containsKey("creating_new_patient")) {
            m_creatingNewPatient = true;
            m_locallySavedPatientID = extras.getLong("locallySavedPatientID");
            m_locallySavedPatient = Patient.findById(Patient.class, m_locallySavedPatientID);
            populateScreenBasedOnSavedPatientData(m_locallySavedPatient);
        }
        // Edit mode loads the patient but does not copy its data into the fields; those still come
        // from the extras. m_creatingNewPatient stays false, so the Save menu is shown.
        if (extras != null && extras.getBoolean("editing", false)) {
            m_locallySavedPatientID = extras.getLong("patientId");
            m_locallySavedPatient = Patient.findById(Patient.class, m_locallySavedPatientID);
            m_navigateTo = extras.getString("subHeadingForNavigation");
        }
        // A null value shows an empty field.
        m_edttvCellNumber.setText(m_cell);
        m_edttvHomePhone.setText(m_home);
        m_edttvWorkPhone.setText(m_work);
        m_edttvEmailAddress.setText(m_email);
        if (m_residentialAddress != null)
            m_edttvResidentialAddress.setText(m_residentialAddress.getDisplayString());
        if (m_postalAddress != null)
            m_edttvPostalAddress.setText(m_postalAddress.getDisplayString());
        if (m_employerAddress != null)
            m_edttvEmployerAddress.setText(m_employerAddress.getDisplayString());
        if (m_emergencyContact != null) {
            m_edttvEmergencyFirstName.setText(m_emergencyContact.getFirstname());
            m_edttvEmergencyLastName.setText(m_emergencyContact.getLastname());
            if (m_emergencyContact.getRelationship() != null)
                m_edttvEmergencyRelationship.setText(m_emergencyContact.getRelationship().getName());
            if (m_emergencyContact.getPhone() != null)
                m_edttvEmergencyPhoneNumber.setText(m_emergencyContact.getPhone().getNumber());
        }
        if (m_familyDoctor != null) {
            m_edttvFamilyDocName.setText(m_familyDoctor.getName());
            if (m_familyDoctor.getPhone() != null)
                m_edttvFamilyDocPhone.setText(m_familyDoctor.getPhone().getNumber());
        }
        // The work is posted to the scroll view so it runs after layout; before layout getTop
        // would return 0 for every card.
        if (m_navigateTo != null) {
            m_scrollview.post(new Runnable() {
                @Override
                public void run() {
                    int navigateToHeight = 0;

                    String emergencyHeading = AddDependantContactDetailsScreen.this.getString(R.string.summary_sub_heading_emergencyContact);
                    String familyDocHeadinge = AddDependantContactDetailsScreen.this.getString(R.string.summary_sub_heading_familyDoctor);
                    String homeAddressHeading = AddDependantContactDetailsScreen.this.getString(R.string.summary_sub_heading_homeAddress);
                    String postalAddressHeading = AddDependantContactDetailsScreen.this.getString(R.string.summary_sub_heading_postalAddress);
                    // This heading is a literal rather than a string resource, and like the others
                    // it is compared case-insensitively.
                    String employerAddressHeading = "Employer Address";

                    final String tag;
                    if (m_navigateTo.equalsIgnoreCase(emergencyHeading)) {
                        navigateToHeight = m_crdvwEmergency.getTop();
                    } else if (m_navigateTo.equalsIgnoreCase(familyDocHeadinge)) {
                        navigateToHeight = m_crdvwFamilyDoc.getTop();
                    } else if (m_navigateTo.equalsIgnoreCase(homeAddressHeading)) {
                        // Address headings also open the address picker at once, for the slot
                        // named by that edit text's tag.
                        navigateToHeight = m_cardAddress.getTop();
                        tag = (String) m_edttvResidentialAddress.getTag();
                        chooseAddress(tag);
                    } else if (m_navigateTo.equalsIgnoreCase(postalAddressHeading)) {
                        navigateToHeight = m_cardAddress.getTop();
                        tag = (String) m_edttvPostalAddress.getTag();
                        chooseAddress(tag);
                    } else if (m_navigateTo.equalsIgnoreCase(employerAddressHeading)) {
                        navigateToHeight = m_cardAddress.getTop();
                        tag = (String) m_edttvEmployerAddress.getTag();
                        chooseAddress(tag);
                    }
                    // A heading that matches none of the cases leaves the height at 0, so the view
                    // scrolls to the top.
                    m_scrollview.smoothScrollTo(0, navigateToHeight);
                }


            });

        }

        // For a dependant, the employer address stays visible only when the saved patient's
        // employment status mnemonic equals "EMP", ignoring case. A null anywhere along the chain,
        // including no saved patient, hides it. In main-member mode the showEmployerAddress extra
        // decides instead.
        if (!m_isMainMember) {
            if (m_locallySavedPatient == null ||
                    m_locallySavedPatient.getPerson() == null ||
                    m_locallySavedPatient.getPerson().getEmploymentStatus() == null ||
                    m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic() == null ||
                    !m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic().equalsIgnoreCase("EMP")) {
                m_tilEmployerAddress.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Copies the saved patient's phones, email and emergency contact, each only when present.
     * Residential and postal addresses are copied unconditionally, and the employer address only
     * when an employer exists. The argument must be non-null.
     */
    private void populateScreenBasedOnSavedPatientData(Patient locallySavedPatient) {
        if (locallySavedPatient.getCellPhone() != null)
            m_cell = locallySavedPatient.getCellPhone().getNumber();
        if (locallySavedPatient.getWorkPhone() != null)
            m_work = locallySavedPatient.getWorkPhone().getNumber();
        if (locallySavedPatient.getHomePhone() != null)
            m_home = locallySavedPatient.getHomePhone().getNumber();
        // Email exposes its value through the Address() accessor; this is the Email model, not the
        // Address type.
        if (locallySavedPatient.getEmail() != null)
            m_email = locallySavedPatient.getEmail().Address();
        m_residentialAddress = locallySavedPatient.getResidentialAddress();
        m_postalAddress = locallySavedPatient.getPostalAddress();
        if (locallySavedPatient.getEmployer() != null)
            m_employerAddress = locallySavedPatient.getEmployer().getAddress();
        if (locallySavedPatient.getEmergencyContact() != null)
            m_emergencyContact = locallySavedPatient.getEmergencyContact();
        if (locallySavedPatient.getFamilyDoctor() != null)
            m_familyDoctor = locallySavedPatient.getFamilyDoctor();
    }

    /**
     * Binds every view and wires the listeners. Address fields respond to both clicks and focus,
     * and the relationship field does the same, so either a tap or moving focus opens the picker.
     */
    private void instantiateScreen() {
        m_scrollview = this.findViewById(R.id.scrollPatient);

        m_tvEmergencyLabel = findViewById(R.id.tvEmergencyLabel);
        m_cardAddress = findViewById(R.id.cardAddress);

        m_tilCellNumber = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilCellNumber);
        m_edttvCellNumber = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvCellNumber);
        m_tilHomePhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilHomePhone);
        m_edttvHomePhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvHomePhone);
        m_tilWorkPhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilWorkPhone);
        m_edttvWorkPhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvWorkPhone);
        m_tilEmailAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmailAddress);
        m_edttvEmailAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmailAddress);

        m_tilResidentialAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilResidentialAddress);
        m_edttvResidentialAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvResidentialAddress);
        m_tilPostalAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilPostalAddress);
        m_edttvPostalAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvPostalAddress);
        m_tilEmployerAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmployerAddress);
        m_edttvEmployerAddress = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmployerAddress);

        m_crdvwEmergency = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_crdvwEmergency);
        m_tilEmergencyFirstName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmergencyFirstName);
        m_edttvEmergencyFirstName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmergencyFirstName);
        m_tilEmergencyLastName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmergencyLastName);
        m_edttvEmergencyLastName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmergencyLastName);
        m_tilEmergencyRelationship = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmergencyRelationship);
        m_edttvEmergencyRelationship = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmergencyRelationship);
        // The relationship field shares the focus listener: gaining focus opens the relationship
        // picker, and losing it checks that the field is filled.
        m_edttvEmergencyRelationship.setOnFocusChangeListener(m_focusChangeListener);
        m_tilEmergencyPhoneNumber = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilEmergencyPhoneNumber);
        m_edttvEmergencyPhoneNumber = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvEmergencyPhoneNumber);
        m_crdvwFamilyDoc = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_crdvwFamilyDoc);
        m_tilFamilyDocName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilFamilyDocName);
        m_edttvFamilyDocName = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvFamilyDocName);
        m_tilFamilyDocPhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_tilFamilyDocPhoneNumber);

        m_edttvFamilyDocPhone = AddDependantContactDetailsScreen.this.findViewById(R.id.addContactDetails_edttvFamilyDocPhoneNumber);
        m_edttvCellNumber.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvHomePhone.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvWorkPhone.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmailAddress.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvResidentialAddress.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvPostalAddress.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmployerAddress.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmergencyPhoneNumber.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvFamilyDocPhone.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmergencyFirstName.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmergencyLastName.setOnFocusChangeListener(m_focusChangeListener);

        // Both the TextInputLayout and its edit text get the listener, because a tap can land on
        // either one.
        m_tilResidentialAddress.setOnClickListener(m_onAddressClickListener);
        m_edttvResidentialAddress.setOnClickListener(m_onAddressClickListener);
        m_tilPostalAddress.setOnClickListener(m_onAddressClickListener);
        m_edttvPostalAddress.setOnClickListener(m_onAddressClickListener);
        m_tilEmployerAddress.setOnClickListener(m_onAddressClickListener);
        m_edttvEmployerAddress.setOnClickListener(m_onAddressClickListener);
        m_tilEmergencyRelationship.setOnClickListener(m_onRelationshipClickListener);
        m_edttvEmergencyRelationship.setOnClickListener(m_onRelationshipClickListener);

        // ContactHelper is created once here; chooseContact repeats the null check before using
        // it.
        if (m_contactHelper == null) {
            m_contactHelper = new ContactHelper(this, AddDependantContactDetailsScreen.this);
        }
    }

    /**
     * Public with a single View parameter, matching the signature Android uses for onClick
     * attributes in layouts. The sender must carry a non-null String tag, because a switch on a
     * null String throws. "personal" fills cell, home, work and email, "emergency" fills first
     * name, last name and phone, "family" fills doctor name and phone, and any other tag does
     * nothing.
     */
    public void chooseContact(View sender) {
        if (m_contactHelper == null) {
            m_contactHelper = new ContactHelper(this, AddDependantContactDetailsScreen.this);
        }

        m_contactTag = (String) sender.getTag();
        switch (m_contactTag) {
            case "personal":
                m_contactHelper.showContactChooser(m_contactTag, m_edttvCellNumber, m_edttvHomePhone, m_edttvWorkPhone, m_edttvEmailAddress);
                break;

            case "emergency":
                m_contactHelper.showContactChooser(m_contactTag, m_edttvEmergencyFirstName, m_edttvEmergencyLastName, m_edttvEmergencyPhoneNumber);
                break;

            case "family":
                m_contactHelper.showContactChooser(m_contactTag, m_edttvFamilyDocName, m_edttvFamilyDocPhone);
                break;
        }
    }

    /**
     * Used only in main-member mode. The first press sets the flag and shows a toast; a press
     * within 2000 ms returns the incomplete data through sendResult. Example: presses at 0 s and
     * 1.5 s return, while presses at 0 s and 2.5 s show the toast twice.
     */
    private void showTemporaryErrorMessage() {
        if (m_doubleDoneToSavePressedOnce) {
            AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Return from incomplete screen");
            sendResult();
            return;
        }
        m_doubleDoneToSavePressedOnce = true;


        Toast.makeText(this, "Press SAVE again to complete later", Toast.LENGTH_SHORT).show();

        // The Handler is created on the calling thread, here the UI thread, so the reset runs
        // there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                m_doubleDoneToSavePressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Create mode shows Next and other modes show Save; both items lead to doneTap.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (m_creatingNewPatient)
            menuInflater.inflate(R.menu.next_menu, menu);
        else
            menuInflater.inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_next || id == R.id.action_save) {
            doneTap();
            return true;
        }

        // Up navigation goes through onBackPressed, so it takes the same save-or-validate path as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the slot by comparing view identity, then uses that edit text's tag as the slot key
     * that chooseAddress and onActivityResult match on.
     */
    View.OnClickListener m_onAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Address Clicked");
            String tag;
            if (v == m_edttvResidentialAddress || v == m_tilResidentialAddress) {
                tag = (String) m_edttvResidentialAddress.getTag();
                chooseAddress(tag);
            } else if (v == m_edttvPostalAddress || v == m_tilPostalAddress) {
                tag = (String) m_edttvPostalAddress.getTag();
                chooseAddress(tag);
            } else if (v == m_edttvEmployerAddress || v == m_tilEmployerAddress) {
                tag = (String) m_edttvEmployerAddress.getTag();
                chooseAddress(tag);
            }
        }
    };

    /**
     * Reacts only to the two relationship views, even if the listener is attached elsewhere.
     */
    View.OnClickListener m_onRelationshipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == m_tilEmergencyRelationship || v == m_edttvEmergencyRelationship) {
                AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Relationship Clicked");
                chooseRelationship();
            }
        }
    };

    /**
     * The tag goes out as "textEdit" and comes back in the picker's result, which is how
     * onActivityResult knows which slot to fill. Tags match without regard to case. The current
     * address is sent for editing only when that slot already holds one; an empty or unknown tag
     * opens the picker with no address.
     */
    private void chooseAddress(String tag) {
        Address address = null;
        Bundle args = new Bundle();
        args.putString("textEdit", tag);
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase("residential"))
                address = m_residentialAddress;
            else if (tag.equalsIgnoreCase("postal"))
                address = m_postalAddress;
            else if (tag.equalsIgnoreCase("employer"))
                address = m_employerAddress;
        }

        if (address != null)
            args.putSerializable("address", address);
        goToActivityWithDataForResult(AddDependantContactDetailsScreen.this, SelectAddressScreen.class, args, SELECT_ADDRESS_CODE);
    }

    /**
     * On the first call the relationships are fetched asynchronously behind a non-cancellable
     * progress dialog, and onResponse caches them and shows the list. Later calls show the cached
     * list straight away.
     */
    private void chooseRelationship() {
        if (m_relationships == null || m_relationships.isEmpty()) {
            m_progDialog = new ProgressDialog(AddDependantContactDetailsScreen.this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            LookupAsyncApi lookupAsyncApi = new LookupAsyncApi();
            lookupAsyncApi.relationshipsAsync(AddDependantContactDetailsScreen.this);
        } else {
            showRelationshipList();
        }
    }

    /**
     * Names are added in list order, so a dialog position equals the index into m_relationships,
     * which m_onRelationshipListClickListener relies on.
     */
    private void showRelationshipList() {
        ArrayList<String> relationships = new ArrayList<>();
        for (Relationship r : m_relationships) {
            relationships.add(r.getName());
        }
        showListDialog(AddDependantContactDetailsScreen.this, relationships, "Select a Relationship", m_onRelationshipListClickListener, "Cancel", null);
    }

    /**
     * which is used directly as an index into m_relationships. The emergency contact is created if
     * missing so the chosen relationship is kept until doneTap fills in the names.
     */
    DialogInterface.OnClickListener m_onRelationshipListClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (m_emergencyContact == null) m_emergencyContact = new RelatedPerson();
            Relationship r = m_relationships.get(which);
            m_emergencyContact.setRelationship(r);
            m_edttvEmergencyRelationship.setText(r.getName());
        }
    };

    /**
     * Gaining focus opens the address or relationship pickers. Losing focus validates the field
     * just left and sets or clears its error text.
     */
    View.OnFocusChangeListener m_focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v == m_edttvResidentialAddress) {
                    String tag = (String) m_edttvResidentialAddress.getTag();
                    chooseAddress(tag);
                } else if (v == m_edttvPostalAddress) {
                    String tag = (String) m_edttvPostalAddress.getTag();
                    chooseAddress(tag);
                } else if (v == m_edttvEmployerAddress) {
                    String tag = (String) m_edttvEmployerAddress.getTag();
                    chooseAddress(tag);
                } else if (v == m_edttvEmergencyRelationship) {
                    chooseRelationship();
                }
            } else {
                if (v == m_edttvEmailAddress) {
                    if (TextUtils.isEmpty(m_edttvEmailAddress.getText())) {
                        m_tilEmailAddress.setError("Required");
                    } else if (!Utilities.validateEmail(m_edttvEmailAddress.getText().toString())) {
                        m_tilEmailAddress.setError("Invalid");
                    } else {
                        m_tilEmailAddress.setError(null);
                    }
                } else if (v == m_edttvCellNumber) {
                    // For an empty cell field, the result of validatePhoneNumber on an empty
                    // string decides whether "Invalid" is shown, and an earlier error is left in
                    // place. Non-empty text sets or clears "Invalid".
                    if (TextUtils.isEmpty(m_edttvCellNumber.getText())) {
                        if (!Utilities.validatePhoneNumber(m_edttvCellNumber.getText().toString())) {
                            m_tilCellNumber.setError("Invalid");
                        }
                    } else {
                        if (!Utilities.validatePhoneNumber(m_edttvCellNumber.getText().toString())) {
                            m_tilCellNumber.setError("Invalid");
                        } else {
                            m_tilCellNumber.setError(null);
                        }
                    }
                } else if (v == m_edttvEmergencyPhoneNumber) {
                    // Emergency phone follows the same empty and non-empty handling as the cell
                    // number above.
                    if (TextUtils.isEmpty(m_edttvEmergencyPhoneNumber.getText())) {
                        if (!Utilities.validatePhoneNumber(m_edttvEmergencyPhoneNumber.getText().toString())) {
                            m_tilEmergencyPhoneNumber.setError("Invalid");
                        }
                    } else {
                        if (!Utilities.validatePhoneNumber(m_edttvEmergencyPhoneNumber.getText().toString())) {
                            m_tilEmergencyPhoneNumber.setError("Invalid");
                        } else {
                            m_tilEmergencyPhoneNumber.setError(null);
                        }
                    }
                } else if (v == m_edttvFamilyDocPhone) {
                    // Optional fields clear their error first and flag only non-empty text that
                    // fails validation, so a blank field is accepted.
                    m_tilFamilyDocPhone.setError(null);
                    if (!TextUtils.isEmpty(m_edttvFamilyDocPhone.getText())) {
                        if (!Utilities.validatePhoneNumber(m_edttvFamilyDocPhone.getText().toString())) {
                            m_tilFamilyDocPhone.setError("Invalid");
                        }
                    }
                } else if (v == m_edttvHomePhone) {
                    m_tilHomePhone.setError(null);
                    if (!TextUtils.isEmpty(m_edttvHomePhone.getText())) {
                        if (!Utilities.validatePhoneNumber(m_edttvHomePhone.getText().toString())) {
                            m_tilHomePhone.setError("Invalid");
                        }
                    }
                } else if (v == m_edttvWorkPhone) {
                    m_tilWorkPhone.setError(null);
                    if (!TextUtils.isEmpty(m_edttvWorkPhone.getText())) {
                        if (!Utilities.validatePhoneNumber(m_edttvWorkPhone.getText().toString())) {
                            m_tilWorkPhone.setError("Invalid");
                        }
                    }
                } else if (v == m_edttvEmergencyRelationship) {
                    // Relationship and emergency names are required: blank text shows "Required"
                    // as soon as focus leaves.
                    if (!TextUtils.isEmpty(m_edttvEmergencyRelationship.getText())) {
                        m_tilEmergencyRelationship.setError(null);
                    } else {
                        m_tilEmergencyRelationship.setError("Required");
                    }
                } else if (v == m_edttvEmergencyFirstName) {
                    if (!TextUtils.isEmpty(m_edttvEmergencyFirstName.getText())) {
                        m_tilEmergencyFirstName.setError(null);
                    } else {
                        m_tilEmergencyFirstName.setError("Required");
                    }
                } else if (v == m_edttvEmergencyLastName) {
                    if (!TextUtils.isEmpty(m_edttvEmergencyLastName.getText())) {
                        m_tilEmergencyLastName.setError(null);
                    } else {
                        m_tilEmergencyLastName.setError("Required");
                    }
                }
            }
        }
    };

    /**
     * Handles only successful address-picker results. A result can carry both a deletion and an
     * address, and the deletion is applied first. The slot is found by comparing each edit text's
     * tag with the returned "textEdit" value, so every address edit text must have a String tag
     * and the result must have extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_ADDRESS_CODE) {
            if (data.getExtras().getBoolean("itemDeleted", false)) {
                String tag = data.getExtras().getString("textEdit");
                // getInt returns 0 when "deletedID" is missing, and the value is boxed for the
                // compareTo calls in setDeletedAddress.
                Integer deletedId = data.getExtras().getInt("deletedID");
                if (((String) m_edttvResidentialAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_residentialAddress = null;
                    m_edttvResidentialAddress.setText("");
                    m_tilResidentialAddress.setError(null);
                } else if (((String) m_edttvPostalAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_postalAddress = null;
                    m_edttvPostalAddress.setText("");
                    m_tilPostalAddress.setError(null);
                } else if (((String) m_edttvEmployerAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_employerAddress = null;
                    m_edttvEmployerAddress.setText("");
                    m_tilEmployerAddress.setError(null);
                }
                // After the named slot is cleared, every other slot that holds the same address id
                // is cleared too, so an address used as both residential and postal disappears
                // from both.
                setDeletedAddress(deletedId);
            }
            // The returned address replaces the slot's object and display text, and
            // Address.isComplete decides whether "Invalid" is shown. A null address clears the
            // text and is then judged by isComplete(null).
            if (data.hasExtra("address")) {
                Address address = (Address) data.getExtras().getSerializable("address");
                String tag = data.getExtras().getString("textEdit");
                if (((String) m_edttvResidentialAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_residentialAddress = address;
                    m_edttvResidentialAddress.setText(address != null ? address.getDisplayString() : null);
                    if (Address.isComplete(m_residentialAddress))
                        m_tilResidentialAddress.setError(null);
                    else
                        m_tilResidentialAddress.setError("Invalid");
                } else if (((String) m_edttvPostalAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_postalAddress = address;
                    m_edttvPostalAddress.setText(address != null ? address.getDisplayString() : null);
                    if (Address.isComplete(m_postalAddress))
                        m_tilPostalAddress.setError(null);
                    else
                        m_tilPostalAddress.setError("Invalid");
                } else if (((String) m_edttvEmployerAddress.getTag()).equalsIgnoreCase(tag)) {
                    m_employerAddress = address;
                    m_edttvEmployerAddress.setText(address != null ? address.getDisplayString() : null);
                    if (Address.isComplete(m_employerAddress))
                        m_tilEmployerAddress.setError(null);
                    else
                        m_tilEmployerAddress.setError("Invalid");
                }
            }
        }
    }

    /**
     * Checks postal, residential and employer slots in turn, each on its own. A slot is cleared
     * when its address id equals deletedId, or when line1, line2, suburb, city and postal code are
     * all empty. Example: postal id 7 with deletedId 7 is cleared, and a residential address with
     * id 9 and all five fields empty is cleared too. Non-null addresses need non-null ids and
     * fields, because these are unboxed or have isEmpty called on them directly.
     */
    private void setDeletedAddress(Integer deletedId) {
        if (m_postalAddress != null) {
            if (m_postalAddress.getaddressId().compareTo(deletedId) == 0) {
                m_postalAddress = null;
                m_edttvPostalAddress.setText("");
                m_tilPostalAddress.setError(null);
            } else {
                if (m_postalAddress.getLine1().isEmpty() && m_postalAddress.getLine2().isEmpty() &&
                        m_postalAddress.getSuburb().isEmpty() && m_postalAddress.getCity().isEmpty() &&
                        m_postalAddress.getPostalCode().isEmpty()) {
                    m_postalAddress = null;
                    m_edttvPostalAddress.setText("");
                    m_tilPostalAddress.setError(null);
                }
            }
        }
        if (m_residentialAddress != null) {
            if (m_residentialAddress.getaddressId().compareTo(deletedId) == 0) {
                m_residentialAddress = null;
                m_edttvResidentialAddress.setText("");
                m_tilResidentialAddress.setError(null);
            } else {
                if (m_residentialAddress.getLine1().isEmpty() && m_residentialAddress.getLine2().isEmpty() &&
                        m_residentialAddress.getSuburb().isEmpty() && m_residentialAddress.getCity().isEmpty() &&
                        m_residentialAddress.getPostalCode().isEmpty()) {
                    m_residentialAddress = null;
                    m_edttvResidentialAddress.setText("");
                    m_tilResidentialAddress.setError(null);
                }
            }
        }
        if (m_employerAddress != null) {
            if (m_employerAddress.getaddressId().compareTo(deletedId) == 0) {
                m_employerAddress = null;
                m_edttvEmployerAddress.setText("");
                m_tilEmployerAddress.setError(null);
            } else {
                if (m_employerAddress.getLine1().isEmpty() && m_employerAddress.getLine2().isEmpty() &&
                        m_employerAddress.getSuburb().isEmpty() && m_employerAddress.getCity().isEmpty() &&
                        m_employerAddress.getPostalCode().isEmpty()) {
                    m_employerAddress = null;
                    m_edttvEmployerAddress.setText("");
                    m_tilEmployerAddress.setError(null);
                }
            }
        }
    }

    /**
     * m_topRequired is reset so checkRequiredFields can track the smallest error rank from
     * scratch. Field text is copied into the m_ fields, and for a dependant an emergency contact
     * and family doctor are built from the form. A blank emergency phone becomes a Phone with a
     * null number, and a blank doctor phone becomes an empty Phone.
     */
    private void doneTap() {
        m_topRequired = 0;
        m_cell = m_edttvCellNumber.getText().toString();
        m_email = m_edttvEmailAddress.getText().toString();
        if (!m_isMainMember) {
            m_home = m_edttvHomePhone.getText().toString();
            m_work = m_edttvWorkPhone.getText().toString();

            if (m_emergencyContact == null) m_emergencyContact = new RelatedPerson();
            m_emergencyContact.setFirstname(m_edttvEmergencyFirstName.getText().toString());
            m_emergencyContact.setLastname(m_edttvEmergencyLastName.getText().toString());
            Phone emergencyPhone = new Phone();
            if (!TextUtils.isEmpty(m_edttvEmergencyPhoneNumber.getText())) {
                emergencyPhone.setNumber(m_edttvEmergencyPhoneNumber.getText().toString());
            } else {
                emergencyPhone.setNumber(null);
            }
            m_emergencyContact.setPhone(emergencyPhone);

            if (m_familyDoctor == null) m_familyDoctor = new FamilyDoctor();
            m_familyDoctor.setName(m_edttvFamilyDocName.getText().toString());
            Phone famPhone = new Phone();
            if (!TextUtils.isEmpty(m_edttvFamilyDocPhone.getText())) {
                famPhone.setNumber(m_edttvFamilyDocPhone.getText().toString());
                m_familyDoctor.setPhone(famPhone);
            } else {
                m_familyDoctor.setPhone(new Phone());
            }
        }
        // checkRequiredFields returns true when at least one error exists. On error, main members
        // get the two-press exit, while dependants get a toast and stay on the screen.
        if (checkRequiredFields()) {
            AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Done Clicked - Incomplete");
            scrollToTopError();
            if (m_isMainMember)
                showTemporaryErrorMessage();
            else
                Toast.makeText(this, "Please complete the required fields to continue", Toast.LENGTH_SHORT).show();
            return;
        } else {
            AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Done Clicked - Complete");
            sendResult();
        }
    }

    /**
     * Repeats doneTap's field copying because onBackPressed calls it without going through
     * doneTap. It then writes everything onto m_locallySavedPatient and persists it with save(),
     * so a patient must already be loaded. Empty phone or email strings are stored as null.
     */
    private void savePatientLocally() {
        m_cell = m_edttvCellNumber.getText().toString();
        m_email = m_edttvEmailAddress.getText().toString();

        if (!m_isMainMember) {
            m_home = m_edttvHomePhone.getText().toString();
            m_work = m_edttvWorkPhone.getText().toString();

            if (m_emergencyContact == null) m_emergencyContact = new RelatedPerson();
            m_emergencyContact.setFirstname(m_edttvEmergencyFirstName.getText().toString());
            m_emergencyContact.setLastname(m_edttvEmergencyLastName.getText().toString());
            Phone emergencyPhone = new Phone();
            if (!TextUtils.isEmpty(m_edttvEmergencyPhoneNumber.getText())) {
                emergencyPhone.setNumber(m_edttvEmergencyPhoneNumber.getText().toString());
            } else {
                emergencyPhone.setNumber(null);
            }
            m_emergencyContact.setPhone(emergencyPhone);

            if (m_familyDoctor == null) m_familyDoctor = new FamilyDoctor();
            m_familyDoctor.setName(m_edttvFamilyDocName.getText().toString());
            Phone famPhone = new Phone();
            if (!TextUtils.isEmpty(m_edttvFamilyDocPhone.getText())) {
                famPhone.setNumber(m_edttvFamilyDocPhone.getText().toString());
                m_familyDoctor.setPhone(famPhone);
            } else {
                m_familyDoctor.setPhone(new Phone());
            }
        }

        // Home, work, emergency contact and family doctor are written only for dependants, so in
        // main-member mode the record keeps its existing values.
        if (!m_isMainMember) {
            if (!TextUtils.isEmpty(m_home)) {
                Phone phone = new Phone();
                phone.setNumber(m_home);
                m_locallySavedPatient.setHomePhone(phone);
            } else {
                m_locallySavedPatient.setHomePhone(null);
            }
            if (!TextUtils.isEmpty(m_work)) {
                Phone phone = new Phone();
                phone.setNumber(m_work);
                m_locallySavedPatient.setWorkPhone(phone);
            } else {
                m_locallySavedPatient.setWorkPhone(null);
            }
            if (m_emergencyContact != null) {
                m_locallySavedPatient.setEmergencyContact(m_emergencyContact);
            } else {
                m_locallySavedPatient.setEmergencyContact(null);
            }
            if (m_familyDoctor != null) {
                m_locallySavedPatient.setFamilyDoctor(m_familyDoctor);
            } else {
                m_locallySavedPatient.setFamilyDoctor(null);
            }
        }

        if (!TextUtils.isEmpty(m_cell)) {
            Phone phone = new Phone();
            phone.setNumber(m_cell);
            m_locallySavedPatient.setCellPhone(phone);
        } else {
            m_locallySavedPatient.setCellPhone(null);
        }
        if (!TextUtils.isEmpty(m_email)) {
            Email email = new Email();
            email.setAddress(m_email);
            m_locallySavedPatient.setEmail(email);
        } else {
            m_locallySavedPatient.setEmail(null);
        }
        if (m_residentialAddress != null) {
            m_locallySavedPatient.setResidentialAddress(m_residentialAddress);
        } else {
            m_locallySavedPatient.setResidentialAddress(null);
        }
        if (m_postalAddress != null) {
            m_locallySavedPatient.setPostalAddress(m_postalAddress);
        } else {
            m_locallySavedPatient.setPostalAddress(null);
        }
        // The existing employer is reused so its other details survive while only its address is
        // replaced; a new Employer is created when there is none.
        Employer employer = m_locallySavedPatient.getEmployer();
        if (employer == null)
            employer = new Employer();
        if (m_employerAddress != null)
            employer.setAddress(m_employerAddress);
        else
            employer.setAddress(null);
        m_locallySavedPatient.setEmployer(employer);

        m_locallySavedPatient.save();
    }

    /**
     * Each failing check sets the field's error and lowers m_topRequired to that field's rank when
     * it is smaller, with 0 meaning no error yet. Ranks are 1 cell, 2 email, 3 residential, 4
     * postal, 11 employer, 5 to 8 emergency first name, last name, relationship and phone, and 9
     * family doctor phone. Example: invalid email (2) plus missing postal (4) leaves 2, so
     * scrollToTopError goes to the top and focuses email.
     */
    private Boolean checkRequiredFields() {
        Boolean errorExists = false;

        // Emptiness is tested on m_cell but format on the field text; after doneTap both hold the
        // same value.
        if (!TextUtils.isEmpty(m_cell)) {
            if (!Utilities.validatePhoneNumber(m_edttvCellNumber.getText().toString())) {
                m_tilCellNumber.setError("Invalid");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 1) m_topRequired = 1;
            } else {
                m_tilCellNumber.setError(null);
            }
        } else {
            m_tilCellNumber.setError("Required");
            errorExists = true;
            if (m_topRequired == 0 || m_topRequired > 1) m_topRequired = 1;
        }
        if (TextUtils.isEmpty(m_email)) {
            m_tilEmailAddress.setError("Required");
            errorExists = true;
            if (m_topRequired == 0 || m_topRequired > 2) m_topRequired = 2;
        } else {
            if (!Utilities.validateEmail(m_email)) {
                m_tilEmailAddress.setError("Invalid");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 2) m_topRequired = 2;
            } else {
                m_tilEmailAddress.setError(null);
            }
        }
        if (!Address.isComplete(m_residentialAddress)) {
            m_tilResidentialAddress.setError("Required");
            errorExists = true;
            if (m_topRequired == 0 || m_topRequired > 3) m_topRequired = 3;
        } else {
            m_tilResidentialAddress.setError(null);
        }
        if (!Address.isComplete(m_postalAddress)) {
            m_tilPostalAddress.setError("Required");
            errorExists = true;
            if (m_topRequired == 0 || m_topRequired > 4) m_topRequired = 4;
        } else {
            m_tilPostalAddress.setError(null);
        }
        // The employer address is required only while its field is visible. It ranks 11, so a
        // missing employer address (11) together with a missing emergency first name (5) ends at 5
        // and scrolls to the emergency card.
        if (!Address.isComplete(m_employerAddress) && m_tilEmployerAddress.getVisibility() != View.GONE) {
            m_tilEmployerAddress.setError("Required");
            errorExists = true;
            if (m_topRequired == 0 || m_topRequired > 11) m_topRequired = 11;
        } else {
            m_tilEmployerAddress.setError(null);
        }
        // In main-member mode the emergency card is hidden, so any earlier errors on it are
        // cleared instead of checked.
        if (!m_isMainMember) {
            if (TextUtils.isEmpty(m_edttvEmergencyFirstName.getText())) {
                m_tilEmergencyFirstName.setError("Required");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 5) m_topRequired = 5;
            } else {
                m_tilEmergencyFirstName.setError(null);
            }
            if (TextUtils.isEmpty(m_edttvEmergencyLastName.getText())) {
                m_tilEmergencyLastName.setError("Required");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 6) m_topRequired = 6;
            } else {
                m_tilEmergencyLastName.setError(null);
            }
            if (TextUtils.isEmpty(m_edttvEmergencyPhoneNumber.getText())) {
                m_tilEmergencyPhoneNumber.setError("Required");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 8) m_topRequired = 8;
            } else {
                if (!Utilities.validatePhoneNumber(m_edttvEmergencyPhoneNumber.getText().toString())) {
                    m_tilEmergencyPhoneNumber.setError("Invalid");
                    errorExists = true;
                    if (m_topRequired == 0 || m_topRequired > 8)
                        m_topRequired = 8;
                } else {
                    m_tilEmergencyPhoneNumber.setError(null);
                }
            }
            if (TextUtils.isEmpty(m_edttvEmergencyRelationship.getText())) {
                m_tilEmergencyRelationship.setError("Required");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 7) m_topRequired = 7;
            } else {
                m_tilEmergencyRelationship.setError(null);
            }
        } else {
            m_tilEmergencyFirstName.setError(null);
            m_tilEmergencyLastName.setError(null);
            m_tilEmergencyPhoneNumber.setError(null);
            m_tilEmergencyRelationship.setError(null);
        }

        // The family doctor phone is optional: only non-empty text that fails validation counts as
        // an error.
        if (!TextUtils.isEmpty(m_edttvFamilyDocPhone.getText())) {
            if (!Utilities.validatePhoneNumber(m_edttvFamilyDocPhone.getText().toString())) {
                m_tilFamilyDocPhone.setError("Invalid");
                errorExists = true;
                if (m_topRequired == 0 || m_topRequired > 9) m_topRequired = 9;
            } else {
                m_tilFamilyDocPhone.setError(null);
            }
        } else {
            m_tilFamilyDocPhone.setError(null);
        }
        return errorExists;
    }

    /**
     * In main-member mode the data goes straight back to the caller; home, work, emergency contact
     * and family doctor hold whatever the extras supplied, since their fields are hidden. A
     * dependant is saved locally first and then sent to the server, and the outcome arrives in
     * onResponse.
     */
    private void sendResult() {
        if (m_isMainMember) {
            Intent result = new Intent();
            result.putExtra("home", m_home);
            result.putExtra("work", m_work);
            result.putExtra("emergencyContact", m_emergencyContact);
            result.putExtra("familyDoctor", m_familyDoctor);
            result.putExtra("cell", m_cell);
            result.putExtra("email", m_email);
            result.putExtra("residential", m_residentialAddress);
            result.putExtra("postal", m_postalAddress);
            result.putExtra("employer", m_employerAddress);
            setResult(Activity.RESULT_OK, result);
            finish();
            // The slide animation is set right after finish so it applies to this screen's exit.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            savePatientLocally();
            savePatient();
        }
    }

    /**
     * Ranks 1 and 2 scroll to the top and focus the field. Address ranks 3, 4 and 11 only scroll
     * to the address card, because focusing an address field would open the picker through the
     * focus listener. Ranks 5 to 8 scroll to the emergency card and focus where that is harmless,
     * and rank 9 scrolls to the bottom.
     */
    private void scrollToTopError() {
        if (m_topRequired == 1 || m_topRequired == 2) {
            m_scrollview.fullScroll(View.FOCUS_UP);
            if (m_topRequired == 1) {
                m_edttvCellNumber.requestFocus();
            } else if (m_topRequired == 2) {
                m_edttvEmailAddress.requestFocus();
            }
        } else if (m_topRequired == 3 || m_topRequired == 4 || m_topRequired == 11) {
            m_scrollview.smoothScrollTo(0, m_cardAddress.getTop());
        } else if (m_topRequired == 5 || m_topRequired == 6 || m_topRequired == 7 || m_topRequired == 8) {
            m_scrollview.smoothScrollTo(0, m_crdvwEmergency.getTop());
            if (m_topRequired == 5) {
                m_edttvEmergencyFirstName.requestFocus();
            } else if (m_topRequired == 6) {
                m_edttvEmergencyLastName.requestFocus();
            } else if (m_topRequired == 7) {
                // Focusing the relationship field would open the relationship picker
            } else if (m_topRequired == 8) {
                m_edttvEmergencyPhoneNumber.requestFocus();
            }
        } else if (m_topRequired == 9 || m_topRequired == 10) {
            m_scrollview.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * A patient whose employment status mnemonic is "SEMP" is entered as their own employer before
     * sending. An empty or "DEFAULT" funder type becomes "MEDICALAID", and an empty or "DEFAULT"
     * guarantor type becomes "PATIENT". The progress dialog opened here is dismissed in
     * onResponse.
     */
    private void savePatient() {
        if (m_locallySavedPatient != null &&
                m_locallySavedPatient.getPerson() != null &&
                m_locallySavedPatient.getPerson().getEmploymentStatus() != null &&
                m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic() != null &&
                m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic().equalsIgnoreCase("SEMP")) {
            addSelfAsEmployer();
        }

        if (m_locallySavedPatient == null)
            m_locallySavedPatient = new Patient();
        if (TextUtils.isEmpty(m_locallySavedPatient.getFunderType()) || m_locallySavedPatient.getFunderType().equalsIgnoreCase("DEFAULT"))
            m_locallySavedPatient.setFunderType("MEDICALAID");
        if (TextUtils.isEmpty(m_locallySavedPatient.getGuarantorType()) || m_locallySavedPatient.getGuarantorType().equalsIgnoreCase("DEFAULT"))
            m_locallySavedPatient.setGuarantorType("PATIENT");
        AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Save patient click - complete");
        PatientAsyncApi patientAsync = new PatientAsyncApi();

        m_progDialog = new ProgressDialog(AddDependantContactDetailsScreen.this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();

        // A null or 0 patient id means an add and any other id means an update. Example: id 42
        // updates patient 42, and id 0 adds a new patient.
        if (m_locallySavedPatient.getPatientId() == null)
            patientAsync.patientAddAsync(this, m_locallySavedPatient);
        else if (m_locallySavedPatient.getPatientId() != 0)
            patientAsync.patientUpdateAsync(this, m_locallySavedPatient.getPatientId(), m_locallySavedPatient);
        else
            patientAsync.patientAddAsync(this, m_locallySavedPatient);


    }

    /**
     * Builds the employer name from the person's first and last names, with a single space only
     * when both are present. Example: "Ann" and "" give "Ann", and "Ann" and "Lee" give "Ann Lee".
     * An empty result leaves the existing employer name unchanged. The cell number is copied into
     * a new Phone rather than sharing the patient's object, and getPerson() must be non-null,
     * which savePatient checked.
     */
    private void addSelfAsEmployer() {
        if (m_locallySavedPatient.getEmployer() == null)
            m_locallySavedPatient.setEmployer(new Employer());

        StringBuilder empNameBuilder = new StringBuilder();
        Boolean hasFirstName = !TextUtils.isEmpty(m_locallySavedPatient.getPerson().getFirstname());
        Boolean hasLastName = !TextUtils.isEmpty(m_locallySavedPatient.getPerson().getLastname());
        if (hasFirstName)
            empNameBuilder.append(m_locallySavedPatient.getPerson().getFirstname());
        if (hasFirstName && hasLastName)
            empNameBuilder.append(" ");
        if (hasLastName)
            empNameBuilder.append(m_locallySavedPatient.getPerson().getLastname());
        String employerName = empNameBuilder.toString();

        if (!TextUtils.isEmpty(employerName))
            m_locallySavedPatient.getEmployer().setName(employerName);
        if (m_locallySavedPatient.getCellPhone() != null) {
            Phone empPhone = new Phone();
            empPhone.setNumber(m_locallySavedPatient.getCellPhone().getNumber());
            m_locallySavedPatient.getEmployer().setPhone(empPhone);
        }

    }

    /**
     * The server's patient replaces the local object and gets the local record id back, so the
     * save below targets the id passed on as locallySavedPatientID. Create mode moves forward to
     * the insurance screen. Other modes finish with the data as the result, including the
     * dependant-only fields when this is not a main member.
     */
    private void patientAddSuccessful(Patient patient) {
        m_locallySavedPatient = patient;
        m_locallySavedPatient.setId(m_locallySavedPatientID);
        if (m_creatingNewPatient) {
            m_locallySavedPatient.save();
            Bundle args = new Bundle();
            args.putBoolean("creating_new_patient", true);
            args.putBoolean("show_success_screen", m_showSuccessScreen);
            args.putLong("locallySavedPatientID", m_locallySavedPatientID);
            goToActivityWithData(AddDependantContactDetailsScreen.this, AddDependantMedicalInsuranceScreen.class, args, true);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Intent result = new Intent();
            if (!m_isMainMember) {
                result.putExtra("home", m_home);
                result.putExtra("work", m_work);
                result.putExtra("emergencyContact", m_emergencyContact);
                result.putExtra("familyDoctor", m_familyDoctor);
            }
            result.putExtra("cell", m_cell);
            result.putExtra("email", m_email);
            result.putExtra("residential", m_residentialAddress);
            result.putExtra("postal", m_postalAddress);
            result.putExtra("employer", m_employerAddress);
            setResult(Activity.RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * In create mode the form is saved locally without validation, and the flow returns to the
     * personal details screen with back_nav and the current email and cell as the self fallbacks.
     * In every other mode back behaves like Save, so leaving requires valid data or, for a main
     * member, a second press within 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (m_creatingNewPatient) {
            savePatientLocally();
            Bundle args = new Bundle();
            args.putBoolean("back_nav", true);
            args.putBoolean("creating_new_patient", true);
            args.putBoolean("show_success_screen", m_showSuccessScreen);
            if (m_email != null)
                args.putString("selfEmail", m_email);
            if (m_cell != null)
                args.putString("selfCell", m_cell);
            args.putLong("locallySavedPatientID", m_locallySavedPatientID);
            goToActivityWithData(AddDependantContactDetailsScreen.this, AddDependantPersonalDetailsScreen.class, args, true);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else
            doneTap();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == CONTACT_PERMISSION_CODE) {
            // Before handing the permission outcome to ContactHelper, this refreshes the app
            // lock's lost-focus time and sets LoginScreen as its disabled activity.
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName()});
            AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();
            // Only the first result is checked, and an empty result array is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                m_contactHelper.contactsPermissionGranted();
            } else {
                m_contactHelper.contactsPermissionDenied();
            }
        }
    }

    /**
     * Results can arrive off the UI thread, so all handling is posted to it. The progress dialog
     * is dismissed unless the activity is finishing. The result is dispatched on the name of the
     * call that succeeded: relationships fill the cache and open the list, and patient add or
     * update continue in patientAddSuccessful. Anything else shows an error dialog with the
     * result's message.
     */
    @Override
    public void onResponse(final BaseResult result) {
        AddDependantContactDetailsScreen.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_progDialog != null) {
                    if (!AddDependantContactDetailsScreen.this.isFinishing()) {
                        m_progDialog.dismiss();
                    }
                }
                if (result.callSuccessful("relationships")) {
                    m_relationships = (ArrayList<Relationship>) result.listData;
                    showRelationshipList();
                } else if (result.callSuccessful("patientAdd")) {
                    // A newly added patient gets funder type "MEDICALAID" on the returned object
                    // before it replaces the local patient; update results are passed on
                    // unchanged.
                    AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Save patient successful");
                    ((Patient) result.data).setFunderType("MEDICALAID");
                    patientAddSuccessful((Patient) result.data);
                } else if (result.callSuccessful("patientUpdate")) {
                    AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Update patient successful");
                    patientAddSuccessful((Patient) result.data);
                } else {
                    AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantContactDetailsScreen", "Call failed: " + result.invocationMethod);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AddDependantContactDetailsScreen.this);
                    dialog.setTitle("Error");
                    dialog.setMessage(result.errorMessage);
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                }
            }
        });
    }
}
