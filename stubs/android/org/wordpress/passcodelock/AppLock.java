// Stands in for WordPress PasscodeLock's app lock (a fork of org.wordpress:passcodelock, not served here):
// keeps the passcode hashed and shows PasscodeUnlockActivity over the app's screens when a lock is due.
package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

/**
 * A lock is due while the lost-focus date is null: at the start of the process, after
 * forcePasswordLock, and when the app comes back after having no started screen for the timeout.
 * Then, while a passcode is set, every screen that resumes and is not disabled is covered by the
 * unlock screen. Unlocking, or setting the passcode, records the date again.
 */
public class AppLock implements Application.ActivityLifecycleCallbacks
{
	private static final String PREFERENCES_NAME = "passcodelock";
	private static final String KEY_PASSWORD_SALT = "password_salt";
	private static final String KEY_PASSWORD_HASH = "password_hash";
	private static final long TIMEOUT_MILLISECONDS = 10000;

	private SharedPreferences m_preferences;
	private PasscodeCallbacks m_callbacks;
	private String[] m_disabledActivities = new String[0];
	private Date m_lostFocusDate;
	private int m_startedActivities;

	AppLock(Application application, PasscodeCallbacks callbacks)
	{
		m_preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		m_callbacks = callbacks;
	}

	/**
	 * Names, by class name, the screens that are never locked; replaces the earlier list.
	 */
	public void setDisabledActivities(String[] activityNames)
	{
		m_disabledActivities = activityNames;
	}

	/**
	 * Whether a passcode is set.
	 */
	public boolean isPasswordLocked()
	{
		return m_preferences.contains(KEY_PASSWORD_HASH);
	}

	public Date getLostFocusDate()
	{
		return m_lostFocusDate;
	}

	public void updateLostFocusDate()
	{
		m_lostFocusDate = new Date();
	}

	/**
	 * The next screen that resumes is locked.
	 */
	public void forcePasswordLock()
	{
		m_lostFocusDate = null;
	}

	/**
	 * Keeps a salted SHA-256 hash of the passcode; null removes the passcode.
	 */
	public void setPassword(String password)
	{
		SharedPreferences.Editor editor = m_preferences.edit();
		if (password == null)
		{
			editor.remove(KEY_PASSWORD_SALT).remove(KEY_PASSWORD_HASH);
		}
		else
		{
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			editor.putString(KEY_PASSWORD_SALT, Base64.encodeToString(salt, Base64.NO_WRAP));
			editor.putString(KEY_PASSWORD_HASH, hash(salt, password));
		}
		editor.apply();
	}

	boolean verifyPassword(String password)
	{
		String salt = m_preferences.getString(KEY_PASSWORD_SALT, null);
		return salt != null && hash(Base64.decode(salt, Base64.NO_WRAP), password)
				.equals(m_preferences.getString(KEY_PASSWORD_HASH, null));
	}

	/**
	 * Checks the passcode entered on the unlock screen and tells the callbacks the outcome.
	 */
	boolean unlock(String password)
	{
		if (!verifyPassword(password))
		{
			m_callbacks.onAuthenticationFailure();
			return false;
		}
		updateLostFocusDate();
		m_callbacks.onAuthenticationSuccess();
		return true;
	}

	private static String hash(byte[] salt, String password)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			return Base64.encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		// back after no screen of the app was started for the timeout: a lock is due
		if (m_startedActivities == 0 && m_lostFocusDate != null
				&& new Date().getTime() - m_lostFocusDate.getTime() >= TIMEOUT_MILLISECONDS)
			m_lostFocusDate = null;
		m_startedActivities++;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		if (m_lostFocusDate == null && isPasswordLocked() && !(activity instanceof PasscodeActivity)
				&& !Arrays.asList(m_disabledActivities).contains(activity.getClass().getName()))
			activity.startActivity(new Intent(activity, PasscodeUnlockActivity.class));
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		m_startedActivities--;
		// a lock already due stays due
		if (m_startedActivities == 0 && m_lostFocusDate != null)
			m_lostFocusDate = new Date();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
