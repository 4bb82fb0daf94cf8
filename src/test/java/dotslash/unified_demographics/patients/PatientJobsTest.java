/*
 * Walks whole user journeys through the patient screens: the home list, adding a patient by ID
 * number or by name and birth date, reusing a family member's details, editing from the summary,
 * and leaving the success screen. Each test seeds data through the inherited helpers, starts a
 * screen, drives it with taps, typing and menu actions, and follows each started activity in turn.
 * Results are checked in the views and in stored data, via serverPatients for the backend and
 * Patient.listAll for the local store. The static helpers handle the date picker dialog, age
 * arithmetic and opening a summary section by its heading.
 */
package dotslash.unified_demographics.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AddDependantContactDetailsScreen;
import dotslash.unified_demographics.screens.AddDependantMedicalInsuranceScreen;
import dotslash.unified_demographics.screens.AddDependantPersonalDetailsScreen;
import dotslash.unified_demographics.screens.AddDependantPreliminary;
import dotslash.unified_demographics.screens.PatientSuccessScreen;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.QRCodeScreen;
import dotslash.unified_demographics.screens.SelectAddressScreen;
import dotslash.unified_demographics.screens.SelectPatientScreen;
import dotslash.unified_demographics.screens.SummaryScreen;

import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PatientJobsTest extends PatientTestCase
{
	/** The home screen of a user with a complete patient, Thandi, and an incomplete one, Sipho. */
	static PatientsScreen homeWithTwoPatients() throws Exception
	{
		signedInUser();
		addPatient(thandi(idNumber("900307", true)));
		// A patient with only a name, so the home list should mark it incomplete.
		addPatient("{'person':{'firstname':'Sipho','lastname':'Dube'}}");

		PatientsScreen home = start(PatientsScreen.class, new Intent());
		ListView list = home.findViewById(R.id.patients_lstvwPatients);
		// The list fills asynchronously; returning before both rows exist would let callers read a
		// short adapter.
		waitFor("two patients", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return home;
	}

	@Test
	public void homeScreenShowsEachPatientWithNameAgeGenderPictureAndCompleteness() throws Exception
	{
		ListView list = homeWithTwoPatients().findViewById(R.id.patients_lstvwPatients);
		// Rows are built in adapter order, which puts the complete patient first.
		View complete = list.getAdapter().getView(0, null, list), incomplete = list.getAdapter().getView(1, null, list);
		assertEquals("Thandi Nkosi", ((TextView) complete.findViewById(R.id.prow_txtvwName)).getText().toString());
		assertEquals("35", ((TextView) complete.findViewById(R.id.prow_txtvwAge)).getText().toString());
		assertEquals(View.VISIBLE, complete.findViewById(R.id.prow_imgvwGender).getVisibility());
		assertEquals("Profile Complete", ((TextView) complete.findViewById(R.id.prow_txtvwProfileState)).getText().toString());
		assertNotNull(((ImageView) complete.findViewById(R.id.prow_imgvwProfilPic)).getDrawable());
		assertEquals("Sipho Dube", ((TextView) incomplete.findViewById(R.id.prow_txtvwName)).getText().toString());
		assertEquals(View.GONE, incomplete.findViewById(R.id.prow_llData).getVisibility());
		assertEquals("Profile Incomplete", ((TextView) incomplete.findViewById(R.id.prow_txtvwProfileState)).getText().toString());
		// Both patients were also written to the local store.
		assertEquals(2, Patient.listAll(Patient.class).size());

		// a row that showed an age without a gender shows Thandi's age when the list reuses it
		addPatient("{'person':{'firstname':'Lwazi','lastname':'Dube','age':7}}");
		ListView three = start(PatientsScreen.class, new Intent()).findViewById(R.id.patients_lstvwPatients);
		waitFor("three patients", () -> three.getAdapter() != null && three.getAdapter().getCount() == 3);
		// reused starts null so the first getView inflates a fresh row; the loops render Lwazi
		// (age 7, no gender) into it, then hand that same view back as convertView for Thandi.
		View reused = null;
		for (String name : new String[] { "Lwazi", "Thandi" })
			for (int i = 0; i < 3; i++)
				if (name.equals(((Patient) three.getAdapter().getItem(i)).getPerson().getFirstname()))
					reused = three.getAdapter().getView(i, reused, three);
		// The recycled view is checked, so any visibility left by Lwazi's row is what this
		// assertion sees.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.prow_txtvwAge).getVisibility());
	}

	@Test
	public void addPatientByIdNumberThroughEveryStepToTheSuccessScreen() throws Exception
	{
		signedInUser();
		savedAddress("12 Oak Ave");
		PatientsScreen home = start(PatientsScreen.class, new Intent());
		tap(home, home.getString(R.string.patients_add_patient));

		AddDependantPreliminary preliminary = follow(AddDependantPreliminary.class);
		// Five digits fail validation, so Next stays on this step and flags the field.
		type(preliminary, R.id.preliminary_edttvIDNumber, "80010");
		menu(preliminary, R.id.action_next);
		assertError("Invalid", preliminary, R.id.preliminary_tilIDNumber);
		String idNumber = idNumber("900307", true);
		type(preliminary, R.id.preliminary_edttvIDNumber, idNumber);
		// A valid ID fills the birth date from its date part, shown as dd-MM-yyyy.
		assertEquals("07-03-1990", ((TextView) preliminary.findViewById(R.id.preliminary_edttvDob)).getText().toString());
		menu(preliminary, R.id.action_next);

		AddDependantPersonalDetailsScreen personal = follow(AddDependantPersonalDetailsScreen.class);
		// Gender is likewise prefilled from the ID number.
		assertEquals("Female", ((TextView) personal.findViewById(R.id.addPersonalDetails_edttvGender)).getText().toString());
		type(personal, R.id.addPersonalDetails_edttvFirstName, "Thandi Grace");
		type(personal, R.id.addPersonalDetails_edttvLastName, "Nkosi");
		// Initials come from each first name: "Thandi Grace" gives "TG".
		assertEquals("TG", ((TextView) personal.findViewById(R.id.addPersonalDetails_edttvInitials)).getText().toString());
		tap(personal, R.id.addPersonalDetails_edttvTitle);
		pick("Ms");
		tap(personal, R.id.addPersonalDetails_edttvEmploymentStatus);
		pick("Unemployed");
		type(personal, R.id.addPersonalDetails_edttvOccupation, "Teacher");
		menu(personal, R.id.action_next);

		AddDependantContactDetailsScreen contact = follow(AddDependantContactDetailsScreen.class);
		type(contact, R.id.addContactDetails_edttvCellNumber, "0821234567");
		type(contact, R.id.addContactDetails_edttvEmailAddress, "thandi@example.com");
		// Both address fields use the same round trip: open the address book, choose the first
		// saved address, confirm, and return to the contact screen.
		for (int field : new int[]{R.id.addContactDetails_edttvResidentialAddress, R.id.addContactDetails_edttvPostalAddress})
		{
			tap(contact, field);
			SelectAddressScreen book = follow(SelectAddressScreen.class);
			row(book.findViewById(R.id.slctAdrs_lstvwAddresses), 0);
			menu(book, R.id.action_next);
			back(book, contact);
		}
		// Only the postal field is checked, as the last one the loop filled.
		assertTrue(((TextView) contact.findViewById(R.id.addContactDetails_edttvPostalAddress)).getText().toString().contains("12 Oak Ave"));
		type(contact, R.id.addContactDetails_edttvEmergencyFirstName, "Sipho");
		type(contact, R.id.addContactDetails_edttvEmergencyLastName, "Nkosi");
		tap(contact, R.id.addContactDetails_edttvEmergencyRelationship);
		pick("Spouse");
		type(contact, R.id.addContactDetails_edttvEmergencyPhoneNumber, "0831234567");
		menu(contact, R.id.action_next);

		AddDependantMedicalInsuranceScreen insurance = follow(AddDependantMedicalInsuranceScreen.class);
		type(insurance, R.id.insurance_edtScheme, "Discovery");
		type(insurance, R.id.insurance_edtMembershipNumber, "M123");
		tap(insurance, R.id.insurance_cbPatientIsMainMember);
		menu(insurance, R.id.action_next);
		// Reaching the success screen means the insurance step submitted the patient.
		follow(PatientSuccessScreen.class);

		Patient saved = serverPatients().get(0);
		assertEquals("Thandi Grace", saved.getPerson().getFirstname());
		assertEquals("07-03-1990", saved.getPerson().getDob());
		assertEquals("Ms", saved.getPerson().getTitle().getName());
		assertEquals("Teacher", saved.getPerson().getPreviousOccupation());
		assertEquals("12 Oak Ave", saved.getResidentialAddress().getLine1());
		assertEquals("Spouse", saved.getEmergencyContact().getRelationship().getName());
		assertEquals("Discovery", saved.getMedicalAid().getScheme());
		// Every step was filled, so the server flags the patient complete.
		assertTrue(saved.getComplete());
		List<Patient> local = Patient.listAll(Patient.class);
		assertEquals(1, local.size());
		// The local copy carries the server's patient ID, and the membership number is checked
		// here rather than on the server copy.
		assertEquals(saved.getPatientId(), local.get(0).getPatientId());
		assertEquals("M123", local.get(0).getMedicalAid().getMembershipNumber());
	}

	@Test
	public void addAPatientWithoutIdNumberPickingTheBirthDateWithTheDatePicker() throws Exception
	{
		signedInUser();
		AddDependantPreliminary preliminary = start(AddDependantPreliminary.class, new Intent());
		// Switches the step to name, surname and birth date entry instead of an ID number.
		tap(preliminary, R.id.tvNoId);
		type(preliminary, R.id.preliminary_edttvFirstName, "Lerato");
		type(preliminary, R.id.preliminary_edttvLastName, "Dube");
		tap(preliminary, R.id.preliminary_edttvDob);
		DatePicker picker = datePicker();
		// The latest selectable date is within a minute of now, so a birth date cannot be in the
		// future.
		assertTrue(System.currentTimeMillis() - picker.getMaxDate() < 60000);
		// DatePicker months count from zero, so month 2 is March and the field reads 07-03-1990.
		picker.updateDate(1990, 2, 7);
		done();
		assertEquals("07-03-1990", text(preliminary, R.id.preliminary_edttvDob));
		menu(preliminary, R.id.action_next);

		AddDependantPersonalDetailsScreen personal = follow(AddDependantPersonalDetailsScreen.class);
		assertEquals("07-03-1990", text(personal, R.id.addPersonalDetails_edttvDoB));
		// age takes a one-based month, so 3 here is the same 7 March.
		assertEquals(age(1990, 3, 7), text(personal, R.id.addPersonalDetails_edttvAge));
		tap(personal, R.id.addPersonalDetails_edttvDoB);
		picker = datePicker();
		// Packs year, zero-based month and day into one number so one assert compares all three:
		// 1990, 2, 7 gives 19900207, proving the picker reopens on the stored date.
		assertEquals(1990 * 10000 + 2 * 100 + 7, picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth());
		picker.updateDate(1985, 11, 25);
		done();
		assertEquals("25-12-1985", text(personal, R.id.addPersonalDetails_edttvDoB));
		assertEquals(age(1985, 12, 25), text(personal, R.id.addPersonalDetails_edttvAge));

		tap(personal, R.id.addPersonalDetails_edttvGender);
		pick("Female");
		tap(personal, R.id.addPersonalDetails_edttvTitle);
		pick("Mrs");
		// The latest dialog is still the title list, which the gender picked above narrows to five
		// entries.
		assertEquals("titles for women only", 5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		tap(personal, R.id.addPersonalDetails_edttvEmploymentStatus);
		pick("Minor");
		menu(personal, R.id.action_next);
		AddDependantContactDetailsScreen contact = follow(AddDependantContactDetailsScreen.class);
		// The contact step's intent names the local draft, whose person holds what the earlier
		// steps saved; 0 is the fallback when the extra is absent.
		Person draft = Patient.findById(Patient.class, contact.getIntent().getLongExtra("locallySavedPatientID", 0)).getPerson();
		// With no ID number the identity type is stored as UNKNOWN, and gender is stored in
		// capitals.
		assertEquals("UNKNOWN", draft.getIdentityType());
		assertEquals("25-12-1985", draft.getDob());
		assertEquals("FEMALE", draft.getGender());
		assertEquals("Mrs", draft.getTitle().getName());
	}

	@Test
	public void addAPatientByNameBuildsOnAFamilyMembersDetails() throws Exception
	{
		PatientsScreen home = homeWithTwoPatients();
		tap(home, home.getString(R.string.patients_add_patient));

		AddDependantPreliminary preliminary = follow(AddDependantPreliminary.class);
		tap(preliminary, R.id.tvNoId);
		type(preliminary, R.id.preliminary_edttvFirstName, "Lerato");
		type(preliminary, R.id.preliminary_edttvLastName, "Nkosi");
		type(preliminary, R.id.preliminary_edttvDob, "01-06-2015");
		menu(preliminary, R.id.action_next);
		// Adding by name rather than ID prompts to reuse a family member's details.
		dialogSays("Would you like to use information from any of your existing family members?");
		button(DialogInterface.BUTTON_POSITIVE);

		SelectPatientScreen family = follow(SelectPatientScreen.class);
		tap(family, R.id.tvTerms);
		dialogSays("No terms and conditions are available.");
		button(DialogInterface.BUTTON_POSITIVE);
		GridView members = family.findViewById(R.id.gridPatientsComplete);
		// Only Thandi is complete, so the complete grid has a single cell.
		waitFor("the complete family members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
		// a cell the grids reuse, from the add tile through Sipho to Thandi, shows each one's own icons
		GridView others = family.findViewById(R.id.gridPatientsIncomplete);
		// Position 0 is rendered first and its view fed into position 1, so the recycled cell must
		// drop the add icon.
		View cell = others.getAdapter().getView(1, others.getAdapter().getView(0, null, others), others);
		assertEquals(View.GONE, cell.findViewById(R.id.imgAdd).getVisibility());
		// The same cell moves to the other grid for Thandi, whose age, gender and icon must
		// reappear.
		cell = members.getAdapter().getView(0, cell, members);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.incAgeGender).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.imgGenderIcon).getVisibility());
		// Clicks Thandi's cell by position; no view is passed.
		members.performItemClick(null, 0, 0);
		SummaryScreen summary = follow(SummaryScreen.class);
		String entries = text(summary, R.id.summaryRow_tvEntries);
		// The new patient's own name and birth date are kept rather than replaced by the member's.
		assertTrue(entries, entries.contains("First name: Lerato") && entries.contains("Date of birth: 01-06-2015"));
		LinearLayout sections = summary.findViewById(R.id.summary_linSummary);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < sections.getChildCount(); i++)
			all.append(text(sections.getChildAt(i), R.id.summaryRow_tvEntries));
		// All sections are joined because the address may sit in any of them; this test never
		// typed it, so it comes from the chosen member's record.
		assertTrue(all.toString(), all.toString().contains("1 Main Rd"));
	}

	static DatePicker datePicker()
	{
		waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
	}

	static void done()
	{
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the callbacks queued by the click so the field is updated before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String age(int year, int month, int day)
	{
		// Whole years from the date to today, the figure the screen is expected to show.
		return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears());
	}

	/** The summary's section with this sub heading. */
	static void section(SummaryScreen summary, String subHeading)
	{
		LinearLayout sections = summary.findViewById(R.id.summary_linSummary);
		// Clicks the first section whose sub heading matches exactly, and fails naming the heading
		// when none does.
		for (int i = 0; i < sections.getChildCount(); i++)
		{
			if (((TextView) sections.getChildAt(i).findViewById(R.id.summaryRow_tvSubHeading)).getText().toString().equals(subHeading))
			{
				sections.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no section " + subHeading);
	}

	@Test
	public void editAPatientsPersonalAndContactDetailsAndFundingFromTheSummary() throws Exception
	{
		signedInUser();
		addPatient(thandi(idNumber("900307", true)));
		PatientsScreen home = start(PatientsScreen.class, new Intent());
		row(home.findViewById(R.id.patients_lstvwPatients), 0);
		SummaryScreen summary = follow(SummaryScreen.class);

		// Each edit screen saves and back returns to the same summary, so the summary must reflect
		// all three edits.
		section(summary, summary.getString(R.string.summary_sub_heading_identification));
		AddDependantPersonalDetailsScreen personal = follow(AddDependantPersonalDetailsScreen.class);
		assertEquals("Ms", text(personal, R.id.addPersonalDetails_edttvTitle));
		type(personal, R.id.addPersonalDetails_edttvLastName, "Dlamini");
		menu(personal, R.id.action_save);
		back(personal, summary);
		section(summary, "Phone and Email");
		AddDependantContactDetailsScreen contact = follow(AddDependantContactDetailsScreen.class);
		type(contact, R.id.addContactDetails_edttvCellNumber, "0829998888");
		menu(contact, R.id.action_save);
		back(contact, summary);
		section(summary, "Funder");
		AddDependantMedicalInsuranceScreen insurance = follow(AddDependantMedicalInsuranceScreen.class);
		type(insurance, R.id.insurance_edtScheme, "Bonitas");
		menu(insurance, R.id.action_save);
		back(insurance, summary);
		// findViewById returns the first entries view in the summary, which must now show the new
		// last name.
		assertTrue(((TextView) summary.findViewById(R.id.summary_linSummary).findViewById(R.id.summaryRow_tvEntries)).getText().toString().contains("Last name: Dlamini"));
		menu(summary, R.id.action_save);
		// Saving closes the summary; waiting for that lets the save finish before the server copy
		// is read.
		waitFor("the summary to close", summary::isFinishing);

		Patient saved = serverPatients().get(0);
		assertEquals("Dlamini", saved.getPerson().getLastname());
		assertEquals("0829998888", saved.getCellPhone().getNumber());
		assertEquals("Bonitas", saved.getMedicalAid().getScheme());
		Patient local = null;
		// Keeps the local row whose ID equals the server patient's; if several match, the last one
		// wins.
		for (Patient row : Patient.listAll(Patient.class))
			local = saved.getPatientId().equals(row.getPatientId()) ? row : local;
		assertEquals("Bonitas", local.getMedicalAid().getScheme());
	}

	@Test
	public void successScreenAddsAnotherPatientOrSharesWithAPractice() throws Exception
	{
		signedInUser();
		PatientSuccessScreen success = start(PatientSuccessScreen.class, new Intent());
		tap(success, "ADD ANOTHER PATIENT");
		follow(AddDependantPreliminary.class);
		// Adding another patient finishes the success screen instead of leaving it behind the new
		// one.
		assertTrue(success.isFinishing());

		success = start(PatientSuccessScreen.class, new Intent());
		tap(success, "SHARE WITH A PRACTICE");
		// Sharing starts the next screen with FLAG_ACTIVITY_CLEAR_TASK, clearing the back stack.
		assertTrue((shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		follow(QRCodeScreen.class);
	}
}
