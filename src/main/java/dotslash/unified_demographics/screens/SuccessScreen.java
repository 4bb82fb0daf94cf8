/*
 * Shows a confirmation message and an optional practice name taken from the extras. Closing, by
 * button or by back, goes to the login or the patients screen depending on the "destination"
 * extra, always on a cleared task.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.tools.AnalyticsUtils;

public class SuccessScreen extends BaseActivity {
    private TextView m_tvMsg, m_tvPracticeName;
    private String m_practiceName;
    /**
     * Defaults to the patients screen; only a "destination" extra equal to LOGIN_SCREEN changes
     * it.
     */
    private int m_destinationScreen = PATIENTS_SCREEN;

    public static final int LOGIN_SCREEN = 1;
    public static final int PATIENTS_SCREEN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "SuccessScreen");

        m_tvMsg = findViewById(R.id.tvEnterUsername);
        m_tvPracticeName = findViewById(R.id.tvPracticeName);
        m_destinationScreen = PATIENTS_SCREEN;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String msg = extras.getString("msg");
            // A missing or empty "msg" keeps the layout's own text.
            if (msg != null && !msg.isEmpty())
                m_tvMsg.setText(msg);
            if (extras.containsKey("prac_name")) {
                m_practiceName = extras.getString("prac_name");
                m_tvPracticeName.setText(m_practiceName);
            }
            // Any other destination value leaves the patients screen. For example, 2 or 5 both end
            // on PatientsScreen, and only 1 goes to login.
            if (extras.containsKey("destination") && extras.getInt("destination") == LOGIN_SCREEN)
                m_destinationScreen = LOGIN_SCREEN;
        }
    }

    /**
     * The view argument is not read, which is why onBackPressed can pass null.
     */
    public void closeScreen(View view) {
        AnalyticsUtils.sendAction((Application) getApplication(), "SuccessScreen", "Close screen");
        if (m_destinationScreen == LOGIN_SCREEN)
            goToActivity(this, LoginScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, true);
        else if (m_destinationScreen == PATIENTS_SCREEN)
            goToActivity(this, PatientsScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, true);
    }

    @Override
    public void onBackPressed() {
        closeScreen(null);
    }
}
