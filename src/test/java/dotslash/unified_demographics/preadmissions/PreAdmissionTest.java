/*
 * Robolectric tests drive the pre-admission wizard against a stub backend. A stubbed practice
 * posts a pre-admission for a patient created on the server. Each test opens it from the inbox,
 * from the notification screen, or by starting one step directly, then taps through authorisation,
 * hospital terms, additional consents, summary, questionnaire and documents. Afterwards the test
 * reads the pre-admission back from the server and checks its status and fields. Steps are chained
 * with follow, and returnResult hands each called screen's result back to its caller. next asserts
 * that an action item is enabled before invoking it, so every step also checks how the screen
 * gates its Next or Done item.
 */
package dotslash.unified_demographics.preadmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dotslash.unified_demographics.AppTestCase;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.screens.AdditionalConsentScreen;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.PreAdmissionsAuthScreen;
import dotslash.unified_demographics.screens.PreAdmissionsDocumentScreen;
import dotslash.unified_demographics.screens.PreAdmissionsHospitalScreen;
import dotslash.unified_demographics.screens.ProcessNotificationScreen;
import dotslash.unified_demographics.screens.QuestionnaireContentScreen;
import dotslash.unified_demographics.screens.SelectCardScreen;
import dotslash.unified_demographics.screens.SuccessScreen;
import dotslash.unified_demographics.screens.SummaryScreen;

import io.swagger.client.ApiClient;
import io.swagger.client.api.PatientApi;
import io.swagger.client.api.PatientImageApi;
import io.swagger.client.api.PracticeApi;
import io.swagger.client.api.PreadmissionApi;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.PreadmissionDTO;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

