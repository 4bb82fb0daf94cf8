/*
 * Sends a username reminder to an email address. getUsername checks the field with validate, shows
 * a blocking progress dialog and starts the async request, with this activity as the callback.
 * onResponse runs on the UI thread and dismisses that dialog. It then either opens SuccessScreen
 * with a message and the login screen as destination, or shows a toast and leaves the user here to
 * retry.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.UsernameReminderRequest;

public class ForgotUsernameScreen extends BaseActivity implements ICallBack {

    private FontEditText m_edtvEmail;
    private ProgressDialog m_progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username_screen);

        AnalyticsUtils.sendScreenName((Application)getApplication(), "ForgotUsernameScreen");

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        m_edtvEmail = findViewById(R.id.forgotusrnm_edtvEmail);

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
     * Sends nothing when validate fails; the field already shows the error in that case.
     */
    public void getUsername(View v)
    {
        if( validate() )
        {
            AnalyticsUtils.sendAction((Application) getApplication(), "ForgotUsernameScreen", "Get Username click - valid");

            // The email is sent exactly as typed, with no trimming.
            UsernameReminderRequest reqModel = new UsernameReminderRequest();
            reqModel.setEmail(m_edtvEmail.getText().toString());

            m_progDialog = new ProgressDialog(this);
            m_progDialog.setMessage("Please Wait...");
            m_progDialog.setCancelable(false);
            // The progress dialog cannot be cancelled and stays up until onResponse dismisses it.
            m_progDialog.show();
            new SecurityAsyncApi().requestUsernameReminderAsync(this, reqModel);
        }
    }

    /**
     * Reports only one error at a time. An empty field gets "Required" and skips the format check.
     * A non-empty value gets "Invalid" when Utilities.validateEmail rejects it.
     */
    private boolean validate()
    {
        boolean isValid = true;
        if( TextUtils.isEmpty( m_edtvEmail.getText())) {
            m_edtvEmail.setError("Required");
            isValid = false;
        }
        else if( !Utilities.validateEmail( m_edtvEmail.getText().toString() )) {
            m_edtvEmail.setError("Invalid");
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onResponse(final BaseResult result)
    {
        // Marshals the reply onto the UI thread before touching dialogs, toasts or navigation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips dismissing the dialog while the activity is finishing.
                if( m_progDialog != null && !isFinishing())
                {
                    m_progDialog.dismiss();
                }

                // Success is judged for the call named "requestUsernameReminder".
                if( result.callSuccessful("requestUsernameReminder"))
                {
                    AnalyticsUtils.sendAction((Application)getApplication(), "ForgotUsernameScreen", "Username Successfully requested");

                    // SuccessScreen receives the text to display under "msg" and
                    // SuccessScreen.LOGIN_SCREEN under "destination".
                    Bundle data = new Bundle();
                    data.putString("msg", "An email with your username has been sent. Please check your email." );
                    data.putInt("destination", SuccessScreen.LOGIN_SCREEN);
                    goToActivityWithData(ForgotUsernameScreen.this, SuccessScreen.class, data);
                }
                else {
                    AnalyticsUtils.sendAction((Application)getApplication(), "ForgotUsernameScreen", "Username request failed");
                    // On failure no navigation happens, so the user can correct the email and
                    // submit again.
                    Toast.makeText(ForgotUsernameScreen.this, "There was an error sending your username reminder. " +
                                                              "Re-check your email address and try again later.",
                                                              Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
