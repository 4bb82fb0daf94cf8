/*
 * Collects the medical aid details for a preadmission invite and passes them on to the next step.
 * onCreate wires the views, then processBundle starts an async load of the preadmission, and
 * onResponse stores the loaded DTO. The text watcher and the two checkbox listeners keep
 * m_enableNextButton up to date, and each calls invalidateOptionsMenu so that onPrepareOptionsMenu
 * applies the flag to the Next item. Next writes the answers into the DTO and hands it, with
 * inviteID, to PreAdmissionsHospitalScreen. Decline asks for confirmation and sends a decline
 * call; when that call succeeds, the screen goes back.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PreadmissionAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.PreadmissionDTO;

public class PreAdmissionsAuthScreen extends BaseActivity implements ICallBack
{
    /**
     * Created only in processBundle when the intent has extras, so it stays null otherwise;
     * declinePreAdmin checks for that.
     */
    private PreadmissionAsyncApi m_preadmissionApi;
    /**
     * Starts false, so Next is disabled until the field has text or a box is ticked; only
     * onPrepareOptionsMenu reads it.
     */
    private boolean m_enableNextButton = false;
    /**
     * Null until a successful "getPreadmission" response arrives; until then onOptionsItemSelected
     * ignores every item.
     */
    private PreadmissionDTO m_preadmissionDTO;
    private EditText m_fetMedicalAidNr;
    private CheckBox m_cbNotSAMedicalAid;
    private CheckBox m_cbNotAuthorisationNumber;
    private Button m_btdecline;
    private ProgressDialog m_progDialog;
    /**
     * Read from the extras and passed unchanged to the next screen.
     */
    private String inviteID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preadmission_auth_screen);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        AnalyticsUtils.sendScreenName((Application) getApplication(), "PreAdmissionsAuthScreen");

        instantiateScreen();
        processBundle();
    }

    private void instantiateScreen() {

        // Shown before the load is requested; onResponse dismisses it on any reply, whether
        // success or error.
        m_progDialog = showProgressDialog(this, "");

        m_fetMedicalAidNr           = findViewById(R.id.preAdmission_fetMedicalAidNr);
        m_cbNotSAMedicalAid         = findViewById(R.id.preAdmission_cbNotSAMedicalAid);
        m_cbNotAuthorisationNumber  = findViewById(R.id.preAdmission_cbNotAuthorisationNumber);
        m_btdecline                 = findViewById(R.id.preAdmission_btDecline);

        m_fetMedicalAidNr.addTextChangedListener(new TextWatcher() {

            // Empty text uses 12sp and any text uses 18sp. Clearing the field while either box is
            // ticked leaves the flag as it was, e.g. true, because a ticked box already allows
            // Next.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0) {
                    m_fetMedicalAidNr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // disable next button
                    if(!m_cbNotSAMedicalAid.isChecked() && !m_cbNotAuthorisationNumber.isChecked())
                        m_enableNextButton = false;
                }
                else{
                    m_fetMedicalAidNr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // enable next button
                    m_enableNextButton = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so the menu is rebuilt with the flag that was just
                // updated.
                invalidateOptionsMenu();
            }
        });


        m_cbNotSAMedicalAid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while the field is empty; with text present the watcher has already
                // set the flag to true, and unticking this box keeps it true.
                if(m_fetMedicalAidNr.getText().length() == 0) {
                    m_enableNextButton = isChecked || m_cbNotAuthorisationNumber.isChecked();
                    invalidateOptionsMenu();
                }

            }
        });

        // Recomputes from the two boxes and whether the field holds text.
        m_cbNotAuthorisationNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_enableNextButton = isChecked || m_cbNotSAMedicalAid.isChecked() || m_fetMedicalAidNr.getText().length() > 0;
                invalidateOptionsMenu();

            }
        });

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

    }

    private void processBundle() {

        Bundle b = getIntent().getExtras();
        if (b == null) return;

        // Bundle.getInt returns 0 when the key is absent; the reply comes back to onResponse as
        // "getPreadmission".
        int preadmission_id = b.getInt("message_id");
        inviteID = b.getString("inviteID");

        m_preadmissionApi = new PreadmissionAsyncApi();
        m_preadmissionApi.getPreadmissionAsync(this, preadmission_id);

    }



    @Override
    protected void onResume()
    {
        super.onResume(); // Always call the superclass method first
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.next_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // This runs only when the menu is prepared, which is why every listener calls
        // invalidateOptionsMenu after changing the flag.
        if(m_enableNextButton)
            menu.findItem(R.id.action_next).setEnabled(true);
        else
            menu.findItem(R.id.action_next).setEnabled(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // data has not being set yet
        if(m_preadmissionDTO == null) return false;

        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_next:
                // store medical aid authorisation number
                if(m_cbNotAuthorisationNumber.isChecked())
                    m_preadmissionDTO.setMedicalAidAuthorisationNumber("");
                else
                    m_preadmissionDTO.setMedicalAidAuthorisationNumber(m_fetMedicalAidNr.getText().toString());
                // The card flag is the inverse of the not-SA box, so ticking it stores false.
                m_preadmissionDTO.setHasMedicalAidCard(!m_cbNotSAMedicalAid.isChecked());

                Bundle b = new Bundle();
                b.putSerializable("preadmission", m_preadmissionDTO);
                b.putString("inviteID", inviteID);
                goToActivityWithData(this, PreAdmissionsHospitalScreen.class, b, false);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        // Items not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks for confirmation first. Confirming does nothing without m_preadmissionApi and
     * m_preadmissionDTO from a completed load. The result comes back through onResponse as "declinePreadmission".
     */
    public void declinePreAdmin(View v) {

        // ask for confirmation before declining
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.decline_dialog_title).
                setMessage(R.string.decline_dialog_text).
                setPositiveButton(R.string.decline_dialog_title, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // nothing was loaded to decline
                        if (m_preadmissionApi == null || m_preadmissionDTO == null)
                            return;
                        m_preadmissionApi.declinePreadmissionAsync(PreAdmissionsAuthScreen.this, m_preadmissionDTO.getId());

                    }
                });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        alertDialog.show();
    }

    @Override
    public void onResponse(final BaseResult result)
    {
        // Dismissed before the work is posted to the UI thread, so the dialog closes on every
        // response, including failures.
        if(m_progDialog != null && !isFinishing())
            m_progDialog.dismiss();

        this.runOnUiThread(new Runnable() {
            public void run() {

                // The load and the decline share this callback, so the invocation name tells which
                // request answered.
                if(result.callSuccessful("getPreadmission")){
                    m_preadmissionDTO = (PreadmissionDTO)result.data;

                    // A successful call with no data leaves the DTO null, so Next and decline
                    // still do nothing.
                    if(m_preadmissionDTO == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreAdmissionsAuthScreen.this);
                        builder.setTitle("Error");
                        builder.setMessage("Could not load preadmission");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }
                else if(result.callSuccessful("declinePreadmission")) {
                    // After a successful decline, going back leaves this screen.
                    onBackPressed();
                }
                else {
                    // Any unsuccessful call shows the errorMessage carried in the result.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PreAdmissionsAuthScreen.this);
                    builder.setTitle("Error");
                    builder.setMessage(result.errorMessage);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        });
    }

}
