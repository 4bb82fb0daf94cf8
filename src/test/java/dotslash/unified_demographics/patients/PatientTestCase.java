package dotslash.unified_demographics.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputLayout;

import dotslash.unified_demographics.AppTestCase;

import io.swagger.client.api.AddressBookApi;
import io.swagger.client.api.PatientApi;
import io.swagger.client.model.Address;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the patient jobs' tests do with the screens: type, tap, pick from lists, hand results back. */
abstract class PatientTestCase extends AppTestCase
{
	private static int s_sequence = new Random().nextInt(4000);

	/** The phone's user has let the app read the contacts before (the contact helper asks on every details screen). */
	@Before
	public void allowContacts()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/** A valid South African ID number for this birth date (yyMMdd) that no other test uses: a random sequence number and its Luhn digit. */
	static String idNumber(String birth, boolean female)
	{
		String id = birth + String.format("%04d", s_sequence++ % 5000 + (female ? 0 : 5000)) + "08";
		int sum = 0;
		for (int i = 0; i < 12; i++)
		{
			int digit = (id.charAt(11 - i) - '0') * (i % 2 == 0 ? 2 : 1);
			sum += digit > 9 ? digit - 9 : digit;
		}
		return id + (10 - sum % 10) % 10;
	}

	static void type(Activity screen, int field, String text)
	{
		((TextView) screen.findViewById(field)).setText(text);
	}

	static void tap(Activity screen, int view)
	{
		screen.findViewById(view).performClick();
	}

	/** Taps the view showing this text (buttons without an id). */
	static void tap(Activity screen, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !((TextView) view).getText().toString().equalsIgnoreCase(text));
		assertFalse("no view shows " + text, found.isEmpty());
		found.get(0).performClick();
	}

	static void menu(Activity screen, int item)
	{
		shadowOf(screen).clickMenuItem(item);
	}

	static String error(Activity screen, int layout)
	{
		CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
		return error == null ? null : error.toString();
	}

	static Dialog dialog()
	{
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for a dialog that says this (title or message). */
	static void dialogSays(String text)
	{
		waitFor("a dialog saying " + text, () ->
		{
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing())
				return false;
			ArrayList<View> found = new ArrayList<>();
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
	}

	/** Taps this entry of the list dialog showing now. */
	static void pick(String entry)
	{
		waitFor("a list of " + entry, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (list.getAdapter().getItem(i).toString().equals(entry))
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(entry + " is not in the list");
	}

	static void button(int which)
	{
		((AlertDialog) dialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a screen's list once it shows rows. */
	static void row(ListView list, int position)
	{
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Hands the result of a screen that closed back to the screen that opened it. */
	static void back(Activity closed, Activity caller)
	{
		waitFor(closed.getClass().getSimpleName() + " to close", closed::isFinishing);
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** A new patient's draft as the preliminary step saves it locally, and the extras with which the wizard's steps open it. */
	static Intent draft(String idNumber, String dob)
	{
		Person person = new Person();
		person.setIdNumber(idNumber);
		person.setIdentityType("IDDOC");
		person.setDob(dob);
		Patient draft = new Patient();
		draft.setPerson(person);
		return creating(draft);
	}

	static Intent creating(Patient draft)
	{
		Patient.deleteAll(Patient.class);
		return new Intent().putExtra("creating_new_patient", true).putExtra("locallySavedPatientID", draft.save());
	}

	static String text(Activity screen, int field)
	{
		return text(screen.getWindow().getDecorView(), field);
	}

	static String text(View view, int field)
	{
		return ((TextView) view.findViewById(field)).getText().toString();
	}

	static Address savedAddress(String line1) throws Exception
	{
		return new AddressBookApi().saveAddress(User.getSharedPrefUserId(context()), new Address(line1, "", "Rondebosch", "Cape Town", "7700"));
	}

	/** A complete patient with this ID number. */
	static String thandi(String idNumber)
	{
		return "{'person':{'firstname':'Thandi','lastname':'Nkosi','initials':'T','idNumber':'" + idNumber + "','identityType':'IDDOC',"
			+ "'dob':'07-03-1990','age':35,'gender':'FEMALE','title':{'name':'Ms'},'employmentStatus':{'name':'Unemployed','mnemonic':'UEMP'},'previousOccupation':'Teacher'},"
			+ "'cellPhone':{'number':'0821234567'},'email':{'address':'thandi@example.com'},"
			+ "'residentialAddress':{'id':1,'line1':'1 Main Rd','suburb':'Rondebosch','city':'Cape Town','postalCode':'7700'},"
			+ "'postalAddress':{'id':1,'line1':'1 Main Rd','suburb':'Rondebosch','city':'Cape Town','postalCode':'7700'},"
			+ "'emergencyContact':{'firstname':'Sipho','lastname':'Nkosi','relationship':{'name':'Spouse'},'phone':{'number':'0831234567'}},"
			+ "'funderType':'MEDICALAID','guarantorType':'PATIENT','medicalAid':{'scheme':'Discovery','membershipNumber':'M1','patientIsMainMember':true}}";
	}

	static Patient addPatient(String json) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return new PatientApi().patientAdd(mapper.readValue(json, Patient.class));
	}

	static List<Patient> serverPatients() throws Exception
	{
		return new PatientApi().getUserPatientList(User.getSharedPrefUserId(context()));
	}

	static void assertError(String expected, Activity screen, int layout)
	{
		assertEquals(expected, error(screen, layout));
	}
}
