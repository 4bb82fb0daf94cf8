/*
 * Checks the rules that decide whether patient data may move on: South African ID number parsing,
 * age calculation, the model classes' isComplete checks, the phone, email and ID validators, and
 * the field errors each entry step shows. Pure rules are tested by calling Utilities and the
 * model's static methods directly. Step rules are tested by starting one screen, pressing Next or
 * Save with gaps or bad values, then reading each field's error, the toast and whether any
 * activity started. "Required" marks a missing value and "Invalid" a malformed one.
 */
package dotslash.unified_demographics.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.AddAddressScreen;
import dotslash.unified_demographics.screens.AddDependantContactDetailsScreen;
import dotslash.unified_demographics.screens.AddDependantMedicalInsuranceScreen;
import dotslash.unified_demographics.screens.AddDependantPersonalDetailsScreen;
import dotslash.unified_demographics.screens.AddDependantPreliminary;
import dotslash.unified_demographics.screens.SearchSuburbScreen;
import dotslash.unified_demographics.screens.SelectAddressScreen;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.api.AddressBookApi;
import io.swagger.client.model.Address;
import io.swagger.client.model.Country;
import io.swagger.client.model.Email;
import io.swagger.client.model.Employer;
import io.swagger.client.model.EmploymentStatus;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Title;
import io.swagger.client.model.User;

