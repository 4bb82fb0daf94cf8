// Stands in for WordPress PasscodeLock's PasscodePreferenceFragment (a fork of org.wordpress:passcodelock,
// not served here): drives the host's passcode toggle and change preferences.
package org.wordpress.passcodelock;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import dotslash.unified_demographics.R;

/**
 * Has no view of its own (SecurityScreen adds it with "should-inflate" false). The preferences show
 * whether a passcode is set, again each time the host resumes after a manage screen.
 */
public class PasscodePreferenceFragment extends Fragment
{
	private Preference m_togglePreference;
	private Preference m_changePreference;

	public void setPreferences(Preference togglePreference, Preference changePreference)
	{
		m_togglePreference = togglePreference;
		m_changePreference = changePreference;
		m_changePreference.setTitle(R.string.passcode_change);
		m_togglePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startManageActivity(isPasscodeSet() ? PasscodeManagePasswordActivity.TYPE_TURN_OFF
						: PasscodeManagePasswordActivity.TYPE_SET);
				return true;
			}
		});
		m_changePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startManageActivity(PasscodeManagePasswordActivity.TYPE_CHANGE);
				return true;
			}
		});
		showPasscodeState();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (m_togglePreference != null)
			showPasscodeState();
	}

	private boolean isPasscodeSet()
	{
		return AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked();
	}

	private void showPasscodeState()
	{
		m_togglePreference.setTitle(isPasscodeSet() ? R.string.passcode_turn_off : R.string.passcode_turn_on);
		m_changePreference.setEnabled(isPasscodeSet());
	}

	private void startManageActivity(int type)
	{
		Intent intent = new Intent(getActivity(), PasscodeManagePasswordActivity.class);
		intent.putExtra(PasscodeManagePasswordActivity.KEY_TYPE, type);
		startActivity(intent);
	}
}
