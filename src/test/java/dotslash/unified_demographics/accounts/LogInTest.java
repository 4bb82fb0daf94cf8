/*
 * Takes accounts made straight on the server, not through the screens, through log-in, password
 * reset and username reminder as a user would. Each test opens a starting screen, types into
 * fields, taps by visible text and waits for the next screen the app starts. The server's records
 * are read back to check the results: the one-time pin sent to the cellphone number and the outbox
 * of sent mail.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.ForgotPasswordScreen;
import dotslash.unified_demographics.screens.ForgotUsernameScreen;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SignUpScreen;
import dotslash.unified_demographics.screens.SubmitFogotPasswordOTPPinScreen;
import dotslash.unified_demographics.screens.SubmitFogotPasswordOTPSuccess;
import dotslash.unified_demographics.screens.SuccessScreen;

import io.swagger.client.model.User;

import org.junit.Test;

import stubs.server.Backend;

/** Jobs 3 to 5: log in, reset a forgotten password, get a username reminder. */
public class LogInTest extends AccountsTestCase
{
	@Test
	public void userLogsInFromTheSignUpScreen() throws Exception
	{
		// The account exists on the server but is not signed in here, so only the screens can sign
		// it in.
		User account = registeredUser("secret123");
		SignUpScreen signUp = open(SignUpScreen.class, new Intent());
		tap(signUp, "Already have an account? Log in");

		LoginScreen login = next(LoginScreen.class);
		type(login, R.id.etUsername, account.getUsername());
		// A password one character off must be refused with a dialog, which is closed with OK
		// before retrying.
		type(login, R.id.etPassword, "secret124");
		tap(login, "Log in");
		tap(dialog("The username or password is incorrect.").getWindow().getDecorView(), "OK");

		type(login, R.id.etPassword, "secret123");
		tap(login, "Log in");
		next(PatientsScreen.class);
		// A successful log-in stores the user's id in the preferences, holds a token and registers
		// this install for push notifications on the server.
		assertEquals(account.getId().longValue(), prefs().getLong("user_id", 0));
		assertNotNull(User.getUser().getToken());
		assertTrue(deviceRegistered(account.getId()));
	}

	@Test
	public void forgottenPasswordIsResetWithTheOneTimePinAndTheUserIsLoggedIn() throws Exception
	{
		User account = registeredUser("secret123");
		LoginScreen login = open(LoginScreen.class, new Intent());
		tap(login, "Forgot password?");

		ForgotPasswordScreen forgot = next(ForgotPasswordScreen.class);
		type(forgot, R.id.forgotpass_edtvUsername, account.getUsername());
		tap(forgot, "RESET PASSWORD");

		SubmitFogotPasswordOTPPinScreen otp = next(SubmitFogotPasswordOTPPinScreen.class);
		// Each registered account has its own cellphone number, so the last pin sent to that
		// number is the one for this reset.
		type(otp, R.id.etVerifyOTPPin, Backend.lastPin(account.getCellularNumber()));
		type(otp, R.id.etPassword, "newpass99");
		// A mismatched confirmation must set an error on the confirmation field and leave the user
		// on this screen.
		type(otp, R.id.etVerifyPassword, "newpass98");
		tap(otp, "RESET PASSWORD");
		assertEquals("Passwords do not match", error(otp, R.id.etVerifyPassword));

		type(otp, R.id.etVerifyPassword, "newpass99");
		tap(otp, "RESET PASSWORD");
		// After the success screen the log-in screen opens and passes on to the patient list with
		// no typing, signed in with the new password.
		tap(next(SubmitFogotPasswordOTPSuccess.class), "CONTINUE TO LOGIN");
		next(LoginScreen.class);
		next(PatientsScreen.class);
		assertEquals(account.getId().longValue(), prefs().getLong("user_id", 0));
		assertEquals("newpass99", User.getUser().getPassword());
	}

	@Test
	public void usernameReminderIsEmailedAndTheLogInScreenFollows() throws Exception
	{
		User account = registeredUser("secret123");
		LoginScreen login = open(LoginScreen.class, new Intent());
		tap(login, "Forgot username?");

		ForgotUsernameScreen forgot = next(ForgotUsernameScreen.class);
		// A value without the form of an email address is marked Invalid on the field before any
		// request.
		type(forgot, R.id.forgotusrnm_edtvEmail, "abc");
		tap(forgot, "GET USERNAME");
		assertEquals("Invalid", error(forgot, R.id.forgotusrnm_edtvEmail));

		type(forgot, R.id.forgotusrnm_edtvEmail, account.getEmail());
		tap(forgot, "GET USERNAME");
		SuccessScreen success = next(SuccessScreen.class);
		assertTrue(shows(success.getWindow().getDecorView(), "An email with your username has been sent."));
		tap(success, "CLOSE");
		next(LoginScreen.class);

		// The reminder is the last mail in the outbox; it goes to the account's address and holds
		// its username.
		JsonNode outbox = Backend.outbox();
		JsonNode mail = outbox.get(outbox.size() - 1);
		assertEquals(account.getEmail(), mail.path("to").asText());
		assertTrue(mail.path("text").asText().contains(account.getUsername()));
	}
}
