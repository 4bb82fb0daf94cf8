/*
 * Shows a spinning loading image, reads an "inviteCode" from the Branch deep-link session in
 * onStart, and after a 3 second delay started in onResume decides where to send the user. With no
 * invite code it routes on the stored user_id: 0 goes to onboarding, anything else goes to the
 * patients screen. With a code it fetches the invite asynchronously, and onResponse routes to sign
 * up, login, inbox or patients. The static flags m_alreadyLaunched and m_canFinish let routing run
 * once and stop a later timer from finishing the screen while the invite lookup is pending. The
 * Branch callback has to set m_inviteCode before the timer fires, or the no-invite path is taken.
 */
package dotslash.unified_demographics.screens;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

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

import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class SplashScreen extends BaseActivity implements ICallBack {
    private String m_inviteCode;
    /**
     * Request code that m_infoYesCLick passes with its GET_ACCOUNTS permission request.
     */
    public final int GET_ACCOUNTS_CODE = 0;
    private int m_failedCallCode = 0;
    /**
     * Static, so it is shared by every instance in the process. onCreate resets it, and
     * handleNotAlreadyLaunched sets it once routing starts.
     */
    private static Boolean m_alreadyLaunched = false;
    /**
     * False only while an invite lookup is in flight, so that a second timer cannot finish this
     * activity before onResponse has routed.
     */
    private static Boolean m_canFinish = true;
    private ImageView imgLoading;
    /**
     * Dialog "yes" handler: asks for the GET_ACCOUNTS permission under GET_ACCOUNTS_CODE.
     */
    DialogInterface.OnClickListener m_infoYesCLick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNTS_CODE);
        }
    };
    /**
     * Dialog "no" handler: goes on with routing without asking for the permission.
     */
    DialogInterface.OnClickListener m_infoNoCLick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleNotAlreadyLaunched();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The switch has only a default branch, so every connection type code runs the same setup.
        switch (ApiClient.getDefaultConnTypeSharedPrefCode()) {
            default:
                // Resetting here lets each freshly created splash screen make one routing pass.
                m_alreadyLaunched = false;
                Log.i("SplashScreen", "deeplink onCreate");
                imgLoading = findViewById(R.id.imgLoading);
                startAnimation();
                AnalyticsUtils.sendScreenName((Application) getApplication(), "SplashScreen");
                break;
        }
    }

    private void startAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Animation rotation = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.rotate);
                imgLoading.startAnimation(rotation);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // optString with a null fallback gives null when the link carries no "inviteCode", and
        // then m_inviteCode keeps whatever it held. The error branch only logs.
        Branch.BranchReferralInitListener listener = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // params are the deep linked params associated with the link that the user clicked before showing up

                if (error == null) {
                    String code = referringParams.optString("inviteCode", null);

                    if (code != null) {
                        m_inviteCode = code;
                        Log.i("SplashScreen", "deeplink session code: " + m_inviteCode);
                    } else {
                        Log.i("SplashScreen", "deeplink session code: is null");
                    }

                } else {
                    Log.i("MyApp", error.getMessage());
                }
            }
        };

        // Passes the launching intent's data URI so Branch can resolve the link that opened the
        // app.
        Branch.getInstance().initSession(listener, this.getIntent().getData(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SplashScreen", "deeplink begin timer");
        // Each onResume posts its own 3000 ms delay, so resuming several times queues several
        // timers. checkIfClientExist is written so that only the first of them routes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("SplashScreen", "deeplink timer ended");
                checkIfClientExist();
            }
        }, 3000L);
    }

    private void checkIfClientExist() {
        // After the first routing pass, a later timer only closes this screen, and only when no
        // invite lookup is pending.
        if (m_alreadyLaunched) {
            if (m_canFinish) {
                this.finish();
            }
            return;
        }

        checkAccountPermission();
    }

    private void checkAccountPermission() {
        handleNotAlreadyLaunched();
    }


    private void handleNotAlreadyLaunched() {
        // Set before branching, so a timer that fires while the async invite call is running
        // returns early instead of routing again.
        m_alreadyLaunched = true; //use to prevent multiple launches
        if (!TextUtils.isEmpty(m_inviteCode)) {
            m_canFinish = false;
            getDeeplinkInvite();
        } else {
            Log.i("deeplink", "not getting deeplink invite");
            SharedPreferences settings = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            // getLong defaults to 0 when no user is stored, and 0 is treated as "no signed-in
            // user" throughout this class.
            Long user_id = settings.getLong("user_id", 0);
            m_canFinish = true;
            if (user_id.compareTo(Long.valueOf(0)) == 0) {
                clientDoesntExist();
            } else {
                gotoPatientScreen();
            }
        }
    }

    /**
     * gets invite with token
     */
    private void getDeeplinkInvite() {
        Log.i("deeplink", "getting deeplink invite");
        PatientAsyncApi api = new PatientAsyncApi();
        // The result comes back through ICallBack.onResponse under the call name
        // "getDeeplinkPatientInviteAsync".
        api.getDeeplinkPatientInviteAsync(this, m_inviteCode);
    }

    private void clientDoesntExist() {
        // Opens onboarding only when the app lock is not password-locked or has a lost-focus date.
        // Otherwise nothing happens and the splash screen stays shown.
        if (!AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() || AppLockManager.getInstance().getCurrentAppLock().getLostFocusDate() != null) {
            goToActivity(this, OnBoardingScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, true);
        }
    }

    private void gotoPatientScreen() {
        // Forces the passcode lock before the patients screen is opened; gotoInboxWithInviteId
        // does the same.
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
        goToActivity(this, PatientsScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, true);
    }

    private void gotoInboxWithInviteId(Long inviteId) {
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
        Bundle bundle = new Bundle();
        // Despite the key name, this carries the numeric invite id from the DTO, not the deep-link
        // code string.
        bundle.putLong("invite_code", inviteId);
        m_alreadyLaunched = true;
        goToActivityWithData(this, InboxScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle, true);
    }

    private void gotoSignUpScreen(PatientInviteTokenDTO dto) {
        Bundle bundle = new Bundle();
        // The whole invite DTO is handed to the next screen as a Serializable under
        // "invite_token"; gotoLoginScreen does the same.
        bundle.putSerializable("invite_token", dto);
        goToActivityWithData(this, SignUpScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle, true);
    }

    private void gotoLoginScreen(PatientInviteTokenDTO dto) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_token", dto);
        goToActivityWithData(this, LoginScreen.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle, true);
    }

    /**
     * A signed-in user goes to the inbox only when the invite's invited user id equals the stored
     * user_id. For example, stored 42 with invitedUserId 42 opens the inbox with the invite id,
     * while invitedUserId 7 goes to the patients screen.
     */
    @Override
    public void onResponse(BaseResult result) {
        // Success with a logged-out user goes to sign up for the two new-user invite types and to
        // login for all others. If the dto or its invite id is null, it goes on as without an invite.
        if (result.callSuccessful("getDeeplinkPatientInviteAsync")) {
            // Clears the pending-lookup state before routing, so later timers may finish this
            // screen.
            m_canFinish = true;
            PatientInviteTokenDTO dto = (PatientInviteTokenDTO) result.data;
            SharedPreferences settings = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            Long user_id = settings.getLong("user_id", 0);
            if (user_id.compareTo(Long.valueOf(0)) == 0) {
                if (dto != null && dto.getPatientInviteId() != null) {
                    if (dto.getPatientInviteType() == PatientInviteType.EXISTING_PATIENT_NEW_USER || dto.getPatientInviteType() == PatientInviteType.NEW_PATIENT_NEW_USER) {
                        gotoSignUpScreen(dto);
                    } else {
                        gotoLoginScreen(dto);
                    }
                } else {
                    clientDoesntExist();
                }
            } else if (dto != null && dto.getPatientInviteId() != null && dto.getInvitedUserId() != null && user_id.compareTo(dto.getInvitedUserId()) == 0) {
                gotoInboxWithInviteId(dto.getPatientInviteId());
            } else {
                gotoPatientScreen();
            }
        } else {
            // A failed lookup falls back to the same routing as having no invite code.
            SharedPreferences settings = getSharedPreferences(getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
            Long user_id = settings.getLong("user_id", 0);
            m_canFinish = true;
            if (user_id.compareTo(Long.valueOf(0)) == 0) {
                clientDoesntExist();
            } else {
                gotoPatientScreen();
            }
        }
    }
}
