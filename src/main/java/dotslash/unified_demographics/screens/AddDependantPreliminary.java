/*
 * Starts adding a dependant by first searching for an existing patient. The search uses either an
 * identity number or, after the user switches cards, first name, last name and date of birth.
 * onCreate finds the views, then reads extras that may prefill a person or reload a locally saved
 * draft patient. The Next menu item validates the active card, shows a wait dialog and sends a
 * public patient search whose reply arrives in onResponse. Matches open the duplicate list for a
 * result, while no match or an acknowledged search error leads on to the personal details screen,
 * sometimes by way of choosing a family member to copy from. Before moving on, the screen builds a
 * Person from the fields, replaces every locally saved Patient with the new draft and passes its
 * local id along.
 */
package dotslash.unified_demographics.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;
import dotslash.unified_demographics.uiextras.DatePickerFragment;

import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class AddDependantPreliminary  extends BaseActivity implements ICallBack {

    /**
     * Person passed in, or taken from the reloaded draft; buildPersonFromScreen writes the form
     * values into this same object when it is set.
     */
    private Person m_person = null;
    private CardView m_cardId;
    private CardView m_cardAlternative;
    private TextView m_tvNoId;
    private TextView m_tvNoAlternative;
    private FontEditText m_edttvIDNumber;
    private FontEditText m_edttvDob;
    private FontEditText m_edttvFirstName;
    private FontEditText m_edttvLastName;
    private TextView m_tvCompleteFieldsBelow;
    /**
     * True while the ID card is the active search mode and false after noIdClick; it picks which
     * fields are sent in the search and the identity type of the built person.
     */
    private Boolean m_useID;
    private ProgressDialog m_progDialog;
    private Boolean m_patientIDNotFound = false;
    private ImageView m_imgIdInfoPic;
    private LinearLayout m_linlayMessage;
    /**
     * Patient passed in or reloaded from local storage; goDirectlyToAddDependant reuses it as the
     * draft, so its other data is carried forward.
     */
    private Patient m_patient;
    /**
     * Forwarded unchanged to the next screens; true unless an extra says otherwise.
     */
    private Boolean m_showSuccessScreen = true;
    /**
     * Number of patients the caller already has; only when it is above zero does a name search
     * with no match offer to copy a family member's details.
     */
    private int m_totalPatients = 0;
    /**
     * Contact details forwarded to the add screen, and only when they were supplied.
     */
    private String m_Email = null;
    private String m_Cell = null;
    private TextInputLayout m_tilIDNumber;
    private TextInputLayout m_tilFirstName;
    private TextInputLayout m_tilLastName;
    /**
     * The request code both for opening the duplicate list and for matching its result in
     * onActivityResult.
     */
    private final int m_foundDuplicateCode = 0;
    private TextInputLayout m_tilDob;
    /**
     * Guards dobClick so that focus and click events arriving together open only one date picker;
     * the picker's done and cancel listeners clear it.
     */
    private boolean m_dobClicked = false;
    /**
     * Local row id of the draft patient, read from extras on reload and set again each time the
     * draft is saved.
     */
    private long m_locallySavedPatientID;
    private boolean m_creatingNewPatient = false;

    /**
     * Marks a name field Required when it loses focus while empty and clears the error once it
     * holds text. It is also set on the ID field in instantiateScreen, but populateScreen later
     * replaces it there, since a view holds one focus listener.
     */
    View.OnFocusChangeListener m_edttextOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                return;
            }
            if (view == m_edttvFirstName)
            {
                if (TextUtils.isEmpty(m_edttvFirstName.getText())) {
                    m_tilFirstName.setError("Required");
                } else {
                    m_tilFirstName.setError(null);
                }
            }
            else if (view == m_edttvLastName)
            {
                if (TextUtils.isEmpty(m_edttvLastName.getText())) {
                    m_tilLastName.setError("Required");
                } else {
                    m_tilLastName.setError(null);
                }
            }
        }
    };

    View.OnFocusChangeListener m_focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus on the date field opens the picker at once; losing focus on the ID
            // field runs processId, so an empty or invalid number is flagged before Next is
            // pressed.
            if (hasFocus)
            {
               if (view == m_edttvDob)
               {
                   dobClick(view);
               }
            }
            else
            {
                if (view == m_edttvIDNumber)
                {
                    processId();
                }
            }
        }
    };

    /**
     * Both picker outcomes clear m_dobClicked. dobClick makes the picker non-cancelable, so a back
     * press or an outside touch cannot close it and leave the guard set.
     */
    DatePickerFragment.OnClickListener m_onDatePickerDoneListener = new DatePickerFragment.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int year, int month, int day,int id) {
            m_dobClicked = false;
        }
    };

    DatePickerFragment.OnCancelClickListener m_onDatePickerCancelListener = new DatePickerFragment.OnCancelClickListener() {
        @Override
        public void onClick(DialogInterface dialog) {
            m_dobClicked = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instantiateScreen must run before populateScreen, which attaches listeners to the views
        // it finds and writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dependant_preliminary);
        AnalyticsUtils.sendScreenName(((Application)getApplication()), "AddDependantPreliminary");
        Utilities.recordStartTimeForAddPatient(this);
        instantiateScreen();
        populateScreen();
    }

    private void populateScreen() {
        // Every extra is optional, and an absent key keeps the field's default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_totalPatients = bundle.getInt("totalPatients", 0);

            if (bundle.containsKey("person")) {
                m_person = (Person) bundle.getSerializable("person");
            }
            if (bundle.containsKey("patient")) {
                m_patient = (Patient) bundle.getSerializable("patient");
            }
            if (bundle.containsKey("show_success_screen")) {
                m_showSuccessScreen = bundle.getBoolean("show_success_screen");
            }
            if (bundle.containsKey("selfEmail")) {
                m_Email = bundle.getString("selfEmail");
            }
            if (bundle.containsKey("selfCell")) {
                m_Cell = bundle.getString("selfCell");
            }
            // Only the presence of this key matters. The draft saved by goDirectlyToAddDependant
            // is reloaded by its local id, and its person replaces any person or patient extra
            // read above.
            if (bundle.containsKey("creating_new_patient")) {
                m_creatingNewPatient = true;
                m_locallySavedPatientID = bundle.getLong("locallySavedPatientID");
                m_patient = Patient.findById(Patient.class, m_locallySavedPatientID);
                m_person = m_patient.getPerson();
            }
        }
        // Added before autoPopPerson runs, so a prefilled ID number also fills the date of birth.
        m_edttvIDNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 13 characters triggers the lookup. A valid number whose ID data gives
                // Dob 19900215 puts 15-02-1990 in the date field.
                if (s.length() == 13)
                {
                    String idNumber = s.toString();
                    if (Utilities.validateIDNumber(idNumber))
                    {
                        Hashtable<String, String> exData = Utilities.getDataFromIDNumber(idNumber);
                        if (!TextUtils.isEmpty(exData.get("Dob")))
                        {
                            String dob = Utilities.formatDateForDisplayFromString(exData.get("Dob"), "yyyyMMdd", "dd-MM-yyyy");
                            m_edttvDob.setText(dob);
                        }
                    }
                }
            }
        });
        // Replaces the listener set in instantiateScreen, so on losing focus this field is checked
        // by processId instead of the name check.
        m_edttvIDNumber.setOnFocusChangeListener(m_focusChangeListener);
        // Searches start in ID mode until noIdClick switches to the name card.
        m_useID = true;

        if (m_person != null) {
            autoPopPerson();
        }

    }

    /**
     * Only non-empty values are copied, so blank parts of the passed person leave their fields
     * untouched.
     */
    private void autoPopPerson() {

        String firstname = m_person.getFirstname();
        String lastname = m_person.getLastname();
        String idnumber = m_person.getIdNumber();

        if (!TextUtils.isEmpty(firstname)) {
            m_edttvFirstName.setText(firstname);
        }

        if (!TextUtils.isEmpty(lastname)) {
            m_edttvLastName.setText(lastname);
        }

        if (!TextUtils.isEmpty(idnumber)) {
            m_edttvIDNumber.setText(idnumber);
        }

    }


    /**
     * Finds every view used later and enables the up arrow, which onOptionsItemSelected maps to
     * back.
     */
    private void instantiateScreen() {
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);

        }

        m_linlayMessage = findViewById(R.id.preliminary_linlayMessage);
        m_edttvIDNumber = findViewById(R.id.preliminary_edttvIDNumber);
        m_edttvFirstName = findViewById(R.id.preliminary_edttvFirstName);
        m_edttvLastName = findViewById(R.id.preliminary_edttvLastName);
        m_edttvFirstName.setOnFocusChangeListener(m_edttextOnFocusChangeListener);
        m_edttvLastName.setOnFocusChangeListener(m_edttextOnFocusChangeListener);
        m_edttvIDNumber.setOnFocusChangeListener(m_edttextOnFocusChangeListener);

        m_tilIDNumber = findViewById(R.id.preliminary_tilIDNumber);
        m_tilFirstName = findViewById(R.id.preliminary_tilFirstName);
        m_tilLastName = findViewById(R.id.preliminary_tilLastName);
        m_tilDob = findViewById(R.id.preliminary_tilDob);
        m_cardAlternative = findViewById(R.id.cardAlternative);
        m_cardId = findViewById(R.id.cardId);
        m_imgIdInfoPic = findViewById(R.id.idInfoPic);
        m_tvCompleteFieldsBelow = findViewById(R.id.tvCompleteFieldsBelow);
        m_tvNoAlternative = findViewById(R.id.tvNoAlternative);
        m_tvNoId = findViewById(R.id.tvNoId);
        m_edttvDob = findViewById(R.id.preliminary_edttvDob);
        m_edttvDob.setOnFocusChangeListener(m_focusChangeListener);

    }


    /**
     * Switches to name search by hiding the ID card and showing the name card, clearing errors so
     * messages from the hidden card do not linger.
     */
    public void noIdClick(View v) {
        AnalyticsUtils.sendAction(((Application)getApplication()), "AddDependantPreliminary", "No Id click");
        resetErrors();
        m_useID = false;
        m_cardId.setVisibility(View.GONE);
        m_tvNoId.setVisibility(View.GONE);
        m_cardAlternative.setVisibility(View.VISIBLE);
        m_tvNoAlternative.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses noIdClick and returns to ID search.
     */
    public void noAlternativeClick(View v) {
        AnalyticsUtils.sendAction(((Application)getApplication()), "AddDependantPreliminary", "No alternative click");
        resetErrors();
        m_useID = true;
        m_cardId.setVisibility(View.VISIBLE);
        m_tvNoId.setVisibility(View.VISIBLE);
        m_cardAlternative.setVisibility(View.GONE);
        m_tvNoAlternative.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    /**
     * Opens a date picker that writes into the date field, capped at today so a future birth date
     * cannot be chosen.
     */
    public void dobClick(View view) {
        if (m_dobClicked) return;
        m_dobClicked = true;
        AnalyticsUtils.sendAction(((Application)getApplication()), "AddDependantPreliminary", "Dob click");
        DatePickerFragment dpf = new DatePickerFragment();
        dpf.setDest(m_edttvDob);

        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        dpf.setMaxDate(currentDate);
        dpf.setCustomDone(m_onDatePickerDoneListener);
        dpf.setCustomCancel(m_onDatePickerCancelListener);
        dpf.setCancelable(false);

        String dob = m_edttvDob.getText().toString();



        // Any text other than the placeholder is parsed as dd-MM-yyyy to preset the picker.
        // Calendar months are zero-based, so 05-03-2010 gives year 2010, month 2, day 5.
        if (!dob.equalsIgnoreCase("Please Select"))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date theDate = Utilities.getDateFromStringParse(dob, sdf);
            Calendar calYourDate = Calendar.getInstance();
            calYourDate.setTime(theDate);
            int year = calYourDate.get(Calendar.YEAR);
            int month = calYourDate.get(Calendar.MONTH);
            int day = calYourDate.get(Calendar.DAY_OF_MONTH);

            dpf.setYear(year);
            dpf.setMonth(month);
            dpf.setDay(day);
        }
        dpf.show(getSupportFragmentManager(), "date_picker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Hides the soft keyboard of whichever view has focus before acting on the chosen item.
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_next) {
            validateScreen();
            return true;
        }
        else if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the non-cancelable wait dialog once and shows the same instance again on later
     * calls; onResponse dismisses it.
     */
    private void displayWait() {
        if (m_progDialog == null) {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
        } else if (!m_progDialog.isShowing()) {
            m_progDialog.show();
        }
    }

    /**
     * Searches on the ID number alone, and onResponse handles the reply like any other search.
     */
    private void checkIDOnly() {
        displayWait();
        Person person = new Person();
        person.setIdNumber(m_edttvIDNumber.getText().toString());
        new PatientAsyncApi().findPatientPublicAsync(this, person);
    }

    /**
     * Name search needs first name, last name and date of birth, and each empty one gets its own
     * error in a single pass. ID search depends on processId alone. Invalid input stops here, and
     * no request is sent.
     */
    private void validateScreen() {

        resetErrors();

        Boolean valid = false;

        if (!m_useID || m_patientIDNotFound) {

            valid = true;

            if (TextUtils.isEmpty(m_edttvFirstName.getText())) {
                valid = false;
                m_tilFirstName.setError("Required");
            }
            if (TextUtils.isEmpty(m_edttvLastName.getText())) {
                valid = false;
                m_tilLastName.setError("Required");
            }
            if (TextUtils.isEmpty(m_edttvDob.getText())) {
                valid = false;
                m_tilDob.setError("Required");
            }
        } else {
            valid = processId();
        }




        if (!valid) {
            return;
        }


        displayWait();

        // The query carries only the fields of the active mode. In ID mode it holds just the ID
        // number, even if the name fields hold text.
        Person person = new Person();

        if (m_useID) {
            person.setIdNumber(m_edttvIDNumber.getText().toString());
        } else {
            person.setFirstname(m_edttvFirstName.getText().toString());
            person.setLastname(m_edttvLastName.getText().toString());
            person.setDob(m_edttvDob.getText().toString());
        }

        // With this flag set, all four values are sent together.
        if (m_patientIDNotFound) {
            person.setIdNumber(m_edttvIDNumber.getText().toString());
            person.setFirstname(m_edttvFirstName.getText().toString());
            person.setLastname(m_edttvLastName.getText().toString());
            person.setDob(m_edttvDob.getText().toString());
        }

        new PatientAsyncApi().findPatientPublicAsync(this, person);
    }

    /**
     * Clears the error on all four inputs so each validation pass starts fresh.
     */
    private void resetErrors() {
        m_tilIDNumber.setError(null);
        m_tilDob.setError(null);
        m_tilFirstName.setError(null);
        m_tilLastName.setError(null);
    }

    /**
     * Returns true only for a non-empty number that Utilities.validateIDNumber accepts; otherwise
     * it marks the field Required or Invalid and returns false.
     */
    private Boolean processId() {
        String idNumber = m_edttvIDNumber.getText().toString();
        if (!TextUtils.isEmpty(idNumber)) {
            if (!Utilities.validateIDNumber(idNumber)) {
                m_tilIDNumber.setError("Invalid");
                return false;
            }
        } else {
            m_tilIDNumber.setError("Required");
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the search criteria for the active mode and opens the duplicate list with them
     * under the key Person. Its answer comes back in onActivityResult under m_foundDuplicateCode.
     */
    public void showFoundList() {

        Person person = new Person();

        if (m_useID) {
            person.setIdNumber(m_edttvIDNumber.getText().toString());
        } else {
            person.setFirstname(m_edttvFirstName.getText().toString());
            person.setLastname(m_edttvLastName.getText().toString());
            person.setDob(m_edttvDob.getText().toString());
        }

        Bundle extras = new Bundle();
        extras.putSerializable("Person", person);
        extras.putBoolean("show_success_screen", m_showSuccessScreen);

        goToActivityWithDataForResult(this, SelectDuplicatePatientActivity.class, extras, m_foundDuplicateCode);

        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Once a search error is acknowledged, the flow continues as if no patient matched.
     */
    DialogInterface.OnClickListener m_errorPosClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            patientNotFound();
            return;

        }
    };

    private void patientNotFound() {
        AnalyticsUtils.sendAction(((Application)getApplication()), "AddDependantPreliminary", "Patient not found");

        // A search by name and date of birth may build on a family member's details.
        if (m_useID) {
            goDirectlyToAddDependant();
        } else {
            alternativePatientNotFound();
        }

    }


    /**
     * Shows both cards together, hides the switch links and the ID picture, and moves focus and
     * the keyboard to the first name field so the remaining fields can be filled in.
     */
    private void idPatientNotFound() {

        m_cardId.setVisibility(View.VISIBLE);
        m_cardAlternative.setVisibility(View.VISIBLE);
        m_tvNoId.setVisibility(View.GONE);
        m_tvNoAlternative.setVisibility(View.GONE);
        m_imgIdInfoPic.setVisibility(View.GONE);
        m_tvCompleteFieldsBelow.setVisibility(View.VISIBLE);

        m_edttvFirstName.requestFocus();

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(m_edttvFirstName, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Needs all three name-mode fields, and if any is empty it only reveals the message layout.
     * With them filled, a caller who already has patients is asked whether to copy from one of
     * them. When there are none, or the answer is NO, the add screen opens directly.
     */
    private void alternativePatientNotFound() {
        if (!TextUtils.isEmpty(m_edttvFirstName.getText().toString())
                && !TextUtils.isEmpty(m_edttvLastName.getText().toString())
                && !TextUtils.isEmpty(m_edttvDob.getText().toString())) {
            if (m_totalPatients > 0) {
                AlertDialog.Builder popUp = new AlertDialog.Builder(this);
                popUp.setTitle("Add Patient");
                popUp.setMessage("Would you like to use information from any of your existing family members?");
                popUp.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //continue to add screen
                        goSelectPatientToBuildFrom();
                    }
                });
                popUp.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goDirectlyToAddDependant();
                    }
                });
                popUp.show();
            } else {
                goDirectlyToAddDependant();
            }
        } else {
            m_linlayMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the form into m_person when it is set, otherwise into a new Person, so fields of the
     * passed person that are not set here survive.
     */
    private Person buildPersonFromScreen() {
        String idNo = m_edttvIDNumber.getText().toString();
        Person person = new Person();
        if (m_person != null)
        {
            person = m_person;
        }
        person.setIdNumber(idNo);
        person.setFirstname(m_edttvFirstName.getText().toString());
        person.setLastname(m_edttvLastName.getText().toString());
        person.setDob(m_edttvDob.getText().toString());


        if (!TextUtils.isEmpty(idNo)) {
            person.setIdentityType("IDDOC");

            // A valid ID number overrides the typed date of birth and supplies age and gender.
            // Gender F becomes FEMALE, and any other non-empty value becomes MALE.
            if (Utilities.validateIDNumber(idNo)) {
                Hashtable<String, String> exData = Utilities.getDataFromIDNumber(idNo);
                String dob = Utilities.formatDateForDisplayFromString(exData.get("Dob"), "yyyyMMdd", "dd-MM-yyyy");
                if (! TextUtils.isEmpty(dob)) {
                    person.setDob(dob);
                }
                if (!TextUtils.isEmpty(exData.get("Age"))) {
                    int age = Integer.parseInt(exData.get("Age"));
                    person.setAge(age);
                }
                String gender = exData.get("Gender");
                if (!TextUtils.isEmpty(gender)) {
                    gender = gender.equalsIgnoreCase("F") ? "FEMALE" : "MALE";
                    person.setGender(gender);
                }

            }
        }
        else
        {
            person.setIdentityType("UNKNOWN");
        }

        if (! TextUtils.isEmpty(m_edttvFirstName.getText().toString())) {
            String firstNames = m_edttvFirstName.getText().toString();
            //get the Initials
            String[] names = firstNames.split("\\s+");
            String initial = "";
            for (String s : names) {
                // leading whitespace yields an empty first token
                if (s.isEmpty()) continue;
                initial += s.substring(0, 1).toUpperCase();
            }
            person.setInitials(initial);
        }

        // The identity type returned depends only on the mode, whatever was assigned above: IDDOC
        // in ID mode and PASSPORT in name mode.
        if (m_useID) {
            person.setIdentityType("IDDOC");
        } else {
            person.setIdentityType("PASSPORT");
        }
        return person;
    }

    /**
     * Puts the built person on m_patient when it is set, otherwise on a new Patient, and hands it
     * on with flags that skip to the personal section and mark a new patient.
     */
    private void goDirectlyToAddDependant() {
        Person person = buildPersonFromScreen();
        Patient p = new Patient();
        if (m_patient != null)
        {
            p = m_patient;
        }
        p.setPerson(person);

        Bundle b = new Bundle();
        b.putSerializable("patientData", p);
        b.putBoolean("skipToPersonal", true);
        b.putBoolean("show_success_screen", m_showSuccessScreen);
        b.putBoolean("creating_new_patient", true);


        if (m_Email != null) {
            b.putString("selfEmail", m_Email);
        }
        if (m_Cell != null) {
            b.putString("selfCell", m_Cell);
        }

        // Every locally saved Patient is deleted before the draft is saved, so local storage holds
        // only this draft. The id returned by save goes along, so the next screen, or this one
        // reopened with creating_new_patient, can reload it.
        Patient.deleteAll(Patient.class);

        m_locallySavedPatientID = p.save();

        b.putLong("locallySavedPatientID", m_locallySavedPatientID);

        goToActivityWithData(this, AddDependantPersonalDetailsScreen.class, b, true);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Sends the built person to the patient picker with action ACTION_ADD_PATIENT, so an existing
     * family member can be chosen as the base.
     */
    private void goSelectPatientToBuildFrom() {
        Person person = buildPersonFromScreen();

        Bundle b = new Bundle();
        b.putSerializable("personData", person);
        b.putString("SCREEN_ACTION", "ACTION_ADD_PATIENT");
        goToActivityWithData(this, SelectPatientScreen.class, b, true);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the duplicate list is handled. If it asks to continue adding, the
        // add flow starts; otherwise this screen finishes with OK. Other codes, cancel included,
        // leave the screen as it is.
        if (requestCode == m_foundDuplicateCode && resultCode == Activity.RESULT_OK) // When Activity has resulted
        {
            if (data != null) {
                Boolean continueAdd = data.getBooleanExtra("continueAddingPatient", false);

                if (continueAdd) {
                    goDirectlyToAddDependant();
                    return;
                }
            }

            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
    }

    @Override
    public void onResponse(final BaseResult result) {
        // The work is posted to the UI thread because it dismisses dialogs and changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is skipped when the activity is finishing and its window is going
                // away.
                if (m_progDialog != null && !isFinishing()) {
                    m_progDialog.dismiss();
                }
                // Any non-empty match list, even one with a single entry, goes to the duplicate
                // list so the user can decide.
                if (result.callSuccessful("findPatientPublic")) {
                    // A null or empty list counts as no match, and the flow goes on to adding
                    // the dependant.
                    if (result.listData != null) {
                        if (result.listData.size() > 0) {
                            AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantPreliminary", "Patient found");
                            showFoundList();
                        } else {
                            patientNotFound();
                        }
                    } else {
                        patientNotFound();
                    }
                } else {
                    // A failure reported with status 200 leaves the screen as it is, with no
                    // dialog. Any other status shows the server's message, or a generic one when
                    // none is given.
                    if (result.statusCode != 200) {
                        AnalyticsUtils.sendAction(((Application) getApplication()), "AddDependantPreliminary", "Error searching for patient");
                        String message = null;
                        if (!TextUtils.isEmpty(result.errorMessage)) {
                            message = result.errorMessage;
                        }
                        if (TextUtils.isEmpty(message)) message = "There was a error. Please try again later.";
                        final String popMessage = message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder popUpError = new AlertDialog.Builder(AddDependantPreliminary.this);
                                popUpError.setTitle("Please Note");
                                popUpError.setMessage(popMessage);
                                popUpError.setCancelable(false);
                                // The dialog closes only through OK, whose listener goes on to
                                // patientNotFound.
                                popUpError.setPositiveButton("OK", m_errorPosClick);
                                popUpError.show();
                            }
                        });
                    }
                }
            }
        });
    }
}