public class PreAdmissionTest extends AppTestCase
{
	@Test
	public void patientCompletesPreAdmissionFromInbox() throws Exception
	{
		signedInUser();
		long patientId = patient();
		// Hospital practice 2 with one additional consent from practice 3, so the wizard shows the
		// consent step before the summary.
		int id = practiceSends(patientId, 3);
		// An earlier medical aid card on the server, which the second document row can pick from
		// the grid of earlier cards.
		new PatientImageApi().addPatientAttachment(patientId, null, image(), "1", "MEDICAL_AID_CARD");

		PreAdmissionsAuthScreen auth = openFromInbox();
		((EditText) auth.findViewById(R.id.preAdmission_fetMedicalAidNr)).setText("AUTH-77");
		// Typing an authorisation number is what enables Next here; next fails the test if it is
		// still disabled.
		next(auth, R.id.action_next);

		PreAdmissionsHospitalScreen hospital = follow(PreAdmissionsHospitalScreen.class);
		assertEquals("Ann Lee", text(hospital, R.id.preAdmission_tvPatient));
		assertEquals("Thandi Mokoena", text(hospital, R.id.preAdmission_tvAdmittingDoctor));
		assertEquals("Kloof Street Hospital", text(hospital, R.id.preAdmission_tvHospital));
		hospital.findViewById(R.id.preAdmission_cbTermsAndConditions).performClick();
		next(hospital, R.id.action_next);

		AdditionalConsentScreen consents = follow(AdditionalConsentScreen.class);
		ListView consentList = consents.findViewById(R.id.additionalConsent_lstvw);
		// Idling lets the list lay out its rows, so getChildAt(0) is not null.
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
		// The questionnaire was opened by the summary, so its result goes back to the summary,
		// which then moves on to the documents screen.
		returnResult(summary, questionnaire);

		PreAdmissionsDocumentScreen documents = follow(PreAdmissionsDocumentScreen.class);
		ListView cards = documents.findViewById(R.id.attachment_listview);
		// The adapter is set only once the conditions have loaded from the server.
		waitFor("the conditions", () -> cards.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ID Document", text(cards.getChildAt(0), R.id.tvCardHeading));
		assertEquals("Medical Aid Card", text(cards.getChildAt(1), R.id.tvCardHeading));

		// The ID document row has no earlier card, so the select screen shows its empty state and
		// the card must come from the system picker.
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		SelectCardScreen select = follow(SelectCardScreen.class);
		waitFor("earlier cards", () -> select.findViewById(R.id.selectCard_tvNoCards).getVisibility() == View.VISIBLE);
		((ViewGroup) select.findViewById(R.id.selectCard_gridAttachments).getParent()).getChildAt(2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent picker = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Robolectric starts no picker, so the test answers the intent itself with the image file
		// as the picked content.
		shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
		returnResult(documents, select);

		cards.performItemClick(cards.getChildAt(1), 1, 1);
		SelectCardScreen earlier = follow(SelectCardScreen.class);
		GridView grid = earlier.findViewById(R.id.selectCard_gridAttachments);
		waitFor("earlier cards", () -> grid.getAdapter() != null);
		// Picks the card attached before the flow started, without uploading a new one.
		grid.performItemClick(null, 0, 0);
		returnResult(documents, earlier);

		next(documents, R.id.action_done);
		SuccessScreen success = follow(SuccessScreen.class);
		assertEquals("Please remember to bring your ID document and medical aid card when you visit the hospital", text(success, R.id.tvEnterUsername));
		// The pre-admission is read back from the server to prove the wizard submitted it with the
		// typed authorisation number.
		PreadmissionDTO held = new PreadmissionApi().getPreadmission(id);
		assertEquals("SUBMITTED", held.getPreAdmissionStatus());
		assertEquals("AUTH-77", held.getMedicalAidAuthorisationNumber());
		// Only the order form condition of hospital practice 2 should remain open once both
		// documents are supplied.
		List<Condition> left = new PracticeApi().getPracticeConditions(2L, patientId);
		assertEquals(1, left.size());
		assertEquals("ORDER_FORM", left.get(0).getName());
	}

	@Test
	public void patientDeclinesPreAdmission() throws Exception
	{
		signedInUser();
		// No additional consents, so only the authorisation screen is needed.
		int id = practiceSends(patient());

		PreAdmissionsAuthScreen auth = openFromInbox();
		auth.findViewById(R.id.preAdmission_btDecline).performClick();
		assertEquals("Are you sure you want to decline this pre-admission?", dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the server accepts the decline.
		waitFor("the screen to close", auth::isFinishing);
		assertEquals("DECLINED", new PreadmissionApi().getPreadmission(id).getPreAdmissionStatus());
	}

	@Test
	public void preAdmissionOpensFromPushNotification() throws Exception
	{
		signedInUser();
		int id = practiceSends(patient());
		// The stub backend records each SMS it would send; the last one belongs to this
		// pre-admission and carries its invite code.
		JsonNode sms = Backend.outbox().get(Backend.outbox().size() - 1);
		assertEquals(id, sms.path("preAdmissionId").asInt());

		// The notification screen passes on to the inbox, which in turn opens the pre-admission,
		// so both are followed in that order.
		start(ProcessNotificationScreen.class, new Intent().putExtra("inviteCode", sms.path("inviteCode").asText()).putExtra("preAdmissionId", id));
		follow(InboxScreen.class);
		PreAdmissionsAuthScreen auth = follow(PreAdmissionsAuthScreen.class);
		// The loading dialog is dismissed once the pre-admission has arrived.
		waitFor("the pre-admission", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Ticking the non-SA medical aid box enables Next without an authorisation number.
		auth.findViewById(R.id.preAdmission_cbNotSAMedicalAid).performClick();
		next(auth, R.id.action_next);
		assertEquals("Kloof Street Hospital", text(follow(PreAdmissionsHospitalScreen.class), R.id.preAdmission_tvHospital));
		// Opening from a notification stores the invite code in the app's preferences, under the
		// inviteCodes set.
		assertTrue(context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), 0).getStringSet("inviteCodes", null).contains(sms.path("inviteCode").asText()));
	}

	@Test
	public void preAdmissionOfAnotherAccountShowsServersReason() throws Exception
	{
		signedInUser();
		int id = practiceSends(patient());
		// After the second sign-in the server refuses this pre-admission, and the screen shows the
		// server's reason in a dialog.
		signedInUser();
		PreAdmissionsAuthScreen auth = start(PreAdmissionsAuthScreen.class, new Intent().putExtra("message_id", id));
		assertEquals("There is no such pre-admission for your patients.", dialogText());

		// declining it anyway sends nothing, and the screen stays
		auth.findViewById(R.id.preAdmission_btDecline).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any response to the decline be handled before checking that the screen stayed open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(auth.isFinishing());
	}

	@Test
	public void authorisationNextNeedsNumberOrBox() throws Exception
	{
		signedInUser();
		practiceSends(patient());
		PreAdmissionsAuthScreen auth = openFromInbox();
		EditText number = auth.findViewById(R.id.preAdmission_fetMedicalAidNr);
		CheckBox notSA = auth.findViewById(R.id.preAdmission_cbNotSAMedicalAid);
		CheckBox noNumber = auth.findViewById(R.id.preAdmission_cbNotAuthorisationNumber);
		// Next starts disabled because there is neither a number nor a ticked box.
		assertFalse(menu(auth).findItem(R.id.action_next).isEnabled());
		number.setText("A1");
		assertTrue(menu(auth).findItem(R.id.action_next).isEnabled());
		number.setText("");
		assertFalse(menu(auth).findItem(R.id.action_next).isEnabled());
		notSA.performClick();
		assertTrue(menu(auth).findItem(R.id.action_next).isEnabled());
		notSA.performClick();
		assertFalse(menu(auth).findItem(R.id.action_next).isEnabled());

		// "no authorisation number" sends an empty number whatever was typed
		number.setText("A1");
		// Both boxes are ticked, so Next is enabled although the typed number is ignored.
		noNumber.performClick();
		notSA.performClick();
		next(auth, R.id.action_next);
		// The authorisation screen hands the edited pre-admission to the hospital screen as a
		// serializable extra; its fields show what would be sent.
		PreadmissionDTO passed = (PreadmissionDTO) follow(PreAdmissionsHospitalScreen.class).getIntent().getSerializableExtra("preadmission");
		assertEquals("", passed.getMedicalAidAuthorisationNumber());
		assertFalse(passed.getHasMedicalAidCard());
	}

	@Test
	public void hospitalNextFollowsTermsBox() throws Exception
	{
		signedInUser();
		// Without consent practices the hospital screen skips the consent step.
		int id = practiceSends(patient());
		// Starting the step directly with the server's pre-admission tests its gating without
		// walking through the authorisation step.
		PreAdmissionsHospitalScreen hospital = start(PreAdmissionsHospitalScreen.class,
				new Intent().putExtra("preadmission", new PreadmissionApi().getPreadmission(id)));
		View terms = hospital.findViewById(R.id.preAdmission_cbTermsAndConditions);
		assertFalse(menu(hospital).findItem(R.id.action_next).isEnabled());
		terms.performClick();
		assertTrue(menu(hospital).findItem(R.id.action_next).isEnabled());
		terms.performClick();
		assertFalse(menu(hospital).findItem(R.id.action_next).isEnabled());
		// A third tap leaves the box ticked, so Next is enabled for the last step.
		terms.performClick();

		// without additional consents Next goes straight to the patient's summary
		next(hospital, R.id.action_next);
		SummaryScreen summary = follow(SummaryScreen.class);
		assertTrue(summary.getIntent().getBooleanExtra("entryFromPreAdmission", false));
	}

	@Test
	public void additionalConsentNextNeedsEveryConsent() throws Exception
	{
		signedInUser();
		// Consents from practices 3 and 1 give two rows, and Next needs both ticked.
		int id = practiceSends(patient(), 3, 1);
		AdditionalConsentScreen consents = start(AdditionalConsentScreen.class,
				new Intent().putExtra("preadmission", new PreadmissionApi().getPreadmission(id)));
		ListView list = consents.findViewById(R.id.additionalConsent_lstvw);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu(consents).findItem(R.id.action_next).isEnabled());
		list.getChildAt(0).findViewById(R.id.additionalConsent_cbConsent).performClick();
		assertFalse(menu(consents).findItem(R.id.action_next).isEnabled());
		list.getChildAt(1).findViewById(R.id.additionalConsent_cbConsent).performClick();
		assertTrue(menu(consents).findItem(R.id.action_next).isEnabled());
		// Unticking either consent disables Next again.
		list.getChildAt(1).findViewById(R.id.additionalConsent_cbConsent).performClick();
		assertFalse(menu(consents).findItem(R.id.action_next).isEnabled());
	}

	@Test
	public void doneNeedsEveryRequiredDocument() throws Exception
	{
		signedInUser();
		long patientId = patient();
		// An ID document already on the server, so the select screen's grid has a card to pick.
		new PatientImageApi().addPatientAttachment(patientId, null, image(), "1", "ID_DOCUMENT");
		PreAdmissionsDocumentScreen documents = start(PreAdmissionsDocumentScreen.class,
				new Intent().putExtra("preadmission", new PreadmissionApi().getPreadmission(practiceSends(patientId))));
		ListView cards = documents.findViewById(R.id.attachment_listview);
		waitFor("the conditions", () -> cards.getAdapter() != null);
		// a row reused from the optional order form still marks the ID document as required
		View row = null;
		// Fetching the rows from last to first, with each previous row as the view to reuse, ends
		// on row 0 drawn into the order form's row.
		for (int i = cards.getAdapter().getCount() - 1; i >= 0; i--)
			row = cards.getAdapter().getView(i, row, cards);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvCardMandatory).getVisibility());
		next(documents, R.id.action_done);
		assertEquals("Please upload the required documents", ShadowToast.getTextOfLatestToast());

