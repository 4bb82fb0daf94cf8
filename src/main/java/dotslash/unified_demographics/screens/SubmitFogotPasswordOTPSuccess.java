/*
 * Holds the username and password handed over after a successful reset. continueLogin forwards
 * them, with login set to true, to the login screen and clears the task.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import dotslash.unified_demographics.R;

public class SubmitFogotPasswordOTPSuccess extends BaseActivity {

    private String m_username;
    private String m_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_fogot_password_otp_success_screen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_username = extras.getString("username");
            // Without extras both stay null and are forwarded as null.
            m_password = extras.getString("password");
        }

    }

    public void continueLogin(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("username", m_username);
        bundle.putString("password", m_password);
        bundle.putBoolean("login", true);

        // Clearing the task means pressing back on the login screen does not return to the reset
        // screens.
        this.goToActivityWithData(this, LoginScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
