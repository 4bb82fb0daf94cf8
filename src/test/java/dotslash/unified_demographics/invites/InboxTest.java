/*
 * Drives the inbox against invites, messages, surveys and questionnaires that are posted to
 * practice paths before each screen opens. The covered flows are invites that do or do not name a
 * patient, archived invites answered again, questionnaires answered and resubmitted, messages and
 * surveys shown in the web view, and server invites converted into inbox items. The static helpers
 * find the inbox list, wait for the dialog fragment tagged invite, and read an invite's status
 * through PatientApi. Each flow therefore ends with a check on the server side as well as on the
 * screens.
 */
package dotslash.unified_demographics.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.enums.InboxItemType;
import dotslash.unified_demographics.fragments.ArchivedInboxFragment;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.Invite;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.QuestionnaireContentScreen;
import dotslash.unified_demographics.screens.ReferralScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;
import dotslash.unified_demographics.screens.SuccessScreen;
import dotslash.unified_demographics.screens.WebViewScreen;

import io.swagger.client.api.PatientApi;
import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: invites and messages in the inbox and the archive, answered in their dialogs. */
public class InboxTest extends InviteTestCase
{
	static ListView inboxRows(InboxScreen inbox)
	{
		// The rows sit under the framework list id inside the swipe container.
		return (ListView) inbox.findViewById(R.id.inbox_swipeContainer).findViewById(android.R.id.list);
	}

	/** The invite dialog the inbox shows, once it shows. */
	static DialogFragment inviteDialog(InboxScreen inbox)
	{
		// The fragment must be found by its tag and must also have its view, because callers read
		// buttons from that view right away.
		waitFor("the invite dialog", () -> inbox.getSupportFragmentManager().findFragmentByTag("invite") != null
				&& inbox.getSupportFragmentManager().findFragmentByTag("invite").getView() != null);
		return (DialogFragment) inbox.getSupportFragmentManager().findFragmentByTag("invite");
	}

	static String status(User user, long inviteId) throws Exception
	{
		// Returns the status in its string form so it can be compared with names such as ACCEPTED.
		return new PatientApi().getPatientInvite(user.getId(), inviteId).getStatus().toString();
	}

	@Test
	public void inviteThatNamesNoPatientIsAcceptedForThePatientPicked() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");
		// This invite names a person with the signed-in user's email but no patient id. The
		// cellphone digits come from nanoTime, so each run uses a different number.
		long inviteId = practice("/practice/3/invite", "{'firstname': 'Ann', 'lastname': 'Lee', 'cellphone': '07" + (System.nanoTime() % 100000000)
				+ "', 'email': '" + user.getEmail() + "'}").path("id").asLong();
		// A message for Ann adds a second row, so the inbox must hold two rows.
		practice("/stub/practice/1/message", "{'patientId': " + ann.getPatientId() + ", 'subject': 'Flu season', 'body': '<p>Flu shots</p>'}");

