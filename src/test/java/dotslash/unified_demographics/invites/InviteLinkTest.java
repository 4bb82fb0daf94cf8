/*
 * Drives invite deep links and push notifications end to end under Robolectric. A practice invite
 * is created over HTTP, the app is started with a view intent carrying its code, and the test
 * follows the chain of screens that the app starts. Before each link, the Branch SDK instance is
 * dropped and rebuilt so that it talks to the local BranchLink HTTPS server; that server is
 * started only while the static flag is still unset. Codes come from inviteFor, for a patient of
 * the signed-in user, or from inviteForNewcomer, for someone with no account. The invite token
 * that the app attaches to the next screen shows which path was taken.
 */
package dotslash.unified_demographics.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.enums.PatientInviteType;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.screens.DeeplinkInviteScreen;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.ProcessNotificationScreen;
import dotslash.unified_demographics.screens.SignUpScreen;
import dotslash.unified_demographics.screens.SplashScreen;

import io.branch.referral.Branch;
import io.swagger.client.model.Patient;
import io.swagger.client.model.User;

import com.onesignal.OneSignal;

import java.lang.reflect.Method;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

import stubs.server.BranchLink;

/** Jobs 4 and 5: an invite link (through the Branch SDK and its stand-in) and a push notification. */
public class InviteLinkTest extends InviteTestCase
{
	/**
	 * Port the BranchLink server listens on. branchAtTheStandIn builds the SDK's API URL from the
	 * same value, so the two always agree.
	 */
	private static final int BRANCH_PORT = 8443;
	/**
	 * Keeps a second startBranchLink run from starting the server again on a port it already
	 * holds. The method is synchronized, so the check and the set happen together.
	 */
	private static boolean s_branchStarted;

	@BeforeClass
	public static synchronized void startBranchLink() throws Exception
	{
		if (!s_branchStarted)
			BranchLink.start(BRANCH_PORT);
		s_branchStarted = true;
		HttpsURLConnection.setDefaultSSLSocketFactory(BranchLink.trustingContext().getSocketFactory());
	}

