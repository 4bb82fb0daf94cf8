package dotslash.unified_demographics.fragments;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * An entry of security_preferences. The passcode library sets its title, enabled state and click
 * listener.
 */
public class CustomPreference extends Preference
{
	public CustomPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
