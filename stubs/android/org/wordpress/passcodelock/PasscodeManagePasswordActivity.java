// Stands in for WordPress PasscodeLock's PasscodeManagePasswordActivity (a fork of org.wordpress:passcodelock,
// not served here): sets, changes or turns off the passcode, as the "type" extra says.
package org.wordpress.passcodelock;

import android.os.Bundle;

import dotslash.unified_demographics.R;

/**
 * Changing or turning off asks for the old passcode first. A new passcode has four digits and is
 * entered twice.
 */
public class PasscodeManagePasswordActivity extends PasscodeActivity
{
	public static final String KEY_TYPE = "type";
	public static final int TYPE_SET = 0;
	public static final int TYPE_TURN_OFF = 1;
	public static final int TYPE_CHANGE = 2;

	private static final int PASSCODE_LENGTH = 4;
	private static final int STEP_OLD = 0;
	private static final int STEP_NEW = 1;
	private static final int STEP_CONFIRM = 2;

	private int m_type;
	private int m_step;
	private String m_newPasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_type = getIntent().getIntExtra(KEY_TYPE, TYPE_SET);
		if (m_type == TYPE_SET)
			showStep(STEP_NEW, R.string.passcode_enter_new);
		else
			showStep(STEP_OLD, R.string.passcode_enter_old);
	}

	private void showStep(int step, int titleId)
	{
		m_step = step;
		showTitle(titleId);
	}

	@Override
	protected void onPasscodeEntered(String passcode)
	{
		AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
		if (m_step == STEP_OLD)
		{
			if (!lock.verifyPassword(passcode))
				showError(R.string.passcode_wrong);
			else if (m_type == TYPE_TURN_OFF)
			{
				lock.setPassword(null);
				finishWithSuccess(lock);
			}
			else
				showStep(STEP_NEW, R.string.passcode_enter_new);
		}
		else if (m_step == STEP_NEW)
		{
			if (passcode.length() != PASSCODE_LENGTH)
				showError(R.string.passcode_four_digits);
			else
			{
				m_newPasscode = passcode;
				showStep(STEP_CONFIRM, R.string.passcode_confirm);
			}
		}
		else if (!passcode.equals(m_newPasscode))
		{
			showStep(STEP_NEW, R.string.passcode_enter_new);
			showError(R.string.passcode_mismatch);
		}
		else
		{
			lock.setPassword(passcode);
			finishWithSuccess(lock);
		}
	}

	/**
	 * The user has just shown the passcode, so the screen underneath is not locked again.
	 */
	private void finishWithSuccess(AppLock lock)
	{
		lock.updateLostFocusDate();
		setResult(RESULT_OK);
		finish();
	}
}
