/*
 * Shown after a patient has been handled, offering three ways on: close, add another patient, or
 * share through the QR code screen. Each choice is logged to analytics before it acts, and the
 * back button goes through the same close path.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.User;

public class PatientSuccessScreen extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_success_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "PatientSuccessScreen");
    }

    @Override
    public void onBackPressed() {
        // Routes back through closeScreen so it is logged the same way as the close button.
        closeScreen(null);
    }

    /**
     * Close the activity
     */
    public void closeScreen(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "PatientSuccessScreen", "Close Screen");
        finish();
    }

    /**
     * Call back for adding a new patient. Open the add dependant screen.
     */
    public void addNewPatient(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "PatientSuccessScreen", "Add new patient");
        Bundle data = new Bundle();
        // The stored patient count is passed to the next screen under the key "totalPatients".
        int patientCount = User.getSharedPrefPatientCount(this);
        data.putInt("totalPatients", patientCount);
        goToActivityWithData(this, AddDependantPreliminary.class, data, true);
    }

    /**
     * Open the QR code screen in a new task.
     */
    public void sharePatient(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "PatientSuccessScreen", "Share Patient");
        Intent intent = new Intent(this, QRCodeScreen.class );
        // NEW_TASK with CLEAR_TASK makes the QR screen the root of a fresh task, so going back
        // from it does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