	/** Opens the link in the screen as a freshly started app does: the SDK asks the stand-in for the link's data. */
	static <T extends Activity> T openLink(Class<T> screen, String inviteCode) throws Exception
	{
		// Reset first, so the screen's start meets a fresh SDK that is already aimed at the local
		// server.
		branchAtTheStandIn();
		return start(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("unifieddemographics://open?inviteCode=" + inviteCode + "&preAdmissionId=0")));
	}

	/**
	 * Drops Branch's static instance through its private static shutDown, reached by reflection,
	 * then sets the API URL, then builds a new auto instance with the test context.
	 */
	static void branchAtTheStandIn() throws Exception
	{
		Method shutDown = Branch.class.getDeclaredMethod("shutDown");
		shutDown.setAccessible(true);
		shutDown.invoke(null);
		Branch.setAPIUrl("https://127.0.0.1:" + BRANCH_PORT + "/");
		Branch.getAutoInstance(context());
	}

	/**
	 * Reads the token the previous screen attached under invite_token. It is null when the extra
	 * is absent, and the cast throws if another type is stored there.
	 */
	static PatientInviteTokenDTO token(Activity screen)
	{
		return (PatientInviteTokenDTO) screen.getIntent().getSerializableExtra("invite_token");
	}

	/**
	 * Invites an existing patient through practice 1 and returns the code. If the answer has no
	 * inviteCode, path yields a missing node whose asText is empty text.
	 */
	static String inviteFor(Patient patient) throws Exception
	{
		return practice("/practice/1/invite", "{'patientId': " + patient.getPatientId() + "}").path("inviteCode").asText();
	}

	/**
	 * The cellphone is 07 followed by nanoTime mod 100000000, so repeated calls give different
	 * numbers and the backend sees a new person each time. A remainder of 12345 gives 0712345, so
	 * the number can be shorter than ten digits.
	 */
	static String inviteForNewcomer() throws Exception
	{
		return practice("/practice/3/invite", "{'firstname': 'Ben', 'lastname': 'New', 'cellphone': '07" + (System.nanoTime() % 100000000) + "'}")
				.path("inviteCode").asText();
	}

	/**
	 * Forgets the user only on the device: the in-memory user and the stored user_id go, the
	 * account stays on the server. commit writes synchronously, so the next screen already reads
	 * no user.
	 */
	static void signOutOnDevice()
	{
		User.clearUser();
		context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE).edit().remove("user_id").commit();
	}

	/**
	 * Reads the practice name shown in the invite popup that InboxTest's helper finds on the
	 * inbox.
	 */
	static String invitePopupPractice(InboxScreen inbox)
	{
		return ((TextView) InboxTest.inviteDialog(inbox).getView().findViewById(R.id.invite_tvDocName)).getText().toString();
	}

	@Test
	public void inviteLinkOpensTheInviteInTheInboxBehindThePasscode() throws Exception
	{
		signedInUser();
		String code = inviteFor(completePatient("Ann"));
		// The passcode is set before the link opens, so after the inbox starts, the unlock screen
		// is expected next. The popup is read only after the right passcode is entered.
		AppLockManager.getInstance().getCurrentAppLock().setPassword("1234");

		openLink(DeeplinkInviteScreen.class, code);
		InboxScreen inbox = follow(InboxScreen.class);
		PasscodeUnlockActivity unlock = follow(PasscodeUnlockActivity.class);
		((EditText) unlock.findViewById(R.id.passcode_field)).setText("1234");
		unlock.findViewById(R.id.passcode_ok).performClick();
		assertEquals("Rondebosch Family Practice", invitePopupPractice(inbox));
		// Besides showing the popup, the code must be kept in the inviteCodes string set of the
		// app's preference file.
		assertTrue(context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE)
				.getStringSet("inviteCodes", null).contains(code));
	}

	@Test
	public void inviteLinkSendsANewUserToSignUpAndAKnownOneToLogIn() throws Exception
	{
		openLink(DeeplinkInviteScreen.class, inviteForNewcomer());
		assertEquals(PatientInviteType.NEW_PATIENT_NEW_USER, token(follow(SignUpScreen.class)).getPatientInviteType());

		signedInUser();
		String code = inviteFor(completePatient("Ann"));
		// Signing out must come after inviteFor, which needs the signed-in user, so that the link
		// meets a known but signed-out user.
		signOutOnDevice();
		openLink(DeeplinkInviteScreen.class, code);
		assertEquals(PatientInviteType.EXISTING_PATIENT_EXISTING_USER, token(follow(LoginScreen.class)).getPatientInviteType());
	}

	@Test
	public void linkThatStartsTheAppOpensTheInviteOnlyForTheInvitedUser() throws Exception
	{
		openLink(SplashScreen.class, inviteForNewcomer());
		assertEquals(PatientInviteType.NEW_PATIENT_NEW_USER, token(follow(SignUpScreen.class)).getPatientInviteType());

		signedInUser();
		String code = inviteFor(completePatient("Ann"));
		openLink(SplashScreen.class, code);
		assertEquals("Rondebosch Family Practice", invitePopupPractice(follow(InboxScreen.class)));

		// After a second signedInUser, the same code no longer opens the inbox popup; the app goes
		// to the patients list instead.
		signedInUser();
		openLink(SplashScreen.class, code);
		follow(PatientsScreen.class);
	}

	@Test
	public void linkScreenStopsWaitingForItsCodeOnceLeft() throws Exception
	{
		branchAtTheStandIn();
		ActivityController<DeeplinkInviteScreen> link = Robolectric.buildActivity(DeeplinkInviteScreen.class, new Intent()).setup();
		// Advances the main looper 7 seconds of virtual time, long enough for the screen's timer
		// to log that it ended under the Deeplink tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(ShadowLog.getLogsForTag("Deeplink").stream().anyMatch(log -> log.msg.equals("deeplink timer ended")));
		// After pause the log is cleared and 10 more seconds run; any Deeplink entry in that time
		// means the timer outlived the screen.
		link.pause();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(ShadowLog.getLogsForTag("Deeplink").isEmpty());
	}

	@Test
	public void pushWithAnInviteCodeOpensTheInviteAndOneWithoutOpensTheInbox() throws Exception
	{
		signedInUser();
		String code = inviteFor(completePatient("Ann"));
		// The second argument says whether the notification is opened. With true,
		// ProcessNotificationScreen must start and hand over to the inbox with the invite popup.
		OneSignal.deliverNotification(new JSONObject().put("inviteCode", code).put("preAdmissionId", 0), true);
		follow(ProcessNotificationScreen.class);
		assertEquals("Rondebosch Family Practice", invitePopupPractice(follow(InboxScreen.class)));

		// one received while the inbox shows starts nothing until it is opened
		OneSignal.deliverNotification(new JSONObject(), false);
		// getNextStartedActivity removes the intent it returns, so null here means the unopened
		// notification started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// An opened notification with no inviteCode still passes through
		// ProcessNotificationScreen, but it ends on the plain inbox.
		OneSignal.deliverNotification(new JSONObject(), true);
		follow(ProcessNotificationScreen.class);
		follow(InboxScreen.class);
	}
}
