/*
 * Collects a person's names, ID number or passport details, date of birth, age, gender, title,
 * employment status, occupation and employer. It works either for a related person, whose data
 * goes back to the calling screen as an activity result, or for the patient held in local storage,
 * which is saved locally and then handed to the contact-details screen or sent to the server.
 * onCreate binds the views, then populateScreen reads the intent extras through checkBundle and
 * fills the form from the shared Person model. Lookup lists are fetched through LookupAsyncApi
 * only on first use, cached in fields and shown with showListDialog. Every async reply comes back
 * through onResponse. Saving runs doneTap, which copies and validates the fields in
 * checkRequiredFields, scrolls to the lowest failing field and then lets sendResults choose where
 * the data goes.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import dotslash.unified_demographics.tools.CustomLengthInputFilter;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.DatePickerFragment;

import io.swagger.client.model.Country;
import io.swagger.client.model.Employer;
import io.swagger.client.model.EmploymentStatus;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Relationship;
import io.swagger.client.model.Title;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements ICallBack so that onResponse receives the result of each lookup and patient update
 * started here. m_person is the one model shared by the list-dialog listeners, the focus and text
 * watchers, checkRequiredFields and sendResults. Most of them create it when it is null, so any of
 * them may run first.
 */
public class AddDependantPersonalDetailsScreen extends BaseActivity implements ICallBack {

    private FontEditText m_edttvFirstName, m_edttvLastName, m_edttvInitials, m_edttvIDNumber, m_edttvDob, m_edttvPassportCountry, m_edttvGender, m_edttvTitle, m_edttvEmploymentStatus, m_edttvOccupation, m_edttvAge, m_edttvPassportNumber, m_edttvEmployerName, m_edttvEmployerPhone, m_edttvRelationship;
    private TextView m_tvErrorFirstName, m_tvErrorLastName, m_tvErrorInitials, m_tvErrorDob, m_tvErrorAge, m_tvErrorId, m_tvErrorGender, m_tvErrorTitle, m_tvErrorEmploymentStatus, m_tvErrorOccupation;
    /**
     * Wrappers around the input fields. Validation puts "Required" or "Invalid" on these with
     * setError and clears it with null, and visibility changes on them show or hide a whole field.
     */
    private TextInputLayout m_tilIDNumber, m_tilPassportCountry, m_tilDob, m_tilGender, m_tilTitle, m_tilEmploymentStatus, m_tilOccupation, m_tilFirstName, m_tilLastName, m_tilInitials, m_tilRelationship, m_tilPassportNumber, m_tilAge, m_tilEmployerName, m_tilEmployerPhone;
    private ScrollView m_scroll;
    /**
     * One progress dialog reference is reused by every lookup and by the patient update. Each new
     * request replaces it, and onResponse dismisses whichever one is current.
     */
    private ProgressDialog m_progDialog;
    /**
     * m_selectedIDType is 0 for the ID-number tab and 1 for the passport tab, matching the view
     * tags parsed in idTypeClick. m_topRequired holds the smallest index of a failing field from
     * the last validation pass, from 1 (first name) up to 13 (employer phone); 0 means nothing
     * failed.
     */
    private int m_selectedIDType = 0, m_topRequired;

    private RadioButton m_rdbtnSelectRSAID, m_rdbtnSelectPassport;
    /**
     * Filled from the "isForMainMember" extra. When true, the form hides DOB, age and gender and
     * asks for a relationship. Its data is returned through setResult instead of being saved as a
     * patient.
     */
    private boolean m_isForRelatedPerson = false;
    private CardView m_nameCard, m_identificationCard, m_employmentCard;
    /**
     * Cleared when the ID-number tab is chosen and set again when the ID-number field gains focus.
     * While it is false, focus arriving on the DOB field does not open the date picker.
     */
    private Boolean m_canFocus = true;
    private Employer m_employer;
    private Relationship m_relationship;
    /**
     * Set by the first incomplete save of a related person and cleared 2000 ms later. A second
     * save inside that window sends the incomplete data anyway.
     */
    private boolean m_doubleDoneToSavePressedOnce = false;
    /**
     * True while a date picker is open, so repeated focus or taps on the DOB field do not stack
     * pickers. The picker's done and cancel listeners reset it.
     */
    private boolean m_dobClicked = false;
    /**
     * Patient loaded from local storage by id in checkBundle. savePatientLocally and
     * patientUpdateSuccessful write it back.
     */
    private Patient m_locallySavedPatient;
    private long m_locallySavedPatientID;
    /**
     * Set when the "creating_new_patient" extra is present, whatever its value. It selects the
     * Next menu, the forward and back destinations, and whether a patient without a patient id
     * skips the server update.
     */
    private boolean m_creatingNewPatient = false;

    // Lookup lists
    private ArrayList<Country> m_countries;
    /**
     * m_titles is the full list from the server. m_showingTitles is the gender-filtered subset
     * built in showTitleList, so a dialog row index maps into it rather than into m_titles.
     */
    private ArrayList<Title> m_titles, m_showingTitles;
    private ArrayList<EmploymentStatus> m_employmentStatuses;
    private ArrayList<Relationship> m_relationships;
    /**
     * Cell number from the "cell" extra; addSelfAsEmployer copies its number as the employer
     * phone.
     */
    private Phone m_patientCell;
    private Person m_person;

    // Navigation from summary
    private String m_navigateTo;

    // Show success screen boolean
    private Boolean m_showSuccessScreen = true;
    /**
     * Passed through unchanged from the "selfEmail" and "selfCell" extras to whichever screen
     * comes next. Null values are left out of the outgoing bundle.
     */
    private String m_email = null, m_cell = null;

