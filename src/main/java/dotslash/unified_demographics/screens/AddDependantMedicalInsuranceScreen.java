/*
 * Edits how a patient is funded and who guarantees the account, then either uploads the patient or
 * hands it back to the caller. onCreate loads the patient, from the local store by id in the
 * wizard or from the intent otherwise, fills the form, and keeps the main member and guarantor as
 * working objects that the personal and contact detail screens fill through onActivityResult.
 * showViews shows or hides each section from the two radio groups and the checkbox, and it runs
 * again on every change. doneTap checks the required fields and readForm copies the form onto the
 * patient. In the wizard, the update's answer arrives in onResponse.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Address;
import io.swagger.client.model.Email;
import io.swagger.client.model.Employer;
import io.swagger.client.model.Guarantor;
import io.swagger.client.model.MainMember;
import io.swagger.client.model.MedicalAid;
import io.swagger.client.model.Patient;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Relationship;

/**
 * Funding of a patient: the funder type, the medical aid with its main member, and the guarantor.
 * The main member's and guarantor's details are taken on the personal and contact details screens.
 * In the add-patient wizard it is the step after the contact details and saves the patient;
 * from the summary it hands the edited "patientData" back.
 */
public class AddDependantMedicalInsuranceScreen extends BaseActivity implements ICallBack
{
	/**
	 * Request codes for the four detail screens; onActivityResult uses them to tell which object
	 * an answer belongs to and which extras to read.
	 */
	private static final int MAIN_MEMBER_PERSONAL = 1, MAIN_MEMBER_CONTACT = 2, GUARANTOR_PERSONAL = 3, GUARANTOR_CONTACT = 4;
	private Patient m_patient;
	/**
	 * Row id of the patient in the local store; it is used to reload the patient here, to save it
	 * on back and to keep the server's copy in the same row.
	 */
	private long m_locallySavedPatientID;
	/**
	 * True only when the intent holds creating_new_patient. It picks the Next or Save menu, the
	 * local save on back, and whether Done uploads the patient or hands it back.
	 */
	private boolean m_creatingNewPatient = false;
	/**
	 * Whether a successful upload opens PatientSuccessScreen or just finishes; it stays true when
	 * the intent leaves it out.
	 */
	private boolean m_showSuccessScreen = true;
	/**
	 * Never null after onCreate, so showViews and the click handlers read their parts without
	 * checks; readForm attaches them to the patient only when their section is in use.
	 */
	private MainMember m_mainMember;
	private Guarantor m_guarantor;
	// The personal details screen asks for the relationship but the records hold none, so it is kept
	// for this visit only.
	private Relationship m_mainMemberRelationship, m_guarantorRelationship;

