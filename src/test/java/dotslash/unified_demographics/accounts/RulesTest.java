/*
 * Checks the rules under the account flows without going through the screens: the input checks in
 * Utilities, how BaseResult.callSuccessful reads a call's outcome, and where SplashScreen sends
 * the user. routeAfterLookup stores a user id, creates a SplashScreen and hands it a made-up
 * lookup result. It returns the class of the activity that was started and keeps the intent in
 * m_started so callers can read its extras. invite builds the DTOs that it is fed.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dotslash.unified_demographics.enums.PatientInviteType;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.OnBoardingScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SignUpScreen;
import dotslash.unified_demographics.screens.SplashScreen;
import dotslash.unified_demographics.tools.Utilities;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.wordpress.passcodelock.AppLockManager;

/** The rules the account jobs rest on: the input checks, how a call's result is read, and where the start goes. */
public class RulesTest extends AccountsTestCase
{
	@Test
	public void emailAndCellphoneChecks()
	{
		// A bare word and an address with nothing after the @ both fail, and empty and null return
		// false instead of throwing.
		assertTrue(Utilities.validateEmail("ann.lee@example.com"));
		assertFalse(Utilities.validateEmail("abc"));
		assertFalse(Utilities.validateEmail("ann@"));
		assertFalse(Utilities.validateEmail(""));
		assertFalse(Utilities.validateEmail(null));

		// Ten digits starting with 0 pass, with or without spaces, and so does the +27 form. Nine
		// digits, 27 without the plus, a letter, empty and null all fail.
		assertTrue(Utilities.validatePhoneNumber("0821234567"));
		assertTrue(Utilities.validatePhoneNumber("082 123 4567"));
		assertTrue(Utilities.validatePhoneNumber("+27821234567"));
		assertFalse(Utilities.validatePhoneNumber("082123456"));
		assertFalse(Utilities.validatePhoneNumber("27821234567"));
		assertFalse(Utilities.validatePhoneNumber("08212345a7"));
		assertFalse(Utilities.validatePhoneNumber(""));
		assertFalse(Utilities.validatePhoneNumber(null));
	}

	@Test
	public void passwordAndEmptinessChecks()
	{
		// Eight characters mixing letters and digits pass, and so does a longer phrase with
		// spaces. Seven characters, letters only, digits only and null all fail.
		assertTrue(Utilities.validatePassword("abc12345"));
		assertTrue(Utilities.validatePassword("correct horse 9"));
		assertFalse(Utilities.validatePassword("abc1234"));
		assertFalse(Utilities.validatePassword("abcdefgh"));
		assertFalse(Utilities.validatePassword("12345678"));
		assertFalse(Utilities.validatePassword(null));

		// A single space does not count as empty, so this check does not trim.
		assertTrue(Utilities.stringIsNullOrEmpty(null));
		assertTrue(Utilities.stringIsNullOrEmpty(""));
		assertFalse(Utilities.stringIsNullOrEmpty(" "));
	}

	@Test
	public void callSuccessfulNeedsTheSameCallSucceededAndDataWhenAsked()
	{
		BaseResult result = new BaseResult();
		result.invocationMethod = "authenticate";
		result.state = CallState.Success;
		assertTrue(result.callSuccessful("authenticate"));
		// The call name is compared without regard to case but must match in full, so
		// authenticatePin is a different call.
		assertTrue(result.callSuccessful("AUTHENTICATE"));
		assertFalse(result.callSuccessful("authenticatePin"));
		// without data, only a call that answers nothing counts as successful
		assertFalse(result.callSuccessful("authenticate", false));
		// Data counts as present when data holds any object, or when listData is set, even to an
		// empty list.
		result.data = new Object();
		assertTrue(result.callSuccessful("authenticate", false));
		result.data = null;
		result.listData = Collections.emptyList();
		assertTrue(result.callSuccessful("authenticate", false));

		// A Failure state and a missing state both read as unsuccessful.
		result.state = CallState.Failure;
		assertFalse(result.callSuccessful("authenticate"));
		result.state = null;
		assertFalse(result.callSuccessful("authenticate"));

		// With a null invocationMethod, callSuccessful throws NullPointerException instead of
		// returning false.
		result.invocationMethod = null;
		try
		{
			result.callSuccessful("authenticate");
			fail("a result without its call's name cannot be read");
		}
		catch (NullPointerException expected)
		{
			// every wrapper names its call
		}
	}

