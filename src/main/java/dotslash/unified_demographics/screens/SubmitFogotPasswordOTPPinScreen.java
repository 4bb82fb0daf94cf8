/*
 * Takes a one-time pin and a new password for the account named by the "username" extra, checks
 * them locally, then calls processResetWithOtp. resendOTPPin asks for a fresh pin through
 * requestResetAsync instead. Both calls share one progress dialog field and report to onResponse,
 * which tells them apart by call name. A resend shows an info dialog, a successful reset opens the
 * success screen with the username and new password, and anything else shows an error dialog.
 */
package dotslash.unified_demographics.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.ChangePasswordOTP;
import io.swagger.client.model.ResetPasswordRequest;

public class SubmitFogotPasswordOTPPinScreen extends BaseActivity implements ICallBack {
    private EditText m_verifyOTPPin, m_etPassword, m_etConfirmPassword;
    private ProgressDialog m_progDialog;
    private String m_username;
    private Long m_patientID;
    private Dialog m_successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_fogot_password_otp_pin_screen);
        m_verifyOTPPin = findViewById(R.id.etVerifyOTPPin);
        m_etPassword = findViewById(R.id.etPassword);
        m_etConfirmPassword = findViewById(R.id.etVerifyPassword);

        ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, which onOptionsItemSelected treats as back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when there are no extras, and is sent unchanged in both the reset and the
            // resend requests.
            m_username = extras.getString("username");
        }
    }

    /**
     * Checks all three fields on every call rather than stopping at the first failure, so each bad
     * field shows its own error and focus ends on the last failing one. For example, an empty pin
     * plus mismatched passwords marks both fields, focuses the confirm field and returns false.
     */
    private boolean validate() {
        boolean valid = true;

        if (m_verifyOTPPin.getText().toString().isEmpty()) {
            m_verifyOTPPin.setError( "One Time Pin is empty");
            m_verifyOTPPin.requestFocus();
            valid = false;
        } else if (!TextUtils.isDigitsOnly(m_verifyOTPPin.getText())) {
            m_verifyOTPPin.setError( "Input digits only");
            m_verifyOTPPin.requestFocus();
            valid = false;
        } else {
            m_verifyOTPPin.setError(null);
        }

        if (m_etPassword.getText().toString().isEmpty()) {
            m_etPassword.setError("Password is empty");
            m_etPassword.requestFocus();
            valid = false;
        } else if (!Utilities.validatePassword(m_etPassword.getText().toString())) {
            m_etPassword.setError("Password needs at least 8 characters. Must consist of at least one number character and one alphabet character");
            m_etPassword.requestFocus();
            valid = false;
        }

        if (m_etConfirmPassword.getText().toString().isEmpty()) {
            m_etConfirmPassword.setError("Confirm Password is empty");
            m_etConfirmPassword.requestFocus();
            valid = false;
        } else if (!m_etPassword.getText().toString().equals(m_etConfirmPassword.getText().toString())) {
            m_etConfirmPassword.setError("Passwords do not match");
            m_etConfirmPassword.requestFocus();
            valid = false;
        }
        return valid;
    }

    public void verifyOTPPin(View v) {
        if (validate()) {
            // The dialog is not cancelable, so the user cannot act again until onResponse
            // dismisses it.
            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            m_progDialog.show();
            String verifyOtpPin = m_verifyOTPPin.getText().toString();
            String password = m_etPassword.getText().toString();
            ChangePasswordOTP changePasswordOTP = new ChangePasswordOTP();
            changePasswordOTP.setOtp(verifyOtpPin);
            changePasswordOTP.setPassword(password);
            changePasswordOTP.setUsername(m_username);
            PatientAsyncApi api = new PatientAsyncApi();
            api.processResetWithOtp(this, changePasswordOTP);
        }
    }


    /**
     * Does not run validate; the resend request carries only the username.
     */
    public void resendOTPPin(View v) {
        ResetPasswordRequest resetPassword = new ResetPasswordRequest();
        resetPassword.setUsername(m_username);

        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();

        SecurityAsyncApi apiCall = new SecurityAsyncApi();
        apiCall.requestResetAsync(this, resetPassword);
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
        // Work is posted to the UI thread because it shows dialogs and starts activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss while the activity is finishing, so it does not act on a
                // window that is being torn down.
                if (m_progDialog != null && !isFinishing()) {
                    m_progDialog.dismiss();
                }
                // "requestReset" marks the resend call. The server's errorMessage is shown even on
                // success, with a default text when it is empty.
                if (result.callSuccessful("requestReset")) {
                    //send analytics
                    AnalyticsUtils.sendAction((Application) getApplication(), "ForgotPasswordScreen", "Reset request sent successfully, going to success screen");
                    String msg = result.errorMessage;
                    if (TextUtils.isEmpty(msg))
                        msg = "One Time Pin has been resent";

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SubmitFogotPasswordOTPPinScreen.this);
                    alertBuilder.setTitle("Resend One Time Pin");
                    alertBuilder.setMessage(msg);
                    alertBuilder.setPositiveButton("Ok", null);
                    alertBuilder.show();

                } else if (result.callSuccessful("processResetWithOtp")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "SubmitOTPPinScreen", "Patient successfully linked");
                    Bundle bundle = new Bundle();
                    bundle.putString("username", m_username);
                    // The new password is read back from the field at response time and passed on
                    // so the user can be logged in.
                    bundle.putString("password", m_etPassword.getText().toString());
                    bundle.putBoolean("login", true);


                    goToActivityWithData(SubmitFogotPasswordOTPPinScreen.this, SubmitFogotPasswordOTPSuccess.class, bundle, false);
                } else {
                    //Log the error
                    String errorMsg = result.errorMessage;
                    // Falls back to a fixed message when the server gave none.
                    if (TextUtils.isEmpty(errorMsg))
                        errorMsg = "The supplied One Time Pin is incorrect or has expired.";

                    // Records the raw errorMessage, which may be empty, rather than the fallback
                    // text.
                    AnalyticsUtils.sendAction((Application) getApplication(), "SubmitOTPPinScreen", "Call error: " + result.errorMessage);

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SubmitFogotPasswordOTPPinScreen.this);
                    alertBuilder.setTitle("Incorrect One Time Pin");
                    alertBuilder.setMessage(errorMsg);
                    alertBuilder.setPositiveButton("Ok", null);
                    alertBuilder.show();

                }
            }
        });
    }

}
