/*
 * Lets the user turn push notifications on or off for this device and choose which content they
 * are notified about. onCreate binds the views, loads the user and asks OneSignal for this
 * install's player id. Once that id arrives, the screen shows a spinner and asks the server for
 * the user's devices. Every server call answers through onResponse, which dismisses the shared
 * progress dialog and branches on which call succeeded. The switch listener is attached only after
 * the device lookup answers, so the initial setChecked does not register or deregister anything;
 * any failed call disables the switch.
 */
package dotslash.unified_demographics.screens;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.innovattic.font.FontTextView;
import com.onesignal.OneSignal;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.NotificationAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.User;

public class NotificationScreen extends AppCompatActivity implements ICallBack {

    private RadioGroup m_rgrpFrequency;
    private Account m_account;
    private FontTextView m_tvContent;
    private User m_user;
    private SwitchCompat m_switchNotifications;
    /**
     * Holds only the most recent dialog: each server call replaces it, and onResponse dismisses
     * whichever one is current.
     */
    private ProgressDialog m_progDialog;
    private FontTextView m_tvNotificationStatus;
    /**
     * Null until the OneSignal handler runs; registerDevice and deregisterDevice refuse to call
     * the server while it is null.
     */
    private String m_oneSignalUserId;

    /**
     * Determine the behavior of the switch, depending on it's state. Deregister the device
     * if it's turned off and register it if on.
     */
    CompoundButton.OnCheckedChangeListener m_switchClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The status text changes at once, before the server confirms; if the call fails,
            // onResponse disables the switch but leaves it in its new position.
            if(isChecked) {
                AnalyticsUtils.sendAction((Application) getApplication(), "NotificationScreen", "Notifications Enabled");
                m_tvNotificationStatus.setText("Enabled");
                registerDevice();
            }
            else {
                AnalyticsUtils.sendAction((Application) getApplication(), "NotificationScreen", "Notifications Disabled");
                m_tvNotificationStatus.setText("Disabled");
                deregisterDevice();
            }
        }
    };

    /**
     * Perform necessary actions, depending on the frequency that is selected.
     */
    DialogInterface.OnClickListener m_frequencyConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the radio group inflated by the most recent contentClick, so it depends on
            // that dialog having been built.
            int selectedId = m_rgrpFrequency.getCheckedRadioButtonId();
            if(selectedId == R.id.radioDaily) {
                activateDaily();
            }
            else if(selectedId == R.id.radioWeekly) {
                activateWeekly();
            }
            else if(selectedId == R.id.radioHourly) {
                activateHourly();
            }
        }
    };

    /**
     * Perform necessary actions, depending on the content being selected.
     */
    DialogInterface.OnClickListener m_contentConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int selectedId = m_rgrpFrequency.getCheckedRadioButtonId();
            if(selectedId == R.id.radioDaily) {
                m_user.setSyncContent(User.SYNC_CONTENT_QUESTIONNAIRES);
            }
            else if(selectedId == R.id.radioWeekly) {
                m_user.setSyncContent(User.SYNC_CONTENT_BOTH);
            }
            else if(selectedId == R.id.radioHourly) {
                m_user.setSyncContent(User.SYNC_CONTENT_INVITES);
            }
            // Hands the changed user back to User.setUser so the new content choice is kept beyond
            // this screen's field.
            User.setUser(m_user);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "NotificationScreen");
        // Views must be bound before populateScreen, because its chain ends in onResponse, which
        // writes to the switch and the status text.
        instantiateScreen();
        populateScreen();
    }

    /**
     * Get the user and check the user's registered devices
     */
    private void populateScreen() {
        m_user = User.getUser();
        // m_oneSignalUserId is set only inside the OneSignal handler, which then checks the devices.
        processOneSignal();
    }

    /**
     * Get the user's unique ID from OneSignal
     */
    private void processOneSignal() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "One signal User id:" + userId);
                // Stored before checkUserDevices runs, so the device lookup and any later register
                // or delete call use this id.
                m_oneSignalUserId = userId;
                if (registrationId != null)
                    Log.d("debug", "One signal registrationId:" + registrationId);
                checkUserDevices();
            }
        });
    }

    /**
     * We need to check the user's registered devices, before setting the switch to ON/OFF
     */
    private void checkUserDevices() {
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        // Unlike the register and delete spinners, this one can be cancelled, so the user is not
        // held on the screen if the lookup is slow.
        m_progDialog.setCancelable(true);
        m_progDialog.show();
        NotificationAsyncApi api = new NotificationAsyncApi();
        // The answer comes back in onResponse under the "getDevices" branch, which sets the switch
        // and attaches its listener.
        api.getUserDevices(this, m_user.getId(), m_oneSignalUserId);
    }

    /**
     * Register the user and the one signal user ID as a subscriber device.
     */
    private void registerDevice() {
        // With no player id there is no device to register; disabling the switch stops further
        // toggles that would fail the same way.
        if(m_oneSignalUserId == null) {
            Toast.makeText(NotificationScreen.this, "We were unable to retrieve your notification settings. Please try again later", Toast.LENGTH_LONG).show();
            m_switchNotifications.setEnabled(false);
            return;
        }

        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();
        // Pairs this install's OneSignal id with the user's id, the same two values the lookup and
        // delete calls use.
        SubscriberDevice device = new SubscriberDevice(m_oneSignalUserId, m_user.getId());
        NotificationAsyncApi api = new NotificationAsyncApi();
        api.registerDeviceAsync(this, device);
    }

    /**
     * Deregister the user's device
     */
    private void deregisterDevice() {
        if(m_oneSignalUserId == null) {
            Toast.makeText(NotificationScreen.this, "We were unable to retrieve your notification settings. Please try again later", Toast.LENGTH_LONG).show();
            m_switchNotifications.setEnabled(false);
            return;
        }

        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();
        NotificationAsyncApi api = new NotificationAsyncApi();
        api.deleteUserDeviceAsync(this, m_user.getId(), m_oneSignalUserId);
    }

    /**
     * Variable instantiation
     */
    private void instantiateScreen() {
        /* Instantiate the action bar */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        m_switchNotifications = findViewById(R.id.switchNotifications);
        m_tvContent = findViewById(R.id.tvContent);
        m_tvNotificationStatus = findViewById(R.id.tvEnableNotifications);

        /* Load the account if it hasn't been set yet */
        if(m_account == null)
            m_account = User.getUserAccount(this);
    }

    /**
     * A call back which is called to handle content click. The user can choose to get notification
     * for either invites, questionnaires or both.
     */
    public void contentClick(View v) {
        AnalyticsUtils.sendAction((Application) getApplication(), "NotificationScreen", "Content type clicked");
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationScreen.this);
        builder.setTitle("Notification Content");
        View view = View.inflate(NotificationScreen.this, R.layout.notification_frequency_popup, null);
        // Reuses the frequency popup layout and relabels its first three children, so the layout
        // must hold at least three RadioButtons at indices 0 to 2.
        m_rgrpFrequency = view.findViewById(R.id.rgrpFrequency);
        TextView tvDescription = view.findViewById(R.id.tvDescription);
        tvDescription.setText("What type of content do you wish to receive notifications for?");
        ((RadioButton) m_rgrpFrequency.getChildAt(0)).setText("Invites");
        ((RadioButton) m_rgrpFrequency.getChildAt(1)).setText("Questionnaires");
        ((RadioButton) m_rgrpFrequency.getChildAt(2)).setText("Both");

        // Pre-checks the button matching the stored setting; a null or unrecognised value leaves
        // no button checked.
        Integer contentType = m_user.getSyncContent();
        if(contentType != null) {
            if(contentType.equals(User.SYNC_CONTENT_INVITES))
                ((RadioButton) m_rgrpFrequency.getChildAt(0)).setChecked(true);
            else if(contentType.equals(User.SYNC_CONTENT_QUESTIONNAIRES))
                ((RadioButton) m_rgrpFrequency.getChildAt(1)).setChecked(true);
            else if(contentType.equals(User.SYNC_CONTENT_BOTH))
                ((RadioButton) m_rgrpFrequency.getChildAt(2)).setChecked(true);
        }
        builder.setView(view);
        builder.setPositiveButton("Confirm", m_contentConfirm);
        // A null listener simply closes the dialog, leaving the user's content setting unchanged.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void activateDaily() {

    }

    private void activateHourly() {

    }

    private void activateWeekly() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* Listen for when the home button is clicked */
        if(item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves exactly like the back button.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(final BaseResult result) {
        // Posted to the UI thread because every branch touches views, toasts or the dialog.
        runOnUiThread (new Runnable() {
            @Override
            public void run() {
                if(result.callSuccessful("registerDevice")) {
                    // Skips the dismiss while the activity is finishing, when its window may
                    // already be going away.
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();
                    Toast.makeText(NotificationScreen.this, "Notifications have been enabled", Toast.LENGTH_SHORT).show();
                    SubscriberDevice data = ((SubscriberDevice)result.data);
                }
                else if(result.callSuccessful("getDevices")) {
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();
                    SubscriberDevice data = ((SubscriberDevice)result.data);
                    // The device counts as present only if the server returned one whose player id
                    // matches this install's id, ignoring case; for example "ABC" against a local
                    // "abc" enables the switch, while null data shows Disabled.
                    boolean devicePresent = data != null && data.getPlayerId().equalsIgnoreCase(m_oneSignalUserId);
                    if(devicePresent) {
                        m_switchNotifications.setChecked(true);
                        m_tvNotificationStatus.setText("Enabled");
                    }
                    else {
                        m_switchNotifications.setChecked(false);
                        m_tvNotificationStatus.setText("Disabled");
                    }
                    // Attached after setChecked so restoring the saved state fires no listener;
                    // setting the same listener again on a later lookup changes nothing.
                    m_switchNotifications.setOnCheckedChangeListener(m_switchClick);
                }
                else if(result.callSuccessful("deleteUserDevice")) {
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();
                    Toast.makeText(NotificationScreen.this, "Notifications have been disabled", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();

                    // The default text covers a failed device lookup and any unrecognised call;
                    // invocationMethod selects a more specific message for register and delete
                    // failures.
                    String message = "We were unable to retrieve your notification settings. Please try again later";
                    if("registerDevice".equals(result.invocationMethod))
                        message = "We were unable to enable your notifications. Please try again later";
                    else if("deleteUserDevice".equals(result.invocationMethod))
                        message = "We were unable to disable your notifications. Please try again later";
                    Toast.makeText(NotificationScreen.this, message, Toast.LENGTH_LONG).show();
                    // Any failed call disables the switch, so the user cannot keep retrying from
                    // this screen.
                    m_switchNotifications.setEnabled(false);
                }
            }
        });
    }
}
