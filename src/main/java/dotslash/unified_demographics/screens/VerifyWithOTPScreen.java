/*
 * Lets the user pick one contact destination to receive a one-time PIN for a patient, then hands
 * off to SubmitOTPPinScreen. onCreate reads the patient id and an optional success-screen flag
 * from extras and requests the destination list through PatientAsyncApi, and the send menu action
 * requests a PIN for the selected row. Both requests answer through onResponse, which tells them
 * apart by call name, dismisses the progress dialog on the UI thread and then fills the list,
 * opens the PIN screen for a result, or shows an error toast. A RESULT_OK from the PIN screen is
 * passed back to this screen's caller and closes it.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.OTPAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.DestinationOTP;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import java.util.List;

public class VerifyWithOTPScreen extends BaseActivity implements ICallBack {

    //listview
    private ListView m_lstvwTellNumbers;

    private OTPAdapter m_adapter;

    private Long m_patientID;

    private List<DestinationOTP> m_numbers;

    /**
     * Null until a row is tapped; the send action refuses to proceed while it is null.
     */
    private DestinationOTP m_selectedItem;

    //progress dialog
    private ProgressDialog m_progDialog;

    /**
     * Request code used when starting SubmitOTPPinScreen and matched again in onActivityResult.
     */
    private final Integer m_linkPatientCode = 0;

    /**
     * Defaults to true when the extra is absent and is forwarded unchanged to the PIN screen.
     */
    private Boolean m_showSuccessScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_with_sms_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(),"VerifyWithOTPScreen");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        m_lstvwTellNumbers = findViewById(R.id.lstvwTellNumbers);
        m_lstvwTellNumbers.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        m_lstvwTellNumbers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        m_lstvwTellNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position indexes m_numbers directly because the adapter was built from that same
                // list; the adapter is told the selected id and redrawn so rows render against it.
                m_selectedItem = m_numbers.get(position);
                m_adapter.setSelectedItemID(m_selectedItem.getId());
                m_adapter.notifyDataSetChanged();
            }
        });

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            //lets leave the screen
            finish();
            return;
        }

        // get the objects in the bundle
        // check if the flag exists
        if (extras.containsKey("show_success_screen"))
            m_showSuccessScreen = extras.getBoolean("show_success_screen");

        // getLong returns 0 when the key is absent, so a missing id ends up on the <= 0 path
        // below.
        m_patientID = extras.getLong("patientID");

        if (m_patientID == null)
            finish();

        // finish() does not stop onCreate, so the > 0 check below is what keeps a request from
        // being made for an id of 0 or less.
        if (m_patientID <= 0)
            finish();

        if (m_patientID.intValue() > 0)
            getPatientOTPNumbers();

    }

    private void getPatientOTPNumbers() {
        //get the numbers to display from the server
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        // Not cancelable, so the user cannot act on the screen until onResponse dismisses it.
        m_progDialog.setCancelable(false);
        m_progDialog.show();

        PatientAsyncApi api = new PatientAsyncApi();
        api.getPatientOTPNumbersAsync(this, m_patientID);
    }

    private void sendOTPPin(Long destinationId) {
        //ask the server to send the OTP to the selected destination
        m_progDialog = new ProgressDialog(this);
        m_progDialog.setMessage("Please Wait...");
        m_progDialog.setCancelable(false);
        m_progDialog.show();

        PatientAsyncApi api = new PatientAsyncApi();
        // The result comes back in onResponse under the call name "sendOTP".
        api.sendOTPAsync(this, m_patientID, destinationId);
    }

    private void populateNumbers() {

        m_adapter = new OTPAdapter(this,m_numbers);

        m_lstvwTellNumbers.setAdapter(m_adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        if (id == R.id.action_send) {
            //send
            if(m_selectedItem == null){
                Toast.makeText(this,"Please select an OTP option",Toast.LENGTH_SHORT).show();
                return true;
            }

            sendOTPPin(m_selectedItem.getId());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result leaves this screen open so the user can pick another destination and
        // send again.
        if (requestCode == m_linkPatientCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onResponse(final BaseResult result) {

        // The API callback may arrive off the main thread, and the dialog, list and toasts must be
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skips dismissing while the activity is being torn down.
                if (m_progDialog != null && !isFinishing()) {
                    m_progDialog.dismiss();
                }

                if (result.callSuccessful("getPatientOTPNumbers")) {

                    m_numbers = (List<DestinationOTP>) result.listData;

                    // An empty list leaves the list view without an adapter, so nothing can be
                    // selected and no message is shown.
                    if (m_numbers.size() > 0)
                        populateNumbers();

                } else if (result.callSuccessful("sendOTP")) {

                    Bundle bundle = new Bundle();
                    // Stored under "m_patientID", a different key from the "patientID" this screen
                    // reads.
                    bundle.putLong("m_patientID", m_patientID);
                    bundle.putBoolean("show_success_screen", m_showSuccessScreen);

                    // go to the submit pin screen
                    // link user to the patient
                    goToActivityWithDataForResult(VerifyWithOTPScreen.this, SubmitOTPPinScreen.class, bundle,
                            m_linkPatientCode);

                } else {
                    // the call failed
                    String message = "Something went wrong, please try again later";

                    // invocationMethod names the failed call; a failed getPatientOTPNumbers gets
                    // the retrieval message, a failed sendOTP the send message, and any other name
                    // keeps the generic text.
                    if (result.invocationMethod.equals("getPatientOTPNumbers")) {
                        message = "We were unable to retrieve any contact options to send the OTP";
                    }

                    if (result.invocationMethod.equals("sendOTP")) {
                        message = "Failed to send OTP";
                    }

                    Toast.makeText(VerifyWithOTPScreen.this, message, Toast.LENGTH_SHORT).show();

                }

            }
        });

    }
}
