package dotslash.unified_demographics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.enums.PatientInviteType;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.swagger.client.ApiClient;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

/**
 * When a deeplink is opened it opens this activity, checks the passed parameters from Branch
 * gets the data for the invite and either shows the invite (logged in), goes to the signup screen,
 * or goes to the login screen for login and then shows the invite
 */
public class DeeplinkInviteScreen extends BaseActivity implements ICallBack {
    // UI elements
    private ProgressBar m_progLoading;

    private String m_inviteCode;
    private int m_preAdmissionId;

    // has this activity been opened already.
    private static Boolean m_alreadyLaunched = false;
    // can this activity been closed.
    private static Boolean m_canFinish = false;
    private final Handler m_timer = new Handler();

    /**
     * Initialisation of the activity
     *
     * @param savedInstanceState Saved state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_invite_screen);

        switch (ApiClient.getDefaultConnTypeSharedPrefCode()) {
            default:
                break;
        }

        // The reset here stops flags left by an earlier instance from blocking or finishing this
        // one.
        m_alreadyLaunched = false;
        m_canFinish = false;

        // give the invite code field a value.  Note: This is set by Branch Listener.
        m_inviteCode = null;

        m_progLoading = findViewById(R.id.imgLoading);

        //Tell analytics the screen name
        AnalyticsUtils.sendScreenName((Application) getApplication(), "DeeplinkInviteScreen");
        Log.i("DeeplinkInviteScreen", "Deeplink onCreate");
    }

    /**
     * Grab the invite code when the activity starts
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so the Branch session is started
        // again each time.
        getInviteCode();
    }

    /**
     * get the invite code from branch
     */
    private void getInviteCode() {
        // Branch variables
        Branch branch = Branch.getInstance();
        Intent intent = getIntent();
        Uri referrerUri = intent.getData();

        // Branch listener handler.  Method called when Branch returns params.
        Branch.BranchReferralInitListener listener = new Branch.BranchReferralInitListener() {
            /**
             * Callback method for Branch
             *
             * @param referringParams Params returned from Branch
             * @param error           Error returned from Branch
             */
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {

                        // check if we got an invite code using Branch call
                        String inviteCode = referringParams.optString("inviteCode", null);
                        if(inviteCode != null) {
                            m_inviteCode = inviteCode;
                            // 0 means no pre-admission id. onResponse copies the value onto the
                            // invite only when it is nonzero.
                            m_preAdmissionId = referringParams.optInt("preAdmissionId", 0);
                            Log.i("SplashScreen", "deeplink session code: "+m_inviteCode);
                        } else {
                            // Try to get the code from the latest params
                            Log.i("SplashScreen", "deeplink session code: is null");
                            // On this fallback path preAdmissionId is not read, so it keeps
                            // whatever value it had before.
                            JSONObject params = branch.getLatestReferringParams();
                            String latestInviteCode = params.optString("inviteCode", null);
                            if(latestInviteCode != null) {
                                m_inviteCode = latestInviteCode;
                                Log.i("SplashScreen", "deeplink session code: "+m_inviteCode);
                            }
                            else {
                                Log.i("SplashScreen", "deeplink session code: is null");
                            }
                        }

                } else {
                    Log.i("MyApp", error.getMessage());

                    branchError();
                }
            }
        };

