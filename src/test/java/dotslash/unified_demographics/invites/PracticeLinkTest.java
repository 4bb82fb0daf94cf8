/*
 * Tests linking a patient to a seeded practice from QRCodeScreen, through patient choice,
 * referral, questionnaire and cards, and the showing of a practice's terms as HTML or as a
 * downloaded PDF. Scans are simulated by reaching the BarcodeView's private callback through
 * reflection and handing it a decoded QR result. Screens are then taken in turn with follow, or
 * built directly from an intent with start or open when one step is tested alone. Results are
 * checked both on screen and by reading the invite, the patient and the answers back through the
 * generated PatientApi and PracticeApi clients.
 */
package dotslash.unified_demographics.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.screens.CardsScreen;
import dotslash.unified_demographics.screens.QRCodeScreen;
import dotslash.unified_demographics.screens.QuestionnaireContentScreen;
import dotslash.unified_demographics.screens.QuestionnaireScreen;
import dotslash.unified_demographics.screens.ReferralScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;
import dotslash.unified_demographics.screens.SuccessScreen;
import dotslash.unified_demographics.tools.DownloadFileFromURL;

import io.swagger.client.api.PatientApi;
import io.swagger.client.api.PracticeApi;
import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: link to a practice by its QR code or number, then through referral, questionnaire and
 * cards; job 2: the practice's terms.
 */
