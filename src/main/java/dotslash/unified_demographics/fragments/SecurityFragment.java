package dotslash.unified_demographics.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dotslash.unified_demographics.R;

/**
 * The security preferences: the passcode on/off and change-passcode entries, which SecurityScreen
 * hands to the passcode library's PasscodePreferenceFragment.
 */
public class SecurityFragment extends PreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.security_preferences);
	}
}