        //Make the call to extract the params
        branch.initSession(listener, referrerUri, this);
    }

    /**
     * Error display when Branch has a problem
     */
    private void branchError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invite");
        builder.setMessage("The invite could not be loaded. Would you like to try again?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Branch call failed and no retry, check login and send to either onboarding or patients
                Log.i("DeeplinkInviteScreen", "Deeplink call failed, No retry");
                SharedPreferences sharedPref = DeeplinkInviteScreen.this.getSharedPreferences(
                        getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
                // A stored user_id of 0 means nobody is logged in. onResponse applies the same
                // test.
                Long userId = sharedPref.getLong("user_id", 0);
                if(userId.compareTo((long) 0) == 0) {
                    // User isn't logged in
                    clientDoesntExist();
                }
                else {
                    // User already logged in, display invites on patients screen
                    gotoPatientScreen();
                }

            }
        });
        // "Yes" restarts the Branch session. The polling loop then picks up the code once it
        // arrives.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Call getInviteCode() again
                getInviteCode();
            }
        });
        builder.show();
    }

    /**
     * When a new intent is passed to this activity, store it
     *
     * @param nextIntent The intent
     */
    @Override
    public void onNewIntent(Intent nextIntent) {
        Log.i("DeeplinkInviteScreen", "Deeplink onNewIntent");
        setIntent(nextIntent); //must store the new intent unless getIntent() will return the old one
    }

    /**
     * when this activity goes back into focus, if it's already launched, close it
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The 3 second delay gives the Branch callback time to set m_inviteCode before the launch
        // state is checked.
        long tme = 3000;
        Log.i("Deeplink", "deeplink begin timer");
        m_timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This code will be executed after 3 seconds
                Log.i("Deeplink", "deeplink timer ended");

                checkAccountPermission();
            }
        }, tme);



    }

    /**
     * The timers stop while the screen is away; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        m_timer.removeCallbacksAndMessages(null);
    }

    /**
     * find out what state the user is in that has launched this activity, based on that, do something
     */
    private void checkAccountPermission() {
        handleNotAlreadyLaunched();
    }

    /**
     * If this page is already launched, finish it once allowed. Otherwise get the invite details
     * when an invite code is available, or check again after 3 seconds
     */
    private void handleNotAlreadyLaunched() {
        Log.i("DeeplinkInviteScreen", "Deeplink handleNotAlreadyLaunched");
        // An instance that has already launched closes only after a navigation method sets
        // m_canFinish. Otherwise it stays open and waits.
        if(m_alreadyLaunched) {
            Log.i("DeeplinkInviteScreen", "Deeplink m_already true");
            if(m_canFinish) {
                Log.i("DeeplinkInviteScreen", "Deeplink canFinish");
                finish();
            }
            return;
        } else {
            Log.i("DeeplinkInviteScreen", "Deeplink m_alreadyFalse");
            // Set before the request, so a timer that fires later does not request the same invite
            // a second time.
            m_alreadyLaunched = true;
            // if there is an invite code, get the data from the server

            if(m_inviteCode != null) {
                // valid invite code
                getDeeplinkInvite();
            }
            else {
                // code still not valid, invalidate this state and loop
                m_alreadyLaunched = false;

                // With no code yet, this polls every 3 seconds while the screen shows, until
                // Branch supplies one.
                long tme = 3000;
                Log.i("Deeplink", "deeplink begin timer");
                m_timer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This code will be executed after 3 seconds
                        Log.i("Deeplink", "deeplink timer ended");

                        checkAccountPermission();
                    }
                }, tme);
            }

        }
    }

    /**
     * Get the invite details from th server
     */
    private void getDeeplinkInvite() {
        // Get the invite
        Log.i("deeplink", "deeplink getInvite");
        PatientAsyncApi api = new PatientAsyncApi();
        api.getDeeplinkPatientInviteAsync(this, m_inviteCode);
    }

    /**
     * Go to patients screen
     */
    private void gotoPatientScreen() {
        // The passcode lock is forced before entering logged-in screens, so the user is asked for
        // the passcode.
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
        m_canFinish = true;
        // These flags clear the task, so this screen is not left underneath the next one.
        goToActivity(this, PatientsScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
    }

    /**
     * passes the invite onto theh inbox screen, because the user is logged in
     *
     * @param dto The invite
     */
    private void gotoInboxWithInviteId(PatientInviteTokenDTO dto) {
        // IE. user is already logged in, show the Invite to the patient, based on the invite.
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
        m_canFinish = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_token", dto);
        goToActivityWithData(this, InboxScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, bundle, true);
    }

    /**
     * Go to the signup screen with the invite details
     * @param dto the invite details
     */
    private void gotoSignUpScreen(PatientInviteTokenDTO dto) {
        // IE. user isn't logged in and has no account, take the user to the sign up screen so they can sign up and accept.
        Log.i("DeeplinkInviteScreen", "Deeplink goToSignup");
        m_canFinish = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_token", dto);
        goToActivityWithData(this, SignUpScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, bundle, true);
    }

    /**
     * Go to the login screen with the invite details
     * @param dto the invite details
     */
    private void gotoLoginScreen(PatientInviteTokenDTO dto) {
        // IE. user isn't logged in, take the user to the login screen with the invite.
        m_canFinish = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_token", dto);
        goToActivityWithData(this, LoginScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, bundle, true);
    }

    /**
     * User hasn't logged in yet, so show the onboarding screen
     */
    private void clientDoesntExist() {
        m_canFinish = true;
        // Onboarding opens only when the app is not passcode locked, or when a lost focus date is
        // set. Otherwise only m_canFinish changes.
        if (!AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() || AppLockManager.getInstance().getCurrentAppLock().getLostFocusDate() != null) {
            goToActivity(this, OnBoardingScreen.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
        }

    }

    /**
     * Handle the result of the invite request and go to the matching screen
     *
     * @param result The data returned from the request
     */
    @Override
    public void onResponse(final BaseResult result) {
        // check we got the invite
        if (result.callSuccessful("getDeeplinkPatientInviteAsync")) {
            Log.i("DeeplinkInviteScreen", "Deeplink callSuccessful");
            PatientInviteTokenDTO dto = (PatientInviteTokenDTO) result.data;
            if(dto != null && m_preAdmissionId != 0) {
                dto.setPreAdmissionId(m_preAdmissionId);
            }

            // store the selected invite in a shared preference
            SharedPreferences shared_ref = this.getSharedPreferences(
                    getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            Long user_id = shared_ref.getLong("user_id", 0);

            // copy the stored set, the returned instance must not be modified
            Set<String> inviteCodes = new HashSet<String>(shared_ref.getStringSet("inviteCodes", new HashSet<String>()));

            SharedPreferences.Editor editor = shared_ref.edit();
            try {
                // Convert invite to json for storage
                JSONObject jsonObj = dto == null ? null : dto.getJson();
                String invite_obj_code = dto == null ? null : dto.getInviteCode();
                if (jsonObj != null) {
                    // add the new inviteCode to the set to be stored
                    inviteCodes.add(invite_obj_code);
                    // store this invite so we can get it later without reques t
                    editor.putString(invite_obj_code, jsonObj.toString()).putStringSet("inviteCodes", inviteCodes).apply();
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // check if the user is logged in (IE shared_ref user has a value)
            if(user_id.compareTo((long) 0) == 0) {

                // check the type of the invite.  new users go to sign up, others go to login
                Log.i("DeeplinkInviteScreen", "Deeplink call userId null");
                if(dto == null || dto.getPatientInviteId() == null) {
                    m_canFinish = true;
                    return;
                }
                // Invite types for new users go to sign up. Every other type goes to login.
                if(dto.getPatientInviteType() == PatientInviteType.EXISTING_PATIENT_NEW_USER || dto.getPatientInviteType() == PatientInviteType.NEW_PATIENT_NEW_USER) {

                    gotoSignUpScreen(dto);
                }
                else {

                    gotoLoginScreen(dto);
                }

            }
            else {
                // logged in because there's a user_id
                Log.i("DeeplinkInviteScreen", "Deeplink call userId not null");
                gotoInboxWithInviteId(dto);
            }
        } else {
            // something went wrong and the request failed so handle the case as above
            Log.i("DeeplinkInviteScreen", "Deeplink call failed");
            // A failed request is routed the same way as declining the retry in branchError.
            SharedPreferences sharedPref = this.getSharedPreferences(
                    getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            Long userId = sharedPref.getLong("user_id", 0);

            if(userId.compareTo((long) 0) == 0) {
                // User isn't logged in
                clientDoesntExist();
            }
            else {
                // User already logged in, display invites on patients screen
                gotoPatientScreen();
            }
        }
    }
}