public class PracticeLinkTest extends InviteTestCase
{
	/** Hands the camera's decoded text to the scanner's callback, as the camera does. */
	static void scan(QRCodeScreen screen, String text) throws Exception
	{
		// The callback lives on the BarcodeView that CompoundBarcodeView wraps, not on the
		// compound view itself.
		BarcodeView view = ((CompoundBarcodeView) screen.findViewById(R.id.barcode_scanner)).getBarcodeView();
		Field callback = BarcodeView.class.getDeclaredField("callback");
		// The field is private, so it is opened by reflection. If the screen has not set a
		// callback, get returns null and the call below throws.
		callback.setAccessible(true);
		((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
	}

	@Test
	public void scannedPracticeGetsPatientAfterQuestionnaireAndCards() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");

		// A scanned URL carries the practice code in its inviteCode query, unlike the plain codes
		// scanned in the next test.
		scan(start(QRCodeScreen.class, new Intent()), "https://logbox.example/link?inviteCode=RFP001");
		SelectPatientScreen select = follow(SelectPatientScreen.class);
		assertEquals("Rondebosch Family Practice?", ((TextView) select.findViewById(R.id.tvPracticeDrName)).getText().toString());
		tapRow(select.findViewById(R.id.gridPatientsComplete), 1); // after the add-family-member tile

		ReferralScreen referral = follow(ReferralScreen.class);
		// Kept for the final server check; getLongExtra yields 0 when the extra is missing.
		long inviteId = referral.getIntent().getLongExtra("invite_id", 0);
		((EditText) referral.findViewById(R.id.tvWhoReferred)).setText("Sipho Nkosi");
		((EditText) referral.findViewById(R.id.tvRefNumber)).setText("0831234567");
		// The menu item keeps the id action_skip even when it reads NEXT, as happens here with a
		// referrer typed in.
		shadowOf(referral).clickMenuItem(R.id.action_skip);

		QuestionnaireScreen questionnaires = follow(QuestionnaireScreen.class);
		tapRow(questionnaires.findViewById(R.id.questionnaire_listview), 0);
		// The questionnaire row starts its content screen for a result. The intent is taken and
		// the screen built by hand, so its result intent can be fed back to the list with
		// receiveResult.
		Intent answering = nextIntent();
		QuestionnaireContentScreen content = open(QuestionnaireContentScreen.class, answering);
		answerQuestionnaire(content);
		shadowOf(questionnaires).receiveResult(answering, Activity.RESULT_OK, shadowOf(content).getResultIntent());

		CardsScreen cards = follow(CardsScreen.class);
		tapRow(cards.findViewById(R.id.cards_listview), 0);
		// The card row opens a chooser dialog. In its list, item 1 leads to an ACTION_GET_CONTENT
		// intent for an image file.
		waitFor("the card choice", () -> cards.getDialog() != null);
		tapRow(cards.getDialog().getListView(), 1); // Choose an image
		Intent picking = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
		File image = File.createTempFile("card", ".jpg");
		// Only the first two bytes form a JPEG start-of-image marker; the three after them are
		// filler, enough for an upload of the picked file.
		Files.write(image.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		shadowOf(cards).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// Waits until the latest dialog has closed, which this step takes as the upload having
		// finished.
		waitFor("the card uploaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Checks that practice 1 holds no conditions for the patient before Done is pressed.
		assertEquals(0, new PracticeApi().getPracticeConditions(1L, ann.getPatientId()).size());
		shadowOf(cards).clickMenuItem(R.id.action_done);

		SuccessScreen success = follow(SuccessScreen.class);
		assertEquals("Ann Lee's information has been shared successfully with", ((TextView) success.findViewById(R.id.tvEnterUsername)).getText().toString());
		assertEquals("Rondebosch Family Practice", ((TextView) success.findViewById(R.id.tvPracticeName)).getText().toString());
		// Status is compared as text. It reads ACCEPTED once the whole flow has reached
		// SuccessScreen.
		assertEquals("ACCEPTED", new PatientApi().getPatientInvite(user.getId(), inviteId).getStatus().toString());
		Patient shared = new PatientApi().getPatient(ann.getPatientId());
		assertEquals("Sipho Nkosi", shared.getReferrer().getName());
		assertEquals("0831234567", shared.getReferrer().getPhone().getNumber());
		assertEquals("Penicillin", new PatientApi().getQuestionnaireQuestionsAndAnswers(user.getId(), ann.getPatientId(), 101L).getAnswers().get(0).getAnswer());
	}

	@Test
	public void practiceCodeIsTypedOrScannedPlainAndAnUnknownOrEmptyOneIsRefused() throws Exception
	{
		signedInUser();
		QRCodeScreen qr = start(QRCodeScreen.class, new Intent());
		// The link button is found as the fourth child of relContent by position, so reordering
		// that layout's children breaks this line.
		View link = ((ViewGroup) qr.findViewById(R.id.relContent)).getChildAt(3);
		link.performClick();
		// An empty number field is refused at once with a toast and no server call, so no wait is
		// needed.
		assertEquals("Invalid practice number", ShadowToast.getTextOfLatestToast());
		scan(qr, "NOPE99");
		// An unknown code needs a server answer before its toast shows, so this one is waited for.
		waitFor("the lookup", () -> "There was a problem and the practice could not be found. Please consult a member of staff."
				.equals(ShadowToast.getTextOfLatestToast()));
		((EditText) qr.findViewById(R.id.tvScanPracNo)).setText("TBA003");
		link.performClick();
		SelectPatientScreen select = follow(SelectPatientScreen.class);
		assertEquals("Table Bay Anaesthetists?", ((TextView) select.findViewById(R.id.tvPracticeDrName)).getText().toString());
		scan(qr, "KSH002");
		// A plain scanned code reaches SelectPatientScreen unchanged in the code extra.
		assertEquals("KSH002", follow(SelectPatientScreen.class).getIntent().getStringExtra("code"));
	}

	@Test
	public void referralOffersSkipUntilTypedRefusesABadNumberAndAcceptsAPracticeThatAsksNoMore() throws Exception
	{
		User user = signedInUser();
		Patient ann = completePatient("Ann");
		// The invite is made directly for a practice whose flow asks nothing after referral, so
		// that skipping there goes straight to success.
		long inviteId = new PracticeApi().invitePatientViaScan("TBA003", ann.getPatientId()).getInviteId();
		PatientInviteDTO invite = new PatientApi().getPatientInvite(user.getId(), inviteId);
		ReferralScreen referral = start(ReferralScreen.class, new Intent().putExtra("invite", InboxItem.convertToInboxItem(invite))
				.putExtra("invite_id", inviteId));
		assertTrue(shows(referral, "SKIP"));
		EditText number = referral.findViewById(R.id.tvRefNumber);
		number.setText("12");
		// The label turns from SKIP to NEXT once any text is typed, and back to SKIP when the
		// field is cleared.
		assertTrue(shows(referral, "NEXT"));
		shadowOf(referral).clickMenuItem(R.id.action_skip);
		// Two digits fail validation: the field shows Invalid and the invite stays PENDING.
		assertEquals("Invalid", number.getError().toString());
		number.setText("");
		assertTrue(shows(referral, "SKIP"));
		assertEquals("PENDING", new PatientApi().getPatientInvite(user.getId(), inviteId).getStatus().toString());

		shadowOf(referral).clickMenuItem(R.id.action_skip);
		SuccessScreen success = follow(SuccessScreen.class);
		assertEquals("Table Bay Anaesthetists", ((TextView) success.findViewById(R.id.tvPracticeName)).getText().toString());
		assertEquals("ACCEPTED", new PatientApi().getPatientInvite(user.getId(), inviteId).getStatus().toString());
	}

	/** The patient choice for a practice, as QRCodeScreen opens it. */
	static SelectPatientScreen patientChoiceFor(String code) throws Exception
	{
		// Builds the extras QRCodeScreen passes, fetching the practice's public details from the
		// server first.
		return start(SelectPatientScreen.class, new Intent().putExtra(SelectPatientScreen.SCREEN_ACTION, SelectPatientScreen.ACTION_INVITE_CODE)
				.putExtra("code", code).putExtra("practice", new PracticeApi().getPracticePublicDetails(code)));
	}

	@Test
	public void referralScreenOpensWithoutAnInviteAndSkipsOnTheQrPath() throws Exception
	{
		signedInUser();
		// Starting with no extras at all must not crash the screen.
		start(ReferralScreen.class, new Intent());
		ReferralScreen qr = start(ReferralScreen.class, new Intent().putExtra("qr_screen", true).putExtra("patient_id", 5L));
		shadowOf(qr).clickMenuItem(R.id.action_skip);
		// On the QR path with a patient id, skip starts no further screen.
		assertNull(shadowOf(qr).getNextStartedActivity());
	}

	@Test
	public void practiceTermsShowAsHtmlOrAreDownloadedAsPdfForAViewer() throws Exception
	{
		signedInUser();
		// This practice's terms arrive as HTML and are loaded into a WebView inside a dialog.
		patientChoiceFor("RFP001").findViewById(R.id.tvTerms).performClick();
		WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.webTerms);
		// The WebView shadow records loadDataWithBaseURL only once the terms have been fetched, so
		// the test waits for it.
		waitFor("the terms", () -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.startsWith("<h2>Rondebosch Family Practice</h2>"));

		// The second practice's terms are a PDF, so storage and a PDF reader must exist before the
		// click.
		pdfReaderInstalled();
		SelectPatientScreen hospital = patientChoiceFor("KSH002");
		hospital.findViewById(R.id.tvTerms).performClick();
		assertTermsPdfOpensInTheReader();

		// a download cut off part way is not opened as the terms
		try (ServerSocket cut = new ServerSocket(0))
		{
			// A one-shot server on a free port answers with a chunked body whose first chunk
			// declares 0x1000 (4096) bytes but sends only a few, then closes. The download must
			// report failure with a toast rather than open a partial file.
			new Thread(() ->
			{
				try (Socket connection = cut.accept())
				{
					connection.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n%PDF-1.4".getBytes("US-ASCII"));
				}
				catch (IOException e)
				{
					// Thrown only in this helper thread, so it would not fail the test directly.
					throw new UncheckedIOException(e);
				}
			}).start();
			// Runs the download task directly against the local port, since the terms click would
			// build the practice's own URL.
			new DownloadFileFromURL(hospital).execute("http://127.0.0.1:" + cut.getLocalPort() + "/pdfterms/practice/2");
			waitFor("the download to fail", () -> "We were unable to download the terms and conditions. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
