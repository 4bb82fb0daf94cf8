/*
 * Links a patient to the user's account by answering that patient's verification questions.
 * onCreate reads the patient id and an optional show_success_screen flag from the extras, then
 * requests the questions. onResponse puts them into the list through SecurityQuestionAdapter. The
 * Next menu item builds a Consent from the answers and sends the linkPatient request. onResponse
 * tells the two replies apart by call name. As an alternative, otpVerify opens VerifyWithOTPScreen
 * for a result, and onActivityResult passes RESULT_OK back up. m_showSuccessScreen decides whether
 * a successful link resets the task to PatientsScreen or returns RESULT_OK to the caller.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.SecurityQuestionAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Consent;
import io.swagger.client.model.VerificationAnwer;
import io.swagger.client.model.VerificationQuestion;

import java.util.ArrayList;
import java.util.List;

public class LinkPatientSecurityScreen extends BaseActivity implements ICallBack {

    private ListView m_lstvwSecQuestions;
    private SecurityQuestionAdapter m_adapter;
    /**
     * Filled by the question fetch reply and handed to the adapter.
     */
    private List<VerificationQuestion> m_questions;
    private ProgressDialog m_progDialog;
    private Long m_patientID;
    /**
     * Request code used for the OTP screen and checked in onActivityResult.
     */
    private final Integer m_linkPatientCode = 0;
    /**
     * Defaults to true when the extras do not carry the flag.
     */
    private Boolean m_showSuccessScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_patient_security_screen);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName((Application)getApplication(), "LinkPatientSecurityScreen");
        m_lstvwSecQuestions = findViewById(R.id.lstvwSecQuestions);
        // ALWAYS_SCROLL makes the list jump to its last item whenever its data changes.
        m_lstvwSecQuestions.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        Bundle extras = getIntent().getExtras();
        if( extras == null )
        {
            finish();
        }
        else {

            // whether to show the success screen after linking
            if (extras.containsKey("show_success_screen"))
            {
                m_showSuccessScreen = extras.getBoolean("show_success_screen");
            }

            // Bundle.getLong returns 0 for a missing key, so the boxed value is never null here.
            // finish() does not end this method, so the positive check below is what stops the
            // question request for an id of 0 or less.
            m_patientID = extras.getLong("patientID");
            if (m_patientID == null || m_patientID <= 0) {
                finish();
            }

            if (m_patientID.intValue() > 0) {
                m_progDialog = new ProgressDialog(this);
                m_progDialog.setMessage("Please Wait...");
                m_progDialog.setCancelable(false);
                m_progDialog.show();
                // The questions come back through onResponse under
                // "getPatientVerificationQuestions".
                new PatientAsyncApi().getPatientVerificationQuestionsAsync(this, m_patientID.intValue());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_next) {
            checkQuestions();
            return true;
        }
        else if( id == android.R.id.home )
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the questions have not been loaded yet, because the adapter is still null.
     * Otherwise it builds one answer per question, pairing the question's id with the answer
     * stored on that question. An empty list still sends a Consent with no answers.
     */
    private void checkQuestions()
    {
        AnalyticsUtils.sendAction((Application)getApplication(), "LinkPatientSecurityScreen", "Submit answers");
        List<VerificationQuestion> questions = m_adapter == null ? null : m_adapter.getAllItem();
        List<VerificationAnwer> answers = new ArrayList<>();

        if (questions != null) {
            for( VerificationQuestion q : questions) {

                VerificationAnwer a = new VerificationAnwer();
                a.setQuestionId(q.getId());
                a.setAnswer(q.getAnswer());
                answers.add(a);
            }

            // This progress dialog also cannot be cancelled and is dismissed by onResponse.
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();

            //Send consent info
            Consent consent = new Consent();
            consent.setPatientId(m_patientID.intValue());
            consent.setAnswers(answers);
            new PatientAsyncApi().linkPatientAsync(this, consent);
        }
    }

    /**
     * Creates a fresh adapter each time, replacing any list shown before.
     */
    private void populateQuestions()
    {
        m_adapter = new SecurityQuestionAdapter(this, m_questions);
        m_lstvwSecQuestions.setAdapter(m_adapter);
    }

    /**
     * Forwards the same patient id and success-screen flag to the OTP screen, and waits for its
     * result.
     */
    public void otpVerify(View v)
    {
        if (m_patientID != null) {
            Bundle data = new Bundle();
            data.putLong("patientID", m_patientID.longValue());
            data.putBoolean("show_success_screen", m_showSuccessScreen);

            goToActivityWithDataForResult(LinkPatientSecurityScreen.this, VerifyWithOTPScreen.class, data, m_linkPatientCode);
        }
    }

    /**
     * Only a RESULT_OK reply from the OTP screen finishes this screen and returns RESULT_OK. Any
     * other result leaves the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode == m_linkPatientCode && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResponse(final BaseResult result) {
        // Moves the reply onto the UI thread before updating the list or showing dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( m_progDialog != null && !isFinishing())
                {
                    m_progDialog.dismiss();
                }

                // The question fetch is checked first, then linkPatient. A result that is not a
                // successful call under either name goes to the error branch.
                if( result.callSuccessful("getPatientVerificationQuestions"))
                {
                    // Unchecked cast: listData is trusted to hold VerificationQuestion items for
                    // this call.
                    m_questions = (List<VerificationQuestion>)result.listData;
                    populateQuestions();
                }
                else if( result.callSuccessful("linkPatient"))
                {
                    AnalyticsUtils.sendAction((Application)getApplication(), "LinkPatientSecurityScreen", "Patient successfully linked");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LinkPatientSecurityScreen.this);
                    alertDialogBuilder.setTitle("Success");
                    alertDialogBuilder.setMessage("This patient is now linked to your account");
                    alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // When true, NEW_TASK plus CLEAR_TASK opens PatientsScreen as the only
                            // activity in a new task. When false, the caller gets RESULT_OK and
                            // decides what comes next.
                            if (m_showSuccessScreen)
                            {
                                goToActivity(LinkPatientSecurityScreen.this, PatientsScreen.class,
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
                            }
                            else
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });

                    alertDialogBuilder.show();

                }
                else
                {
                    // TextUtils.isEmpty covers both null and "", so either case falls back to the
                    // default wrong-answers text. Analytics still logs the raw errorMessage.
                    String msg = result.errorMessage;
                    if( TextUtils.isEmpty(msg) )
                    {
                        msg = "One or more of your answers are incorrect. Please correct them and try again.";
                    }

                    AnalyticsUtils.sendAction((Application)getApplication(), "LinkPatientSecurityScreen", "Call error: " + result.errorMessage);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LinkPatientSecurityScreen.this);
                    alertDialogBuilder.setTitle("Incorrect Answers");
                    alertDialogBuilder.setMessage(msg);
                    // A null listener means "Ok" only closes the dialog, leaving the answers in
                    // place to edit and resubmit.
                    alertDialogBuilder.setPositiveButton("Ok", null);

                    alertDialogBuilder.show();
                }
            }
        });
    }
}
