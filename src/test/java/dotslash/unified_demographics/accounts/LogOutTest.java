/*
 * Starts from Settings of a signed-in user and checks two ways out. Log out clears the stored
 * user, the passcode and the server's device registration. The hidden environment switch, opened
 * by tapping two blank buttons, needs a password. It stores the chosen environment, logs out, and
 * the choice stays in force when the user logs in again.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.Button;
import android.widget.RadioButton;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SettingsScreen;

import io.swagger.client.ApiClient;
import io.swagger.client.api.SecurityApi;
import io.swagger.client.model.Credentials;
import io.swagger.client.model.User;

import org.junit.Test;
import org.wordpress.passcodelock.AppLockManager;

/** Jobs 12 and 13: log out, and the hidden environment switch that logs out too. */
public class LogOutTest extends AccountsTestCase
{
	@Test
	public void logOutRemovesTheDeviceAndWhatWasStored() throws Exception
	{
		// The stored user is kept before logging out, since User.getUser() is null afterwards.
		SettingsScreen settings = openSettings();
		// A passcode and a fresh lost-focus date make the lock active, so the check after log-out
		// shows that log-out turned it off.
		AppLockManager.getInstance().getCurrentAppLock().setPassword("1234");
		AppLockManager.getInstance().getCurrentAppLock().updateLostFocusDate();
		User user = User.getUser();
		tap(settings, "Log out");

		next(LoginScreen.class);
		assertEquals(0, prefs().getLong("user_id", 0));
		assertNull(prefs().getString("user_name", null));
		assertNull(User.getUser());
		assertFalse(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
		// The log-in screen is left alone; signing in through the API is needed only to ask the
		// server whether this install is still registered.
		signIn(user.getUsername(), "secret123");
		assertFalse(deviceRegistered(user.getId()));
	}

	@Test
	public void hiddenSwitchStoresTheEnvironmentWhichOutlivesTheLogOut() throws Exception
	{
		SettingsScreen settings = openSettings();
		String username = User.getUser().getUsername();
		// While the live environment is in use, the hidden button shows no text.
		assertEquals("", ((Button) settings.findViewById(R.id.btnEasterEggA)).getText().toString());

		Dialog egg = unlockEasterEgg(settings);
		((RadioButton) egg.findViewById(R.id.radioQA)).setChecked(true);
		// A wrong password only shows a toast, and the live environment is still the default.
		type(egg, R.id.edtPassword, "Grey Knight");
		tap(egg.getWindow().getDecorView(), "Submit");
		waitForToast("Wrong Password");
		assertEquals(ApiClient.LIVE_CODE, ApiClient.getDefaultConnTypeSharedPrefCode());

		egg = unlockEasterEgg(settings);
		((RadioButton) egg.findViewById(R.id.radioQA)).setChecked(true);
		type(egg, R.id.edtPassword, "Grey Knights");
		tap(egg.getWindow().getDecorView(), "Submit");

		LoginScreen login = next(LoginScreen.class);
		assertEquals(0, prefs().getLong("user_id", 0));
		// The switch stores QA under "type" in the preferences and moves the client's base path to
		// the QA one.
		assertEquals(ApiClient.QA_CODE, prefs().getInt("type", -1));
		assertEquals(context().getString(R.string.api_base_path_qa), ApiClient.getBasePath());

		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, "secret123");
		tap(login, "Log in");
		drawer(next(PatientsScreen.class), "Settings");
		settings = next(SettingsScreen.class);
		// After a new log-in the button reads QA, so the choice outlived the log-out.
		assertEquals("QA", ((Button) settings.findViewById(R.id.btnEasterEggA)).getText().toString());
	}

	/** Five taps on each hidden button open the switch. */
	private static Dialog unlockEasterEgg(SettingsScreen settings)
	{
		// Five taps on the first button and then five on the second, in that order, before the
		// dialog is looked for.
		for (int i = 0; i < 5; i++)
			settings.findViewById(R.id.btnEasterEggA).performClick();
		for (int i = 0; i < 5; i++)
			settings.findViewById(R.id.btnEasterEggB).performClick();
		return dialog("Easter Egg");
	}

	/**
	 * The base class's type works on an Activity, so this one finds the field in the dialog
	 * instead.
	 */
	private static void type(Dialog dialog, int field, String text)
	{
		((android.widget.EditText) dialog.findViewById(field)).setText(text);
	}

	private static void signIn(String username, String password) throws Exception
	{
		Credentials credentials = new Credentials();
		credentials.setUsername(username);
		credentials.setPassword(password);
		// The authenticated user becomes the signed-in one, as it would after a log-in through the
		// screens.
		User.setUser(new SecurityApi().authenticate(credentials));
	}
}