    /**
     * This event is fired when the Activity is initiated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load the view
        setContentView(R.layout.activity_add_dependant_personal_details_screen);

        // Back button on the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName((Application) getApplication(), "AddDependantPersonalDetailsScreen");
        // Views must be bound before populateScreen runs, because it and checkBundle set text and
        // visibility on them.
        instantiateScreen();
        populateScreen();
    }

    /**
     * Fills the form from m_person once checkBundle has loaded it. Listeners are registered first,
     * so every setText below also triggers the text watchers, and the order of the setText calls
     * decides which value stays in a field.
     */
    private void populateScreen() {
        // Keyboard adjustments and focus
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The ID-number radio starts checked. The tab colours and visible fields are then set from
        // the person's identity type below.
        m_rdbtnSelectRSAID.setChecked(true);

        // OnFocus listeners
        m_edttvDob.setOnFocusChangeListener(m_focusChangeListener);
        // Picker-style fields open their dialog when they gain focus, and typed fields are
        // validated when they lose it, all through the one m_focusChangeListener.
        m_edttvPassportCountry.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvGender.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvTitle.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvEmploymentStatus.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvFirstName.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvLastName.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvInitials.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvAge.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvOccupation.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvPassportNumber.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvPassportCountry.setOnFocusChangeListener(m_focusChangeListener);
        m_edttvIDNumber.setOnFocusChangeListener(m_focusChangeListener);

        // Listeners for special filled textboxes
        m_edttvFirstName.addTextChangedListener(m_initalsPopulater);
        // The ID watcher fills DOB, age and gender from a valid 13-character ID number. The
        // first-name watcher above rewrites the initials after each first-name edit.
        m_edttvIDNumber.addTextChangedListener(m_idNumberValidator);

        // OnClick listeners
        m_tilRelationship.setOnClickListener(m_onRelationshipClickListener);
        // The relationship picker opens on a tap of either the wrapper or the field itself.
        m_edttvRelationship.setOnClickListener(m_onRelationshipClickListener);

        // Set input length of Age edttv
        m_edttvAge.setFilters(new InputFilter[]{new CustomLengthInputFilter(3)});
        // The age field is capped at 3 characters by the filter above. Smooth scrolling serves
        // both the summary navigation below and scrollToTopError.
        m_scroll.setSmoothScrollingEnabled(true);

        // Must run here, because everything below reads m_person, m_isForRelatedPerson,
        // m_relationship, m_employer and m_navigateTo, which it sets.
        checkBundle();

        // Without a stored patient or a "personData" extra, the form starts from an empty Person
        // whose identity type defaults to IDDOC. The identity type then picks the tab: PASSPORT or
        // UNKNOWN in any letter case selects the passport tab (1), and anything else selects the
        // ID tab (0). UNKNOWN is what checkRequiredFields stores when the passport tab was left
        // empty, so such a person reopens on that tab.
        if (m_person == null)
            m_person = new Person();

        // For unused/unset ID types from navigation on Summary screen
        if (TextUtils.isEmpty(m_person.getIdentityType())) {
            // Set to RSA
            m_person.setIdentityType("IDDOC");
        }
        // if the chosen identity Type is Passport
        m_selectedIDType = m_person.getIdentityType().equalsIgnoreCase("PASSPORT") || m_person.getIdentityType().equalsIgnoreCase("UNKNOWN") ? 1 : 0;

        // Set states of ID UI
        if (m_selectedIDType == 0) {
            // The chosen tab is drawn white with black text and the other is greyed. Only the
            // number fields of the chosen type are shown.
            m_rdbtnSelectRSAID.setBackgroundResource(R.color.white);
            m_rdbtnSelectRSAID.setTextColor(getResources().getColor(R.color.black));
            m_rdbtnSelectPassport.setBackgroundResource(R.color.tab_unselected_background);
            m_rdbtnSelectPassport.setTextColor(getResources().getColor(R.color.tab_unselected_text));
            m_tilIDNumber.setVisibility(View.VISIBLE);
            m_tilPassportNumber.setVisibility(View.GONE);
            m_tilPassportCountry.setVisibility(View.GONE);
        } else if (m_selectedIDType == 1) {
            m_rdbtnSelectPassport.setBackgroundResource(R.color.white);
            m_rdbtnSelectPassport.setTextColor(getResources().getColor(R.color.black));
            m_rdbtnSelectRSAID.setBackgroundResource(R.color.tab_unselected_background);
            m_rdbtnSelectRSAID.setTextColor(getResources().getColor(R.color.tab_unselected_text));
            m_tilIDNumber.setVisibility(View.GONE);
            m_tilPassportNumber.setVisibility(View.VISIBLE);
            m_tilPassportCountry.setVisibility(View.VISIBLE);
        }

        m_edttvFirstName.requestFocus();

        if (m_person == null) {
            return;
        }
        // Order matters here. Setting the first name runs the initials watcher, which overwrites
        // the initials field, so the saved initials are written after it.
        m_edttvFirstName.setText(m_person.getFirstname());
        m_edttvLastName.setText(m_person.getLastname());
        m_edttvInitials.setText(m_person.getInitials());

        if (m_selectedIDType == 0) {
            // For a valid 13-character ID, the watcher writes the ID's DOB, age and gender into
            // the fields and the ID's gender into m_person, so that is the gender shown further
            // down. If that gender differs from the stored one, it also clears the person's title,
            // so the title check that follows finds none. DOB and age are rewritten below from
            // stored values when the patient has them.
            m_edttvIDNumber.setText(m_person.getIdNumber());
        } else {
            if (m_person.getPassportCountry() != null) {
                m_edttvPassportCountry.setText(m_person.getPassportCountry().getName());
            }
            m_edttvPassportNumber.setText(m_person.getPassportNumber());
        }

        if (m_person.getTitle() != null) {
            m_edttvTitle.setText(m_person.getTitle().getName());
        }

        // Occupation and employer fields follow the status mnemonic. For the patient: UEMP or RET
        // ask for a previous occupation; MIN or OTH hide the occupation and clear it; SEMP asks
        // for an occupation without employer fields; any other mnemonic asks for an occupation and
        // shows the employer. For a related person, only the employer fields depend on it, and
        // they are hidden for UEMP.
        if (m_person.getEmploymentStatus() != null) {
            m_edttvEmploymentStatus.setText(m_person.getEmploymentStatus().getName());

            if (!m_isForRelatedPerson) {
                if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("RET")) {
                    // Previous occupation
                    m_tilOccupation.setVisibility(View.VISIBLE);
                    m_tilOccupation.setHint("Previous Occupation");
                    m_edttvOccupation.setText(m_person.getPreviousOccupation());
                } else if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("MIN") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("OTH")) {
                    // No occupation needed
                    m_tilOccupation.setVisibility(View.GONE);
                    m_edttvOccupation.setText(null);
                } else if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("SEMP")) {
                    // Occupation
                    m_tilOccupation.setVisibility(View.VISIBLE);
                    m_tilOccupation.setHint("Occupation");
                    m_edttvOccupation.setText(m_person.getOccupation());
                } else {
                    // Occupation
                    m_tilOccupation.setVisibility(View.VISIBLE);
                    m_tilOccupation.setHint("Occupation");
                    m_edttvOccupation.setText(m_person.getOccupation());
                    // Shows and fills the employer fields from the extras or the stored patient.
                    populateEmployer();
                }
            } else {
                // Main Member employer details
                if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP")) {
                    m_tilEmployerName.setVisibility(View.GONE);
                    m_tilEmployerPhone.setVisibility(View.GONE);
                } else {
                    populateEmployer();
                }
            }
        }
        // Show additional related person details if needed
        if (m_isForRelatedPerson) {
            // A related person only gets the relationship from the extras, since DOB, age and
            // gender are hidden for them.
            if (m_relationship != null) {
                m_edttvRelationship.setText(m_relationship.getName());
            }
        } else {
            if (!TextUtils.isEmpty(m_person.getDob())) {
                m_edttvDob.setText(m_person.getDob());
                // The stored DOB is dd-MM-yyyy, so "05-03-1990" splits into day 5, month 3 and
                // year 1990, which feed Utilities.getAge. A string without exactly three
                // dash-separated parts computes no age here.
                String[] dobParts = m_person.getDob().split("-");
                if (dobParts != null && dobParts.length == 3) {
                    int day = Integer.parseInt(dobParts[0]);
                    int month = Integer.parseInt(dobParts[1]);
                    int year = Integer.parseInt(dobParts[2]);
                    m_edttvAge.setText(Integer.toString(Utilities.getAge(year, month, day)));
                }
            }
            // Gender is stored upper case, e.g. "FEMALE", and shown through capitalizeFirstLetter.
            String gender = m_person.getGender();
            m_edttvGender.setText(Utilities.capitalizeFirstLetter(gender));
            // Age
            if (m_person.getAge() != null)
                m_edttvAge.setText(Integer.toString(m_person.getAge()));
        }

        // Summary navigation - smooth scroll
        if (m_navigateTo != null) {
            // Posting to the ScrollView delays the scroll until after layout, when getTop returns
            // the card's real position rather than 0. An m_navigateTo matching neither heading
            // scrolls to the top.
            m_scroll.post(new Runnable() {
                public void run() {
                    int yPos = 0;

                    String identificationHeading = getString(R.string.summary_sub_heading_identification);
                    String employmentHeading = getString(R.string.summary_sub_heading_employment);
                    if (m_navigateTo.equalsIgnoreCase(identificationHeading)) {
                        yPos = findViewById(R.id.addPersonalDetails_identificationCard).getTop();
                    } else if (m_navigateTo.equalsIgnoreCase(employmentHeading)) {
                        yPos = findViewById(R.id.addPersonalDetails_employmentCard).getTop();
                    }
                    m_scroll.smoothScrollTo(0, yPos);

                }
            });
        }
    }

    /**
     * Reads the intent extras in order, so later keys override earlier ones: "personData" replaces
     * the Person loaded from the stored patient. Without a bundle every field keeps its default.
     */
    private void checkBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("creating_new_patient")) {
                // The presence of the key, not its value, marks new-patient mode. The stored
                // patient and its Person are loaded by "locallySavedPatientID", and a passport
                // holder is scrolled to the identification card.
                m_creatingNewPatient = true;

                m_locallySavedPatientID = bundle.getLong("locallySavedPatientID");
                m_locallySavedPatient = Patient.findById(Patient.class, m_locallySavedPatientID);
                m_person = m_locallySavedPatient.getPerson();

                if (m_person.getIdentityType().equalsIgnoreCase("PASSPORT"))
                    m_navigateTo = getString(R.string.summary_sub_heading_identification);
            }

            boolean isEditing = bundle.getBoolean("editing", false);
            // Editing loads the stored patient by a different key, "patientId", and takes the card
            // to scroll to from "subHeadingForNavigation".
            if (isEditing) {
                m_locallySavedPatientID = bundle.getLong("patientId");
                m_locallySavedPatient = Patient.findById(Patient.class, m_locallySavedPatientID);

                m_navigateTo = bundle.getString("subHeadingForNavigation");
            }

            if (bundle.containsKey("cell")) {
                m_patientCell = (Phone) bundle.getSerializable("cell");
            }

            m_isForRelatedPerson = bundle.getBoolean("isForMainMember", false);

            Person person = (Person) bundle.getSerializable("personData");
            if (person != null) {
                m_person = person;
            }

            // Related-person mode hides DOB, age and gender, shows the relationship field, and
            // takes the current relationship and employer from the caller.
            if (m_isForRelatedPerson) {
                m_tilDob.setVisibility(View.GONE);
                m_tilAge.setVisibility(View.GONE);
                m_tilGender.setVisibility(View.GONE);

                m_tilRelationship.setVisibility(View.VISIBLE);

                m_relationship = (Relationship) bundle.getSerializable("relationship");
                m_employer = (Employer) bundle.getSerializable("employer");
            }

            // Checked by key so that the default of true holds when the extra is absent.
            if (bundle.containsKey("show_success_screen")) {
                m_showSuccessScreen = bundle.getBoolean("show_success_screen");
            }

            if (bundle.containsKey("selfEmail")) {
                m_email = bundle.getString("selfEmail");
            }

            if (bundle.containsKey("selfCell")) {
                m_cell = bundle.getString("selfCell");
            }
        }
    }

    /**
     * Binds every view field. Other methods do not check these for null, so this runs first in
     * onCreate.
     */
    private void instantiateScreen() {
        m_scroll = findViewById(R.id.scrollPatient);

        m_edttvFirstName = findViewById(R.id.addPersonalDetails_edttvFirstName);
        m_edttvLastName = findViewById(R.id.addPersonalDetails_edttvLastName);
        m_edttvInitials = findViewById(R.id.addPersonalDetails_edttvInitials);
        m_edttvIDNumber = findViewById(R.id.addPersonalDetails_edttvIDNumber);
        m_edttvPassportNumber = findViewById(R.id.addPersonalDetails_edttvPassportNumber);
        m_edttvPassportCountry = findViewById(R.id.addPersonalDetails_edttvPassportCountry);

        m_tvErrorFirstName = findViewById(R.id.tvNameErrorMsg);
        m_tvErrorLastName = findViewById(R.id.tvLastNameErrorMsg);
        m_tvErrorInitials = findViewById(R.id.tvInitialsErrorMsg);
        m_tvErrorDob = findViewById(R.id.tvDobErrorMsg);
        m_tvErrorAge = findViewById(R.id.tvAgeErrorMsg);
        m_tvErrorId = findViewById(R.id.tvIdErrorMsg);
        m_tvErrorGender = findViewById(R.id.tvGenderErrorMsg);
        m_tvErrorTitle = findViewById(R.id.tvTitleErrorMsg);
        m_tvErrorEmploymentStatus = findViewById(R.id.tvEmpStatusErrorMsg);
        m_tvErrorOccupation = findViewById(R.id.tvOccupationErrorMsg);

        m_edttvDob = findViewById(R.id.addPersonalDetails_edttvDoB);
        m_edttvAge = findViewById(R.id.addPersonalDetails_edttvAge);
        m_edttvGender = findViewById(R.id.addPersonalDetails_edttvGender);
        m_edttvTitle = findViewById(R.id.addPersonalDetails_edttvTitle);
        m_edttvEmploymentStatus = findViewById(R.id.addPersonalDetails_edttvEmploymentStatus);
        m_edttvOccupation = findViewById(R.id.addPersonalDetails_edttvOccupation);
        m_rdbtnSelectRSAID = findViewById(R.id.addPersonalDetails_rdbtnSelectRSAID);
        m_rdbtnSelectPassport = findViewById(R.id.addPersonalDetails_rdbtnSelectPassport);

        m_edttvEmployerName = findViewById(R.id.addPersonalDetails_edttvEmployerName);
        m_edttvEmployerPhone = findViewById(R.id.addPersonalDetails_edttvEmployerPhone);

        m_tilRelationship = findViewById(R.id.addPersonalDetails_tilRelationship);
        m_edttvRelationship = findViewById(R.id.addPersonalDetails_edttvRelationship);

        m_tilIDNumber = findViewById(R.id.addPersonalDetails_tilIDNumber);
        m_tilPassportNumber = findViewById(R.id.addPersonalDetails_tilPassportNumber);
        m_tilPassportCountry = findViewById(R.id.addPersonalDetails_tilPassportCountry);
        m_tilDob = findViewById(R.id.addPersonalDetails_tilDoB);
        m_tilAge = findViewById(R.id.addPersonalDetails_tilAge);
        m_tilGender = findViewById(R.id.addPersonalDetails_tilGender);
        m_tilTitle = findViewById(R.id.addPersonalDetails_tilTitle);
        m_tilEmploymentStatus = findViewById(R.id.addPersonalDetails_tilEmploymentStatus);
        m_tilOccupation = findViewById(R.id.addPersonalDetails_tilOccupation);
        m_tilEmployerName = findViewById(R.id.addPersonalDetails_tilEmployerName);
        m_tilEmployerPhone = findViewById(R.id.addPersonalDetails_tilEmployerPhone);

        m_tilFirstName = findViewById(R.id.addPersonalDetails_tilFirstName);
        m_tilLastName = findViewById(R.id.addPersonalDetails_tilLastName);
        m_tilInitials = findViewById(R.id.addPersonalDetails_tilInitials);

        m_nameCard = findViewById(R.id.addPersonalDetails_nameCard);
        m_identificationCard = findViewById(R.id.addPersonalDetails_identificationCard);
        m_employmentCard = findViewById(R.id.addPersonalDetails_employmentCard);
    }

    /**
     * Shows both employer fields and fills them from m_employer, falling back to the stored
     * patient's employer when none came with the extras. The phone field is filled only when the
     * employer has a phone.
     */
    private void populateEmployer() {
        m_tilEmployerName.setVisibility(View.VISIBLE);
        m_tilEmployerPhone.setVisibility(View.VISIBLE);
        if (m_employer == null)
            m_employer = m_locallySavedPatient.getEmployer();

        if (m_employer != null) {
            m_edttvEmployerName.setText(m_employer.getName());
            if (m_employer.getPhone() != null)
                m_edttvEmployerPhone.setText(m_employer.getPhone().getNumber());
        }
    }

    // This event will be fired when the screen is displayed
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the menu options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // New-patient mode shows Next, otherwise Save; both items run doneTap.
        MenuInflater inflater = getMenuInflater();
        if (m_creatingNewPatient) {
            inflater.inflate(R.menu.next_menu, menu);
        } else {
            inflater.inflate(R.menu.save_menu, menu);
        }
        return true;
    }

    /**
     * Handles the button presses on the menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_next:
                doneTap();
                return true;
            case R.id.action_save:
                doneTap();
                return true;
            // The action-bar up arrow goes through onBackPressed, so it gets the same handling as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the DOB date picker unless one is already open. The fragment targets the DOB field, is
     * capped at today, hands focus to the age field and cannot be cancelled by tapping outside.
     * Only its done or cancel listener resets m_dobClicked.
     */
    public void dobClick(View view) {
        if (m_dobClicked) return;

        m_dobClicked = true;
        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Date click");

        DatePickerFragment fragDOB = new DatePickerFragment();
        fragDOB.setDest(m_edttvDob);
        fragDOB.setMaxDate(new Date());
        fragDOB.setCustomDone(m_onDatePickerDoneListener);
        fragDOB.setCustomCancel(m_onDatePickerCancelListener);
        fragDOB.setDestFocus(m_edttvAge);
        fragDOB.setCancelable(false);

        String selectedDOB = m_edttvDob.getText().toString();
        // When the field holds a date, the picker opens on it. The text is dd-MM-yyyy and
        // Calendar.MONTH is zero-based, so "05-03-1990" presets year 1990, month 2, day 5.
        if (!selectedDOB.equalsIgnoreCase("Please Select")) {
            Date dob = Utilities.getDateFromStringParse(selectedDOB, new SimpleDateFormat("dd-MM-yyyy"));

            Calendar cal = Calendar.getInstance();
            cal.setTime(dob);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            fragDOB.setYear(year);
            fragDOB.setMonth(month);
            fragDOB.setDay(day);
        }

        fragDOB.show(getSupportFragmentManager(), "date_picker");
    }

    /**
     * Titles are fetched once. With none cached, a non-cancelable progress dialog is shown and
     * getTitlesAsync starts; onResponse then caches the list and calls showTitleList. Later taps
     * go straight to the list. The country, employment status and relationship pickers follow the
     * same pattern.
     */
    public void titleClick(View view) {
        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Title click");

        if (m_titles == null || m_titles.isEmpty()) {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            LookupAsyncApi api_service = new LookupAsyncApi();
            api_service.getTitlesAsync(this);
        } else {
            showTitleList();
        }
    }

    public void genderClick(View view) {
        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Gender click");
        // Row order matters: m_onGenderClickListener maps index 0 to MALE and index 1 to FEMALE.
        ArrayList<String> genderTitles = new ArrayList<String>();
        genderTitles.add("Male");
        genderTitles.add("Female");

        showListDialog(this, genderTitles, "Select a Gender", m_onGenderClickListener, "Cancel", m_negPopupClick);
    }

    public void countryClick(View view) {
        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Country click");
        if (m_countries == null || m_countries.isEmpty()) {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            LookupAsyncApi api_service = new LookupAsyncApi();
            api_service.countriesAsync(this);
        } else {
            showCountryList();
        }
    }

    /**
     * Switches tabs from the clicked view's tag, "0" for the ID number or "1" for the passport.
     * The chosen tab is highlighted, focus moves to its number field, and m_person's identity type
     * becomes IDDOC or PASSPORT. Choosing the ID tab also clears m_canFocus.
     */
    public void idTypeClick(View view) {
        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Id type click");
        String tag = (String) view.getTag();

        // Both tabs are greyed first, and the chosen one is highlighted below.
        m_rdbtnSelectRSAID.setBackgroundResource(R.color.tab_unselected_background);
        m_rdbtnSelectPassport.setBackgroundResource(R.color.tab_unselected_background);
        m_rdbtnSelectRSAID.setTextColor(getResources().getColor(R.color.tab_unselected_text));
        m_rdbtnSelectPassport.setTextColor(getResources().getColor(R.color.tab_unselected_text));

        m_selectedIDType = Integer.parseInt(tag);
        if (m_selectedIDType == 0)
            m_canFocus = false;

        m_tilIDNumber.setVisibility(m_selectedIDType == 0 ? View.VISIBLE : View.GONE);
        m_tilPassportNumber.setVisibility(m_selectedIDType == 1 ? View.VISIBLE : View.GONE);
        m_tilPassportCountry.setVisibility(m_selectedIDType == 1 ? View.VISIBLE : View.GONE);

        // Determine the ID type
        if (m_selectedIDType == 0) {
            // ID Document
            m_rdbtnSelectRSAID.setBackgroundResource(R.color.white);
            m_rdbtnSelectRSAID.setTextColor(getResources().getColor(R.color.black));
            m_tilIDNumber.setVisibility(View.VISIBLE);
            m_tilPassportNumber.setVisibility(View.GONE);
            m_tilPassportCountry.setVisibility(View.GONE);
            m_edttvIDNumber.requestFocus();

        } else if (m_selectedIDType == 1) {
            // Passport
            m_rdbtnSelectPassport.setBackgroundResource(R.color.white);
            m_rdbtnSelectPassport.setTextColor(getResources().getColor(R.color.black));

            m_tilIDNumber.setVisibility(View.GONE);
            m_tilPassportNumber.setVisibility(View.VISIBLE);
            m_tilPassportCountry.setVisibility(View.VISIBLE);
            m_edttvPassportNumber.requestFocus();
        }

        if (m_person == null) {
            m_person = new Person();
        }
        m_person.setIdentityType(m_selectedIDType == 0 ? "IDDOC" : "PASSPORT");
    }

    public void employmentStatusClick(View view) {
        Log.i("Fragment", "Employment click");

        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Employment status click");
        if (m_employmentStatuses == null || m_employmentStatuses.isEmpty()) {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            LookupAsyncApi api_service = new LookupAsyncApi();
            api_service.getEmploymentStatusesAsync(this);
        } else {
            showEmploymentStatusList();
        }
    }

    /**
     * Save entry point for the menu and the back key. m_topRequired is reset so that only this
     * pass's errors count, then checkRequiredFields copies the form into m_person. Data is held
     * back when Person.isComplete fails, when a related person has no relationship, or when a
     * status named "Employed" (by name, not mnemonic) comes with an employer that
     * Employer.isComplete rejects.
     */
    private void doneTap() {
        m_topRequired = 0;
        checkRequiredFields();

        Boolean forcedIncomplete = false;
        Boolean userIsEmployed = false;

        // requires navigation to employment card
        if (m_isForRelatedPerson && m_relationship == null) {
            forcedIncomplete = true;
        }

        // requires employer
        if (m_person.getEmploymentStatus() != null && m_person.getEmploymentStatus().getName().equalsIgnoreCase("Employed")) {
            userIsEmployed = true;
        }

        if (userIsEmployed && !Employer.isComplete(m_employer)) {
            forcedIncomplete = true;
        }

        if (!Person.isComplete(m_person, m_isForRelatedPerson) || forcedIncomplete) {
            AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Done click - incomplete");
            // An incomplete related person can still be sent by pressing save twice; the patient
            // only gets a toast.
            if (m_isForRelatedPerson) {
                showTemporaryErrorMessage();
            } else {
                Toast.makeText(this, "Please complete the required fields to continue", Toast.LENGTH_SHORT).show();
            }
        } else {
            AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Done click - complete");
            sendResults();
        }
    }

    /**
     * Related person: the edited Person, Relationship and any Employer go back to the caller and
     * the screen closes. Patient: the form is saved to local storage first. A new patient without
     * a patient id then moves on to the contact-details screen, and any other patient is pushed to
     * the server.
     */
    private void sendResults() {
        // If related person
        if (m_isForRelatedPerson) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("personData", m_person);
            returnIntent.putExtra("relationship", m_relationship);

            if (m_employer != null) {
                returnIntent.putExtra("employer", m_employer);
            }

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            // Detail screen for main member
            savePatientLocally();

            // A patient that already has a patient id takes the server path even in new-patient
            // mode.
            if (m_creatingNewPatient && m_locallySavedPatient.getPatientId() == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("creating_new_patient", true);
                bundle.putLong("locallySavedPatientID", m_locallySavedPatientID);
                bundle.putBoolean("show_success_screen", m_showSuccessScreen);
                if (m_email != null) {
                    bundle.putString("selfEmail", m_email);
                }
                if (m_cell != null) {
                    bundle.putString("selfCell", m_cell);
                }
                goToActivityWithData(this, AddDependantContactDetailsScreen.class, bundle, true);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                savePatient();
            }
        }
    }

    /**
     * Before the update, a patient with mnemonic SEMP has m_employer filled by addSelfAsEmployer
     * from their own name and cell. Empty or DEFAULT funder and guarantor types become MEDICALAID
     * and PATIENT. The progress dialog stays up until onResponse handles "patientUpdate" and
     * passes the returned patient to patientUpdateSuccessful.
     */
    private void savePatient() {
        if (m_locallySavedPatient != null && m_locallySavedPatient.getPerson() != null && m_locallySavedPatient.getPerson().getEmploymentStatus() != null && m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic() != null) {
            if (m_locallySavedPatient.getPerson().getEmploymentStatus().getMnemonic().equalsIgnoreCase("SEMP")) {
                addSelfAsEmployer();
            }
        }

        if (m_locallySavedPatient == null) {
            m_locallySavedPatient = new Patient();
        }

        if (TextUtils.isEmpty(m_locallySavedPatient.getFunderType()) || m_locallySavedPatient.getFunderType().equalsIgnoreCase("DEFAULT")) {
            m_locallySavedPatient.setFunderType("MEDICALAID");
        }

        if (TextUtils.isEmpty(m_locallySavedPatient.getGuarantorType()) || m_locallySavedPatient.getGuarantorType().equalsIgnoreCase("DEFAULT")) {
            m_locallySavedPatient.setGuarantorType("PATIENT");
        }

        AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantScreen", "Save patient click - complete");
        PatientAsyncApi api = new PatientAsyncApi();
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();
        api.patientUpdateAsync(this, m_locallySavedPatient.getPatientId(), m_locallySavedPatient);
    }

    /**
     * Attaches m_person and, when one exists, m_employer to the stored patient and persists it.
     * With m_employer null, the patient's existing employer is kept.
     */
    private void savePatientLocally() {
        m_locallySavedPatient.setPerson(m_person);

        if (m_employer != null) {
            m_locallySavedPatient.setEmployer(m_employer);
        }

        m_locallySavedPatient.save();
    }

    /**
     * Two-press save for an incomplete related person. The first press shows a toast and opens a
     * 2000 ms window, and a second press inside it calls sendResults. Presses at 0 s and 1.5 s
     * send the data; presses at 0 s and 2.5 s show the toast twice.
     */
    private void showTemporaryErrorMessage() {
        if (m_doubleDoneToSavePressedOnce) {
            sendResults();
            return;
        }

        m_doubleDoneToSavePressedOnce = true;
        Toast.makeText(this, "Press SAVE again to complete later", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                m_doubleDoneToSavePressedOnce = false;
            }
        }, 2000);
    }

    /**
     * When the passport tab is selected but both passport fields are empty, switches back to the
     * ID tab by passing idTypeClick a fresh view tagged "0". When the ID tab is already selected
     * it does nothing.
     */
    private void idTypeCheck() {
        View v = new View(this);
        v.setTag("0");

        if (m_selectedIDType == 0) {
            return;
        }

        if (Utilities.stringIsNullOrEmpty(m_edttvPassportCountry.getText().toString()) && Utilities.stringIsNullOrEmpty(m_edttvPassportNumber.getText().toString())) {
            idTypeClick(v);
        }
    }

    /**
     * Copies each field into m_person, sets or clears the field's error, and records in
     * m_topRequired the lowest index of a failing field. The update "m_topRequired == 0 ? k :
     * min(m_topRequired, k)" keeps the smallest, so a missing last name (2) followed by a missing
     * title (8) leaves 2. It ends by scrolling to that field.
     */
    private void checkRequiredFields() {
        if (m_person == null) {
            m_person = new Person();
        }
        // FN
        if (!TextUtils.isEmpty(m_edttvFirstName.getText().toString())) {
            m_person.setFirstname(m_edttvFirstName.getText().toString());
            m_tilFirstName.setError(null);
        } else {
            // An empty field also clears the stored value, so an erased name does not linger in
            // m_person.
            m_person.setFirstname(null);
            m_tilFirstName.setError("Required");
            m_topRequired = m_topRequired == 0 ? 1 : Math.min(m_topRequired, 1);
        }
        // LN
        if (!TextUtils.isEmpty(m_edttvLastName.getText().toString())) {
            m_person.setLastname(m_edttvLastName.getText().toString());
            m_tilLastName.setError(null);
        } else {
            m_person.setLastname(null);
            m_tilLastName.setError("Required");
            m_topRequired = m_topRequired == 0 ? 2 : Math.min(m_topRequired, 2);
        }
        // Initials
        if (!TextUtils.isEmpty(m_edttvInitials.getText().toString())) {
            m_person.setInitials(m_edttvInitials.getText().toString());
            m_tilInitials.setError(null);
        } else {
            m_person.setInitials(null);
            m_tilInitials.setError("Required");
            m_topRequired = m_topRequired == 0 ? 3 : Math.min(m_topRequired, 3);
        }
        // DOB
        if (!m_isForRelatedPerson) {
            if (TextUtils.isEmpty(m_edttvDob.getText().toString())) {
                m_person.setDob(null);
                m_tilDob.setError("Required");
                m_topRequired = m_topRequired == 0 ? 4 : Math.min(m_topRequired, 4);
            } else {
                // A DOB that fails dd-MM-yyyy parsing is flagged Invalid and leaves the previous
                // DOB in m_person, while an empty DOB clears it.
                Date testDate = Utilities.getDateFromStringParse(m_edttvDob.getText().toString(), "dd-MM-yyyy");

                if (testDate == null) {
                    m_tilDob.setError("Invalid");
                    m_topRequired = m_topRequired == 0 ? 4 : Math.min(m_topRequired, 4);
                } else {
                    m_tilDob.setError(null);
                    m_person.setDob(m_edttvDob.getText().toString());
                }
            }
        }

        // Age
        if (!TextUtils.isEmpty(m_edttvAge.getText()) && TextUtils.isDigitsOnly(m_edttvAge.getText())) {
            // Age is copied only when the field holds digits; an empty field leaves the stored age
            // unchanged.
            int age = Integer.parseInt(m_edttvAge.getText().toString());
            m_person.setAge(age);
        }
        // ID/Passport
        if (!TextUtils.isEmpty(m_edttvPassportNumber.getText()) || !TextUtils.isEmpty(m_edttvPassportCountry.getText()) || m_selectedIDType != 1 || m_isForRelatedPerson) {
            // Runs unless this is the patient on the passport tab with both passport fields empty.
            // That case marks the identity type UNKNOWN instead.
            if (m_selectedIDType == 0) {
                // RSA ID
                m_person.setIdNumber(null);
                // Clear Passport fields
                m_person.setPassportNumber(null);
                // Choosing the ID tab wipes any passport number and country from m_person and from
                // the country field.
                m_person.setPassportCountry(null);
                m_edttvPassportCountry.setText("");

                String saID = m_edttvIDNumber.getText().toString();
                // An ID number is required only for a related person; for the patient, an empty
                // value passes and is stored as an empty string. A non-empty value must pass
                // Utilities.validateIDNumber, otherwise it is flagged Invalid and m_person keeps a
                // null ID number.
                if (TextUtils.isEmpty(saID) && m_isForRelatedPerson) {
                    m_tilIDNumber.setError("Required");
                    m_topRequired = m_topRequired == 0 ? 5 : Math.min(m_topRequired, 5);
                } else if (!TextUtils.isEmpty(saID) && !Utilities.validateIDNumber(saID)) {
                    m_tilIDNumber.setError("Invalid");
                    m_topRequired = m_topRequired == 0 ? 5 : Math.min(m_topRequired, 5);
                } else {
                    m_tilIDNumber.setError(null);
                    m_person.setIdNumber(saID);
                }
            } else {
                // Passport
                m_person.setIdNumber(null);// Clear RSA ID
                m_person.setPassportNumber(null);

                String passportNumber = m_edttvPassportNumber.getText().toString();
                if (TextUtils.isEmpty(passportNumber)) {
                    m_tilPassportNumber.setError("Required");
                    m_topRequired = m_topRequired == 0 ? 5 : Math.min(m_topRequired, 5);
                } else {
                    m_tilPassportNumber.setError(null);
                    m_person.setPassportNumber(passportNumber);
                }

                if (TextUtils.isEmpty(m_edttvPassportCountry.getText())) {
                    m_tilPassportCountry.setError("Required");
                    m_topRequired = m_topRequired == 0 ? 6 : Math.min(m_topRequired, 6);
                } else {
                    m_tilPassportCountry.setError(null);
                }
            }
        } else {
            // populateScreen maps UNKNOWN back to the passport tab when this person is reopened.
            m_person.setIdentityType("UNKNOWN");
        }
        // Gender
        if (!m_isForRelatedPerson) {
            // Gender and title are only checked for presence. Their values reach m_person through
            // the dialogs and the ID watcher, not from the field text.
            if (TextUtils.isEmpty(m_edttvGender.getText().toString())) {
                m_tilGender.setError("Required");
                m_person.setGender(null);
                m_topRequired = m_topRequired == 0 ? 7 : Math.min(m_topRequired, 7);
            } else {
                m_tilGender.setError(null);
            }
        }
        // Title
        if (TextUtils.isEmpty(m_edttvTitle.getText().toString())) {
            m_tilTitle.setError("Required");
            m_topRequired = m_topRequired == 0 ? 8 : Math.min(m_topRequired, 8);
        } else {
            m_tilTitle.setError(null);
        }

        // Employment and work
        if (m_person.getEmploymentStatus() != null) {
            if (!m_isForRelatedPerson) {
                // Copies the occupation into the field that matches the status. MIN or OTH blank
                // both occupation fields, UEMP or RET set the previous occupation, and any other
                // mnemonic sets the occupation. An empty field leaves the stored value.
                if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("MIN") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("OTH")) {
                    // Occupation not needed
                    m_person.setPreviousOccupation("");
                    m_person.setOccupation("");
                } else if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("RET")) {
                    // Previous occupation
                    if (!TextUtils.isEmpty(m_edttvOccupation.getText())) {
                        m_person.setPreviousOccupation(m_edttvOccupation.getText().toString());
                    }
                } else {
                    // Occupation
                    if (!TextUtils.isEmpty(m_edttvOccupation.getText())) {
                        m_person.setOccupation(m_edttvOccupation.getText().toString());
                    }
                }
            }

            // For any status except UEMP, an Employer is created if needed and given the typed
            // name and phone. Empty fields leave its earlier values.
            if (!m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP")) {
                if (m_employer == null) {
                    m_employer = new Employer();
                }
                // Employer details
                if (!TextUtils.isEmpty(m_edttvEmployerName.getText())) {
                    m_employer.setName(m_edttvEmployerName.getText().toString());
                }
                if (!TextUtils.isEmpty(m_edttvEmployerPhone.getText())) {
                    Phone employerPhone = new Phone();
                    employerPhone.setNumber(m_edttvEmployerPhone.getText().toString());
                    m_employer.setPhone(employerPhone);
                }
            }
        }

        boolean employmentStatusMissing = m_person.getEmploymentStatus() == null;
        boolean employmentStatusCodeMissing = employmentStatusMissing ? true : m_person.getEmploymentStatus().getMnemonic() == null;
        // Groups as "(no status, no mnemonic, MIN or OTH) ? false : (UEMP or RET ? previous
        // occupation empty : occupation empty)". RET with previous occupation "Teacher" gives
        // false; EMP with an empty occupation gives true.
        boolean occupationMissing = employmentStatusMissing || employmentStatusCodeMissing || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("MIN") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("OTH") ? false : m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("RET") ? TextUtils.isEmpty(m_person.getPreviousOccupation()) : TextUtils.isEmpty(m_person.getOccupation());

        // No specific occupation is required for a related person
        if (!employmentStatusMissing && !employmentStatusCodeMissing && !occupationMissing || m_isForRelatedPerson) {
            // This check and the next one clear the occupation error for a related person,
            // whatever the status.
            m_tilOccupation.setError(null);
        } else {
            m_tilOccupation.setError("Required");
            m_person.setOccupation(null);
            m_topRequired = m_topRequired == 0 ? 10 : m_topRequired > 10 ? 10 : m_topRequired;
        }

        // Passes when the mnemonic exists and the occupation is non-null, and the person is
        // related, the mnemonic is neither EMP nor SEMP, or the occupation is non-empty. A related
        // person passes regardless. A UEMP patient whose occupation is still null fails here even
        // with a previous occupation set.
        if (!employmentStatusCodeMissing && m_person.getOccupation() != null && (m_isForRelatedPerson || !m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("EMP") && !m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("SEMP") || !TextUtils.isEmpty(m_person.getOccupation())) || m_isForRelatedPerson) {
            m_tilOccupation.setError(null);
        } else {
            m_tilOccupation.setError("Required");
            m_person.setOccupation(null);
            m_topRequired = m_topRequired == 0 ? 10 : m_topRequired > 10 ? 10 : m_topRequired;
        }

        // This last occupation check decides the error that stays. A visible occupation field
        // needs text. For a hidden field, when m_topRequired is 10 or the field reports an error,
        // the error is cleared, and a 10 drops to 0 so nothing is scrolled to.
        if (m_tilOccupation != null && m_edttvOccupation != null && m_tilOccupation.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(m_edttvOccupation.getText())) {
                m_tilOccupation.setError("Required");
                m_person.setOccupation(null);
                m_topRequired = m_topRequired == 0 ? 10 : m_topRequired > 10 ? 10 : m_topRequired;
            } else {
                m_tilOccupation.setError(null);
            }
        } else if (m_topRequired == 10 || m_edttvOccupation.getError() != null) {
            if (m_topRequired == 10) {
                m_topRequired = 0;
            }
            m_tilOccupation.setError(null);
        }

        // Employment status is checked after occupation. An incomplete status is dropped from
        // m_person and records 9, which replaces a 10 set above because it is lower.
        if (!EmploymentStatus.isComplete(m_person.getEmploymentStatus())) {
            m_tilEmploymentStatus.setError("Required");
            m_person.setEmploymentStatus(null);
            m_topRequired = m_topRequired == 0 ? 9 : m_topRequired > 9 ? 9 : m_topRequired;
        } else {
            m_tilEmploymentStatus.setError(null);
        }

        // A relationship is required only for a related person (index 11).
        if (m_isForRelatedPerson) {
            if (TextUtils.isEmpty(m_edttvRelationship.getText())) {
                m_tilRelationship.setError("Required");
                m_topRequired = m_topRequired == 0 ? 11 : m_topRequired > 11 ? 11 : m_topRequired;
            } else {
                m_tilRelationship.setError(null);
            }
        }

        // Employer name and phone are required for a related person, and for the patient when the
        // mnemonic is EMP. The phone must also pass Utilities.validatePhoneNumber. Their indexes
        // are 12 and 13.
        if (m_isForRelatedPerson || m_person.getEmploymentStatus() != null && m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("EMP")) {
            if (TextUtils.isEmpty(m_edttvEmployerName.getText())) {
                m_tilEmployerName.setError("Required");
                m_topRequired = m_topRequired == 0 ? 12 : m_topRequired > 12 ? 12 : m_topRequired;
            } else {
                m_tilEmployerName.setError(null);
            }
            String employerPhone = m_edttvEmployerPhone.getText().toString();

            if (TextUtils.isEmpty(employerPhone)) {
                m_tilEmployerPhone.setError("Required");
                m_topRequired = m_topRequired == 0 ? 13 : m_topRequired > 13 ? 13 : m_topRequired;
            } else if (!Utilities.validatePhoneNumber(employerPhone)) {
                m_tilEmployerPhone.setError("Invalid");
                m_topRequired = m_topRequired == 0 ? 13 : m_topRequired > 13 ? 13 : m_topRequired;
            } else {
                m_tilEmployerPhone.setError(null);
            }
        }

        scrollToTopError(m_topRequired);
    }

    // Scrolls to the error field, based on index
    private final void scrollToTopError(int topRequired) {
        // Clearing focus first fires focus-loss validation on the field that had it. Then 1–4
        // scroll to the name card (4 only scrolls), 5–8 and 11 to the identification card (5
        // focuses the ID or passport number), and 9 and above to the employment card (10 focuses
        // occupation, 12 employer name, 13 employer phone). Index 0 only clears focus.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null)
            currentFocus.clearFocus();
        int yPos = 0;

        if (topRequired > 0 && topRequired <= 4) {
            yPos = findViewById(R.id.addPersonalDetails_nameCard).getTop();
            m_scroll.smoothScrollTo(0, yPos);
            switch (topRequired) {
                case 1:
                    m_edttvFirstName.requestFocus();
                    break;
                case 2:
                    m_edttvLastName.requestFocus();
                    break;
                case 3:
                    m_edttvInitials.requestFocus();
                    break;
            }
        } else if (topRequired >= 5 && topRequired <= 8 || topRequired == 11) {
            yPos = findViewById(R.id.addPersonalDetails_identificationCard).getTop();
            m_scroll.smoothScrollTo(0, yPos);

            switch (topRequired) {
                case 5:
                    if (m_selectedIDType == 0) {
                        m_edttvIDNumber.requestFocus();
                    } else {
                        m_edttvPassportNumber.requestFocus();
                    }
                    break;
            }
        } else if (topRequired >= 9) {
            yPos = findViewById(R.id.addPersonalDetails_employmentCard).getTop();
            m_scroll.smoothScrollTo(0, yPos);

            switch (topRequired) {
                case 10:
                    m_edttvOccupation.requestFocus();
                    break;
                case 12:
                    m_edttvEmployerName.requestFocus();
                    break;
                case 13:
                    m_edttvEmployerPhone.requestFocus();
                    break;
            }
        }
    }

    /**
     * Builds the title dialog from the cached titles, filtered by the person's gender. MALE hides
     * Ms, Miss and Mrs; any other non-empty gender hides Mr and Mast; no gender shows all. Titles
     * with empty names are kept. The filtered list is kept in m_showingTitles so the selected row
     * maps back to a Title.
     */
    private void showTitleList() {
        ArrayList<String> titles = new ArrayList<>();

        m_showingTitles = new ArrayList<>();
        for (Title t : m_titles) {

            Boolean showTitle = true;

            // Filter by Gender
            if (m_person == null) {
                showTitle = true;
            } else if (TextUtils.isEmpty(m_person.getGender())) {
                showTitle = true;
            } else if (!TextUtils.isEmpty(t.getName())) {
                if (m_person.getGender().equalsIgnoreCase("MALE")) {
                    if (t.getName().equalsIgnoreCase("Ms") || t.getName().equalsIgnoreCase("Miss") || t.getName().equalsIgnoreCase("Mrs")) {
                        showTitle = false;
                    }
                } else {
                    if (t.getName().equalsIgnoreCase("Mr") || t.getName().equalsIgnoreCase("Mast")) {
                        showTitle = false;
                    }
                }
            }

            // Add to shown titles list and list of names for the textbox to ref with
            if (showTitle)
                m_showingTitles.add(t);
        }

        for (Title t : m_showingTitles) {
            titles.add(t.getName());
        }

        showListDialog(this, titles, "Select a Title", m_onTitleClickListener, "Cancel", m_negPopupClick);
    }

    /**
     * Rows follow the order of m_countries, so the chosen index picks the Country directly. Cancel
     * has no listener.
     */
    private void showCountryList() {
        ArrayList<String> countries = new ArrayList<>();
        for (Country c : m_countries) {
            countries.add(c.getName());
        }

        showListDialog(this, countries, "Select a Country", m_onCountryClickListener, "Cancel", null);
    }

    /**
     * For related persons the cached statuses were already filtered in onResponse, so the row
     * index maps into m_employmentStatuses as shown.
     */
    private void showEmploymentStatusList() {
        ArrayList<String> employmentStatuses = new ArrayList<>();
        for (EmploymentStatus e : m_employmentStatuses) {
            employmentStatuses.add(e.getName());
        }

        showListDialog(this, employmentStatuses, "Select a Employment Status", m_onEmploymentStatusListClickListener, "Cancel", m_negPopupClick);
    }

    /**
     * Relationships are fetched once, with the same progress-dialog pattern as the other lookups,
     * then listed from the cache.
     */
    private void chooseRelationship() {
        if (m_relationships == null || m_relationships.isEmpty()) {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            LookupAsyncApi api_service = new LookupAsyncApi();
            api_service.relationshipsAsync(this);
        } else
            showRelationshipList();
    }

    private void showRelationshipList() {
        ArrayList<String> relationShips = new ArrayList<>();
        for (Relationship r : m_relationships) {
            relationShips.add(r.getName());
        }

        showListDialog(this, relationShips, "Select a Relationship", m_onRelationshipListClickListener, "Cancel", null);
    }

    /**
     * Fills m_employer from the patient's own details. The name is "first last", or either part
     * alone without a space: "Ann" and "" give "Ann". With both parts empty the name is left as it
     * was. The phone is a new Phone holding the number from the "cell" extra, set only when that
     * extra was given.
     */
    private void addSelfAsEmployer() {
        if (m_employer == null) {
            m_employer = new Employer();
        }
        StringBuilder sb = new StringBuilder();

        Boolean hasFirst = !TextUtils.isEmpty(m_edttvFirstName.getText());
        Boolean hasLast = !TextUtils.isEmpty(m_edttvLastName.getText());

        if (hasFirst)
            sb.append(m_edttvFirstName.getText());
        if (hasFirst && hasLast)
            sb.append(" ");
        if (hasLast)
            sb.append(m_edttvLastName.getText());

        String selfName = sb.toString();

        if (!TextUtils.isEmpty(selfName))
            m_employer.setName(selfName);

        if (m_patientCell != null) {
            Phone p = new Phone();
            p.setNumber(m_patientCell.getNumber());
            m_employer.setPhone(p);
        }
    }

    /**
     * Replaces the stored patient with the one the server returned and gives it the local id
     * loaded in checkBundle, so save() writes to that stored record. A new patient then moves to
     * the contact-details screen with the same extras; any other patient returns personData and
     * employer to the caller and closes the screen.
     */
    private void patientUpdateSuccessful(Patient updatedPatient) {
        m_locallySavedPatient = updatedPatient;

        m_locallySavedPatient.setId(m_locallySavedPatientID);
        m_locallySavedPatient.save();


        if (m_creatingNewPatient) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("creating_new_patient", true);
            bundle.putLong("locallySavedPatientID", m_locallySavedPatientID);
            bundle.putBoolean("show_success_screen", m_showSuccessScreen);
            if (m_email != null) {
                bundle.putString("selfEmail", m_email);
            }
            if (m_cell != null) {
                bundle.putString("selfCell", m_cell);
            }

            goToActivityWithData(this, AddDependantContactDetailsScreen.class, bundle, true);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("personData", m_person);
            if (m_isForRelatedPerson) {
                returnIntent.putExtra("relationship", m_relationship);
            }

            if (m_employer != null) {
                returnIntent.putExtra("employer", m_employer);
            }

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

    }

    /**
     * In new-patient mode, back saves m_person as last updated, without running
     * checkRequiredFields, and reopens AddDependantPreliminary with "back_nav" and the
     * pass-through extras. Otherwise back runs the normal save, so an incomplete form keeps the
     * screen open, apart from a related person's two-press send.
     */
    @Override
    public void onBackPressed() {
        if (m_creatingNewPatient) {
            savePatientLocally();

            Bundle bundle = new Bundle();
            bundle.putBoolean("back_nav", true);
            bundle.putBoolean("creating_new_patient", true);
            bundle.putBoolean("show_success_screen", m_showSuccessScreen);
            bundle.putLong("locallySavedPatientID", m_locallySavedPatientID);

            if (m_email != null) {
                bundle.putString("selfEmail", m_email);
            }
            if (m_cell != null) {
                bundle.putString("selfCell", m_cell);
            }

            goToActivityWithData(this, AddDependantPreliminary.class, bundle, true);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            doneTap();
        }
    }

    /**
     * Handling is posted with runOnUiThread so views are touched on the UI thread whichever thread
     * calls back. The current progress dialog is dismissed unless the activity is finishing, then
     * the reply is dispatched on the invocation name. Any reply that is not a success for one of
     * the known calls, including a failed lookup, shows an error dialog with its message.
     */
    @Override
    public void onResponse(final BaseResult result) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progDialog != null && !isFinishing())
                    m_progDialog.dismiss();

                if (result.callSuccessful("getTitles")) {
                    m_titles = (ArrayList<Title>) result.listData;
                    showTitleList();
                } else if (result.callSuccessful("countries")) {
                    m_countries = (ArrayList<Country>) result.listData;
                    showCountryList();
                } else if (result.callSuccessful("getEmploymentStatuses")) {
                    ArrayList<EmploymentStatus> tempEmpStatuses = (ArrayList<EmploymentStatus>) result.listData;

                    m_employmentStatuses = new ArrayList<>();
                    // Related persons may only pick statuses with mnemonic EMP or UEMP. The
                    // filtered copy is the one cached, so later taps show the same subset.
                    if (m_isForRelatedPerson) {
                        for (EmploymentStatus e : tempEmpStatuses) {
                            if (e.getMnemonic().equalsIgnoreCase("EMP") || e.getMnemonic().equalsIgnoreCase("UEMP")) {
                                m_employmentStatuses.add(e);
                            }
                        }
                    } else {
                        m_employmentStatuses = tempEmpStatuses;
                    }
                    showEmploymentStatusList();
                } else if (result.callSuccessful("relationships")) {
                    m_relationships = (ArrayList<Relationship>) result.listData;
                    showRelationshipList();
                } else if (result.callSuccessful("patientUpdate")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Update patient successful");
                    patientUpdateSuccessful((Patient) result.data);
                } else {
                    AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Call failed: " + result.invocationMethod);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDependantPersonalDetailsScreen.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(result.errorMessage);
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * As a dialog button listener, scrolls back to the lowest failing field from the last
     * validation.
     */
    private DialogInterface.OnClickListener m_negErrorClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            scrollToTopError(m_topRequired);
        }
    };

    /**
     * As a dialog button listener, sends the form on through sendResults without further checks.
     */
    private DialogInterface.OnClickListener m_returnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendResults();
        }
    };

    /**
     * After the picker's done button, age is recomputed from the picked date and the guard is
     * cleared so the picker can open again.
     */
    DatePickerFragment.OnClickListener m_onDatePickerDoneListener = new DatePickerFragment.OnClickListener() {
        public void onClick(DialogInterface dialog, int buttonClicked, int year, int monthOfYear, int dayOfMonth) {
            m_edttvAge.setText(Integer.toString(Utilities.getAge(year, monthOfYear, dayOfMonth)));
            m_dobClicked = false;
        }
    };

    DatePickerFragment.OnCancelClickListener m_onDatePickerCancelListener = new DatePickerFragment.OnCancelClickListener() {
        public void onClick(DialogInterface dialog) {
            m_dobClicked = false;
        }
    };

    /**
     * Cancel listener for the list dialogs. It does nothing, so the field and m_person stay as
     * they were.
     */
    DialogInterface.OnClickListener m_negPopupClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    DialogInterface.OnClickListener m_onRelationshipListClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The row index maps directly into the cached m_relationships list.
            m_relationship = m_relationships.get(which);
            m_edttvRelationship.setText(m_relationship.getName());
            m_tilRelationship.setError(null);
        }
    };

    DialogInterface.OnClickListener m_onTitleClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            m_tilTitle.setError(null);
            if (m_person == null) {
                m_person = new Person();
            }
            // Indexes into m_showingTitles, the filtered list the dialog actually showed.
            final Title title = m_showingTitles.get(which);
            m_person.setTitle(title);

            // Dialog clicks arrive on the UI thread, so runOnUiThread runs this at once. After
            // showing the title, the form scrolls to its end.
            runOnUiThread(new Runnable() {
                public void run() {
                    m_edttvTitle.setText(title.getName());
                    m_scroll.fullScroll(View.FOCUS_DOWN);
                }
            });

        }
    };

    DialogInterface.OnClickListener m_onGenderClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            m_tilGender.setError(null);
            // Row 0 gives MALE and row 1 gives "Female", which is upper-cased to FEMALE below. Any
            // other index gives an empty gender.
            String gender = which == 0 ? "MALE" : which == 1 ? "Female" : "";

            if (m_person == null) {
                m_person = new Person();
            }

            final String finalGender = gender.toUpperCase();

            runOnUiThread(new Runnable() {
                public void run() {
                    // Switching to a different gender clears the chosen title, because
                    // showTitleList filters titles by gender; keeping the same gender keeps the
                    // title.
                    if (!Utilities.stringIsNullOrEmpty(m_person.getGender()) && !m_person.getGender().equalsIgnoreCase(finalGender)) {
                        m_person.setTitle(null);
                        m_edttvTitle.setText("");
                    }
                    m_person.setGender(finalGender.toUpperCase());
                    m_edttvGender.setText(Utilities.capitalizeFirstLetter(finalGender.toUpperCase()));
                }
            });
        }
    };

    DialogInterface.OnClickListener m_onCountryClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (m_person == null) {
                m_person = new Person();
            }
            // Stores the Country object that checkRequiredFields relies on; the field only shows
            // its name.
            Country c = m_countries.get(which);

            m_person.setPassportCountry(c);
            m_edttvPassportCountry.setText(c.getName());

            m_tilPassportCountry.setError(null);
        }
    };

    /**
     * Applies a chosen status. Any employer built so far is discarded and both employer fields are
     * hidden, then the fields the mnemonic needs are shown. Typed occupation text survives a
     * status change except for MIN or OTH, which empty it.
     */
    DialogInterface.OnClickListener m_onEmploymentStatusListClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            m_tilEmploymentStatus.setError(null);
            if (m_tilOccupation.getVisibility() == View.VISIBLE) {
                m_tilOccupation.setError(null);
            }
            if (m_person == null) {
                m_person = new Person();
            }
            m_employer = null;

            EmploymentStatus es = m_employmentStatuses.get(which);
            m_person.setEmploymentStatus(es);
            m_edttvEmploymentStatus.setText(es.getName());

            // Employer fields stay hidden unless the chosen status needs them
            m_tilEmployerName.setVisibility(View.GONE);
            m_tilEmployerPhone.setVisibility(View.GONE);
            if (!m_isForRelatedPerson) {
                // Only handle own occupation
                m_tilOccupation.setVisibility(View.VISIBLE);
                m_tilOccupation.setHint("Occupation");

                // UEMP or RET relabel the field as previous occupation and move focus there. MIN
                // or OTH hide it. SEMP shows it without employer fields. Any other mnemonic moves
                // focus to the occupation and shows the employer fields.
                if (es.getMnemonic().equalsIgnoreCase("UEMP") || es.getMnemonic().equalsIgnoreCase("RET")) {
                    // Previous occupation
                    m_tilEmploymentStatus.clearFocus();
                    m_edttvEmploymentStatus.clearFocus();
                    m_tilOccupation.setHint("Previous Occupation");
                    m_tilOccupation.requestFocus();
                    m_edttvOccupation.requestFocus();
                } else if (es.getMnemonic().equalsIgnoreCase("MIN") || es.getMnemonic().equalsIgnoreCase("OTH")) {
                    // No occupation needed
                    m_tilOccupation.setVisibility(View.GONE);
                    m_edttvOccupation.setText(null);
                } else {
                    if (es.getMnemonic().equalsIgnoreCase("SEMP")) {
                        // Occupation
                        m_tilOccupation.setHint("Occupation");
                        m_tilOccupation.setVisibility(View.VISIBLE);
                    } else {
                        m_tilEmploymentStatus.clearFocus();
                        m_edttvEmploymentStatus.clearFocus();
                        m_tilOccupation.setHint("Occupation");
                        m_tilOccupation.requestFocus();
                        m_edttvOccupation.requestFocus();

                        m_tilEmployerName.setVisibility(View.VISIBLE);
                        m_tilEmployerPhone.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For a related person, employer fields are shown for any status except UEMP.
                if (es.getMnemonic().equalsIgnoreCase("UEMP")) {
                    m_tilEmployerName.setVisibility(View.GONE);
                    m_tilEmployerPhone.setVisibility(View.GONE);
                } else {
                    m_tilEmployerName.setVisibility(View.VISIBLE);
                    m_tilEmployerPhone.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * On gaining focus, the DOB, gender, title, status and country fields open their picker; the
     * DOB does so only while m_canFocus is true, and focus on the ID-number field sets m_canFocus
     * again. On losing focus, that view alone is validated. Occupation and employer fields are
     * copied into m_person whichever view lost focus. Unlike checkRequiredFields, this path never
     * changes m_topRequired.
     */
    View.OnFocusChangeListener m_focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.i("Fragment", "focus change: " + hasFocus);

            if (hasFocus) {
                if (v == m_edttvDob && m_canFocus) {
                    Log.i("Fragment", "focus change: m_edttvDob");
                    dobClick(v);
                } else if (v == m_edttvGender) {
                    Log.i("Fragment", "focus change: m_edttvGender");
                    genderClick(null);
                } else if (v == m_edttvTitle) {
                    Log.i("Fragment", "focus change:  m_edttvTitle");
                    titleClick(null);
                } else if (v == m_edttvEmploymentStatus) {
                    Log.i("Fragment", "focus change: m_edttvEmploymentStatus");
                    employmentStatusClick(null);
                } else if (v == m_edttvOccupation) {
                    Log.i("Fragment", "focus change: m_edttvOccupation");
                    // management on lost of focus
                } else if (v == m_edttvPassportCountry) {
                    Log.i("Fragment", "focus change: m_edttvPassportCountry");
                    countryClick(null);
                } else if (v == m_edttvIDNumber) {
                    m_canFocus = true;
                }
            } else {
                if (m_person == null) {
                    m_person = new Person();
                }

                if (v == m_edttvFirstName) {
                    if (!TextUtils.isEmpty(m_edttvFirstName.getText().toString())) {
                        m_tilFirstName.setError(null);
                    } else {
                        m_tilFirstName.setError("Required");
                    }
                }

                if (v == m_edttvLastName) {
                    if (!TextUtils.isEmpty(m_edttvLastName.getText().toString())) {
                        m_tilLastName.setError(null);
                    } else {
                        m_tilLastName.setError("Required");
                    }
                }

                if (v == m_edttvInitials) {
                    if (!TextUtils.isEmpty(m_edttvInitials.getText().toString())) {
                        m_tilInitials.setError(null);
                    } else {
                        m_tilInitials.setError("Required");
                    }
                }

                if (v == m_edttvDob) {
                    // Groups as "(DOB present and patient) or related person", so a related person
                    // gets no DOB error here.
                    if (!TextUtils.isEmpty(m_edttvDob.getText().toString()) && !m_isForRelatedPerson || m_isForRelatedPerson) {
                        m_tilDob.setError(null);
                    } else {
                        m_tilDob.setError("Required");
                    }
                }

                if (v == m_edttvTitle) {
                    if (TextUtils.isEmpty(m_edttvTitle.getText().toString())) {
                        m_tilTitle.setError("Required");
                    } else {
                        m_tilTitle.setError(null);
                    }
                }

                if (v == m_edttvGender) {
                    if (TextUtils.isEmpty(m_edttvGender.getText().toString()) && !m_isForRelatedPerson) {
                        m_tilGender.setError("Required");
                    } else {
                        m_tilGender.setError(null);
                    }
                }

                if (m_selectedIDType == 0) {
                    if (v == m_edttvIDNumber) {
                        String saID = m_edttvIDNumber.getText().toString();

                        // The ID number and passport number are checked here only for a related
                        // person; the patient's are checked when saving.
                        if (m_isForRelatedPerson) {
                            if (!TextUtils.isEmpty(saID) && !Utilities.validateIDNumber(saID)) {
                                m_tilIDNumber.setError("Invalid");
                            } else if (TextUtils.isEmpty(saID)) {
                                m_tilIDNumber.setError("Required");
                            } else {
                                m_tilIDNumber.setError(null);
                            }
                        }
                    }
                } else {
                    if (v == m_edttvPassportNumber) {
                        String passportNumber = m_edttvPassportNumber.getText().toString();
                        if (m_isForRelatedPerson) {
                            if (TextUtils.isEmpty(passportNumber)) {
                                m_tilPassportNumber.setError("Required");
                            } else {
                                m_tilPassportNumber.setError(null);
                            }
                        }
                    }

                    // The passport country is checked on focus loss for both the patient and a
                    // related person.
                    if (v == m_edttvPassportCountry) {
                        if (TextUtils.isEmpty(m_edttvPassportCountry.getText())) {
                            m_tilPassportCountry.setError("Required");
                        } else {
                            m_tilPassportCountry.setError(null);
                        }
                    }
                }

                // Mirrors the copying in checkRequiredFields. The patient's occupation goes to the
                // field matching the status, and a related person's employer details are copied
                // for any status but UEMP, so typed values reach m_person before a save.
                if (m_person.getEmploymentStatus() != null) {
                    if (!m_isForRelatedPerson) {
                        if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("MIN") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("OTH")) {
                            // No occupation needed
                            m_person.setPreviousOccupation("");
                            m_person.setOccupation("");
                        } else if (m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("RET")) {
                            // Previous occupation
                            if (!TextUtils.isEmpty(m_edttvOccupation.getText())) {
                                m_person.setPreviousOccupation(m_edttvOccupation.getText().toString());
                            }
                        } else {
                            // Occupation
                            if (!TextUtils.isEmpty(m_edttvOccupation.getText())) {
                                m_person.setOccupation(m_edttvOccupation.getText().toString());
                            }
                        }
                    } else {
                        // Related person employer details
                        if (!m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP")) {
                            if (m_employer == null) {
                                m_employer = new Employer();
                            }
                            // Employer details
                            if (!TextUtils.isEmpty(m_edttvEmployerName.getText())) {
                                m_employer.setName(m_edttvEmployerName.getText().toString());
                            }
                            if (!TextUtils.isEmpty(m_edttvEmployerPhone.getText())) {
                                Phone employerPhone = new Phone();
                                employerPhone.setNumber(m_edttvEmployerPhone.getText().toString());
                                m_employer.setPhone(employerPhone);
                            }
                        }
                    }
                }

                boolean employmentStatusMissing = m_person.getEmploymentStatus() == null;
                boolean employmentStatusCodeMissing = employmentStatusMissing ? true : m_person.getEmploymentStatus().getMnemonic() == null;
                // Same occupation rule as in checkRequiredFields, with the ternaries grouped the
                // same way.
                boolean occupationMissing = employmentStatusMissing || employmentStatusCodeMissing || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("MIN") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("OTH") ? false : m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("UEMP") || m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("RET") ? TextUtils.isEmpty(m_person.getPreviousOccupation()) : TextUtils.isEmpty(m_person.getOccupation());

                if (v == m_edttvOccupation) {
                    // Occ
                    if (employmentStatusMissing || employmentStatusCodeMissing || occupationMissing) {
                        if (m_isForRelatedPerson) {
                            // No specific occupation is required for a related person
                            m_tilOccupation.setError(null);
                        } else {
                            m_tilOccupation.setError("Required");
                        }
                    } else {
                        m_tilOccupation.setError(null);
                    }

                    if (!employmentStatusCodeMissing && m_person.getOccupation() != null && (m_isForRelatedPerson || !m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("EMP") && !m_person.getEmploymentStatus().getMnemonic().equalsIgnoreCase("SEMP") || !TextUtils.isEmpty(m_person.getOccupation())) || m_isForRelatedPerson) {
                        m_tilOccupation.setError(null);
                    } else {
                        m_tilOccupation.setError("Required");
                    }

                    // As in checkRequiredFields, a visible occupation field needing text has the
                    // final say. The hidden-field branch reads m_topRequired from the last save
                    // without resetting it.
                    if (m_tilOccupation != null && m_edttvOccupation != null && m_tilOccupation.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(m_edttvOccupation.getText())) {
                            m_tilOccupation.setError("Required");
                        } else {
                            m_tilOccupation.setError(null);
                        }
                    } else if (m_topRequired == 10 || m_edttvOccupation.getError() != null) {
                        m_tilOccupation.setError(null);
                    }
                }

                // An incomplete or missing status is flagged when the status field loses focus.
                if (v == m_edttvEmploymentStatus) {
                    if (!EmploymentStatus.isComplete(m_person.getEmploymentStatus())) {
                        m_tilEmploymentStatus.setError("Required");
                    } else {
                        m_tilEmploymentStatus.setError(null);
                    }
                }

                // For a related person, relationship, employer name and employer phone (checked
                // with Utilities.validatePhoneNumber) are validated on focus loss.
                if (m_isForRelatedPerson) {
                    if (v == m_edttvRelationship) {
                        if (TextUtils.isEmpty(m_edttvRelationship.getText().toString())) {
                            m_tilRelationship.setError("Required");
                        } else {
                            m_tilRelationship.setError(null);
                        }
                    }
                    if (v == m_edttvEmployerName) {
                        if (TextUtils.isEmpty(m_edttvEmployerName.getText())) {
                            m_tilEmployerName.setError("Required");
                        } else {
                            m_tilEmployerName.setError(null);
                        }
                    }
                    if (v == m_edttvEmployerPhone) {
                        String employerPhone = m_edttvEmployerPhone.getText().toString();
                        if (TextUtils.isEmpty(employerPhone)) {
                            m_tilEmployerPhone.setError("Required");
                        } else if (!Utilities.validatePhoneNumber(employerPhone)) {
                            m_tilEmployerPhone.setError("Invalid");
                        } else {
                            m_tilEmployerPhone.setError(null);
                        }
                    }
                }
            }
        }
    };

    View.OnClickListener m_onRelationshipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantPersonalDetailsScreen", "Relationship Click");
            // The same listener serves both the relationship wrapper and its field.
            if (v == m_tilRelationship || v == m_edttvRelationship) {
                chooseRelationship();
            }
        }
    };

    /**
     * Reacts only when the text reaches exactly 13 characters and passes
     * Utilities.validateIDNumber. The parsed data fills the DOB, converted from yyyyMMdd to
     * dd-MM-yyyy (19900305 becomes 05-03-1990), plus the age and the gender, where "F" in either
     * case gives FEMALE and anything else gives MALE. Nothing changes when the parsed DOB is
     * empty.
     */
    TextWatcher m_idNumberValidator = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 13) {
                String idNumber = s.toString();
                if (Utilities.validateIDNumber(idNumber)) {
                    Hashtable<String, String> idData = Utilities.getDataFromIDNumber(idNumber);
                    if (!TextUtils.isEmpty(idData.get("Dob"))) {
                        String dob = Utilities.formatDateForDisplayFromString(idData.get("Dob"), "yyyyMMdd", "dd-MM-yyyy");
                        m_edttvDob.setText(dob);

                        String age = idData.get("Age");
                        m_edttvAge.setText(age);

                        String gender = idData.get("Gender").equalsIgnoreCase("F") ? "FEMALE" : "MALE";
                        if (m_person == null)
                            m_person = new Person();
                        String previousGender = m_person.getGender();

                        m_person.setGender(gender.toUpperCase());
                        m_edttvGender.setText(Utilities.capitalizeFirstLetter(m_person.getGender()));
                        // The title is cleared when the ID changes the gender, because the title
                        // list is filtered by gender; a saved person keeps their title.
                        if (!gender.equalsIgnoreCase(previousGender)) {
                            m_edttvTitle.setText("");
                            m_person.setTitle(null);
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Rebuilds the initials from the first name on each edit. The text is split on runs of
     * whitespace and the upper-cased first letter of each non-empty piece is joined, so "anna
     * marie" gives "AM" and a leading space adds nothing. Hand-typed initials are replaced; an
     * emptied first name leaves the initials as they were.
     */
    TextWatcher m_initalsPopulater = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                String text = s.toString();
                String[] names = text.split("\\s+");
                String initials = "";
                if (names != null && names.length > 0) {
                    for (String n : names) {
                        if (!TextUtils.isEmpty(n)) {
                            initials += n.substring(0, 1).toUpperCase();
                        }
                    }
                } else {
                    initials = "";
                }
                m_edttvInitials.setText(initials);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
