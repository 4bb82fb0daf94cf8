/*
 * Exercises the settings reached from the settings screen against the server: login details,
 * contact details, device notifications with their content choice, the intro video and the app
 * terms. Each flow starts from openSettings, taps a row by its label, picks up the screen that
 * opens, and then checks both the screen and what the server or the stored User holds.
 * authenticate logs in through SecurityApi directly, so a change is confirmed on the server side
 * and not only on screen.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.ChangeContactDetailsScreen;
import dotslash.unified_demographics.screens.ChangeLoginDetailsScreen;
import dotslash.unified_demographics.screens.NotificationScreen;
import dotslash.unified_demographics.screens.SettingsScreen;
import dotslash.unified_demographics.screens.TermsAndConditionsScreen;
import dotslash.unified_demographics.screens.VideoScreen;

import io.swagger.client.api.SecurityApi;
import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.User;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 7 to 11: the account and app settings opened from Settings. */
public class SettingsTest extends AccountsTestCase
{
	@Test
	public void loginDetailsAreChanged() throws Exception
	{
		SettingsScreen settings = openSettings();
		// The old name is read before the change so the test can check that the screen prefills
		// it.
		String oldName = User.getUser().getUsername();
		tap(settings, "Login details");

		ChangeLoginDetailsScreen change = next(ChangeLoginDetailsScreen.class);
		assertEquals(oldName, ((TextView) change.findViewById(R.id.etUsername)).getText().toString());
		// A random suffix keeps the new username unique from one run to the next.
		String newName = "renamed" + UUID.randomUUID().toString().substring(0, 8);
		type(change, R.id.etUsername, newName);
		type(change, R.id.etPassword, "changed42");
		// A mismatched retype is tried first. It must set the field error and open an error
		// dialog.
		type(change, R.id.etRetype, "changed43");
		tap(change, "Update");
		assertEquals("Does not match", error(change, R.id.etRetype));
		// The dialog is dismissed with OK before the retype is corrected.
		tap(dialog("Password Invalid").getWindow().getDecorView(), "OK");

		type(change, R.id.etRetype, "changed42");
		tap(change, "Update");
		waitForToast("Login details successfully updated");
		waitGone(change);
		assertSame(settings, top());
		assertEquals(newName, User.getUser().getUsername());
		// Logging in with the new name and password returns the same user id, which shows the
		// server stored both.
		assertEquals(User.getUser().getId(), authenticate(newName, "changed42").getId());
	}

