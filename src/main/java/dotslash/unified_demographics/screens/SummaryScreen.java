/*
 * Shows the patient as rows that summaryItems and populateScreen rebuild whenever the patient
 * changes. One local row holds the patient, and its id, m_locallySavedPatientID, is set again
 * before every save. Edits go out through edit and come back in onActivityResult, which merges the
 * returned parts into m_patient. Saving adds or updates on the server. From a pre-admission, the
 * save then fetches the hospital's questionnaires, and nextQuestionnaire opens them one per
 * result, gathering answers in m_inviteAnswers before PreAdmissionsDocumentScreen.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PreadmissionAsyncApi;
import dotslash.unified_demographics.enums.EditScreenType;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.SummaryItem;
import dotslash.unified_demographics.models.dto.QuestionnaireDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Address;
import io.swagger.client.model.Email;
import io.swagger.client.model.Employer;
import io.swagger.client.model.FamilyDoctor;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.PreadmissionDTO;
import io.swagger.client.model.QuestionAnswerInfoDTO;
import io.swagger.client.model.RelatedPerson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A patient's record by section. Each section opens its edit screen, and SAVE stores the patient
 * on the server. From a pre-admission the hospital's questionnaires follow, one after the other,
 * and then the documents step with their answers.
 */
public class SummaryScreen extends BaseActivity implements ICallBack
{
	/**
	 * Request codes for the three edit screens and the questionnaire step, told apart in
	 * onActivityResult.
	 */
	private static final int EDIT_PERSONAL = 1, EDIT_CONTACT = 2, EDIT_FUNDING = 3, ANSWER_QUESTIONNAIRE = 4;
	private Patient m_patient;
	/**
	 * Id of the local row returned by the first save; every later save reuses it, so the patient
	 * keeps one row.
	 */
	private long m_locallySavedPatientID;
	private boolean m_entryFromPreAdmission;
	private PreadmissionDTO m_preadmissionDTO;
	/**
	 * Passed on unchanged to the documents step.
	 */
	private String m_inviteID;
	/**
	 * Questionnaires not yet opened, and null until fetched. Each one is removed when it opens, so
	 * an empty list means all are done.
	 */
	private ArrayList<QuestionnaireDTO> m_questionnaires;
	/**
	 * Answers gathered across all questionnaires; reset whenever the questionnaires are fetched.
	 */
	private ArrayList<QuestionAnswerInfoDTO> m_inviteAnswers;
	private LinearLayout m_linSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "SummaryScreen");

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}

		Bundle b = getIntent().getExtras();
		m_patient = (Patient) b.getSerializable("patientData");
		m_entryFromPreAdmission = b.getBoolean("entryFromPreAdmission", false);
		m_preadmissionDTO = (PreadmissionDTO) b.getSerializable("preadmission");
		m_inviteID = b.getString("inviteID");
		// Shows the extra message only when the caller asked for it.
		if (b.getBoolean("ScreenMessage", false))
			findViewById(R.id.summary_tvMessage).setVisibility(View.VISIBLE);

		// The edit screens load the patient from this local row.
		m_locallySavedPatientID = m_patient.save();

		m_linSummary = findViewById(R.id.summary_linSummary);
		populateScreen();
	}

	/**
	 * A heading is shown above the first section under it.
	 */
	private void populateScreen()
	{
		// Rows are rebuilt from scratch, so after an edit the screen shows the merged patient.
		m_linSummary.removeAllViews();
		String previousHeading = null;
		for (final SummaryItem item : summaryItems())
		{
			View row = getLayoutInflater().inflate(R.layout.row_summary_item, m_linSummary, false);
			TextView tvHeading = row.findViewById(R.id.summaryRow_tvHeading);
			tvHeading.setText(item.getHeading());
			// Each heading is compared only with the row before it. Example: the two "Personal
			// Details" items in a row give one heading, over the first. So the order in
			// summaryItems decides where headings appear.
			tvHeading.setVisibility(item.getHeading().equals(previousHeading) ? View.GONE : View.VISIBLE);
			previousHeading = item.getHeading();
			((TextView) row.findViewById(R.id.summaryRow_tvSubHeading)).setText(item.getSubHeading());

			StringBuilder entries = new StringBuilder();
			for (Map.Entry<String, String> entry : item.getEntry().entrySet())
			{
				// Entries are joined by newlines, and a null value prints as empty. Example:
				// "First name: Ann\nLast name: ".
				entries.append(entries.length() == 0 ? "" : "\n").append(entry.getKey()).append(": ")
						.append(entry.getValue() == null ? "" : entry.getValue());
			}
			((TextView) row.findViewById(R.id.summaryRow_tvEntries)).setText(entries);

			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					edit(item);
				}
			});
			m_linSummary.addView(row);
		}
	}

	private ArrayList<SummaryItem> summaryItems()
	{
		// Missing parts are replaced by empty objects so the getters below can be called; the
		// patient itself is not changed.
		Person person = m_patient.getPerson() != null ? m_patient.getPerson() : new Person();
		Employer employer = m_patient.getEmployer() != null ? m_patient.getEmployer() : new Employer();
		ArrayList<SummaryItem> items = new ArrayList<>();

		// LinkedHashMap keeps fields in the order they are put, which is the order shown on
		// screen.
		LinkedHashMap<String, String> entry = new LinkedHashMap<>();
		entry.put("Title", person.getTitle() == null ? null : person.getTitle().getName());
		entry.put("First name", person.getFirstname());
		entry.put("Last name", person.getLastname());
		entry.put("Initials", person.getInitials());
		// A passport holder shows the passport fields and anyone else the ID number; a null
		// identity type counts as not passport.
		if ("PASSPORT".equalsIgnoreCase(person.getIdentityType()))
		{
			entry.put("Passport number", person.getPassportNumber());
			entry.put("Passport country", person.getPassportCountry() == null ? null : person.getPassportCountry().getName());
		}
		else
			entry.put("ID number", person.getIdNumber());
		entry.put("Date of birth", person.getDob());
		entry.put("Gender", person.getGender());
		items.add(new SummaryItem("Personal Details", getString(R.string.summary_sub_heading_identification), entry, EditScreenType.PERSONAL_DETAILS));

		entry = new LinkedHashMap<>();
		entry.put("Employment status", person.getEmploymentStatus() == null ? null : person.getEmploymentStatus().getName());
		entry.put("Occupation", person.getOccupation());
		entry.put("Employer", employer.getName());
		entry.put("Employer phone", number(employer.getPhone()));
		items.add(new SummaryItem("Personal Details", getString(R.string.summary_sub_heading_employment), entry, EditScreenType.PERSONAL_DETAILS));

		entry = new LinkedHashMap<>();
		entry.put("Cellphone", number(m_patient.getCellPhone()));
		entry.put("Home phone", number(m_patient.getHomePhone()));
		entry.put("Work phone", number(m_patient.getWorkPhone()));
		entry.put("Email", m_patient.getEmail() == null ? null : m_patient.getEmail().Address());
		items.add(new SummaryItem("Contact Details", "Phone and Email", entry, EditScreenType.CONTACT_DETAILS));

		items.add(addressItem(getString(R.string.summary_sub_heading_homeAddress), m_patient.getResidentialAddress()));
		items.add(addressItem(getString(R.string.summary_sub_heading_postalAddress), m_patient.getPostalAddress()));
		// The employer address row appears only when the employment status mnemonic is "EMP".
		if (person.getEmploymentStatus() != null && "EMP".equalsIgnoreCase(person.getEmploymentStatus().getMnemonic()))
			items.add(addressItem("Employer Address", employer.getAddress()));

		RelatedPerson emergencyContact = m_patient.getEmergencyContact() != null ? m_patient.getEmergencyContact() : new RelatedPerson();
		entry = new LinkedHashMap<>();
		entry.put("First name", emergencyContact.getFirstname());
		entry.put("Last name", emergencyContact.getLastname());
		entry.put("Relationship", emergencyContact.getRelationship() == null ? null : emergencyContact.getRelationship().getName());
		entry.put("Phone", number(emergencyContact.getPhone()));
		items.add(new SummaryItem("Contact Details", getString(R.string.summary_sub_heading_emergencyContact), entry, EditScreenType.CONTACT_DETAILS));

		FamilyDoctor familyDoctor = m_patient.getFamilyDoctor() != null ? m_patient.getFamilyDoctor() : new FamilyDoctor();
		entry = new LinkedHashMap<>();
		entry.put("Name", familyDoctor.getName());
		entry.put("Phone", number(familyDoctor.getPhone()));
		items.add(new SummaryItem("Contact Details", getString(R.string.summary_sub_heading_familyDoctor), entry, EditScreenType.CONTACT_DETAILS));

		entry = new LinkedHashMap<>();
		entry.put("Funder", m_patient.getFunderType());
		// Scheme details need both the "MEDICALAID" funder and a medical aid object. "OTHER" shows
		// free-text details, and any other funder shows only its type.
		if ("MEDICALAID".equalsIgnoreCase(m_patient.getFunderType()) && m_patient.getMedicalAid() != null)
		{
			entry.put("Scheme", m_patient.getMedicalAid().getScheme());
			entry.put("Plan", m_patient.getMedicalAid().getPlan());
			entry.put("Membership number", m_patient.getMedicalAid().getMembershipNumber());
			// The main member is the patient when that flag is true, otherwise the named main
			// member; with neither, the line is left out.
			if (Boolean.TRUE.equals(m_patient.getMedicalAid().getPatientIsMainMember()))
				entry.put("Main member", person.getDisplayName(Person.full));
			else if (m_patient.getMedicalAid().getMainMember() != null && m_patient.getMedicalAid().getMainMember().getPerson() != null)
				entry.put("Main member", m_patient.getMedicalAid().getMainMember().getPerson().getDisplayName(Person.full));
		}
		else if ("OTHER".equalsIgnoreCase(m_patient.getFunderType()))
			entry.put("Details", m_patient.getFundingDetails());
		items.add(new SummaryItem("Medical Insurance", "Funder", entry, EditScreenType.MEDICAL_INSURANCE));

		entry = new LinkedHashMap<>();
		entry.put("Guarantor", m_patient.getGuarantorType());
		// A guarantor name shows only for the "OTHER" type and only when a guarantor person
		// exists.
		if ("OTHER".equalsIgnoreCase(m_patient.getGuarantorType()) && m_patient.getGuarantor() != null && m_patient.getGuarantor().getPerson() != null)
			entry.put("Name", m_patient.getGuarantor().getPerson().getDisplayName(Person.full));
		items.add(new SummaryItem("Payment Information", "Guarantor", entry, EditScreenType.PAYMENT_INFORMATION));
		return items;
	}

	private SummaryItem addressItem(String subHeading, Address address)
	{
		LinkedHashMap<String, String> entry = new LinkedHashMap<>();
		entry.put("Address", address == null ? null : address.getDisplayString());
		return new SummaryItem("Contact Details", subHeading, entry, EditScreenType.CONTACT_DETAILS);
	}

	private static String number(Phone phone)
	{
		return phone == null ? null : phone.getNumber();
	}

	/**
	 * The personal and contact screens scroll to the section's sub heading; the funding is edited
	 * as a whole.
	 */
	private void edit(SummaryItem item)
	{
		Bundle b = new Bundle();
		// Funding and payment rows both open the insurance screen with the whole patient and come
		// back as EDIT_FUNDING.
		if (item.getEditScreenType() == EditScreenType.MEDICAL_INSURANCE || item.getEditScreenType() == EditScreenType.PAYMENT_INFORMATION)
		{
			b.putSerializable("patientData", m_patient);
			goToActivityWithDataForResult(this, AddDependantMedicalInsuranceScreen.class, b, EDIT_FUNDING);
		}
		else
		{
			b.putBoolean("editing", true);
			b.putLong("patientId", m_locallySavedPatientID);
			// The edit screen uses the sub heading to scroll to the tapped section.
			b.putString("subHeadingForNavigation", item.getSubHeading());
			if (item.getEditScreenType() == EditScreenType.PERSONAL_DETAILS)
			{
				// The personal screen gets the cellphone as a Phone object, while the contact
				// screen below gets plain strings.
				b.putSerializable("personData", m_patient.getPerson());
				b.putSerializable("cell", m_patient.getCellPhone());
				goToActivityWithDataForResult(this, AddDependantPersonalDetailsScreen.class, b, EDIT_PERSONAL);
			}
			else
			{
				b.putString("cell", number(m_patient.getCellPhone()));
				b.putString("home", number(m_patient.getHomePhone()));
				b.putString("work", number(m_patient.getWorkPhone()));
				b.putString("email", m_patient.getEmail() == null ? null : m_patient.getEmail().Address());
				b.putSerializable("residential", m_patient.getResidentialAddress());
				b.putSerializable("postal", m_patient.getPostalAddress());
				b.putSerializable("employer", m_patient.getEmployer() == null ? null : m_patient.getEmployer().getAddress());
				b.putSerializable("emergencyContact", m_patient.getEmergencyContact());
				b.putSerializable("familyDoctor", m_patient.getFamilyDoctor());
				goToActivityWithDataForResult(this, AddDependantContactDetailsScreen.class, b, EDIT_CONTACT);
			}
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or questionnaire changes nothing and saves nothing. A cancelled
		// questionnaire also leaves the rest unopened.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == ANSWER_QUESTIONNAIRE)
		{
			// Each answer is copied into the invite's answer form and added to the running list;
			// then the next questionnaire opens.
			for (QuestionnaireShortAnswer answer : (List<QuestionnaireShortAnswer>) data.getSerializableExtra("answers"))
			{
				QuestionAnswerInfoDTO inviteAnswer = new QuestionAnswerInfoDTO();
				inviteAnswer.setQuestionnaireId(answer.getQuestionnaireId());
				inviteAnswer.setQuestionId(answer.getQuestionId());
				inviteAnswer.setAnswer(answer.getAnswer());
				m_inviteAnswers.add(inviteAnswer);
			}
			nextQuestionnaire();
			return;
		}
		if (requestCode == EDIT_PERSONAL)
		{
			m_patient.setPerson((Person) data.getSerializableExtra("personData"));
			// The employer is replaced only when the personal screen sent one back; otherwise the
			// old one stays.
			if (data.hasExtra("employer"))
				m_patient.setEmployer((Employer) data.getSerializableExtra("employer"));
		}
		else if (requestCode == EDIT_CONTACT)
		{
			// Empty strings become null phones and emails through phone and email.
			m_patient.setCellPhone(phone(data.getStringExtra("cell")));
			m_patient.setHomePhone(phone(data.getStringExtra("home")));
			m_patient.setWorkPhone(phone(data.getStringExtra("work")));
			m_patient.setEmail(email(data.getStringExtra("email")));
			m_patient.setResidentialAddress((Address) data.getSerializableExtra("residential"));
			m_patient.setPostalAddress((Address) data.getSerializableExtra("postal"));
			// Without an employer, the returned employer address is dropped.
			if (m_patient.getEmployer() != null)
				m_patient.getEmployer().setAddress((Address) data.getSerializableExtra("employer"));
			m_patient.setEmergencyContact((RelatedPerson) data.getSerializableExtra("emergencyContact"));
			m_patient.setFamilyDoctor((FamilyDoctor) data.getSerializableExtra("familyDoctor"));
		}
		else if (requestCode == EDIT_FUNDING)
			m_patient = (Patient) data.getSerializableExtra("patientData");

		// The next edit screen loads the patient from its local row.
		m_patient.setId(m_locallySavedPatientID);
		// The id must be set again just before this because the funding screen returns a whole new
		// Patient; the save then writes over the same local row.
		m_patient.save();
		populateScreen();
	}

	static Phone phone(String number)
	{
		// Null or "" gives null, so a cleared field removes the phone entirely.
		if (TextUtils.isEmpty(number))
			return null;
		Phone phone = new Phone();
		phone.setNumber(number);
		return phone;
	}

	static Email email(String address)
	{
		if (TextUtils.isEmpty(address))
			return null;
		Email email = new Email();
		email.setAddress(address);
		return email;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_save)
		{
			m_progDialog = showProgressDialog(this, "");
			// A patient without a server patient id is new and is added; otherwise it is updated
			// under that id.
			if (m_patient.getPatientId() == null)
				new PatientAsyncApi().patientAddAsync(this, m_patient);
			else
				new PatientAsyncApi().patientUpdateAsync(this, m_patient.getPatientId(), m_patient);
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The next unanswered questionnaire, answered for the hospital; after the last, the documents.
	 */
	private void nextQuestionnaire()
	{
		Bundle b = new Bundle();
		// Also reached at once when the hospital has no questionnaires, going straight to the
		// documents.
		if (m_questionnaires.isEmpty())
		{
			b.putSerializable("preadmission", m_preadmissionDTO);
			b.putSerializable("inviteAnswers", m_inviteAnswers);
			b.putString("inviteID", m_inviteID);
			goToActivityWithData(this, PreAdmissionsDocumentScreen.class, b);
		}
		else
		{
			// Only the patient id is set on this message, which is all the content screen gets
			// about the patient here.
			Message message = new Message();
			message.setPatientId(m_patient.getPatientId());
			// remove(0) takes the head, so each returned result opens the next questionnaire in
			// order.
			b.putSerializable("result", m_questionnaires.remove(0));
			b.putSerializable("inbox_message", message);
			b.putBoolean("expect_result", true);
			b.putBoolean("entryFromPreAdmission", true);
			b.putLong("preAdmissionHospitalId", m_preadmissionDTO.getHospitalPractice().getId());
			goToActivityWithDataForResult(this, QuestionnaireContentScreen.class, b, ANSWER_QUESTIONNAIRE);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onResponse(final BaseResult result)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissProgressDialog();
				if (result.callSuccessful("patientAdd") || result.callSuccessful("patientUpdate"))
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "SummaryScreen", "Save patient successful");
					// The server's answer replaces m_patient, gets the local id again and is saved
					// over the same row.
					m_patient = (Patient) result.data;
					m_patient.setId(m_locallySavedPatientID);
					m_patient.save();
					// Outside a pre-admission the screen closes once the save succeeds.
					if (m_entryFromPreAdmission)
					{
						m_progDialog = showProgressDialog(SummaryScreen.this, "");
						new PreadmissionAsyncApi().getPreadmissionQuestionnairesAsync(SummaryScreen.this, m_preadmissionDTO.getId());
					}
					else
						finish();
				}
				else if (result.callSuccessful("getPreadmissionQuestionnaires"))
				{
					// Fetching resets the answers, so saving again starts the questionnaires over
					// from the first.
					m_questionnaires = new ArrayList<>((List<QuestionnaireDTO>) result.listData);
					m_inviteAnswers = new ArrayList<>();
					nextQuestionnaire();
				}
				else
				{
					// A failed save or fetch shows the error and leaves the patient and screen
					// unchanged.
					AnalyticsUtils.sendAction((Application) getApplication(), "SummaryScreen", "Call failed: " + result.invocationMethod);
					AlertDialog.Builder dialog = new AlertDialog.Builder(SummaryScreen.this);
					dialog.setTitle("Error");
					dialog.setMessage(result.errorMessage);
					dialog.setPositiveButton("OK", null);
					dialog.show();
				}
			}
		});
	}
}
