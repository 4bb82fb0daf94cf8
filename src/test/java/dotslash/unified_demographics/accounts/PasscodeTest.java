/*
 * Drives the passcode lock from the settings security screen: it is turned on, changed and turned
 * off, then set again and asked for when the app returns. enterPasscodes waits for the manage
 * screen, types every given code in order and waits for that screen to close. enter types one code
 * into the passcode field and presses OK on whichever passcode screen it is given. Both tests read
 * the result from the app lock that AppLockManager holds.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.SecurityScreen;
import dotslash.unified_demographics.screens.SettingsScreen;

import io.swagger.client.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.wordpress.passcodelock.AppLock;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeManagePasswordActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

/** Job 6: the passcode lock, managed from Settings → Security and asked for on return. */
public class PasscodeTest extends AccountsTestCase
{
	@Test
	public void passcodeIsSetChangedAndTurnedOffThenAskedForWhenTheAppComesBack() throws Exception
	{
		// The lock is fetched once, before any change, and read after each step.
		AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
		SettingsScreen settings = openSettings();
		tap(settings, "Security");
		SecurityScreen security = next(SecurityScreen.class);

		tapPreference(security, "Turn passcode on");
		// Turning the lock on takes the new code twice, the second entry confirming the first.
		enterPasscodes("1357", "1357");
		assertTrue(lock.isPasswordLocked());

		tapPreference(security, "Change passcode");
		// Changing the code takes three entries: the current code 1357, then the new code 2468 and
		// its confirmation.
		enterPasscodes("1357", "2468", "2468");
		tapPreference(security, "Turn passcode off");
		// Turning the lock off needs only the current code, which is the one set by the change.
		enterPasscodes("2468");
		assertFalse(lock.isPasswordLocked());

		tapPreference(security, "Turn passcode on");
		enterPasscodes("1111", "1111");
		tap(security, "Back");
		waitGone(security);

		leaveApp();
		comeBackAfter(11);
		// The right code closes the unlock screen and leaves the same settings instance on top.
		PasscodeUnlockActivity unlock = next(PasscodeUnlockActivity.class);
		enter(unlock, "1111");
		waitGone(unlock);
		assertSame(settings, top());

		leaveApp();
		comeBackAfter(11);
		// A wrong code gives no retry: the login screen opens, user_id reads 0, there is no
		// current user and the lock is off.
		enter(next(PasscodeUnlockActivity.class), "1112");
		next(LoginScreen.class);
		assertEquals(0, prefs().getLong("user_id", 0));
		assertNull(User.getUser());
		assertFalse(lock.isPasswordLocked());
	}

	/** Types each passcode on the manage screen the app opened, which then closes. */
	@Test
	public void securityScreenRecreatedOnRotationStillTurnsThePasscodeOn()
	{
		// The screen is recreated before use, as a rotation would do, and the taps go to the new
		// instance that get returns.
		SecurityScreen security = Robolectric.buildActivity(SecurityScreen.class, new Intent()).setup().recreate().get();
		tapPreference(security, "Turn passcode on");
		enterPasscodes("1357", "1357");
		assertTrue(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
	}

	private void enterPasscodes(String... passcodes)
	{
		// Every code is typed on the one manage screen that the preceding tap opened.
		PasscodeManagePasswordActivity manage = next(PasscodeManagePasswordActivity.class);
		for (String passcode : passcodes)
			enter(manage, passcode);
		waitGone(manage);
	}

	private static void enter(Activity passcodeScreen, String passcode)
	{
		// Both passcode screens use passcode_field and passcode_ok, so these two steps work on the
		// manage screen and on the unlock screen.
		type(passcodeScreen, R.id.passcode_field, passcode);
		passcodeScreen.findViewById(R.id.passcode_ok).performClick();
	}
}