	@Test
	public void detailsScreensWithoutAStoredUserSendNothing()
	{
		// Both screens are opened from an empty intent. The only check is that no dialog appears
		// after either update.
		ChangeContactDetailsScreen contact = open(ChangeContactDetailsScreen.class, new Intent());
		type(contact, R.id.etEmail, "ann@example.com");
		((View) contact.findViewById(R.id.chgDet_udpate).getParent()).performClick();
		ChangeLoginDetailsScreen login = open(ChangeLoginDetailsScreen.class, new Intent());
		type(login, R.id.etUsername, "ann");
		type(login, R.id.etPassword, "changed42");
		type(login, R.id.etRetype, "changed42");
		tap(login, "Update");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void contactDetailsAreChanged() throws Exception
	{
		SettingsScreen settings = openSettings();
		tap(settings, "Contact details");

		ChangeContactDetailsScreen change = next(ChangeContactDetailsScreen.class);
		assertEquals(User.getUser().getEmail(), ((EditText) change.findViewById(R.id.etEmail)).getText().toString());
		type(change, R.id.etEmail, "ann.example.com");
		View update = (View) change.findViewById(R.id.chgDet_udpate).getParent();
		update.performClick();
		// An address without an @ is refused, and the error shows on tilUsername.
		assertEquals("Invalid", String.valueOf(((TextInputLayout) change.findViewById(R.id.tilUsername)).getError()));

		// A random address keeps the email unique from one run to the next.
		String email = "ann." + UUID.randomUUID() + "@example.com";
		type(change, R.id.etEmail, email);
		type(change, R.id.etCell, "0835550199");
		update.performClick();
		waitForToast("Contact details successfully updated");
		waitGone(change);
		assertSame(settings, top());
		// Logging in again reads the saved email and cell number back from the server.
		CustomUser stored = authenticate(User.getUser().getUsername(), "secret123");
		assertEquals(email, stored.getEmail());
		assertEquals("0835550199", stored.getCellularNumber());
		assertEquals(email, User.getUser().getEmail());
	}

	@Test
	public void notificationsAreTurnedOffAndOnAndTheirContentIsKept() throws Exception
	{
		SettingsScreen settings = openSettings();
		long userId = User.getUser().getId();
		tap(settings, "Notifications");

		NotificationScreen notifications = next(NotificationScreen.class);
		SwitchCompat toggle = notifications.findViewById(R.id.switchNotifications);
		// The switch reads checked only once the device state has loaded, and the click then turns
		// notifications off.
		waitFor("the device state", () -> toggle.isChecked());
		toggle.performClick();
		waitForToast("Notifications have been disabled");
		// The server must agree that the device is no longer registered.
		assertFalse(deviceRegistered(userId));

		// the switch still shows the state of this device when the screen opens again
		notifications.finish();
		waitGone(notifications);
		tap(settings, "Notifications");
		notifications = next(NotificationScreen.class);
		TextView status = notifications.findViewById(R.id.tvEnableNotifications);
		// On reopening, the label must read Disabled, which shows the screen loads the saved
		// state.
		waitFor("the device state", () -> "Disabled".equals(status.getText().toString()));
		SwitchCompat toggleAgain = notifications.findViewById(R.id.switchNotifications);
		// The switch must be enabled again so that notifications can be turned back on.
		assertTrue(toggleAgain.isEnabled());
		toggleAgain.performClick();
		waitForToast("Notifications have been enabled");
		assertTrue(deviceRegistered(userId));

		tap(notifications, "Content");
		// Choosing Invites and confirming sets the user's sync content to the invites value, which
		// is also saved in the user JSON in preferences as syncContent 1.
		tap(dialog("What type of content do you wish to receive notifications for?").getWindow().getDecorView(), "Invites");
		tap(dialog("Notification Content").getWindow().getDecorView(), "Confirm");
		assertEquals(User.SYNC_CONTENT_INVITES, User.getUser().getSyncContent());
		assertTrue(prefs().getString("user", "").contains("\"syncContent\":1"));
	}

	@Test
	public void introVideoPlaysAgainAndReturnsToSettings() throws Exception
	{
		SettingsScreen settings = openSettings();
		tap(settings, "Play the introduction video");

		VideoScreen video = next(VideoScreen.class);
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoPlayer));
		// The video is the raw resource, addressed by package name and resource id.
		assertEquals("android.resource://" + video.getPackageName() + "/" + R.raw.dotslash_nitebit, player.getVideoURIString());
		// The prepared and completion listeners are called by hand to move the player on.
		// Preparing starts playback, and the skip button stays hidden.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.GONE, video.findViewById(R.id.btnskip).getVisibility());
		// Completion closes the video screen and returns to the same settings instance.
		player.getOnCompletionListener().onCompletion(null);
		waitGone(video);
		assertSame(settings, top());
	}

	@Test
	public void appTermsAreShown() throws Exception
	{
		tap(openSettings(), "Terms and conditions");
		TermsAndConditionsScreen terms = next(TermsAndConditionsScreen.class);
		WebView web = terms.findViewById(R.id.terms_webView);
		// The test waits until loadDataWithBaseURL has been called before it checks the terms
		// text.
		waitFor("the terms", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("LogBox for Patients: terms of use"));
	}

	/**
	 * Logs in straight through SecurityApi and returns the user the server sends back.
	 */
	private static CustomUser authenticate(String username, String password) throws Exception
	{
		Credentials credentials = new Credentials();
		credentials.setUsername(username);
		credentials.setPassword(password);
		return new SecurityApi().authenticate(credentials);
	}
}
