/*
 * Runs two jobs from a signed-in user's patient list. The first goes through the drawer to About
 * and then Contact Us, sends a message and reads the resulting mail from the server's outbox. The
 * second presses Back twice at the list to leave the app.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AboutLogboxScreen;
import dotslash.unified_demographics.screens.ContactUsScreen;
import dotslash.unified_demographics.screens.PatientsScreen;

import org.junit.Test;

import stubs.server.Backend;

/** Jobs 15 and 16: About and Contact us from the drawer, and leaving with Back pressed twice. */
public class DrawerTest extends AccountsTestCase
{
	@Test
	public void aboutIsReadAndAMessageIsSentThroughContactUs() throws Exception
	{
		drawer(signedInOnPatientList(), "About Logbox");
		AboutLogboxScreen about = next(AboutLogboxScreen.class);
		assertTrue(shows(about.getWindow().getDecorView(), "Keeps your family's details in one place"));

		drawer(about, "Contact Us");
		ContactUsScreen contact = next(ContactUsScreen.class);
		type(contact, R.id.cu_edttxtName, "Ann Lee");
		type(contact, R.id.cu_edttxtEmail, "ann.lee@example.com");
		type(contact, R.id.cu_edttxtMessage, "Please add a dark theme.");
		// The first send has no message type chosen, so the type field must show Required and
		// nothing is sent yet.
		shadowOf(contact).clickMenuItem(R.id.action_send);
		TextInputLayout type = contact.findViewById(R.id.cu_tilType);
		assertEquals("Required", String.valueOf(type.getError()));

		contact.findViewById(R.id.cu_edttxtMessageType).performClick();
		// The type is picked in the dialog the type field opens, by tapping the entry's text.
		tap(dialog("Select Message Type").getWindow().getDecorView(), "Suggest Feature");
		shadowOf(contact).clickMenuItem(R.id.action_send);
		dialog("Thank you for contacting us.");
		JsonNode outbox = Backend.outbox();
		// The last entry of the outbox is the mail this send produced.
		JsonNode mail = outbox.get(outbox.size() - 1);
		assertEquals("contact-us", mail.path("kind").asText());
		assertEquals("ann.lee@example.com", mail.path("from").asText());
		assertEquals("[Logbox for Patients] A user submitted the contact us form: Suggest Feature", mail.path("subject").asText());
		assertTrue(mail.path("text").asText().contains("Message: Please add a dark theme."));
	}

	@Test
	public void backPressedTwiceAtTheRootLeavesTheApp() throws Exception
	{
		PatientsScreen patients = signedInOnPatientList();
		// The first Back at the task root only warns with a toast and the screen stays open; the
		// second finishes it.
		patients.onBackPressed();
		waitForToast("Please press BACK again to EXIT");
		assertFalse(patients.isFinishing());
		patients.onBackPressed();
		assertTrue(patients.isFinishing());
	}
}
