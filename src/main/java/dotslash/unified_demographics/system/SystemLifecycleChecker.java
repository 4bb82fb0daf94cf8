/*
 * Watches activity lifecycle callbacks to decide when to ask the server whether the installed
 * build should be updated, and opens UpdateScreen when it should. Pause, stop and destroy
 * callbacks record in m_lostFocusDate when the app lost focus. onActivityResumed compares that
 * time with lockTimeOut through mustCheckVersion, and when enough time has passed, checkVersion
 * sends the package's version data through VersionAsyncApi. The reply comes back to onResponse,
 * which starts UpdateScreen from the activity last created, started or resumed.
 */
package dotslash.unified_demographics.system;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.VersionAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SendVersion;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.UpdateScreen;

import io.swagger.client.model.Version;

import java.util.Date;

public class SystemLifecycleChecker implements Application.ActivityLifecycleCallbacks, ICallBack {

    /**
     * Seconds the app must be away before a resume triggers a version check.
     */
    public static final int DEFAULT_TIMEOUT = 5;
    public static final int EXTENDED_TIMEOUT = 60;
    /**
     * When focus was lost. Null forces a check on the next resume. Splash and onboarding screens
     * set it to 5 seconds after the epoch, so the next resume always sees a huge gap.
     */
    private Date m_lostFocusDate;


    /**
     * The activity onResponse launches UpdateScreen from; create, start and resume all overwrite
     * it.
     */
    Activity m_currentActivity;
    Activity m_previousActivity;

    String m_versionName;

    /**
     * Timeout for the next check only: mustCheckVersion reads it and then resets it to
     * DEFAULT_TIMEOUT, so a raised value such as EXTENDED_TIMEOUT covers a single resume.
     */
    protected int lockTimeOut = DEFAULT_TIMEOUT;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.m_currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.m_currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("SystemLifecycleChecker", "resumed");
        this.m_currentActivity = activity;

        if (activity == null)
            return;

        String name = activity.getClass().getSimpleName();
        // Splash and onboarding screens never trigger a check themselves; the match is on the
        // simple class name, ignoring case.
        if (!name.equalsIgnoreCase("SplashScreen") && !name.equalsIgnoreCase("OnBoardingScreen") && !name.equalsIgnoreCase("SystemLifecycleChecker")) {
            // Switching from screen A to B pauses A just before B resumes, so the gap is under a
            // second and no check runs; coming back from the background after 5 or more seconds
            // does check.
            if (mustCheckVersion()) {
                Log.i("SystemLifecycleChecker", "check version");
                checkVersion(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        Log.i("SystemLifecycleChecker", "paused");

        String name = activity.getClass().getSimpleName();
        Log.i("SystemLifecycleChecker", "Screen name: " + name);

        //set current time in milliseconds
        //we'll compare values on resume for timeout values

        if (name.equalsIgnoreCase("SplashScreen") || name.equalsIgnoreCase("OnBoardingScreen")) {
            // A time 5000 ms after the epoch makes the following resume measure an enormous gap,
            // so the first real screen after splash or onboarding always checks the version.
            m_lostFocusDate = new Date();
            m_lostFocusDate.setTime(5000);
        } else {
            m_lostFocusDate = new Date();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        //This is where we save the last focus time.
        this.m_previousActivity = activity;

        String name = activity.getClass().getSimpleName();

        // Stop runs after the next activity has resumed, so this overwrites the pause time and
        // becomes the time measured when the app returns from the background.
        if (name.equalsIgnoreCase("SplashScreen") || name.equalsIgnoreCase("OnBoardingScreen")) {
            m_lostFocusDate = new Date();
            m_lostFocusDate.setTime(5000);
        } else {
            //set current time in milliseconds
            //we'll compare values on resume for timeout values
            m_lostFocusDate = new Date();
        }


    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String name = activity.getClass().getSimpleName();
        // Destroy records a time under the same splash and onboarding rule, so whichever of pause,
        // stop or destroy runs last wins.
        if (name.equalsIgnoreCase("SplashScreen") || name.equalsIgnoreCase("OnBoardingScreen")) {
            m_lostFocusDate = new Date();
            m_lostFocusDate.setTime(5000);
        } else {
            m_lostFocusDate = new Date();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }


    private boolean mustCheckVersion() {

        if (m_lostFocusDate == null) {
            Log.i("SystemLifecycleChecker", "lostFocus null");
            return true;
        }

        // Read before the reset so this call honours a raised timeout while later calls fall back
        // to the default.
        int originalTimeOut = lockTimeOut;
        lockTimeOut = DEFAULT_TIMEOUT;

        Date currentTime = new Date();


        long diff = currentTime.getTime() - m_lostFocusDate.getTime();
        // Whole seconds, truncated: a gap of 4999 ms gives 4 and does not reach the default of 5.
        int secondsPassed = Math.abs((int) (diff / 1000));

        Log.i("SystemLifecycleChecker", "seconds passed: " + secondsPassed);
        if (secondsPassed >= originalTimeOut) {
            // Cleared so that a further resume with no pause in between checks again.
            m_lostFocusDate = null;
            return true;
        }

        return false;
    }

    private void checkVersion(Activity activity) {
        SendVersion version = new SendVersion();
        try {
            // If the package lookup throws NameNotFoundException, the catch below prints it and no
            // request is sent.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            m_versionName = pInfo.versionName;
            version.setAppBuildNumber(pInfo.versionCode);
            version.setAppVersionName(pInfo.versionName);
            version.setAppGuid(activity.getString(R.string.app_guid));
            version.setAppPackageName(pInfo.packageName);

            Log.i("SystemLifecycleChecker", "Checking version");

            // Asynchronous; the result arrives later in onResponse on this same object, by which
            // time m_currentActivity may have changed.
            new VersionAsyncApi().getVersionsAsync(SystemLifecycleChecker.this, version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(BaseResult result) {
        // Failed calls and results for other calls are ignored, so nothing is shown then.
        if (result.callSuccessful("getVersion")) {
            Version version = (Version) result.data;
            if (version != null && version.getShouldUpdate()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("version", version);
                Log.i("SystemLifecycleChecker", "Checking version: Force Update - " + version.getForceUpdate());

                if(m_currentActivity == null)
                    return;

                Intent intent = new Intent(m_currentActivity, UpdateScreen.class);
                // A forced update clears the task so no earlier screen stays behind UpdateScreen;
                // an optional update is stacked on top, and Back returns to the app.
                if(version.getForceUpdate()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtras(bundle);
                m_currentActivity.startActivity(intent);
                if(version.getForceUpdate()) {
                    // For a forced update the launching activity is finished as well, so it does
                    // not remain behind the update screen.
                    m_currentActivity.finish();
                }

            } else {
                Log.i("SystemLifecycleChecker", "Checking version: don't update");
            }
        }
    }


}
