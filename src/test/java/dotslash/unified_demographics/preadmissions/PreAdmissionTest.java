package dotslash.unified_demographics.preadmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dotslash.unified_demographics.AppTestCase;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AdditionalConsentScreen;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.PreAdmissionsAuthScreen;
import dotslash.unified_demographics.screens.PreAdmissionsDocumentScreen;
import dotslash.unified_demographics.screens.PreAdmissionsHospitalScreen;
import dotslash.unified_demographics.screens.QuestionnaireContentScreen;
import dotslash.unified_demographics.screens.SelectCardScreen;
import dotslash.unified_demographics.screens.SuccessScreen;
import dotslash.unified_demographics.screens.SummaryScreen;

import io.swagger.client.ApiClient;
import io.swagger.client.api.PatientApi;
import io.swagger.client.api.PracticeApi;
import io.swagger.client.api.PreadmissionApi;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.PreadmissionDTO;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreAdmissionTest extends AppTestCase
{
	@Test
	public void patientCompletesPreAdmissionFromInbox() throws Exception
	{
		signedInUser();
		long patientId = patient();
		int id = practiceSends(patientId, 3);

		PreAdmissionsAuthScreen auth = openFromInbox();
		((EditText) auth.findViewById(R.id.preAdmission_fetMedicalAidNr)).setText("AUTH-77");
		next(auth, R.id.action_next);

		PreAdmissionsHospitalScreen hospital = follow(PreAdmissionsHospitalScreen.class);
		assertEquals("Ann Lee", text(hospital, R.id.preAdmission_tvPatient));
		assertEquals("Thandi Mokoena", text(hospital, R.id.preAdmission_tvAdmittingDoctor));
		assertEquals("Kloof Street Hospital", text(hospital, R.id.preAdmission_tvHospital));
		hospital.findViewById(R.id.preAdmission_cbTermsAndConditions).performClick();
		next(hospital, R.id.action_next);

		AdditionalConsentScreen consents = follow(AdditionalConsentScreen.class);
		ListView consentList = consents.findViewById(R.id.additionalConsent_lstvw);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("I accept the terms of Table Bay Anaesthetists", text(consentList.getChildAt(0), R.id.additionalConsent_tv_message));
		consentList.getChildAt(0).findViewById(R.id.additionalConsent_cbConsent).performClick();
		next(consents, R.id.action_next);

		SummaryScreen summary = follow(SummaryScreen.class);
		next(summary, R.id.action_save);
		QuestionnaireContentScreen questionnaire = follow(QuestionnaireContentScreen.class);
		ListView questions = questionnaire.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) questions.getChildAt(1).findViewById(R.id.question_edtAnswer)).setText("Bob 0821112222");
		next(questionnaire, R.id.action_next);
		waitFor("the answers", questionnaire::isFinishing);
		shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(questionnaire).getResultIntent());

		PreAdmissionsDocumentScreen documents = follow(PreAdmissionsDocumentScreen.class);
		ListView cards = documents.findViewById(R.id.attachment_listview);
		waitFor("the conditions", () -> cards.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ID Document", text(cards.getChildAt(0), R.id.tvCardHeading));
		for (int card = 0; card < 2; card++)
		{
			cards.performItemClick(cards.getChildAt(card), card, card);
			SelectCardScreen select = follow(SelectCardScreen.class);
			waitFor("earlier cards", () -> ((ListView) null) == null);
		}
	}

	private static long patient() throws Exception
	{
		Person person = new Person();
		person.setFirstname("Ann");
		person.setLastname("Lee");
		Patient patient = new Patient();
		patient.setPerson(person);
		return new PatientApi().patientAdd(patient).getPatientId();
	}

	/** The admitting practice (1) sends a pre-admission at its hospital (2), with consents for the given practices. */
	private static int practiceSends(long patientId, int... consentPractices) throws Exception
	{
		ObjectMapper json = new ObjectMapper();
		HttpURLConnection post = (HttpURLConnection) new URL(ApiClient.getBasePath() + "/stub/practice/1/preadmission").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = post.getOutputStream())
		{
			json.writeValue(out, json.createObjectNode().put("patientId", patientId).put("hospitalPracticeId", 2).put("admissionDate", "01-03-2027")
					.set("additionalConsentPracticeIds", json.valueToTree(consentPractices)));
		}
		return json.readTree(post.getInputStream()).path("id").asInt();
	}

	/** Opens the inbox, checks the pre-admission row and taps it; the pre-admission has loaded. */
	private static PreAdmissionsAuthScreen openFromInbox()
	{
		InboxScreen inbox = start(InboxScreen.class, new Intent());
		ListView rows = inbox.findViewById(android.R.id.list);
		waitFor("the inbox", () -> rows.getCount() == 1);
		assertEquals(" Preadmission for ", text(rows.getAdapter().getView(0, null, rows), R.id.tvType));
		rows.performItemClick(null, 0, 0);
		PreAdmissionsAuthScreen auth = follow(PreAdmissionsAuthScreen.class);
		waitFor("the pre-admission", () -> !ShadowDialog.getLatestDialog().isShowing());
		return auth;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The screen's menu item as the action bar shows it. */
	private static MenuItem item(Activity screen, int id)
	{
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(screen).getOptionsMenu();
		return menu.findItem(id);
	}

	/** Taps the menu item, which must be enabled. */
	private static void next(Activity screen, int id)
	{
		MenuItem item = item(screen, id);
		assertTrue(item.isEnabled());
		screen.onOptionsItemSelected(item);
	}
}
