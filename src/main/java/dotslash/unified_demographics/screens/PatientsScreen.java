/*
 * Lists the user's patients and handles three kinds of answer in one onResponse: the patient list,
 * a screening click forwarded by PatientAdapter, and the screening invite that click leads to. The
 * list is fetched again in onResume, so it is current after the summary or the add-patient wizard.
 * Each fetched list replaces m_patients, which the click handler and addPatient read.
 */
package dotslash.unified_demographics.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.PatientAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.fragments.InviteDialogFragment;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.User;

import java.util.ArrayList;

/**
 * The home screen after log-in: the user's patients, fetched on every resume and kept locally.
 * A patient opens its summary, its screening icon the patient's screening invite; the add button
 * starts the add-patient wizard.
 */
public class PatientsScreen extends BaseDrawerActivity implements ICallBack
{
	private ListView m_lstvwPatients;
	/**
	 * Starts empty, so addPatient sends a count of 0 until the first list arrives.
	 */
	private ArrayList<Patient> m_patients = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initView(R.layout.activity_patients_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "PatientsScreen");

		addBottomBar(savedInstanceState, findViewById(R.id.patients_content), 0);

		m_lstvwPatients = findViewById(R.id.patients_lstvwPatients);
		m_lstvwPatients.setOnItemClickListener(m_patientClick);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_progDialog = showProgressDialog(this, null);
		// This runs on every resume, including the first, so the screen always shows the server's
		// current list.
		new PatientAsyncApi().getUserPatientListAsync(this, User.getSharedPrefUserId(this));
	}

	/**
	 * The person and patient that SignUpScreen built go along, to fill in the first patient.
	 */
	public void addPatient(View view)
	{
		AnalyticsUtils.sendAction((Application) getApplication(), "PatientsScreen", "Add patient");
		Bundle data = new Bundle();
		// This screen's own extras go along unchanged; without any, only the count is sent.
		if (getIntent().getExtras() != null)
			data.putAll(getIntent().getExtras());
		data.putInt("totalPatients", m_patients.size());
		goToActivityWithData(this, AddDependantPreliminary.class, data);
	}

	AdapterView.OnItemClickListener m_patientClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Bundle data = new Bundle();
			// position indexes m_patients, the same list the current adapter was built on.
			data.putSerializable("patientData", m_patients.get(position));
			data.putBoolean("show_success_screen", false);
			goToActivityWithData(PatientsScreen.this, SummaryScreen.class, data);
		}
	};

	@Override
	public void onResponse(final BaseResult result)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissProgressDialog();
				// "ScreeningClick" is not a server answer but the adapter's callback, with the
				// clicked Patient in result.data. It is checked first so it never reaches the
				// error dialog.
				if ("ScreeningClick".equals(result.invocationMethod))
				{
					m_progDialog = showProgressDialog(PatientsScreen.this, null);
					new PatientAsyncApi().getPatientScreeningInviteAsync(PatientsScreen.this, ((Patient) result.data).getPatientId());
				}
				else if (result.callSuccessful("getPatientScreeningInviteAsync", false))
				{
					PatientInviteDTO invite = (PatientInviteDTO) result.data;
					InviteDialogFragment.newInstance(invite.getPracticeName(), null, invite)
							.show(getSupportFragmentManager(), "screening_invite");
				}
				else if (result.callSuccessful("getUserPatientList", false))
				{
					// The answer replaces the whole list, and a fresh adapter is set each time.
					m_patients = (ArrayList<Patient>) result.listData;
					// Patient.savePatients keeps the fetched list locally as well.
					Patient.savePatients(m_patients);
					PatientAdapter adapter = new PatientAdapter(PatientsScreen.this, m_patients);
					adapter.setScreeningCallBack(PatientsScreen.this);
					m_lstvwPatients.setAdapter(adapter);
				}
				else
				{
					// Any failed call lands here. After a failed list fetch, the earlier list
					// stays on screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(PatientsScreen.this);
					builder.setTitle("Error");
					builder.setMessage(result.errorMessage);
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			}
		});
	}
}
