/*
 * Sets up process-wide services when the app starts: a passcode lock whose failed check logs the
 * user out, fonts, activity lifecycle tracking, the Sugar ORM database, OneSignal push handling
 * and Branch. A static application context is kept for code that has none of its own, and a
 * current-activity field is held for callers to set. A push notification that is opened, or that
 * arrives while no current activity is set, leads to a check of the stored user id. Then either
 * the notification screen starts with any invite data, or, when no user id is stored and the lock
 * allows it, the onboarding screen starts.
 */
package dotslash.unified_demographics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.innovattic.font.TypefaceManager;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.orm.SugarContext;

import dotslash.unified_demographics.screens.DeeplinkInviteScreen;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.OnBoardingScreen;
import dotslash.unified_demographics.screens.ProcessNotificationScreen;
import dotslash.unified_demographics.screens.SplashScreen;
import dotslash.unified_demographics.system.SystemLifecycleChecker;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.AppStatics;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeCallbacks;

public class Application extends android.app.Application
{
	/**
	 * Static so getAppContext works from anywhere; it stays null until onCreate has run, and the
	 * push handlers check for that before acting.
	 */
	private static Context m_context;
	/**
	 * Null means no screen is recorded as showing, the only case in which notificationReceived
	 * acts; only setCurrentActivity changes it.
	 */
	private Activity mCurrentActivity = null;
	
	PasscodeCallbacks m_passCallbacks = new PasscodeCallbacks()
	{
		@Override
		public void onAuthenticationSuccess()
		{
		
		}
		
		// A failed passcode check ends the session by logging the user out through AppStatics.
		@Override
		public void onAuthenticationFailure()
		{
			// log me out
			AppStatics.logUserOut(getApplicationContext());
		}
	};
	
	@Override
	public void onCreate()
	{
		// Must run before the exemption list below, which is set on the current lock that this
		// call enables.
		AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this, m_passCallbacks);
		// screens that are reachable without the passcode lock
		AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[] {
				LoginScreen.class.getName(),
				DeeplinkInviteScreen.class.getName(),
				SplashScreen.class.getName(),
				OnBoardingScreen.class.getName(),
		});
		
		TypefaceManager.initialize(getBaseContext(), R.xml.fonts);
		registerActivityLifecycleCallbacks(new SystemLifecycleChecker());
		
		super.onCreate();
		
		// simple way to get context throughout the app
		m_context = getApplicationContext();
		
		// initialize Sugar ORM for SQLite handling
		SugarContext.init(this);
		
		// initialize one signal
		OneSignal.startInit(this)
				 .setNotificationOpenedHandler(new OnesignalNotificationOpenedHandler())
				 .setNotificationReceivedHandler(new OnesignalNotificationOpenedHandler())
				 .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				 .init();
		
		// ready Branch for initialization, and deferred deeplinking
		Branch.getAutoInstance(this);
	}
	
	public Activity getCurrentActivity()
	{
		return mCurrentActivity;
	}
	
	public void setCurrentActivity(Activity currentActivity)
	{
		this.mCurrentActivity = currentActivity;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// TestApplication returns true here, so under tests the Sugar database is left open at
		// termination.
		if (!isTestMode())
			SugarContext.terminate();
		AnalyticsUtils.sendScreenName(this, "Terminate");
	}
	
	public static Context getAppContext()
	{
		return m_context;
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		
		// attachBaseContext runs before onCreate, so the secondary dex files are loaded before
		// onCreate touches any class that may live in them.
		MultiDex.install(this);
	}
	
	protected boolean isTestMode()
	{
		return false;
	}
	
	/**
	 * Registered as both handlers. A notification received while a screen of the app is showing
	 * starts nothing; the user opens it from the tray.
	 */
	class OnesignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler
	{
		@Override
		public void notificationOpened(OSNotificationOpenResult result)
		{
			// make sure app is loaded
			if (m_context == null)
				return;
			
			// restart the app into the notification screen
			Log.i("onesignal", "notification opened");
			
			// verify login: user_id
			Long user_id = Long.valueOf(m_context.getSharedPreferences(getString(R.string.easter_preference_file_key),
					Context.MODE_PRIVATE).getLong("user_id", 0));
			// A missing user_id key reads as 0 through the default above, so a user with no stored
			// login lands here.
			if (user_id.compareTo(0L) == 0)
			{
				clientDoesntExist();
				return;
			}
			
			// go to the notification screen
			String inviteCode = null;
			// Stays 0 unless an invite code is present: a payload
			// {"inviteCode":"X","preAdmissionId":7} gives the screen X and 7, while
			// {"preAdmissionId":7} alone passes no extras.
			int preAdmissionId = 0;
			JSONObject data = result.notification.payload.additionalData;
			if (data != null)
			{
				inviteCode = data.optString("inviteCode", null);
				if (inviteCode != null)
					preAdmissionId = data.optInt("preAdmissionId", 0);
			}
			goToNotificationScreen(inviteCode, preAdmissionId);
		}
		
		/**
		 * Does the same login check and payload handling as notificationOpened, but runs only when
		 * no current activity is recorded.
		 */
		@Override
		public void notificationReceived(OSNotification result)
		{
			// make sure app is loaded and not in use
			if (m_context == null || getCurrentActivity() != null)
				return;
			
			// restart the app into the notification screen
			Log.i("onesignal", "notification opened");
			
			// verify login: user_id
			Long user_id = Long.valueOf(m_context.getSharedPreferences(getString(R.string.easter_preference_file_key),
					Context.MODE_PRIVATE).getLong("user_id", 0));
			if (user_id.compareTo(0L) == 0)
			{
				clientDoesntExist();
				return;
			}
			
			// go to the notification screen
			String inviteCode = null;
			int preAdmissionId = 0;
			JSONObject data = result.payload.additionalData;
			if (data != null)
			{
				inviteCode = data.optString("inviteCode", null);
				if (inviteCode != null)
					preAdmissionId = data.optInt("preAdmissionId", 0);
			}
			goToNotificationScreen(inviteCode, preAdmissionId);
		}
		
		/**
		 * Opens onboarding only when the passcode lock is off or its lost-focus date is set;
		 * otherwise the call does nothing.
		 */
		private void clientDoesntExist()
		{
			// go to the onboarding screen
			if (!AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() ||
				AppLockManager.getInstance().getCurrentAppLock().getLostFocusDate() !=null)
			{
				Intent i = new Intent(m_context, OnBoardingScreen.class);
				// NEW_TASK is required to start an activity from a non-activity context such as
				// this one; REORDER_TO_FRONT brings an existing instance of the screen forward
				// instead of stacking another.
				i.setFlags(
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
		
		private void goToNotificationScreen(String inviteCode, int preAdmissionId)
		{
			Intent i = new Intent(m_context, ProcessNotificationScreen.class);
			// Both extras are added together, so the receiving screen sees preAdmissionId only
			// when inviteCode exists.
			if (inviteCode != null)
			{
				i.putExtra("inviteCode", inviteCode);
				i.putExtra("preAdmissionId", preAdmissionId);
			}
			i.setFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
}
