/*
 * Lets the user change the username and password of the stored User. onCreate fills the username,
 * password and retype fields from User.getUser(). update requires a non-blank username, a password
 * that passes Utilities.validatePassword, and a non-empty retype that matches the password; it
 * then writes both values into m_user and calls updateUser. updateUser shows a blocking progress
 * dialog and starts updateUserAsync with this activity as the callback. onResponse dismisses the
 * dialog, then either saves the user and closes the screen, or toasts the error.
 */
package dotslash.unified_demographics.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.RegistrationAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.User;

public class ChangeLoginDetailsScreen extends BaseActivity implements ICallBack
{
    private User m_user;
    private TextView m_tvUsername, m_tvPassword1, m_tvPassword2;
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_details_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "ChangeLoginDetailsScreen");

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.m_tvUsername = findViewById(R.id.etUsername);
        this.m_tvPassword1 = findViewById(R.id.etPassword);
        this.m_tvPassword2 = findViewById(R.id.etRetype);

        m_user = User.getUser();

        // With no stored user the fields stay empty, and update returns at once.
        if(m_user == null)
            return;

        String strUsername = null;
        String strPass = null;

        if(m_user.getUsername() != null)
            strUsername = m_user.getUsername();

        if(m_user.getPassword() != null)
            strPass = m_user.getPassword();

        // Only non-null values are written, so a missing username or password leaves its field as
        // the layout set it.
        if(strUsername != null)
            m_tvUsername.setText(strUsername);

        if(strPass != null)
        {
            // Both password fields get the stored password, so an untouched form already matches.
            m_tvPassword1.setText(strPass);
            m_tvPassword2.setText(strPass);
        }

    }


    public void update(View v)
    {
        AnalyticsUtils.sendAction((Application) getApplication(), "ChangeLoginDetailsScreen", "Update details click");
        // without a stored user there is nothing to update
        if (m_user == null)
            return;

        String username = m_tvUsername.getText().toString();
        String password1 = m_tvPassword1.getText().toString();
        String password2 = m_tvPassword1.getText().toString();

        // Every check runs even after one fails, so each failing field shows its own error in one
        // pass.
        Boolean canProceed = true;

        // The username is trimmed only for this emptiness check; the untrimmed text is what gets
        // saved, so " bob " is sent with its spaces.
        if (TextUtils.isEmpty(username.trim()))
        {
            canProceed = false;
            m_tvUsername.setError("Required");
        }

        if (TextUtils.isEmpty(m_tvPassword1.getText()))
        {
            canProceed = false;
            m_tvPassword1.setError("Required");
        }
        else
        {
            if (!Utilities.validatePassword(password1))
            {
                canProceed = false;
                m_tvPassword1.setError("Invalid");
            }
        }

        if (TextUtils.isEmpty(m_tvPassword2.getText()))
        {
            canProceed = false;
            m_tvPassword2.setError("Required");
        }
        else
        {
            password2 = m_tvPassword2.getText().toString();
        }

        // The match check runs only when both passwords are non-empty, because an empty field is
        // already flagged "Required"; for example "abc12345" against "abc12346" gives "Does not
        // match".
        if(!TextUtils.isEmpty(password1) && !TextUtils.isEmpty(password2))
        {
            if(!password1.equals(password2))
            {
                canProceed = false;
                m_tvPassword2.setError("Does not match");
            }
        }


        if(canProceed)
        {
            AnalyticsUtils.sendAction((Application) getApplication(), "ChangeLoginDetailsScreen", "Update details complete");

            // m_user is changed only after every check passes.
            m_user.setUsername(username);
            m_user.setPassword(password1);
            updateUser();
        }
        else
        {
            AnalyticsUtils.sendAction((Application) getApplication(), "ChangeLoginDetailsScreen", "Update details incomplete");

            // The same dialog with the password rules is shown for any failed check.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Password needs at least 8 characters. Must consist of at least one number character and one alphabet character");
            alert.setTitle("Password Invalid");
            alert.setNegativeButton("OK", null);
            alert.show();
        }

    }


    /**
     * The dialog cannot be cancelled, so it stays up until onResponse dismisses it.
     */
    private void updateUser()
    {
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("Please Wait...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        new RegistrationAsyncApi().updateUserAsync(this, m_user);
    }


    public void back(View v)
    {
        super.onBackPressed();
    }


    @Override
    public void onResponse(final BaseResult result)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The callback is handled inside runOnUiThread because it dismisses the dialog,
                // shows a toast and finishes the activity.
                if (result.callSuccessful("updateUser"))
                {
                    AnalyticsUtils.sendAction((Application) getApplication(), "ChangeLoginDetailsScreen", "Successfully updated login details");

                    if (m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();

                    // The user is stored as current only after the server accepts the change.
                    User.setUser(m_user);
                    makeToast("Login details successfully updated", Gravity.NO_GRAVITY, true);
                    finish();
                }
                else
                {
                    AnalyticsUtils.sendAction((Application) getApplication(), "ChangeLoginDetailsScreen", "Error updating details");

                    if(m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();
                    String str = result.errorMessage;

                    // A null or empty server message falls back to "Invalid username".
                    if(Utilities.stringIsNullOrEmpty(str))
                    {
                        str = "Invalid username";
                    }

                    makeToast(str, Gravity.NO_GRAVITY, true);
                }
            }
        });

    }
}
