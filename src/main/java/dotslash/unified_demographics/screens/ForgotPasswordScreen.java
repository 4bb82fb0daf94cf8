/*
 * Collects a username, sends a password reset request in the background, and on the reply either
 * moves on to the OTP PIN entry screen or offers a sign-up popup. resetPassword stores the entered
 * username in m_username before the request is sent, so gotoSuccessScreen can pass it on later.
 * onResponse is the ICallBack target for that request. It runs on the UI thread, dismisses the
 * progress dialog that resetPassword opened, and branches on whether the "requestReset" call
 * succeeded.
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

import com.innovattic.font.FontButton;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.ResetPasswordRequest;

public class ForgotPasswordScreen extends BaseActivity implements ICallBack {

    private EditText m_edtvUsername;
    private ProgressDialog m_progDialog;
    /**
     * Kept as a field because the popup's button listeners are created before the dialog exists,
     * and they need it to dismiss it.
     */
    private Dialog m_inviteDialog;
    /**
     * Captured when the reset is submitted and read later by gotoSuccessScreen when the reply
     * arrives.
     */
    private String m_username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_screen);

        AnalyticsUtils.sendScreenName((Application)getApplication(), "ForgotPasswordScreen");

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        m_edtvUsername = findViewById(R.id.forgotpass_edtvUsername);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it matches the click-handler signature. An empty field sets a "Required"
     * error and returns before any dialog or request, but a field holding only spaces is not empty
     * to TextUtils.isEmpty and is sent as is.
     */
    public void resetPassword(View v)
    {
        AnalyticsUtils.sendAction((Application) getApplication(), "ForgotPasswordScreen", "Reeset password click");
        boolean isError = false;
        if( TextUtils.isEmpty(m_edtvUsername.getText()))
        {
            isError = true;
            m_edtvUsername.setError("Required");
        }

        if( isError ) return;

        m_username = m_edtvUsername.getText().toString();

        ResetPasswordRequest reqModel = new ResetPasswordRequest();
        reqModel.setUsername(m_username);

        // The progress dialog cannot be cancelled, so it blocks input until onResponse dismisses
        // it.
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();
        // Passing this as the callback routes the result to onResponse.
        new SecurityAsyncApi().requestResetAsync(this, reqModel);
    }

    private void gotoSuccessScreen()
    {
        Bundle data = new Bundle();
        // The OTP PIN screen receives the username under the "username" key.
        data.putString("username", m_username);
        goToActivityWithData(this, SubmitFogotPasswordOTPPinScreen.class, data);
    }

    @Override
    public void onResponse(final BaseResult result) {

        // Wrapped so that the dialog dismissal and navigation run on the UI thread, whatever
        // thread the API calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal while the activity is finishing.
                if( m_progDialog != null && !isFinishing())
                {
                    m_progDialog.dismiss();
                }

                // The result is checked against the call name it belongs to, "requestReset".
                if( result.callSuccessful("requestReset")) {
                    AnalyticsUtils.sendAction((Application) getApplication(), "ForgotPasswordScreen",
                                               "Reset request sent successfully, going to success screen");
                    gotoSuccessScreen();
                }
                else {

                    AnalyticsUtils.sendAction((Application) getApplication(), "ForgotPasswordScreen",
                            "Reset request was unsuccessful, going to success screen");

                    showNoAccountPopup();
                }
            }
        });
    }

    /**
     * Builds the popup from a custom layout. Accept dismisses it and opens SignUpScreen; reject
     * only dismisses it. m_inviteDialog is assigned below before show(), so it is set by the time
     * either button can be tapped.
     */
    private void showNoAccountPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = View.inflate(this, R.layout.no_account_popup, null);
        FontButton btnAccept = dialogLayout.findViewById(R.id.btnAccept);
        FontButton btnReject = dialogLayout.findViewById(R.id.btnReject);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_inviteDialog.dismiss();
                goToActivity(ForgotPasswordScreen.this, SignUpScreen.class, 0, false);
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_inviteDialog.dismiss();
            }
        });

        builder.setView(dialogLayout);
        // A cancelable dialog can also be closed with back or an outside tap, leaving the user on
        // this screen.
        builder.setCancelable(true);

        m_inviteDialog = builder.create();
        m_inviteDialog.show();
    }
}
