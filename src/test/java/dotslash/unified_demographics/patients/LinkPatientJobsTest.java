/*
 * Drives the flow that links a patient from another account to the signed-in user, through
 * Robolectric-run screens and a stub backend. securityQuestionsOfDuplicate builds the shared
 * starting point and records the existing patient's ID in m_existing. assertLinked compares that
 * ID with the server's list, so it must follow securityQuestionsOfDuplicate in the same test. Two
 * linking routes are covered, security questions and a one-time PIN, plus Next after the questions
 * failed to load.
 */
package dotslash.unified_demographics.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AddDependantPreliminary;
import dotslash.unified_demographics.screens.LinkPatientSecurityScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SelectDuplicatePatientActivity;
import dotslash.unified_demographics.screens.SubmitOTPPinScreen;
import dotslash.unified_demographics.screens.VerifyWithOTPScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;

public class LinkPatientJobsTest extends PatientTestCase
{
	/**
	 * ID of the patient created under the first sign-in; set only by securityQuestionsOfDuplicate
	 * and read only by assertLinked.
	 */
	long m_existing;

	/** Another account's patient, then the user adds a patient with the same ID number and picks the match. */
	LinkPatientSecurityScreen securityQuestionsOfDuplicate() throws Exception
	{
		signedInUser();
		String idNumber = idNumber("900307", true);
		m_existing = addPatient(thandi(idNumber)).getPatientId();
		// Signing in again is what puts the patient above under a different account from the one
		// that adds the duplicate.
		signedInUser();
		AddDependantPreliminary preliminary = start(AddDependantPreliminary.class, new Intent());
		type(preliminary, R.id.preliminary_edttvIDNumber, idNumber);
		menu(preliminary, R.id.action_next);
		SelectDuplicatePatientActivity duplicates = follow(SelectDuplicatePatientActivity.class);
		// Picks the first offered duplicate, which is the patient created above.
		row(duplicates.findViewById(R.id.lstvwDuplicates), 0);
		return follow(LinkPatientSecurityScreen.class);
	}

	static void answer(ListView questions, boolean right)
	{
		// Questions arrive asynchronously, so the loop must not start until the adapter exists and
		// holds rows.
		waitFor("the questions", () -> questions.getAdapter() != null && questions.getAdapter().getCount() > 0);
		for (int i = 0; i < questions.getAdapter().getCount(); i++)
		{
			View row = questions.getAdapter().getView(i, null, questions);
			String question = ((TextView) row.findViewById(R.id.secQuestionRow_tvQuestion)).getText().toString();
			// Each row's answer is chosen by a keyword in its question text; with right false
			// every question gets "0000" instead.
			String answer = question.contains("birth") ? "07-03-1990" : question.contains("cellphone") ? "4567" : question.contains("postal") ? "7700" : "M1";
			((TextView) row.findViewById(R.id.secQuestionRow_edtAnswer)).setText(right ? answer : "0000");
		}
	}

	void assertLinked() throws Exception
	{
		dialogSays("This patient is now linked to your account");
		button(DialogInterface.BUTTON_POSITIVE);
		follow(PatientsScreen.class);
		// After linking, the first patient on the server is the pre-existing one rather than a new
		// record.
		assertEquals(m_existing, (long) serverPatients().get(0).getPatientId());
	}

	@Test
	public void linkADuplicateByAnsweringItsSecurityQuestions() throws Exception
	{
		LinkPatientSecurityScreen security = securityQuestionsOfDuplicate();
		ListView questions = security.findViewById(R.id.lstvwSecQuestions);
		// Wrong answers come first so the test also proves the screen accepts a second attempt
		// after the error dialog.
		answer(questions, false);
		menu(security, R.id.action_next);
		dialogSays("Incorrect Answers");
		button(DialogInterface.BUTTON_POSITIVE);
		answer(questions, true);
		menu(security, R.id.action_next);
		assertLinked();
	}

	@Test
	public void nextAfterTheQuestionsFailedToLoadSendsNothing() throws Exception
	{
		signedInUser();
		LinkPatientSecurityScreen security = start(LinkPatientSecurityScreen.class, new Intent().putExtra("patientID", 999999L));
		// Loading is over once the latest dialog is no longer the progress dialog; dismissing the
		// result leaves nothing showing, so a dialog after Next would mean something was sent.
		waitFor("the questions to fail", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ShadowDialog.getLatestDialog().dismiss();
		menu(security, R.id.action_next);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linkADuplicateWithAOneTimePinSentToItsCellphone() throws Exception
	{
		LinkPatientSecurityScreen security = securityQuestionsOfDuplicate();
		tap(security, "VERIFY WITH A ONE-TIME PIN");
		VerifyWithOTPScreen verify = follow(VerifyWithOTPScreen.class);
		row(verify.findViewById(R.id.lstvwTellNumbers), 0);
		menu(verify, R.id.action_send);
		SubmitOTPPinScreen submit = follow(SubmitOTPPinScreen.class);
		// Reads the PIN the stub backend issued for the number chosen in the first row.
		type(submit, R.id.etVerifyOTPPin, Backend.lastPin("0821234567"));
		tap(submit, "VERIFY");
		assertLinked();
	}
}
