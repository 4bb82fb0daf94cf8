/*
 * Shows an "app outdated" prompt whose wording and secondary button depend on a Version object
 * passed in the launching intent. onCreate logs the screen view, binds the views, then lets
 * populateScreen read the "version" extra and choose between the forced and the optional update
 * layout. When extras are present, the primary button opens the app's store listing, and the
 * secondary button either closes this screen or ends the whole process, depending on whether the
 * update is forced.
 */
package dotslash.unified_demographics.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.innovattic.font.FontButton;
import com.innovattic.font.FontTextView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Version;

public class UpdateScreen extends BaseActivity {


    private FontTextView m_tvPrimaryMsg;

    private FontTextView m_tvSecondaryMsg;

    private Version m_version;

    private FontButton m_btnPrimary;
    private FontButton m_btnSecondary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(),"UpdateScreen");

        // Must run before populateScreen, which writes text into the fields assigned here;
        // swapping the calls would throw a NullPointerException.
        instantiateScreen();

        populateScreen();
    }

    private void instantiateScreen() {

        m_tvPrimaryMsg = findViewById(R.id.tvAppOutdated);
        m_tvSecondaryMsg = findViewById(R.id.tvMessage);

        m_btnPrimary = findViewById(R.id.btnUpdate);
        m_btnSecondary = findViewById(R.id.btnLater);
    }

    private void populateScreen() {

        Bundle extras = getIntent().getExtras();

        // Without extras the layout's default text stays and no click listeners are attached, so
        // neither button reacts.
        if (extras == null)
            return;

        // get the objects in the bundle
        // check if the flag exists
        if (extras.containsKey("version"))
            m_version = (Version) extras.getSerializable("version");

        //if the version is force update
        if (m_version != null && m_version.getForceUpdate()) {

            m_tvPrimaryMsg.setText("Your LogBox App is outdated");

            m_tvSecondaryMsg.setText("You won't be able to use the App unless it's up to date.");

            m_btnPrimary.setText("Update");

            m_btnSecondary.setText("Leave");
            // A forced update offers no way to keep using the app: leaving ends the process
            // instead of returning to the previous screen.
            m_btnSecondary.setOnClickListener(m_leaveClick);

        } else {

            // the update is optional

            m_tvPrimaryMsg.setText("Your LogBox App is outdated");

            m_tvSecondaryMsg.setText("Update to the new version now for a better experience.");

            m_btnPrimary.setText("Update Now");

            m_btnSecondary.setText("Update Later");
            // This branch also covers a missing "version" key or a null Version, so those cases
            // are treated as an optional update, and "later" simply finishes back to the caller.
            m_btnSecondary.setOnClickListener(m_updateLaterClick);

        }

        // Set after the branch so both layouts share the same update handler.
        m_btnPrimary.setOnClickListener(m_updateClick);

    }

    View.OnClickListener m_updateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.sendAction((Application) getApplication(),"UpdateScreen","Update, click, going to play store");
            //open the app's store page, falling back to the web page if no store app is installed
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // The market URI needs an installed store app; if none can handle it,
                // startActivity throws ActivityNotFoundException and the https page for the same
                // package id is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }
    };

    View.OnClickListener m_updateLaterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.sendAction((Application) getApplication(),"UpdateScreen","Update Later Click");
            finish();
        }
    };

    View.OnClickListener m_leaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.sendAction((Application) getApplication(),"UpdateScreen","Leave App");
            // Ends the process, not just this activity.
            System.exit(0);
        }
    };

}