	@Test
	public void inviteLookupRoutesByStoredUserAndInvite()
	{
		// With no stored user (0), an invite for a new user goes to sign-up and an invite for an
		// existing user goes to login. An invite with a null id, or a failed lookup, falls back to
		// onboarding.
		assertEquals(SignUpScreen.class, routeAfterLookup(0, invite(PatientInviteType.NEW_PATIENT_NEW_USER, 11L, null)));
		assertEquals(SignUpScreen.class, routeAfterLookup(0, invite(PatientInviteType.EXISTING_PATIENT_NEW_USER, 11L, null)));
		assertEquals(LoginScreen.class, routeAfterLookup(0, invite(PatientInviteType.EXISTING_PATIENT_EXISTING_USER, 11L, null)));
		assertEquals(OnBoardingScreen.class, routeAfterLookup(0, invite(PatientInviteType.NEW_PATIENT_NEW_USER, null, null)));
		assertEquals(OnBoardingScreen.class, routeAfterLookup(0, null));

		// With user 7 stored, an invite for that same user opens the inbox, carries invite id 11
		// as invite_code, and leaves the app lock with no lost-focus date.
		assertEquals(InboxScreen.class, routeAfterLookup(7, invite(PatientInviteType.NEW_PATIENT_EXISTING_USER, 11L, 7L)));
		assertEquals(11L, m_started.getLongExtra("invite_code", 0));
		assertNull(AppLockManager.getInstance().getCurrentAppLock().getLostFocusDate());
		// An invite for another user (8), or a failed lookup, sends the stored user to the patient
		// list.
		assertEquals(PatientsScreen.class, routeAfterLookup(7, invite(PatientInviteType.NEW_PATIENT_EXISTING_USER, 11L, 8L)));
		assertEquals(PatientsScreen.class, routeAfterLookup(7, null));
	}

	@Test
	public void startRoutesOnceThoughResumedAgain()
	{
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// The extra pause and resume is the second resume, which must not cause a second route.
		splash.pause().resume();
		// Idling the main looper for 3100 ms runs any task the splash posted with a shorter delay.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnBoardingScreen.class.getName(), first.getComponent().getClassName());
		// No second intent is queued, so the splash routed only once, and it finishes itself.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
	}

	/**
	 * The intent started by the last routeAfterLookup call, or null when none was started.
	 */
	private Intent m_started;

	/**
	 * The screen SplashScreen opens when the lookup of the invite code it was opened with answers:
	 * with this dto, or failing when it is null; null when it opens none.
	 */
	private Class<?> routeAfterLookup(long userId, PatientInviteTokenDTO dto)
	{
		// The user id goes into preferences before the splash is created, because the route
		// depends on it.
		prefs().edit().putLong("user_id", userId).commit();
		// The activity is only created, and the result goes straight to onResponse instead of
		// coming back from a real call.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		BaseResult result = new BaseResult();
		result.invocationMethod = "getDeeplinkPatientInviteAsync";
		// A null dto stands for a failed lookup: state Failure with null data.
		result.state = dto == null ? CallState.Failure : CallState.Success;
		result.data = dto;
		splash.onResponse(result);
		// getNextStartedActivity removes the intent from the application's queue, so the next call
		// starts with the following intent.
		m_started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (m_started == null)
			return null;
		// For sign-up the whole DTO travels as the serializable invite_token extra, and its invite
		// code shows it is the one that was looked up.
		if (dto != null && m_started.getComponent().getClassName().endsWith("SignUpScreen"))
			assertEquals(dto.getInviteCode(), ((PatientInviteTokenDTO) m_started.getSerializableExtra("invite_token")).getInviteCode());
		try
		{
			// The class name is turned back into a Class so callers can compare it with screen
			// classes. An unknown name fails the test with an AssertionError.
			return Class.forName(m_started.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * The invite code is INV followed by the id, for example INV11, or INVnull when the id is
	 * null.
	 */
	private static PatientInviteTokenDTO invite(PatientInviteType type, Long inviteId, Long invitedUserId)
	{
		PatientInviteTokenDTO dto = new PatientInviteTokenDTO();
		dto.setPatientInviteType(type);
		dto.setPatientInviteId(inviteId);
		dto.setInvitedUserId(invitedUserId);
		dto.setInviteCode("INV" + inviteId);
		return dto;
	}
}
