/*
 * Links a patient to the current account by sending the entered OTP and the patient id from the
 * "m_patientID" extra to linkPatientAsync. onResponse dismisses the progress dialog and shows
 * either a success or an error dialog. After success, the "show_success_screen" extra (true by
 * default) chooses between opening the patients screen on a cleared task and returning RESULT_OK
 * to the caller.
 */
package dotslash.unified_demographics.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Consent;

public class SubmitOTPPinScreen extends BaseActivity implements ICallBack {
    private EditText m_verifyOTPPin;
    private TextInputLayout m_tilVerifyOTPPin;
    private ProgressDialog m_progDialog;
    private Long m_patientID;
    private Dialog m_successDialog;
    /**
     * Stays true unless the launching intent sets "show_success_screen".
     */
    private Boolean m_showSuccessScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp_pin_screen);
        m_verifyOTPPin = findViewById(R.id.etVerifyOTPPin);
        m_tilVerifyOTPPin = findViewById(R.id.tilVerifyOTPPin);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("show_success_screen"))
                m_showSuccessScreen = extras.getBoolean("show_success_screen");
            m_patientID = extras.getLong("m_patientID");
            if (m_patientID == null) {
                Toast toast = Toast.makeText(getApplicationContext(), "We were not able to process the otp", Toast.LENGTH_LONG);
                toast.show();
                this.finish();
            }
        } else {
            // With no extras at all there is no patient to link, so the screen shows a toast and
            // closes.
            Toast toast = Toast.makeText(getApplicationContext(), "We were not able to process the otp", Toast.LENGTH_LONG);
            toast.show();
            this.finish();
        }
    }

    public void verifyOTPPin(View v) {
        // Empty input and non-digit input both get the same "digits only" error on the text input
        // layout.
        if (m_verifyOTPPin.getText().toString().isEmpty() || !TextUtils.isDigitsOnly(m_verifyOTPPin.getText())) {
            m_tilVerifyOTPPin.setError("Input digits only");
        } else {
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            String verifyOtpPin = m_verifyOTPPin.getText().toString();

            Consent consent = new Consent();
            // The Long patient id is narrowed to int for the request model.
            consent.setPatientId(m_patientID.intValue());
            consent.setOtp(verifyOtpPin);

            PatientAsyncApi api = new PatientAsyncApi();
            // The result arrives in onResponse under the call name "linkPatient".
            api.linkPatientAsync(this, consent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(final BaseResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss while the activity is finishing, so it does not act on a
                // window that is being torn down.
                if (m_progDialog != null && !isFinishing()) {
                    m_progDialog.dismiss();
                }
                if (result.callSuccessful("linkPatient")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "SubmitOTPPinScreen", "Patient successfully linked");
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SubmitOTPPinScreen.this);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage("This patient is now linked to your account");
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //go to patient Screen

                            if (m_showSuccessScreen)
                                goToActivity(SubmitOTPPinScreen.this, PatientsScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, true);
                            else {
                                // Hands success back to a caller that started this screen for a
                                // result, then closes.
                                setResult(RESULT_OK);
                                SubmitOTPPinScreen.this.finish();
                            }
                        }
                    });
                    alertBuilder.show();
                } else {
                    //Log the error
                    String errorMsg = result.errorMessage;
                    if (TextUtils.isEmpty(errorMsg))
                        errorMsg = "The supplied OTP is incorrect or has expired.";

                    // Records the raw errorMessage, not the fallback text.
                    AnalyticsUtils.sendAction((Application) getApplication(), "SubmitOTPPinScreen", "Call error: " + result.errorMessage);

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SubmitOTPPinScreen.this);
                    alertBuilder.setTitle("Incorrect OTP");
                    alertBuilder.setMessage(errorMsg);
                    alertBuilder.setPositiveButton("Ok", null);
                    alertBuilder.show();

                }
            }
        });
    }
}