	private RadioGroup m_rgFunderType, m_rgGuarantorType;
	private EditText m_edtScheme, m_edtPlan, m_edtMembershipNumber, m_edtFundingDetails;
	private CheckBox m_cbPatientIsMainMember;
	private TextView m_tvMainMember, m_tvGuarantor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dependant_medical_insurance_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "AddDependantMedicalInsuranceScreen");

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}

		m_rgFunderType = findViewById(R.id.insurance_rgFunderType);
		m_rgGuarantorType = findViewById(R.id.insurance_rgGuarantorType);
		m_edtScheme = findViewById(R.id.insurance_edtScheme);
		m_edtPlan = findViewById(R.id.insurance_edtPlan);
		m_edtMembershipNumber = findViewById(R.id.insurance_edtMembershipNumber);
		m_edtFundingDetails = findViewById(R.id.insurance_edtFundingDetails);
		m_cbPatientIsMainMember = findViewById(R.id.insurance_cbPatientIsMainMember);
		m_tvMainMember = findViewById(R.id.insurance_tvMainMember);
		m_tvGuarantor = findViewById(R.id.insurance_tvGuarantor);

		Bundle b = getIntent().getExtras();
		// Only the key's presence marks the wizard; its value is not read.
		if (b.containsKey("creating_new_patient"))
		{
			m_creatingNewPatient = true;
			m_locallySavedPatientID = b.getLong("locallySavedPatientID");
			m_patient = Patient.findById(Patient.class, m_locallySavedPatientID);
			if (b.containsKey("show_success_screen"))
				m_showSuccessScreen = b.getBoolean("show_success_screen");
		}
		else
			m_patient = (Patient) b.getSerializable("patientData");

		MedicalAid medicalAid = m_patient.getMedicalAid();
		if (medicalAid != null)
		{
			m_edtScheme.setText(medicalAid.getScheme());
			m_edtPlan.setText(medicalAid.getPlan());
			m_edtMembershipNumber.setText(medicalAid.getMembershipNumber());
			// Boolean.TRUE.equals treats a null flag as unchecked instead of failing on unboxing.
			m_cbPatientIsMainMember.setChecked(Boolean.TRUE.equals(medicalAid.getPatientIsMainMember()));
			m_mainMember = medicalAid.getMainMember();
		}
		if (m_mainMember == null)
			m_mainMember = new MainMember();
		m_guarantor = m_patient.getGuarantor() != null ? m_patient.getGuarantor() : new Guarantor();
		m_edtFundingDetails.setText(m_patient.getFundingDetails());
		// The checked buttons are set before the listeners are attached, so showViews does not run
		// on a half-filled form; it is run once by hand at the end of onCreate.
		check(m_rgFunderType, m_patient.getFunderType());
		check(m_rgGuarantorType, m_patient.getGuarantorType());

		RadioGroup.OnCheckedChangeListener typeListener = new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				showViews();
			}
		};
		m_rgFunderType.setOnCheckedChangeListener(typeListener);
		m_rgGuarantorType.setOnCheckedChangeListener(typeListener);
		m_cbPatientIsMainMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				showViews();
			}
		});
		showViews();
	}

	/**
	 * Each radio button's tag is the type it stands for; an empty or unknown type (such as DEFAULT)
	 * checks the first, MEDICALAID or PATIENT.
	 */
	private void check(RadioGroup group, String type)
	{
		// The first button is checked up front so that a type matching no tag, null included,
		// still leaves one button checked; a later match overrides it.
		group.check(group.getChildAt(0).getId());
		for (int i = 0; i < group.getChildCount(); i++)
		{
			if (((String) group.getChildAt(i).getTag()).equalsIgnoreCase(type))
				group.check(group.getChildAt(i).getId());
		}
	}

	private String checkedType(RadioGroup group)
	{
		// Looks up the checked button by id and returns its tag, so callers compare against tag
		// values such as MEDICALAID and OTHER; this relies on each group always having a checked
		// button, which check ensures.
		return (String) findViewById(group.getCheckedRadioButtonId()).getTag();
	}

	private void showViews()
	{
		// The main member section shows only for medical aid when the patient is not the main
		// member; for example, MEDICALAID with the box ticked shows the scheme fields but hides
		// the main member. Funding details show only for funder type OTHER, and the guarantor
		// section only for guarantor type OTHER.
		boolean medicalAid = checkedType(m_rgFunderType).equals("MEDICALAID");
		findViewById(R.id.insurance_linMedicalAid).setVisibility(medicalAid ? View.VISIBLE : View.GONE);
		findViewById(R.id.insurance_linMainMember).setVisibility(medicalAid && !m_cbPatientIsMainMember.isChecked() ? View.VISIBLE : View.GONE);
		m_edtFundingDetails.setVisibility(checkedType(m_rgFunderType).equals("OTHER") ? View.VISIBLE : View.GONE);
		findViewById(R.id.insurance_linGuarantor).setVisibility(checkedType(m_rgGuarantorType).equals("OTHER") ? View.VISIBLE : View.GONE);
		// The names shown come from the working objects, so they update after each detail screen
		// returns.
		m_tvMainMember.setText(m_mainMember.getPerson() == null ? "" : m_mainMember.getPerson().getDisplayName(Person.full));
		m_tvGuarantor.setText(m_guarantor.getPerson() == null ? "" : m_guarantor.getPerson().getDisplayName(Person.full));
	}

	/**
	 * The main member's or guarantor's personal details, by the button's tag.
	 */
	public void personalDetailsClick(View v)
	{
		// Any view whose tag is not mainMember, including one with no tag, is treated as the
		// guarantor button.
		boolean forMainMember = "mainMember".equals(v.getTag());
		Bundle b = new Bundle();
		b.putBoolean("isForMainMember", true);
		b.putSerializable("personData", forMainMember ? m_mainMember.getPerson() : m_guarantor.getPerson());
		b.putSerializable("employer", forMainMember ? m_mainMember.getEmployer() : m_guarantor.getEmployer());
		// The relationship travels with the person because the records hold none, and it lasts
		// only as long as this screen.
		b.putSerializable("relationship", forMainMember ? m_mainMemberRelationship : m_guarantorRelationship);
		goToActivityWithDataForResult(this, AddDependantPersonalDetailsScreen.class, b, forMainMember ? MAIN_MEMBER_PERSONAL : GUARANTOR_PERSONAL);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * The main member's or guarantor's contact details, by the button's tag. The employer address
	 * is asked for only for someone employed.
	 */
	public void contactDetailsClick(View v)
	{
		boolean forMainMember = "mainMember".equals(v.getTag());
		Person person = forMainMember ? m_mainMember.getPerson() : m_guarantor.getPerson();
		Phone phone = forMainMember ? m_mainMember.getPhone() : m_guarantor.getPhone();
		Email email = forMainMember ? m_mainMember.getEmail() : m_guarantor.getEmail();
		Employer employer = forMainMember ? m_mainMember.getEmployer() : m_guarantor.getEmployer();
		Bundle b = new Bundle();
		b.putBoolean(forMainMember ? "isForMainMember" : "isForGuarantor", true);
		// Only the phone number and the email address go as strings; the answer also comes back as
		// strings, which onActivityResult rebuilds into objects.
		b.putString("phone", phone == null ? null : phone.getNumber());
		b.putString("email", email == null ? null : email.Address());
		b.putSerializable("residential", forMainMember ? m_mainMember.getResidentialAddress() : m_guarantor.getResidentialAddress());
		b.putSerializable("postal", forMainMember ? m_mainMember.getPostalAddress() : m_guarantor.getPostalAddress());
		b.putSerializable("employer", employer == null ? null : employer.getAddress());
		// The flag needs an employer, a person and an employment status whose mnemonic is EMP in
		// any case; it is false if the personal details have not been taken yet.
		b.putBoolean("showEmployerAddress", employer != null && person != null && person.getEmploymentStatus() != null
				&& "EMP".equalsIgnoreCase(person.getEmploymentStatus().getMnemonic()));
		goToActivityWithDataForResult(this, AddDependantContactDetailsScreen.class, b, forMainMember ? MAIN_MEMBER_CONTACT : GUARANTOR_CONTACT);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail screen leaves the working objects as they were.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == MAIN_MEMBER_PERSONAL || requestCode == GUARANTOR_PERSONAL)
		{
			// Each answer replaces the person, employer and relationship outright, so a value the
			// detail screen returned as null clears the old one.
			Person person = (Person) data.getSerializableExtra("personData");
			Relationship relationship = (Relationship) data.getSerializableExtra("relationship");
			Employer employer = (Employer) data.getSerializableExtra("employer");
			if (requestCode == MAIN_MEMBER_PERSONAL)
			{
				m_mainMember.setPerson(person);
				m_mainMember.setEmployer(employer);
				m_mainMemberRelationship = relationship;
			}
			else
			{
				m_guarantor.setPerson(person);
				m_guarantor.setEmployer(employer);
				m_guarantorRelationship = relationship;
			}
		}
		else if (requestCode == MAIN_MEMBER_CONTACT || requestCode == GUARANTOR_CONTACT)
		{
			Phone phone = SummaryScreen.phone(data.getStringExtra("cell"));
			Email email = SummaryScreen.email(data.getStringExtra("email"));
			Address residential = (Address) data.getSerializableExtra("residential");
			Address postal = (Address) data.getSerializableExtra("postal");
			Address employerAddress = (Address) data.getSerializableExtra("employer");
			if (requestCode == MAIN_MEMBER_CONTACT)
			{
				m_mainMember.setPhone(phone);
				m_mainMember.setEmail(email);
				m_mainMember.setResidentialAddress(residential);
				m_mainMember.setPostalAddress(postal);
				// The employer address has nowhere to go without an employer, so it is dropped
				// when the personal details gave none.
				if (m_mainMember.getEmployer() != null)
					m_mainMember.getEmployer().setAddress(employerAddress);
			}
			else
			{
				m_guarantor.setPhone(phone);
				m_guarantor.setEmail(email);
				m_guarantor.setResidentialAddress(residential);
				m_guarantor.setPostalAddress(postal);
				if (m_guarantor.getEmployer() != null)
					m_guarantor.getEmployer().setAddress(employerAddress);
			}
		}
		// Refreshes the shown names and sections after either kind of answer.
		showViews();
	}

	/**
	 * Copies the form onto the patient.
	 */
	private void readForm()
	{
		// Only the section of the chosen funder type is written, and the fields of the other types
		// stay on the patient as they were. For medical aid, an existing MedicalAid is updated in
		// place or a new one is made, and the main member is cleared when the patient is the main
		// member.
		String funderType = checkedType(m_rgFunderType);
		m_patient.setFunderType(funderType);
		if (funderType.equals("MEDICALAID"))
		{
			MedicalAid medicalAid = m_patient.getMedicalAid() != null ? m_patient.getMedicalAid() : new MedicalAid();
			medicalAid.setScheme(m_edtScheme.getText().toString());
			medicalAid.setPlan(m_edtPlan.getText().toString());
			medicalAid.setMembershipNumber(m_edtMembershipNumber.getText().toString());
			medicalAid.setPatientIsMainMember(m_cbPatientIsMainMember.isChecked());
			medicalAid.setMainMember(m_cbPatientIsMainMember.isChecked() ? null : m_mainMember);
			m_patient.setMedicalAid(medicalAid);
		}
		else if (funderType.equals("OTHER"))
			m_patient.setFundingDetails(m_edtFundingDetails.getText().toString());

		m_patient.setGuarantorType(checkedType(m_rgGuarantorType));
		// The guarantor is attached only for type OTHER; for any other type the patient keeps
		// whatever guarantor it had.
		if (checkedType(m_rgGuarantorType).equals("OTHER"))
			m_patient.setGuarantor(m_guarantor);
	}

	private void doneTap()
	{
		String funderType = checkedType(m_rgFunderType);
		boolean incomplete = false;
		if (funderType.equals("MEDICALAID"))
		{
			// The error texts are set first and then read back through getError, so a field counts
			// as missing exactly when shouldSetError gave it an error.
			m_edtScheme.setError(shouldSetError(m_edtScheme));
			m_edtMembershipNumber.setError(shouldSetError(m_edtMembershipNumber));
			// Because && binds tighter than ||, the main member's person is required only when the
			// patient is not the main member.
			incomplete = m_edtScheme.getError() != null || m_edtMembershipNumber.getError() != null
					|| !m_cbPatientIsMainMember.isChecked() && m_mainMember.getPerson() == null;
		}
		else if (funderType.equals("OTHER"))
		{
			m_edtFundingDetails.setError(shouldSetError(m_edtFundingDetails));
			incomplete = m_edtFundingDetails.getError() != null;
		}
		// A guarantor of type OTHER needs at least its personal details, whatever the funder type.
		if (checkedType(m_rgGuarantorType).equals("OTHER") && m_guarantor.getPerson() == null)
			incomplete = true;

		if (incomplete)
		{
			AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantMedicalInsuranceScreen", "Done click - incomplete");
			makeToast("Please complete the required fields to continue", false);
			return;
		}

		// The form is copied only after every check passes, so an incomplete form leaves the
		// patient untouched.
		readForm();
		if (m_creatingNewPatient)
		{
			m_progDialog = showProgressDialog(this, "");
			// The update uses the patient's server id, and its answer comes back through
			// onResponse.
			new PatientAsyncApi().patientUpdateAsync(this, m_patient.getPatientId(), m_patient);
		}
		else
		{
			Intent result = new Intent();
			// The edited patient goes back under the same patientData key it arrived with.
			result.putExtra("patientData", m_patient);
			setResult(RESULT_OK, result);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Both menus lead to doneTap; only the label differs.
		getMenuInflater().inflate(m_creatingNewPatient ? R.menu.next_menu : R.menu.save_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_next || item.getItemId() == R.id.action_save)
		{
			doneTap();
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
	 * While creating a patient, back keeps the form locally and returns to the contact details.
	 */
	@Override
	public void onBackPressed()
	{
		if (m_creatingNewPatient)
		{
			// Saving locally before going back keeps what was entered here, because onCreate
			// reloads the patient by its local id when the wizard returns to this step.
			readForm();
			m_patient.save();
			Bundle args = new Bundle();
			args.putBoolean("back_nav", true);
			args.putBoolean("creating_new_patient", true);
			// Passes the wizard state back so the contact details screen can carry it forward
			// again.
			args.putBoolean("show_success_screen", m_showSuccessScreen);
			args.putLong("locallySavedPatientID", m_locallySavedPatientID);
			goToActivityWithData(this, AddDependantContactDetailsScreen.class, args, true);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onResponse(final BaseResult result)
	{
		// Runs on the UI thread whatever thread the API answers on, since the dialog and the
		// navigation touch views.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissProgressDialog();
				if (result.callSuccessful("patientUpdate"))
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantMedicalInsuranceScreen", "Update patient successful");
					// The server's patient is kept in the same local row.
					m_patient = (Patient) result.data;
					m_patient.setId(m_locallySavedPatientID);
					m_patient.save();
					if (m_showSuccessScreen)
						goToActivity(AddDependantMedicalInsuranceScreen.this, PatientSuccessScreen.class, 0, true);
					else
						finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				else
				{
					AnalyticsUtils.sendAction((Application) getApplication(), "AddDependantMedicalInsuranceScreen", "Call failed: " + result.invocationMethod);
					AlertDialog.Builder dialog = new AlertDialog.Builder(AddDependantMedicalInsuranceScreen.this);
					dialog.setTitle("Error");
					// On failure nothing is saved locally, and the user stays on the form and can
					// try again.
					dialog.setMessage(result.errorMessage);
					dialog.setPositiveButton("OK", null);
					dialog.show();
				}
			}
		});
	}
}
