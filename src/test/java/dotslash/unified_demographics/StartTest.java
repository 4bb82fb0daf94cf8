/*
 * Follows the app from SplashScreen down two start-up paths. With nothing stored, it passes
 * onboarding and ends on sign-up. With a signed-in user and a passcode set, it opens the patient
 * list, then the unlock screen, and finally the list filled from the server.
 */
package dotslash.unified_demographics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import dotslash.unified_demographics.screens.OnBoardingScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SignUpScreen;
import dotslash.unified_demographics.screens.SplashScreen;

import io.swagger.client.api.PatientApi;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import org.junit.Test;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

public class StartTest extends AppTestCase
{
	@Test
	public void freshInstallGoesThroughOnboardingToSignUp()
	{
		// A fresh install has no signed-in user, so the splash leads to onboarding rather than the
		// patient list.
		start(SplashScreen.class, new Intent());
		OnBoardingScreen onBoarding = follow(OnBoardingScreen.class);
		onBoarding.findViewById(R.id.onboarding_btndone).performClick();
		follow(SignUpScreen.class);
	}

	@Test
	public void loggedInUserUnlocksToPatientList() throws Exception
	{
		signedInUser();
		Person person = new Person();
		person.setFirstname("Ann");
		person.setLastname("Lee");
		Patient patient = new Patient();
		patient.setPerson(person);
		new PatientApi().patientAdd(patient);
		// With a passcode set, the lock screen is expected to come up over the patient list when
		// the app starts.
		AppLockManager.getInstance().getCurrentAppLock().setPassword("1234");

		start(SplashScreen.class, new Intent());
		PatientsScreen patients = follow(PatientsScreen.class);
		// The screens are expected in this order: the patient list first, then the unlock screen
		// over it.
		PasscodeUnlockActivity unlock = follow(PasscodeUnlockActivity.class);
		((EditText) unlock.findViewById(R.id.passcode_field)).setText("1234");
		unlock.findViewById(R.id.passcode_ok).performClick();

		ListView list = patients.findViewById(R.id.patients_lstvwPatients);
		// The patient added through PatientApi before the start loads only after unlocking, and
		// the adapter may be unset or empty at first, so the check waits for a non-empty adapter.
		waitFor("the patient list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Ann", ((Patient) list.getAdapter().getItem(0)).getPerson().getFirstname());
	}
}