		InboxScreen inbox = start(InboxScreen.class, new Intent());
		ListView rows = inboxRows(inbox);
		waitFor("the inbox", () -> rows.getAdapter().getCount() == 2);
		assertTrue(shows(inbox, "Flu season") && shows(inbox, "Table Bay Anaesthetists"));
		// Each row's shown sender must match getSenderName of the item behind it.
		for (int i = 0; i < 2; i++)
			assertEquals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvSender)).getText().toString(),
					((Invite) rows.getAdapter().getItem(i)).getSenderName());
		// Row 1 is the invite, and accepting it without a named patient leads to the patient
		// picker.
		tapRow(rows, 1);
		DialogFragment dialog = inviteDialog(inbox);
		assertEquals("Table Bay Anaesthetists", ((TextView) dialog.getView().findViewById(R.id.invite_tvDocName)).getText().toString());
		dialog.getView().findViewById(R.id.accept_btnAccept).performClick();

		// Grid row 1 must be Ann, which the final check on the invite's patient id confirms.
		tapRow(follow(SelectPatientScreen.class).findViewById(R.id.gridPatientsComplete), 1);
		shadowOf(follow(ReferralScreen.class)).clickMenuItem(R.id.action_skip);
		assertEquals("Table Bay Anaesthetists", ((TextView) follow(SuccessScreen.class).findViewById(R.id.tvPracticeName)).getText().toString());
		assertEquals("ACCEPTED", status(user, inviteId));
		assertEquals(ann.getPatientId(), new PatientApi().getPatientInvite(user.getId(), inviteId).getPatientId());
	}

	@Test
	public void inviteThatNamesThePatientIsAcceptedInItsDialogWithAReferrerOrRejected() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");
		long accepted = practice("/practice/3/invite", "{'patientId': " + ann.getPatientId() + "}").path("id").asLong();

		InboxScreen inbox = start(InboxScreen.class, new Intent());
		tapRow(inboxRows(inbox), 0);
		// Accepting an invite that names the patient skips the picker and goes straight to the
		// referral screen.
		inviteDialog(inbox).getView().findViewById(R.id.accept_btnAccept).performClick();
		ReferralScreen referral = follow(ReferralScreen.class);
		((EditText) referral.findViewById(R.id.tvWhoReferred)).setText("Sipho Nkosi");
		shadowOf(referral).clickMenuItem(R.id.action_skip);
		follow(SuccessScreen.class);
		assertEquals("ACCEPTED", status(user, accepted));
		assertEquals("Sipho Nkosi", new PatientApi().getPatient(ann.getPatientId()).getReferrer().getName());

		// A second invite is rejected from its dialog in a newly started inbox, and the rejection
		// returns to the inbox.
		long rejected = practice("/practice/1/invite", "{'patientId': " + ann.getPatientId() + "}").path("id").asLong();
		inbox = start(InboxScreen.class, new Intent());
		tapRow(inboxRows(inbox), 0);
		inviteDialog(inbox).getView().findViewById(R.id.invite_btnReject).performClick();
		follow(InboxScreen.class);
		assertEquals("REJECTED", status(user, rejected));
	}

	@Test
	public void answeredInviteInTheArchiveShowsItsTermsAndIsAnsweredAgain() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");
		long kept = practice("/practice/1/invite", "{'patientId': " + ann.getPatientId() + "}").path("id").asLong();
		// Both invites are answered on the server before the inbox opens, one accepted and one
		// rejected, so the archive lists two rows.
		new PatientApi().acceptPatientInvite(ann.getPatientId(), user.getId(), kept, new InviteAcceptance());
		long declined = practice("/practice/3/invite", "{'firstname': 'Ann', 'lastname': 'Lee', 'cellphone': '07" + (System.nanoTime() % 100000000)
				+ "', 'email': '" + user.getEmail() + "'}").path("id").asLong();
		new PatientApi().rejectPatientInvite(user.getId(), declined);

		InboxScreen inbox = start(InboxScreen.class, new Intent());
		((ViewPager) inbox.findViewById(R.id.inbox_viewPager)).setCurrentItem(1);
		ArchivedInboxFragment archive = null;
		for (Fragment fragment : inbox.getSupportFragmentManager().getFragments())
			archive = fragment instanceof ArchivedInboxFragment ? (ArchivedInboxFragment) fragment : archive;
		ListView rows = archive.getListView();
		waitFor("the archive", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

		tapRow(rows, 1);
		// An archived row opens a plain dialog rather than the fragment, and the test recognises
		// it by its tvDocName view.
		waitFor("the invite popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDocName) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Rondebosch Family Practice", ((TextView) popup.findViewById(R.id.tvDocName)).getText().toString());
		popup.findViewById(R.id.tvTerms).performClick();
		WebView terms = popup.findViewById(R.id.webTerms);
		waitFor("the terms", () -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
		// The terms for this practice load as HTML data into the popup's web view.
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<h2>Rondebosch Family Practice</h2>"));
		popup.findViewById(R.id.btnReject).performClick();
		// Rejecting the earlier accepted invite must change its status on the server.
		serverHolds("the invite rejected", () -> "REJECTED".equals(status(user, kept)));

		tapRow(rows, 0);
		// The wait skips the popup already seen by requiring a different dialog that has an accept
		// button.
		waitFor("the invite popup", () -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept) != null);
		Dialog pdfPopup = ShadowDialog.getLatestDialog();
		// With a PDF reader available, these terms open in the reader, and afterwards no progress
		// dialog may still be showing.
		pdfReaderInstalled();
		pdfPopup.findViewById(R.id.tvTerms).performClick();
		assertTermsPdfOpensInTheReader();
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		pdfPopup.findViewById(R.id.btnAccept).performClick();
		// The declined invite names no patient, so accepting it goes through the picker again.
		tapRow(follow(SelectPatientScreen.class).findViewById(R.id.gridPatientsComplete), 1);
		shadowOf(follow(ReferralScreen.class)).clickMenuItem(R.id.action_skip);
		follow(SuccessScreen.class);
		assertEquals("ACCEPTED", status(user, declined));
		assertEquals(ann.getPatientId(), new PatientApi().getPatientInvite(user.getId(), declined).getPatientId());
	}

	@Test
	public void questionnaireFromTheInboxIsAnsweredAndAfterItIsSentAgainResubmitted() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");
		// The same questionnaire is posted twice, so the second visit shows the earlier answers.
		String questionnaire = "{'patientId': " + ann.getPatientId() + ", 'questionnaireId': 101}";
		practice("/stub/practice/1/questionnaire", questionnaire);
		InboxScreen inbox = start(InboxScreen.class, new Intent());
		tapRow(inboxRows(inbox), 0);
		QuestionnaireContentScreen content = follow(QuestionnaireContentScreen.class);
		// Next with mandatory questions left empty is refused with a toast.
		shadowOf(content).clickMenuItem(R.id.action_next);
		assertEquals("Please complete all mandatory questions before submitting your answers", ShadowToast.getTextOfLatestToast());
		answerQuestionnaire(content);

		practice("/stub/practice/1/questionnaire", questionnaire);
		inbox = start(InboxScreen.class, new Intent());
		tapRow(inboxRows(inbox), 0);
		QuestionnaireContentScreen again = follow(QuestionnaireContentScreen.class);
		ListView answered = again.findViewById(R.id.list);
		// The list must have drawn more than one child before the first answer is read.
		waitFor("the questions", () -> answered.getChildCount() > 1);
		EditText allergies = answered.getChildAt(0).findViewById(R.id.question_edtAnswer);
		assertEquals("Penicillin", allergies.getText().toString());
		// On a completed questionnaire the first Next only warns. The second, after an edit,
		// submits and closes the screen.
		shadowOf(again).clickMenuItem(R.id.action_next);
		assertEquals("Press NEXT again to resubmit this completed questionnaire", ShadowToast.getTextOfLatestToast());
		allergies.setText("Penicillin and pollen");
		shadowOf(again).clickMenuItem(R.id.action_next);
		waitFor("the answers saved", again::isFinishing);
		// The server's first answer for questionnaire 101 must hold the edited text.
		assertEquals("Penicillin and pollen", new PatientApi().getQuestionnaireQuestionsAndAnswers(user.getId(), ann.getPatientId(), 101L).getAnswers().get(0).getAnswer());
	}

	@Test
	public void practiceMessageAndSurveyFromTheInboxOpenInTheWebView() throws Exception
	{
		signedInUser();
		Patient ann = completePatient("Ann");
		practice("/stub/practice/1/message", "{'patientId': " + ann.getPatientId() + ", 'subject': 'Flu season', 'body': '<p>Flu shots are in.</p>'}");
		practice("/stub/practice/1/survey", "{'patientId': " + ann.getPatientId() + ", 'subject': 'How was your visit?'}");
		InboxScreen inbox = start(InboxScreen.class, new Intent());
		// Row 1 opens the message in the web view screen.
		tapRow(inboxRows(inbox), 1);
		WebView page = follow(WebViewScreen.class).findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The body is loaded as a base64 data URL, and decoding what follows the comma gives back
		// the posted HTML.
		assertTrue(url.startsWith("data:text/html;charset=utf-8;base64,"));
		assertEquals("<p>Flu shots are in.</p>", new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT)));

		assertTrue(shows(inbox, "How was your visit?"));
		tapRow(inboxRows(inbox), 0);
		WebView form = follow(WebViewScreen.class).findViewById(R.id.webView);
		// The survey page loads with the user's Authorization header. Sending that header again on
		// a direct request must return 200 and a page that contains a form.
		String authorization = shadowOf(form).getLastAdditionalHttpHeaders().get("Authorization");
		assertEquals(User.getAuthorizationHeader(), authorization);
		HttpURLConnection request = (HttpURLConnection) new URL(shadowOf(form).getLastLoadedUrl()).openConnection();
		request.setRequestProperty("Authorization", authorization);
		assertEquals(200, request.getResponseCode());
		assertTrue(new Scanner(request.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<form>"));
	}

	@Test
	public void inviteFromTheServerBecomesAnInboxItemOfItsMessageType()
	{
		PatientInviteDTO invite = new PatientInviteDTO();
		invite.setId(1042L);
		invite.setInviteCode("A1B2C3");
		invite.setPatientId(7L);
		invite.setPracticeName("Rondebosch Family Practice");
		// Each type string must give the item type at the same index. MESSAGE gives a
		// questionnaire, message_html gives a message, and letter falls back to an invite.
		String[] types = { "invite", "MESSAGE", "preadmission", "Survey", "message_html", "letter" };
		InboxItemType[] expected = { InboxItemType.PATIENT_INVITE, InboxItemType.PATIENT_QUESTIONNAIRE, InboxItemType.PATIENT_PREADMISSION,
				InboxItemType.SURVEY, InboxItemType.MESSAGE, InboxItemType.PATIENT_INVITE };
		for (int i = 0; i < types.length; i++)
		{
			invite.setMessageType(types[i]);
			// The type string is passed as the assertion message, so a failure names the case that
			// broke.
			assertEquals(types[i], expected[i], InboxItem.convertToInboxItem(invite).getType());
		}
		// The wrapped Message carries the id, invite code, patient id and practice name, and the
		// Long id 1042 comes back as an Integer.
		Message message = InboxItem.convertToInboxItem(invite).getMessage();
		assertEquals(Integer.valueOf(1042), message.getId());
		assertEquals("A1B2C3", message.getInviteCode());
		assertEquals(Long.valueOf(7), message.getPatientId());
		assertEquals("Rondebosch Family Practice", message.getPracticeName());
	}
}
