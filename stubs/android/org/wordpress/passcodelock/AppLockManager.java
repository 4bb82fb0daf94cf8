// Stands in for WordPress PasscodeLock's AppLockManager (a fork of org.wordpress:passcodelock, not served
// here): holds the one app lock of the process.
package org.wordpress.passcodelock;

import android.app.Application;

public class AppLockManager
{
	private static AppLockManager m_instance;

	private AppLock m_currentAppLock;

	public static AppLockManager getInstance()
	{
		if (m_instance == null)
			m_instance = new AppLockManager();
		return m_instance;
	}

	/**
	 * Makes the lock of this application and lets it watch the application's activities.
	 */
	public void enableDefaultAppLockIfAvailable(Application application, PasscodeCallbacks callbacks)
	{
		m_currentAppLock = new AppLock(application, callbacks);
		application.registerActivityLifecycleCallbacks(m_currentAppLock);
	}

	public AppLock getCurrentAppLock()
	{
		return m_currentAppLock;
	}
}