import java.time.LocalDate;
import java.time.Period;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PatientRulesTest extends PatientTestCase
{
	@Test
	public void southAfricanIdNumbersAndTheBirthDateAgeAndGenderTheyGive()
	{
		// Valid examples; each negative below breaks one property, named in its assertion message.
		assertTrue(Utilities.validateIDNumber("8001015009087"));
		assertTrue(Utilities.validateIDNumber("9003070123083"));
		assertFalse("check digit", Utilities.validateIDNumber("8001015009088"));
		assertFalse("length", Utilities.validateIDNumber("80010"));
		assertFalse("digits only", Utilities.validateIDNumber("80010150090a7"));
		assertFalse("no 32nd of month 13", Utilities.validateIDNumber("9013325009086"));
		assertFalse("no 30 February", Utilities.validateIDNumber("9002305009083"));

		// The parsed map holds Dob as yyyyMMdd, Gender as M or F, and Age in whole years.
		Hashtable<String, String> man = Utilities.getDataFromIDNumber("8001015009087");
		assertEquals("19800101", man.get("Dob"));
		assertEquals("M", man.get("Gender"));
		assertEquals(String.valueOf(Period.between(LocalDate.of(1980, 1, 1), LocalDate.now()).getYears()), man.get("Age"));
		assertEquals("F", Utilities.getDataFromIDNumber("9003070123083").get("Gender"));
		// A two-digit year of 15 reads as 2015, since that is not in the future.
		assertEquals("20150304", Utilities.getDataFromIDNumber("1503045011089").get("Dob"));
		int year = LocalDate.now().getYear();
		// Builds an ID whose year is next year's last two digits and expects the previous century:
		// in 2025 the digits are 26, and 2000 - 100 + 26 gives 1926.
		assertEquals((year / 100 * 100 - 100 + (year + 1) % 100) + "0101", Utilities.getDataFromIDNumber(String.format("%02d0101500908", (year + 1) % 100) + "7").get("Dob"));
		assertEquals("07-03-1990", Utilities.formatDateForDisplayFromString("19900307", "yyyyMMdd", "dd-MM-yyyy"));

		LocalDate thirty = LocalDate.now().minusYears(30);
		// Exactly thirty years ago gives 30; one day later the birthday has not yet come, so 29.
		assertEquals(30, Utilities.getAge(thirty.getYear(), thirty.getMonthValue(), thirty.getDayOfMonth()));
		LocalDate tomorrow = thirty.plusDays(1);
		assertEquals(29, Utilities.getAge(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth()));
	}

	@Test
	public void completenessOfPersonAddressPhoneEmailAndEmployer()
	{
		Person person = new Person();
		person.setFirstname("Thandi");
		person.setLastname("Nkosi");
		person.setInitials("T");
		person.setTitle(new Title());
		person.setIdNumber("9003070123083");
		// Starting from names, initials, a title and an ID number, each step below adds or removes
		// one field and checks the result.
		assertTrue("a related person needs no birth date, gender or employment", Person.isComplete(person, true));
		assertFalse(Person.isComplete(person, false));
		person.setDob("07-03-1990");
		person.setGender("FEMALE");
		EmploymentStatus status = new EmploymentStatus();
		status.setName("Employed");
		assertFalse("a status needs its mnemonic", Person.isComplete(person, false));
		status.setMnemonic("EMP");
		person.setEmploymentStatus(status);
		assertTrue(Person.isComplete(person, false));
		// Swapping the ID number for a passport number makes the passport country required.
		person.setIdNumber(null);
		person.setPassportNumber("A1234");
		assertFalse("a passport needs its country", Person.isComplete(person, false));
		person.setPassportCountry(new Country());
		assertTrue(Person.isComplete(person, false));
		// With neither document, the UNKNOWN identity type decides the outcome, and the flag makes
		// the difference.
		person.setPassportNumber(null);
		person.setIdentityType("UNKNOWN");
		assertTrue("a patient may have no identity document", Person.isComplete(person, false));
		assertFalse("a main member or guarantor must have one", Person.isComplete(person, true));
		// A missing title fails even with the ID number restored.
		person.setTitle(null);
		person.setIdNumber("9003070123083");
		assertFalse(Person.isComplete(person, true));

		assertTrue(Address.isComplete(new Address("1 Main Rd", null, null, "Cape Town", "7700")));
		assertFalse(Address.isComplete(new Address("1 Main Rd", "Flat 2", "Rondebosch", " ", "7700")));
		assertFalse(Address.isComplete(new Address("", null, null, "Cape Town", "7700")));
		assertFalse(Address.isComplete(new Address("1 Main Rd", null, null, "Cape Town", null)));

		// Spaces, brackets, dashes and a +27 prefix are accepted; nine digits are too few.
		assertTrue(Phone.isComplete(phone("082 123 4567")));
		assertTrue(Phone.isComplete(phone("+27 (82) 123-4567")));
		assertFalse(Phone.isComplete(phone("082 123 456")));
		// Cleaning drops spaces, brackets and dashes but keeps the leading plus.
		assertEquals("+27821234567", Phone.cleanPhoneNumber(" +27 (82) 123-4567"));
		assertTrue(Utilities.validatePhoneNumber("082 123 4567") && Utilities.validatePhoneNumber("+27821234567"));
		// Rejected: ten digits not starting with 0, eleven digits, and an empty string.
		assertFalse(Utilities.validatePhoneNumber("1821234567") || Utilities.validatePhoneNumber("08212345678") || Utilities.validatePhoneNumber(""));

		Email email = new Email();
		email.setAddress("thandi@example.com");
		assertTrue(Email.isComplete(email) && Utilities.validateEmail("thandi@example.com"));
		email.setAddress("thandi at example");
		assertFalse(Email.isComplete(email) || Utilities.validateEmail("abc"));

		Employer employer = new Employer();
		employer.setName("Acme");
		// A named employer still needs a phone, and a name of only spaces counts as missing.
		assertFalse("an employer needs a phone", Employer.isComplete(employer));
		employer.setPhone(phone("0215550000"));
		assertTrue(Employer.isComplete(employer));
		employer.setName(" ");
		assertFalse(Employer.isComplete(employer));
	}

	static Phone phone(String number)
	{
		Phone phone = new Phone();
		phone.setNumber(number);
		return phone;
	}

	@Test
	public void preliminaryStepNeedsAValidIdNumberOrNameSurnameAndBirthDateAndGoesOnWhenTheSearchFails() throws Exception
	{
		signedInUser();
		AddDependantPreliminary preliminary = start(AddDependantPreliminary.class, new Intent());
		// Next on an empty form flags the ID number as required.
		menu(preliminary, R.id.action_next);
		assertError("Required", preliminary, R.id.preliminary_tilIDNumber);
		tap(preliminary, R.id.tvNoId);
		// Switching entry modes clears the hidden ID field's error.
		assertNull("errors of the hidden mode are cleared", error(preliminary, R.id.preliminary_tilIDNumber));
		menu(preliminary, R.id.action_next);
		assertError("Required", preliminary, R.id.preliminary_tilFirstName);
		assertError("Required", preliminary, R.id.preliminary_tilLastName);
		assertError("Required", preliminary, R.id.preliminary_tilDob);
		// No activity was started, which confirms the errors stopped the flow.
		assertNull("nothing was sent on", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Switches back to ID number entry.
		tap(preliminary, R.id.tvNoAlternative);
		type(preliminary, R.id.preliminary_edttvIDNumber, idNumber("900307", true));
		// Clearing the user makes the duplicate search fail; the step reports the ended session,
		// then still moves on to personal details.
		User.clearUser();
		menu(preliminary, R.id.action_next);
		dialogSays("Please log in again: your session has ended.");
		button(DialogInterface.BUTTON_POSITIVE);
		follow(AddDependantPersonalDetailsScreen.class);
	}

	@Test
	public void personalDetailsStepChecksEachRequiredField() throws Exception
	{
		signedInUser();
		// The draft's birth date is yyyy-MM-dd, not the dd-MM-yyyy the screens show, and the step
		// marks it Invalid.
		AddDependantPersonalDetailsScreen personal = start(AddDependantPersonalDetailsScreen.class, draft(null, "1990-03-07"));
		type(personal, R.id.addPersonalDetails_edttvFirstName, "Sipho");
		type(personal, R.id.addPersonalDetails_edttvInitials, "");
		// This ID number fails only its check digit, as tested above.
		type(personal, R.id.addPersonalDetails_edttvIDNumber, "8001015009088");
		// Employed makes occupation, employer name and employer phone required.
		tap(personal, R.id.addPersonalDetails_edttvEmploymentStatus);
		pick("Employed");
		type(personal, R.id.addPersonalDetails_edttvEmployerPhone, "123");
		menu(personal, R.id.action_next);
		assertEquals("Please complete the required fields to continue", ShadowToast.getTextOfLatestToast());
		// Only fields left empty or malformed show errors; the typed first name has none.
		assertNull(error(personal, R.id.addPersonalDetails_tilFirstName));
		assertError("Required", personal, R.id.addPersonalDetails_tilLastName);
		assertError("Required", personal, R.id.addPersonalDetails_tilInitials);
		assertError("Invalid", personal, R.id.addPersonalDetails_tilDoB);
		assertError("Invalid", personal, R.id.addPersonalDetails_tilIDNumber);
		assertError("Required", personal, R.id.addPersonalDetails_tilGender);
		assertError("Required", personal, R.id.addPersonalDetails_tilTitle);
		assertError("Required", personal, R.id.addPersonalDetails_tilOccupation);
		assertError("Required", personal, R.id.addPersonalDetails_tilEmployerName);
		assertError("Invalid", personal, R.id.addPersonalDetails_tilEmployerPhone);

		// Choosing a passport requires a country alongside the number.
		tap(personal, R.id.addPersonalDetails_rdbtnSelectPassport);
		type(personal, R.id.addPersonalDetails_edttvPassportNumber, "A1234");
		menu(personal, R.id.action_next);
		assertNull(error(personal, R.id.addPersonalDetails_tilPassportNumber));
		assertError("Required", personal, R.id.addPersonalDetails_tilPassportCountry);
		assertNull("nothing was sent on", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void contactDetailsStepChecksEachRequiredFieldAndShowsTheServersRefusal() throws Exception
	{
		signedInUser();
		String idNumber = idNumber("900307", true);
		addPatient(thandi(idNumber));
		AddDependantContactDetailsScreen contact = start(AddDependantContactDetailsScreen.class, draft(idNumber, null));
		// A short cell number, an email without @ and a three-digit doctor's number are each
		// malformed.
		type(contact, R.id.addContactDetails_edttvCellNumber, "08212");
		type(contact, R.id.addContactDetails_edttvEmailAddress, "abc");
		type(contact, R.id.addContactDetails_edttvFamilyDocPhoneNumber, "123");
		menu(contact, R.id.action_next);
		assertEquals("Please complete the required fields to continue", ShadowToast.getTextOfLatestToast());
		assertError("Invalid", contact, R.id.addContactDetails_tilCellNumber);
		assertError("Invalid", contact, R.id.addContactDetails_tilEmailAddress);
		assertError("Required", contact, R.id.addContactDetails_tilResidentialAddress);
		assertError("Required", contact, R.id.addContactDetails_tilPostalAddress);
		assertError("Required", contact, R.id.addContactDetails_tilEmergencyFirstName);
		assertError("Required", contact, R.id.addContactDetails_tilEmergencyLastName);
		assertError("Required", contact, R.id.addContactDetails_tilEmergencyRelationship);
		assertError("Required", contact, R.id.addContactDetails_tilEmergencyPhoneNumber);
		assertError("Invalid", contact, R.id.addContactDetails_tilFamilyDocPhoneNumber);

		Patient saved = Patient.findById(Patient.class, draft(idNumber, null).getLongExtra("locallySavedPatientID", 0));
		// Gives the saved draft a residential address and reuses it as postal, so both required
		// address fields are filled.
		saved.setResidentialAddress(savedAddress("1 Main Rd"));
		saved.setPostalAddress(saved.getResidentialAddress());
		contact = start(AddDependantContactDetailsScreen.class, creating(saved));
		type(contact, R.id.addContactDetails_edttvCellNumber, "0821234567");
		type(contact, R.id.addContactDetails_edttvEmailAddress, "thandi@example.com");
		type(contact, R.id.addContactDetails_edttvEmergencyFirstName, "Sipho");
		type(contact, R.id.addContactDetails_edttvEmergencyLastName, "Nkosi");
		tap(contact, R.id.addContactDetails_edttvEmergencyRelationship);
		pick("Spouse");
		type(contact, R.id.addContactDetails_edttvEmergencyPhoneNumber, "0831234567");
		menu(contact, R.id.action_next);
		// The ID number belongs to the patient added above, so the server refuses the new patient
		// and the dialog shows its message.
		dialogSays("A patient with the ID number " + idNumber + " is already registered. Please link to that patient instead.");
		// The refusal left only the original patient on the server.
		assertEquals(1, serverPatients().size());
	}

	@Test
	public void anAddressNeedsItsFirstLineSuburbCityAndPostalCodeAndTheBookASelection() throws Exception
	{
		signedInUser();
		AddAddressScreen add = start(AddAddressScreen.class, new Intent());
		type(add, R.id.addAddress_edttvLine1, "5 Elm St");
		menu(add, R.id.action_next);
		assertNull(error(add, R.id.addAddress_tilLine1));
		assertError("Required", add, R.id.addAddress_tilSuburb);
		assertError("Required", add, R.id.addAddress_tilCity);
		assertError("Required", add, R.id.addAddress_tilPostalCode);
		// The failed Next saved nothing to the user's address book.
		assertTrue(new AddressBookApi().getAddressBook(User.getSharedPrefUserId(context())).isEmpty());

		SearchSuburbScreen search = start(SearchSuburbScreen.class, new Intent().putExtra("currentSuburb", ""));
		((SearchView) search.findViewById(R.id.suburbSearch_svSearch)).setQuery("Qwerty", false);
		ListView suburbs = search.findViewById(R.id.suburbSearch_suburbList);
		waitFor("the search", () -> suburbs.getAdapter().getCount() == 1);
		// A suburb the list does not know is offered in capitals.
		assertEquals("an unknown suburb is offered as typed", "QWERTY", text(suburbs.getAdapter().getView(0, null, suburbs), R.id.suburbRow_tvSuburb));

		savedAddress("1 Main Rd");
		SelectAddressScreen book = start(SelectAddressScreen.class, new Intent().putExtra("textEdit", "residential"));
		waitFor("the book", () -> ((ListView) book.findViewById(R.id.slctAdrs_lstvwAddresses)).getAdapter() != null);
		// Next with nothing selected shows a toast and keeps the book open.
		menu(book, R.id.action_next);
		assertEquals("Please select an address", ShadowToast.getTextOfLatestToast());
		assertFalse(book.isFinishing());
	}

	@Test
	public void fundingStepNeedsTheMedicalAidsSchemeAndNumberOrTheOtherFundersDetails() throws Exception
	{
		signedInUser();
		AddDependantMedicalInsuranceScreen insurance = start(AddDependantMedicalInsuranceScreen.class, new Intent().putExtra("patientData", new Patient()));
		menu(insurance, R.id.action_save);
		assertEquals("Please complete the required fields to continue", ShadowToast.getTextOfLatestToast());
		// String.valueOf turns a null error into "null", so a missing error fails the comparison
		// instead of throwing.
		assertEquals("Required", String.valueOf(((android.widget.EditText) insurance.findViewById(R.id.insurance_edtScheme)).getError()));
		assertEquals("Required", String.valueOf(((android.widget.EditText) insurance.findViewById(R.id.insurance_edtMembershipNumber)).getError()));
		// Choosing another funder makes the funding details field required in place of scheme and
		// number.
		tap(insurance, R.id.insurance_rbOtherFunder);
		menu(insurance, R.id.action_save);
		assertEquals("Required", String.valueOf(((android.widget.EditText) insurance.findViewById(R.id.insurance_edtFundingDetails)).getError()));
		assertFalse(insurance.isFinishing());
	}
}