		// the second time, a card chosen again for the same document stands in for the first, not for the other document
		for (int time = 0; time < 2; time++)
		{
			// Both rounds pick for row 0, so the medical aid card stays missing and Done must keep
			// refusing.
			cards.performItemClick(null, 0, 0);
			SelectCardScreen select = follow(SelectCardScreen.class);
			GridView grid = select.findViewById(R.id.selectCard_gridAttachments);
			waitFor("earlier cards", () -> grid.getAdapter() != null);
			grid.performItemClick(null, 0, 0);
			returnResult(documents, select);
			// Clears the earlier toast so the assertion reads only the toast from this Done.
			ShadowToast.reset();
			next(documents, R.id.action_done);
			assertEquals("Please upload the required documents", ShadowToast.getTextOfLatestToast());
		}

		// a hospital that asks for no documents: Done sends the pre-admission at once and forgets its stored invite
		int none = practiceSends(patientId, 3, new int[0]);
		SharedPreferences stored = context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), 0);
		// commit writes synchronously, so the invite is stored before the screen starts.
		stored.edit().putStringSet("inviteCodes", Collections.singleton("C0DE42")).putString("C0DE42", "{}").commit();
		PreAdmissionsDocumentScreen empty = start(PreAdmissionsDocumentScreen.class,
				new Intent().putExtra("preadmission", new PreadmissionApi().getPreadmission(none)).putExtra("inviteID", "C0DE42"));
		waitFor("the empty state", () -> empty.findViewById(R.id.relAttachmentScreenEmptyView).getVisibility() == View.VISIBLE);
		next(empty, R.id.action_done);
		follow(SuccessScreen.class);
		assertEquals("SUBMITTED", new PreadmissionApi().getPreadmission(none).getPreAdmissionStatus());
		// Submitting removes the code from the set and also removes its own entry.
		assertTrue(stored.getStringSet("inviteCodes", null).isEmpty());
		assertFalse(stored.contains("C0DE42"));
	}

	/** Hands the result that the called screen set back to its caller, as the system does. */
	private static void returnResult(Activity caller, Activity called)
	{
		// The result code and data are only final once the called screen is finishing.
		waitFor("the result", called::isFinishing);
		// The request intent is rebuilt from the called screen's class instead of taken from the
		// called screen.
		shadowOf(caller).receiveResult(new Intent(context(), called.getClass()), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	private static File image() throws Exception
	{
		File file = new File(context().getCacheDir(), "picked.jpg");
		// Writes a tiny file to the cache for the upload and picker steps; the same file is
		// overwritten on every call.
		Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		return file;
	}

	/**
	 * A minimal patient with a name and cell phone, saved on the server; its new id is returned.
	 */
	private static long patient() throws Exception
	{
		Person person = new Person();
		person.setFirstname("Ann");
		person.setLastname("Lee");
		Patient patient = new Patient();
		patient.setPerson(person);
		patient.setCellPhone(new Phone());
		patient.getCellPhone().setNumber("0827654321");
		return new PatientApi().patientAdd(patient).getPatientId();
	}

	/** The admitting practice (1) sends a pre-admission at the hospital (2), with consents for the given practices. */
	private static int practiceSends(long patientId, int... consentPractices) throws Exception
	{
		return practiceSends(patientId, 2, consentPractices);
	}

	/**
	 * Posts straight to the stub's practice endpoint over HTTP, standing in for the practice's
	 * side of the system, and returns the id the stub gives the new pre-admission.
	 */
	private static int practiceSends(long patientId, int hospital, int[] consentPractices) throws Exception
	{
		ObjectMapper json = new ObjectMapper();
		HttpURLConnection post = (HttpURLConnection) new URL(ApiClient.getBasePath() + "/stub/practice/1/preadmission").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = post.getOutputStream())
		{
			// An empty array sends no consent practices; the posted JSON always carries the field.
			json.writeValue(out, json.createObjectNode().put("patientId", patientId).put("hospitalPracticeId", hospital).put("admissionDate", "01-03-2027")
					.set("additionalConsentPracticeIds", json.valueToTree(consentPractices)));
		}
		// The response body is JSON whose id field is the pre-admission's id; a missing field
		// reads as 0.
		return json.readTree(post.getInputStream()).path("id").asInt();
	}

	/** Opens the inbox, checks the pre-admission row and taps it; the pre-admission has loaded. */
	private static PreAdmissionsAuthScreen openFromInbox()
	{
		InboxScreen inbox = start(InboxScreen.class, new Intent());
		ListView rows = inbox.findViewById(android.R.id.list);
		// Exactly one row is expected, the pre-admission just sent.
		waitFor("the inbox", () -> rows.getCount() == 1);
		assertEquals(" Preadmission for ", text(rows.getAdapter().getView(0, null, rows), R.id.tvType));
		assertEquals("Rondebosch Family Practice", text(rows.getAdapter().getView(0, null, rows), R.id.tvSender));
		rows.performItemClick(null, 0, 0);
		PreAdmissionsAuthScreen auth = follow(PreAdmissionsAuthScreen.class);
		shadowOf(auth).setIsTaskRoot(false); // it sits above the inbox, so Back finishes it
		// A dialog shows while the pre-admission loads; once it is gone the screen's fields and
		// menu reflect the server's data.
		waitFor("the pre-admission", () -> !ShadowDialog.getLatestDialog().isShowing());
		return auth;
	}

	private static String text(Activity screen, int id)
	{
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The menu that the screen's action bar shows. */
	private static Menu menu(Activity screen)
	{
		// Idling first lets pending menu invalidations run, so enabled states match the latest
		// input.
		shadowOf(Looper.getMainLooper()).idle();
		// The AppCompat action bar is a Toolbar with this id, and its menu holds the screen's
		// action items.
		return ((Toolbar) screen.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
	}

	/** Taps the action bar item, as the user can only when it is enabled. */
	private static void next(Activity screen, int id)
	{
		assertTrue(menu(screen).findItem(id).isEnabled());
		// The menu is fetched again so that the item is invoked on the current menu.
		menu(screen).performIdentifierAction(id, 0);
	}
}
