// Stands in for WordPress PasscodeLock's PasscodeUnlockActivity (a fork of org.wordpress:passcodelock, not
// served here): the screen that asks for the passcode when the app is locked.
package org.wordpress.passcodelock;

import android.os.Bundle;

import dotslash.unified_demographics.R;

public class PasscodeUnlockActivity extends PasscodeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showTitle(R.string.passcode_enter);
	}

	/**
	 * A right passcode closes the screen; a wrong one stays on it. The lock tells the callbacks
	 * either way.
	 */
	@Override
	protected void onPasscodeEntered(String passcode)
	{
		if (AppLockManager.getInstance().getCurrentAppLock().unlock(passcode))
		{
			setResult(RESULT_OK);
			finish();
		}
		else
			showError(R.string.passcode_wrong);
	}
}
