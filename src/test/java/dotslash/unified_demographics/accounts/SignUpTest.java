/*
 * Takes a new user from onboarding through sign-up and the offer to set a passcode, to the patient
 * list. It then checks the stored user id, the current user's email and token, the device
 * registration and the app lock. A second test opens the registration terms popup from sign-up and
 * reads the page its web view client returns for the loaded URL.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.OnBoardingScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SignUpScreen;

import io.swagger.client.model.User;

import java.util.Scanner;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeManagePasswordActivity;

/** Jobs 1 and 2: first start and sign-up, and the registration terms. */
public class SignUpTest extends AccountsTestCase
{
	@Test
	public void newUserSignsUpSecuresTheAppAndReachesThePatientList() throws Exception
	{
		OnBoardingScreen onBoarding = open(OnBoardingScreen.class, new Intent());
		((ViewPager) onBoarding.findViewById(R.id.onboarding_vwpgrScreenViewer)).setCurrentItem(4);
		assertEquals("DONE", ((Button) onBoarding.findViewById(R.id.onboarding_btndone)).getText().toString());
		VideoView video = onBoarding.findViewById(R.id.onboardingpage1_videoView);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		tap(onBoarding, "DONE");

		SignUpScreen signUp = next(SignUpScreen.class);
		// The cell number and password are valid but the email is left out, so the first attempt
		// must fail on the email field.
		type(signUp, R.id.etCell, "082 555 0101");
		type(signUp, R.id.etPassword, "abc12345");
		tap(signUp, "SIGN UP");
		assertEquals("Email Required", error(signUp, R.id.etEmail));

		String email = "ann." + UUID.randomUUID() + "@example.com";
		type(signUp, R.id.etEmail, email);
		tap(signUp, "SIGN UP");
		// After a successful sign-up a dialog offers a passcode, and Add opens the manage screen.
		Dialog secure = dialog("Add a four digit security code to access the app.");
		tap(secure.getWindow().getDecorView(), "Add");

		PasscodeManagePasswordActivity passcode = next(PasscodeManagePasswordActivity.class);
		// The code is typed twice on the same screen: once to enter it and once to confirm it.
		for (int i = 0; i < 2; i++)
		{
			type(passcode, R.id.passcode_field, "2468");
			passcode.findViewById(R.id.passcode_ok).performClick();
		}
		next(PatientsScreen.class);

		// getLong returns 0 when user_id is missing, so a nonzero value shows that sign-up stored
		// an id.
		long userId = prefs().getLong("user_id", 0);
		assertTrue(userId != 0);
		assertEquals(email, User.getUser().getEmail());
		assertNotNull(User.getUser().getToken());
		assertTrue(deviceRegistered(userId));
		assertTrue(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
	}

	@Test
	public void registrationTermsOpenInAPopupAndClose()
	{
		SignUpScreen signUp = open(SignUpScreen.class, new Intent());
		signUp.findViewById(R.id.tvTerms).performClick();

		Dialog terms = dialog("CANCEL");
		WebView web = terms.findViewById(R.id.webTerms);
		assertNotNull(web);
		// The page is read by calling the popup's own client for the last loaded URL, so the
		// client must return the page itself and not null.
		WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, shadowOf(web).getLastLoadedUrl());
		// The \A delimiter makes Scanner return the whole stream as a single token.
		assertTrue(new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next().contains("<h2>LogBox for Patients: terms of use</h2>"));
		tap(terms.getWindow().getDecorView(), "CANCEL");
		// CANCEL must dismiss the popup.
		assertFalse(terms.isShowing());
	}
}
