/*
 * Settings screen that routes taps to the detail screens, shows the app version and holds a hidden
 * way to pick the API connection type. Logging out runs as a chain: Logout asks OneSignal for its
 * ids, checkUserDevices fetches the user's devices with this activity as the callback, and
 * onResponse either deregisters the matching device or logs out. A device deletion comes back
 * through onResponse too and ends in logout. The hidden sequence opens a dialog whose choice is
 * saved under "type" in the easter preference file; changing the type forces a logout.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.onesignal.OneSignal;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.NotificationAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.AppStatics;

import io.swagger.client.ApiClient;
import io.swagger.client.model.User;

import java.util.ArrayList;

public class SettingsScreen extends BaseDrawerActivity implements ICallBack {

    /**
     * Set only inside the OneSignal handler and null until then; deregisterDevice takes null to
     * mean there is nothing to remove and logs out at once.
     */
    private String m_oneSignalUserId;

    /**
     * These codes are the values saved under "type" by setQA, setDev and setLive, and are compared
     * with the code from ApiClient in onCreate and showPopup.
     */
    public final static int QA_CODE = 0;
    public final static int DEV_CODE = 1;
    public final static int LIVE_CODE = 2;

    private ImageView m_ivBackground;

    private Button m_btnA;
    private Button m_btnB;

    /**
     * Tap counters for the hidden sequence; both restart at zero when the screen is created and
     * after any wrong step.
     */
    private int m_eggCountA = 0;
    private int m_eggCountB = 0;

    private SharedPreferences m_sharedPreffs;
    private RadioGroup m_rgrpTypes;
    private AppCompatRadioButton m_radioLive;
    private AppCompatRadioButton m_radioQA;
    private AppCompatRadioButton m_radioDev;
    private EditText m_edtPassword;
    /**
     * Read once in onCreate and never reassigned, so each set method compares the new choice with
     * the type that was in force when the screen opened.
     */
    private int m_selectedConnType;
    private ArrayList<String> m_settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            super.initView(R.layout.activity_settings_screen);
        Application app = (Application) getApplication();

        AnalyticsUtils.sendScreenName(app, "SettingsScreen");

        // Reference the transparent dimmer
        m_ivBackground = findViewById(R.id.settings_dim);

        m_btnA = findViewById(R.id.btnEasterEggA);
        m_btnB = findViewById(R.id.btnEasterEggB);


        // Four settings icons get this grey tint; the logout icon is tinted red below.
        String color = "#707070";
        int col = Color.parseColor(color);

        // Get icon references
        ImageView iconLoginDetails = findViewById(R.id.settings_login_icon);
        ImageView iconContact = findViewById(R.id.settings_contacts_icon);
        ImageView iconSecurity = findViewById(R.id.settings_security_icon);
        ImageView iconTsAndCs = findViewById(R.id.settings_terms_icon);
        ImageView iconLogout = findViewById(R.id.settings_logout_icon);

        // Set colours
        iconLoginDetails.setColorFilter(col);
        iconContact.setColorFilter(col);
        iconSecurity.setColorFilter(col);
        iconTsAndCs.setColorFilter(col);

        // Set logout colour
        color = "#FF0000";
        col = Color.parseColor(color);
        iconLogout.setColorFilter(col);

        Button btnVerison = findViewById(R.id.btnVersion);
        String ver = "";
        String build = "";
        // If the package lookup fails, both strings stay empty and the button reads "Version:  -
        // build: ".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            build = Integer.toString(pInfo.versionCode);
            ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        btnVerison.setText("Version: " + ver + " - build: " + build);

        m_eggCountA = 0;
        m_eggCountB = 0;
        m_sharedPreffs = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
        // DEV and QA label the hidden buttons and show the reset-invites row, and LIVE blanks the
        // labels and hides that row. Any other code leaves the layout as inflated.
        m_selectedConnType =  ApiClient.getDefaultConnTypeSharedPrefCode();
        if (m_selectedConnType == DEV_CODE) {
            Button btnA = findViewById(R.id.btnEasterEggA);
            btnA.setText("DEV");
            Button btnB = findViewById(R.id.btnEasterEggB);
            btnB.setText("MODE");

            ImageView ivPastInvite = findViewById(R.id.settings_past_invite_icon);
            ivPastInvite.setVisibility(View.VISIBLE);
            Button btnResetInviteCount = findViewById(R.id.btnPastInvite);
            btnResetInviteCount.setVisibility(View.VISIBLE);
        }else if(m_selectedConnType == LIVE_CODE){
            Button btnA = findViewById(R.id.btnEasterEggA);
            btnA.setText("");
            Button btnB = findViewById(R.id.btnEasterEggB);
            btnB.setText("");

            ImageView ivPastInvite = findViewById(R.id.settings_past_invite_icon);
            ivPastInvite.setVisibility(View.GONE);
            Button btnResetInviteCount = findViewById(R.id.btnPastInvite);
            btnResetInviteCount.setVisibility(View.GONE);
        }else if(m_selectedConnType == QA_CODE) {
            Button btnA = findViewById(R.id.btnEasterEggA);
            btnA.setText("QA");
            Button btnB = findViewById(R.id.btnEasterEggB);
            btnB.setText("MODE");

            ImageView ivPastInvite = findViewById(R.id.settings_past_invite_icon);
            ivPastInvite.setVisibility(View.VISIBLE);
            Button btnResetInviteCount = findViewById(R.id.btnPastInvite);
            btnResetInviteCount.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {

        super.onResume();

        // Hide the transparent dimmer
        m_ivBackground.setVisibility(View.INVISIBLE);

    }

    public void LoginDetails(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Change Login details click");
        m_ivBackground.setVisibility(View.VISIBLE);
        goToActivity(this, ChangeLoginDetailsScreen.class, 0, false);
    }

    public void ContactDetails(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Change contact details click");
        m_ivBackground.setVisibility(View.VISIBLE);
        goToActivity(this, ChangeContactDetailsScreen.class, 0, false);
    }

    public void Security(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Security click");
        m_ivBackground.setVisibility(View.VISIBLE);
        goToActivity(this, SecurityScreen.class, 0, false);
    }

    public void TsAndCs(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "View t's and c's");
        m_ivBackground.setVisibility(View.VISIBLE);
        goToActivity(this, TermsAndConditionsScreen.class, 0, false);
    }

    public void notificationClick(View v){
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Go to notifications");

        goToActivity(this, NotificationScreen.class, 0, false);
    }

    public void playVideo(View v){
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "View video");
        Bundle data = new Bundle();
        // VideoScreen receives "canGoBack" set to true in its bundle.
        data.putBoolean("canGoBack", true);
        goToActivityWithData(this, VideoScreen.class, data, false);
    }

    public void Logout(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Logout");

        // Logout does not end the session here. The chain through processOneSignal,
        // checkUserDevices and onResponse calls AppStatics.logUserOut in each branch. The set
        // methods call this with a null view, which this method never reads.
        processOneSignal();
    }

    /**
     * The id is stored only from inside the handler, so the devices are looked up from there.
     */
    private void processOneSignal(){
        //get onesignal user id
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "One signal User id:" + userId);
                m_oneSignalUserId = userId;
                if (registrationId != null)
                    Log.d("debug", "One signal registrationId:" + registrationId);
                // Called only after the id is stored, so the device request carries it.
                checkUserDevices();
            }
        });
    }

    private void checkUserDevices(){
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        // This dialog can be cancelled, but the request keeps going and its result still arrives
        // in onResponse.
        m_progDialog.setCancelable(true);
        m_progDialog.show();

        User user = User.getUser();
        NotificationAsyncApi api = new NotificationAsyncApi();
        // Passing this as the ICallBack sends the result to onResponse, which checks it as
        // "getDevices".
        api.getUserDevices(this, user.getId(), m_oneSignalUserId);
    }

    private void deregisterDevice(){
        //one signal id not set - just log out
        if (m_oneSignalUserId == null){
            AppStatics.logUserOut(SettingsScreen.this);
            return;
        }
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        // Unlike the lookup dialog, this one can't be cancelled while the device is being deleted.
        m_progDialog.setCancelable(false);
        m_progDialog.show();

        User user = User.getUser();
        NotificationAsyncApi api = new NotificationAsyncApi();
        api.deleteUserDeviceAsync(this, user.getId(), m_oneSignalUserId);
    }

    public void ResetPastInvite(View v) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Sets "PastInvites" back to zero in the same preference file that holds the connection
        // type.
        editor.putInt("PastInvites", 0);
        editor.apply();
        editor.commit();
    }

    /**
     * The hidden popup needs exactly five taps on A, then five on B. Example: A five times gives
     * A=5; B five times raises B to 5 and opens showPopup. A sixth A tap makes A=6 and resets both
     * counters. A tap on B while A is not 5 also resets both.
     */
    public void activateEasterEgg(View v) {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Easter egg click");

        if (v.getId() == R.id.btnEasterEggA) {

            // Any A tap clears B's progress, so A taps after some B taps push A past five and
            // reset both counters.
            m_eggCountB = 0;
            m_eggCountA++;

            if (m_eggCountA > 5) {

                m_eggCountA = 0;
                m_eggCountB = 0;
            }


        } else if (v.getId() == R.id.btnEasterEggB) {

            if (m_eggCountA != 5) {
                m_eggCountA = 0;
                m_eggCountB = 0;

                return;
            }

            m_eggCountB++;

            if (m_eggCountA == 5 && m_eggCountB == 5) {

                m_eggCountA = 0;
                m_eggCountB = 0;

                showPopup();
            }
        }
    }

    private void showPopup() {
        Application app = (Application) getApplication();
        AnalyticsUtils.sendAction(app, "SettingsScreen", "Show Easter egg");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Easter Egg");
        builder.setIcon(R.mipmap.ic_egg);
        View popup = View.inflate(this, R.layout.easter_popup, null);
        m_rgrpTypes = popup.findViewById(R.id.rgrpTypes);

        m_radioDev = popup.findViewById(R.id.radioDev);
        m_radioQA = popup.findViewById(R.id.radioQA);
        m_radioLive = popup.findViewById(R.id.radioLive);
        m_edtPassword = popup.findViewById(R.id.edtPassword);

        //set current radio
        if (m_selectedConnType == QA_CODE) {
            m_radioQA.setChecked(true);
        } else if (m_selectedConnType == DEV_CODE) {
            m_radioDev.setChecked(true);
        }else if (m_selectedConnType == LIVE_CODE) {
            m_radioLive.setChecked(true);
        }


        builder.setView(popup);
        builder.setPositiveButton("Submit", m_submitClick);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }


    DialogInterface.OnClickListener m_submitClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A wrong entry shows a toast and leaves the saved type unchanged.
            if (!m_edtPassword.getText().toString().equals("Grey Knights")){
                makeToast("Wrong Password", false);
                return;
            }
            Application app = (Application) getApplication();
            AnalyticsUtils.sendAction(app, "SettingsScreen", "Easter egg unlocked");
            // If no radio is checked, this returns -1, no branch matches, and nothing is saved.
            int selectedId = m_rgrpTypes.getCheckedRadioButtonId();

            if (selectedId == R.id.radioDev) {
                setDev();
            } else if (selectedId == R.id.radioQA) {
                setQA();
            } else if (selectedId == R.id.radioLive) {
                setLive();
            }

        }
    };

    private void setQA() {
        // Writes the new type, resets the counters and relabels the hidden buttons. Logout follows
        // only when the choice differs from the type read in onCreate.
        SharedPreferences.Editor editor = m_sharedPreffs.edit();
        editor.putInt("type", QA_CODE);
        editor.apply();
        m_eggCountA = 0;
        m_eggCountB = 0;
        m_btnA.setText("QA");
        m_btnB.setText("MODE");

        //if previously set differently
        if (m_selectedConnType != QA_CODE){
            Logout(null);
        }
    }

    private void setLive() {
        SharedPreferences.Editor editor = m_sharedPreffs.edit();
        editor.putInt("type", LIVE_CODE);
        editor.apply();
        m_eggCountA = 0;
        m_eggCountB = 0;
        m_btnA.setText("");
        m_btnB.setText("");

        // Changing to LIVE from another type starts the same logout chain as the logout row.
        if (m_selectedConnType != LIVE_CODE){
            Logout(null);
        }
    }

    private void setDev() {
        SharedPreferences.Editor editor = m_sharedPreffs.edit();
        editor.putInt("type", DEV_CODE);
        editor.apply();
        m_eggCountA = 0;
        m_eggCountB = 0;
        m_btnA.setText("DEV");
        m_btnB.setText("MODE");

        // Changing to DEV from another type starts the same logout chain as the logout row.
        if (m_selectedConnType != DEV_CODE){
            Logout(null);
        }
    }

    @Override
    public void onResponse(final BaseResult result) {
        // The API callback can arrive off the main thread, so dialogs and logout run inside
        // runOnUiThread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //work out if the device is registered with backend
                if (result.callSuccessful("getDevices")){
                    // The isFinishing check skips dismissing when the activity is already closing.
                    if (m_progDialog != null && !SettingsScreen.this.isFinishing())
                        m_progDialog.dismiss();
                    SubscriberDevice data = (SubscriberDevice)result.data;
                        //deregister if device is registered, otherwise log out
                    boolean deviceRegFound = data != null && data.getPlayerId().equalsIgnoreCase(m_oneSignalUserId);

                    if (deviceRegFound){
                        deregisterDevice();
                        return;
                    }
                    else{
                        AppStatics.logUserOut(SettingsScreen.this);
                        return;
                    }
                }
                else if (result.invocationMethod == "deleteUserDevice"){
                    if (m_progDialog != null && !SettingsScreen.this.isFinishing())
                        m_progDialog.dismiss();
                    AppStatics.logUserOut(SettingsScreen.this);
                    return;
                }

                // Every other result, such as a failed device lookup, still dismisses the dialog
                // and logs out.
                if (m_progDialog != null && !SettingsScreen.this.isFinishing())
                    m_progDialog.dismiss();

                AppStatics.logUserOut(SettingsScreen.this);

            }
        });

    }
}
