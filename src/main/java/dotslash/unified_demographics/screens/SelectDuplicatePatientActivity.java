/*
 * Searches for existing patients who match a Person passed in the intent extras and lets the user
 * link one of them or go on adding a new family member. onCreate starts findPatientPublicAsync,
 * and onResponse fills the list; choosing a row opens LinkPatientSecurityScreen, and only its
 * RESULT_OK closes this screen with RESULT_OK. The "from" extra picks the mode: with none, adding
 * returns continueAddingPatient to the caller; from "signUp", it creates the patient itself and
 * jumps to PatientsScreen. Whenever "from" is set, the up button is hidden and back only shows a
 * notice.
 */
package dotslash.unified_demographics.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.DuplicatePatientAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.dto.PatientPublicDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import java.util.List;

public class SelectDuplicatePatientActivity extends BaseActivity implements ICallBack {

    private ListView m_lstvwDuplicates;
    private DuplicatePatientAdapter m_adapter;
    private List<PatientPublicDTO> m_possible;
    private Person m_person;
    private TextView m_whatToDo;
    private FloatingActionButton m_fab;

    /**
     * Empty means the screen was opened from inside the app rather than from a flow such as
     * sign-up.
     */
    private String m_fromScreen = "";
    /**
     * Passed on to LinkPatientSecurityScreen unchanged; it defaults to true when the caller does
     * not set it.
     */
    private Boolean m_showSuccessScreen = true;

    private ProgressDialog m_progDialog;

    /**
     * Request code for the link screen, checked in onActivityResult.
     */
    private static final Integer m_linkPatientCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_duplicate_patient);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "SelectDuplicatePatientActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // The default keeps m_fromScreen non-null, since Bundle returns it for a missing or
            // null value.
            m_fromScreen = extras.getString("from", "");
            if (extras.containsKey("show_success_screen")){
                m_showSuccessScreen = extras.getBoolean("show_success_screen");
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // Up navigation is offered only outside a flow, matching onBackPressed, which blocks back
        // inside one.
        if (TextUtils.isEmpty(m_fromScreen)) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

        m_lstvwDuplicates = findViewById(R.id.lstvwDuplicates);
        m_lstvwDuplicates.setOnItemClickListener(m_patientClickListener);

        m_fab = findViewById(R.id.fabAdd);
        m_whatToDo = findViewById(R.id.whattodo);
        if (!TextUtils.isEmpty(m_fromScreen)){
            // During sign-up the add button is hidden and the skip menu item plays its part.
            if (m_fromScreen.equalsIgnoreCase("signUp")){
                m_fab.setVisibility(View.GONE);
                  m_whatToDo.setText("We have found a family member with similar details on our records. Please select the matching family member or press done to continue.");
            }
            else {
                m_whatToDo.setText("We have found a family member with similar details on our records. Please select the matching family member or add a new one.");
            }
        }
        else {
            m_whatToDo.setText("We have found a family member with similar details on our records. Please select the matching family member or add a new one.");
        }

        // With no extras or no Person the screen closes at once, since there is nothing to search
        // for.
        if (extras != null){
            m_person = (Person)extras.getSerializable("Person");
            if (m_person == null){
                finish();
            }
            else {
                // The dialog is shown before the search starts, and onResponse dismisses it.
                m_progDialog = new ProgressDialog(this);
                m_progDialog.setMessage("Please Wait...");
                m_progDialog.setCancelable(false);
                m_progDialog.show();

                PatientAsyncApi patientAsync = new PatientAsyncApi();
                patientAsync.findPatientPublicAsync(this, m_person);
            }
        }
        else {
            finish();
        }

    }

    AdapterView.OnItemClickListener m_patientClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Patient click");
            PatientPublicDTO patientSelected = m_adapter.getItem(position);
            // Rows with no patient are ignored; otherwise only the patient id is sent on, for the
            // link screen to verify.
            if (patientSelected != null){
                Bundle bundle = new Bundle();
                bundle.putLong("patientID", patientSelected.getId());
                bundle.putBoolean("show_success_screen", m_showSuccessScreen);

                goToActivityWithDataForResult(SelectDuplicatePatientActivity.this, LinkPatientSecurityScreen.class, bundle,
                        m_linkPatientCode);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!TextUtils.isEmpty(m_fromScreen)) {
            if (m_fromScreen.equalsIgnoreCase("signUp")) {
                getMenuInflater().inflate(R.menu.skip_menu, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_skip){
            AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Skip click");
            // The view argument is not used, so skip can call the button handler with null.
            addDependent(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Any non-empty origin blocks leaving, so the flow can only end through a link, skip or
        // add.
        if (TextUtils.isEmpty(m_fromScreen)){
            super.onBackPressed();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectDuplicatePatientActivity.this);
            builder.setTitle("Please Note");
            builder.setMessage("Please complete this process");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    private void populateList(){
        m_adapter = new DuplicatePatientAdapter(SelectDuplicatePatientActivity.this, m_possible);
        m_lstvwDuplicates.setAdapter(m_adapter);
    }

    public void addDependent(View view){
        AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Add dependant");
        // Without an origin the caller goes on with its own patient creation; with an origin other
        // than "signUp" this only logs the action.
        if (TextUtils.isEmpty(m_fromScreen)) {
            Intent i = new Intent();
            i.putExtra("continueAddingPatient", true);
            setResult(RESULT_OK, i);
            finish();
        }
        else{
            if (m_fromScreen.equalsIgnoreCase("signUp")){
                m_progDialog = new ProgressDialog(SelectDuplicatePatientActivity.this);
                m_progDialog.setMessage("Adding Family Member...");
                m_progDialog.setCancelable(false);
                m_progDialog.show();
                Patient patient = new Patient();
                // The shared Person is changed in place before it is wrapped in a new Patient.
                m_person.setIdentityType("UNKNOWN");
                patient.setPerson(m_person);
                PatientAsyncApi patientAsync = new PatientAsyncApi();
                patientAsync.patientAddAsync(SelectDuplicatePatientActivity.this, patient);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Link results other than RESULT_OK, such as a cancel, leave this screen open for another
     // choice.
     if (requestCode == m_linkPatientCode && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResponse(final BaseResult result) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_progDialog != null) {
                    if (!isFinishing()) {
                        m_progDialog.dismiss();
                    }
                }
                // Results are told apart by the name of the call that produced them.
                if (result.callSuccessful("findPatientPublic")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Found patient(s)");
                    m_possible = (List<PatientPublicDTO>)result.listData;
                    populateList();
                }
                else if (result.callSuccessful("patientAdd")){
                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Patient added - go to patient screen");
                    // Clearing the task makes PatientsScreen the only screen left, so back cannot
                    // return to this flow.
                    goToActivity(SelectDuplicatePatientActivity.this, PatientsScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
                    finish();
                }
                else{
                    // Failures only log the call name; the dialog is already gone and the list
                    // stays as it was.
                    AnalyticsUtils.sendAction((Application) getApplication(), "SelectDuplicatePatientActivity", "Call: "+result.invocationMethod+" - unsuccessful");
                }
            }
        });
    }

}
