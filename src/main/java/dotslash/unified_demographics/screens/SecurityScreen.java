/*
 * Shows the security settings in a window sized to its content. A SecurityFragment and a view-less
 * PasscodePreferenceFragment share one container. On first creation both fragments are added.
 * After recreation, their references are recovered from the state that onSaveInstanceState stored
 * under the two keys. onStart finds the passcode toggle and change-passcode preferences in the
 * security fragment and hands them to the passcode fragment, which then drives those rows.
 */
package dotslash.unified_demographics.screens;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.fragments.CustomPreference;
import dotslash.unified_demographics.fragments.SecurityFragment;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import org.wordpress.passcodelock.PasscodePreferenceFragment;

public class SecurityScreen extends BaseActivity {

    /**
     * Keys for putFragment and getFragment; saving and restoring must use the same keys.
     */
    private static String KEY_SECURITY_FRAGMENT = "security-fragment";
    private static String KEY_PASSCODE_FRAGMENT = "passcode-fragment";
    private SecurityFragment m_SecurityFragment;
    private PasscodePreferenceFragment m_PasscodePreferenceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_screen);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "SecurityScreen");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to its content instead of filling the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String pref_key_turn_passcode_on_off = preferences.getString("turn_passcode_on_off", "SS");

        FragmentManager fragmentManager = getFragmentManager();

        // On recreation the FragmentManager restores the added fragments itself, so they are only
        // looked up, not added again.
        if (savedInstanceState == null) {
            /* The passcode fragment is added without inflating its own view;
            * it only drives the passcode preferences of the security fragment. */

            Bundle arguments = new Bundle();
            arguments.putBoolean("should-inflate", false);

            m_SecurityFragment = new SecurityFragment();
            m_PasscodePreferenceFragment = new PasscodePreferenceFragment();
            m_PasscodePreferenceFragment.setArguments(arguments);

            fragmentManager.beginTransaction()
                    .add(R.id.security_fragment_container, m_SecurityFragment)
                    .add(R.id.security_fragment_container, m_PasscodePreferenceFragment)
                    .commit();
        } else {
            m_SecurityFragment = (SecurityFragment) fragmentManager.getFragment(savedInstanceState,
                    KEY_SECURITY_FRAGMENT);
            m_PasscodePreferenceFragment = (PasscodePreferenceFragment) fragmentManager.getFragment(savedInstanceState,
                    KEY_PASSCODE_FRAGMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both fragment references so onCreate can recover them after recreation.
        getFragmentManager().putFragment(outState, KEY_SECURITY_FRAGMENT, m_SecurityFragment);
        getFragmentManager().putFragment(outState, KEY_PASSCODE_FRAGMENT, m_PasscodePreferenceFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Either preference may be missing when it is looked up. In that case the passcode
        // fragment is not wired during this start.
        CustomPreference passcode_toggle = (CustomPreference) m_SecurityFragment.findPreference(getString(R.string.pref_key_passcode_toggle));
        CustomPreference change_passcode = (CustomPreference) m_SecurityFragment.findPreference(getString(R.string.pref_key_change_passcode));
        if (passcode_toggle != null && change_passcode != null) {
            m_PasscodePreferenceFragment.setPreferences(passcode_toggle, change_passcode);
        }
    }

    public void back(View v) {
        // Logs the action, then leaves through the standard back handling.
        AnalyticsUtils.sendAction((Application) getApplication(), "SecurityScreen", "Go back");
        super.onBackPressed();
    }
}
