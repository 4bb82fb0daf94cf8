/*
 * Lists the documents a hospital practice requires for a preadmission, lets the patient choose a
 * card image for each, and then submits. processBundle reads the preadmission, questionnaire
 * answers and invite from the extras, and initConditionList requests the practice's conditions.
 * When "getPracticeConditions" answers, createScreen fills the list and sends the preadmission
 * once with m_onLoad true, so the success reply to that send is ignored. Tapping a row opens
 * SelectCardScreen; onActivityResult records that row's UUID and image path. Done checks the count
 * of chosen documents, sends the preadmission again, links the attachments to the hospital
 * consent, removes the invite code from shared preferences and opens SuccessScreen.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.CardAdapter;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.api.PreadmissionAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.models.ConsentAttachment;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.PreadmissionDTO;
import io.swagger.client.model.PreadmissionRequest;
import io.swagger.client.model.QuestionAnswerInfoDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PreAdmissionsDocumentScreen extends BaseActivity implements ICallBack
{
    /**
     * Request code for SelectCardScreen; onActivityResult handles only replies carrying this code.
     */
    public static final int SELECT_CARD = 1;
    public static final String PRE_CONDITION = "PRE_CONDITION";
    public static final String CONSENT = "CONSENT";
    private ListView m_conditionsListView;
    private RelativeLayout m_populatedView;
    private RelativeLayout m_emptyView;
    private PreadmissionDTO m_preadmissionDTO;
    private InboxItem m_inboxItem;
    /**
     * Replaced by the server's list in onResponse; its indexes match the list rows and
     * m_imageList.
     */
    private ArrayList<Condition> m_conditionsList;
    private ArrayList<QuestionAnswerInfoDTO> m_inviteAnswers;
    /**
     * Chosen attachment UUIDs, one per row at most because m_uuidsByPosition tracks them. They are
     * sent in the ConsentAttachment, not in the PreadmissionRequest.
     */
    private ArrayList<String> m_attachmentUUIDs;
    /**
     * Maps a row position to the UUID last chosen for it, so that choosing again can remove the
     * old UUID.
     */
    private HashMap<Integer, String> m_uuidsByPosition = new HashMap<>();
    /**
     * One image path per condition at the same index, holding "" until a card is chosen.
     */
    private ArrayList<String> m_imageList;
    private CardAdapter m_cardAdapter;
    /**
     * Row tapped last; onActivityResult applies the returned card to this row.
     */
    private int m_selectedItemPosition;
    /**
     * True for the save made while building the screen, and false for the save made from Done;
     * onResponse reads it to decide what follows a successful send.
     */
    private boolean m_onLoad;

    private String inviteID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachement_screen);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        m_conditionsListView = findViewById(R.id.attachment_listview);
        m_populatedView      = findViewById(R.id.relAttachmentScreenPopulatedView);
        m_emptyView          = findViewById(R.id.relAttachmentScreenEmptyView);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "PreAdmissionsDocumentScreen");

        m_imageList = new ArrayList<>();
        m_conditionsList = new ArrayList<>();
        m_attachmentUUIDs = new ArrayList<>();

        processBundle();
        initConditionList();
    }

    private void initConditionList(){
        PracticeAsyncApi api = new PracticeAsyncApi();
        // Needs m_preadmissionDTO from the extras. With no hospital practice, the empty state is
        // shown without any call.
        PracticeDTO practiceDTO = m_preadmissionDTO.getHospitalPractice();
        if (practiceDTO != null) {
            m_progDialog = showProgressDialog(this, "");
            long hospitalPracticeID = practiceDTO.getId();
            long patientID = m_preadmissionDTO.getPatient().getId();
            // The reply arrives in onResponse as "getPracticeConditions".
            api.getPracticeConditionsAsync(this, hospitalPracticeID, patientID);
        } else
            showEmptyState(true);
    }

    private void createScreen() {

        // Pads m_imageList with one "" per condition, so that the set call in onActivityResult
        // stays within range.
        for(Condition condition: m_conditionsList){
            m_imageList.add("");
        }

        // create the adapter
        m_cardAdapter = new CardAdapter(this, m_conditionsList, m_imageList);
        m_cardAdapter.notifyDataSetChanged();
        m_conditionsListView.setAdapter(m_cardAdapter);

        m_conditionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_selectedItemPosition = position;
                Bundle b = new Bundle();
                b.putSerializable("condition", m_conditionsList.get(position));
                b.putSerializable("invite", m_inboxItem);
                b.putSerializable("preAdmission", m_preadmissionDTO);
                // The chosen card returns through onActivityResult with SELECT_CARD.
                goToActivityWithDataForResult(PreAdmissionsDocumentScreen.this, SelectCardScreen.class, b, SELECT_CARD);
            }
        });

        // Sends the preadmission as soon as the list is shown. Passing true makes onResponse
        // ignore this save's success.
        savePreAdmission(true);
    }

    private void processBundle() {

        Bundle b = getIntent().getExtras();
        if (b == null) return;

        // Each of these is null when its key is absent from the extras.
        m_preadmissionDTO = (PreadmissionDTO)b.getSerializable("preadmission");
        m_inviteAnswers = (ArrayList<QuestionAnswerInfoDTO>)b.getSerializable("inviteAnswers");
        m_inboxItem = (InboxItem)b.getSerializable("invite");

        inviteID = b.getString("inviteID");
    }



    @Override
    protected void onResume()
    {
        super.onResume(); // Always call the superclass method first
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_done:

                int requiredDocumentCount = 0;

                // Compares totals only. For example, with three conditions of which two are
                // required, any two chosen cards let the save go ahead.
                int uuidArrayCount                = (m_attachmentUUIDs == null) ? 0 : m_attachmentUUIDs.size();
                for(int i = 0 ; i < m_conditionsList.size(); i++){
                    if (!m_conditionsList.get(i).getOptional())
                        requiredDocumentCount++;
                }

                if (uuidArrayCount < requiredDocumentCount) {
                    makeToast("Please upload the required documents", false);
                    // Returning false keeps the screen open after the toast.
                    return false;
                }
                else
                    savePreAdmission(false);

                break;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void savePreAdmission(boolean onLoad) {

        m_onLoad = onLoad;

        m_progDialog = showProgressDialog(this, "");

        PreadmissionRequest preAdmissionRequest = new PreadmissionRequest();
        // The request carries the patient, the preadmission id, the authorisation number and the
        // questionnaire answers; the attachments are linked later in a separate call.
        preAdmissionRequest.setPatientId(m_preadmissionDTO.getPatient().getId());
        preAdmissionRequest.setPreAdmissionId(m_preadmissionDTO.getId());
        preAdmissionRequest.setMedicalAidAuthorisationNumber(m_preadmissionDTO.getMedicalAidAuthorisationNumber());

        preAdmissionRequest.setQuestionnaireAnswers(m_inviteAnswers);

        PreadmissionAsyncApi preAdmissionAsyncApi = new PreadmissionAsyncApi();
        preAdmissionAsyncApi.sendPreadmissionAsync(this, preAdmissionRequest);
    }

    private void goToSuccessScreen(){

        // remove the completed invite from the stored invite codes

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.easter_preference_file_key), MODE_PRIVATE);
        Set<String> inviteCodes = sharedPref.getStringSet("inviteCodes", new HashSet<String>());
        if(inviteCodes != null) {
            if(inviteCodes.contains(inviteID)){
                // take it out of the shared preferences
                SharedPreferences.Editor editor = sharedPref.edit();
                // the returned set must not be modified, so work on a copy
                Set<String> updatedCodes = new HashSet<>(inviteCodes);
                updatedCodes.remove(inviteID);
                // Also removes any preference stored under the invite ID itself as its key.
                editor.remove(inviteID);
                editor.putStringSet("inviteCodes", updatedCodes);
                editor.apply();
                editor.commit();
            }
        }

        Bundle b = new Bundle();
        String msg = "Please remember to bring your ID document and medical aid card when you visit the hospital";
        // SuccessScreen receives the reminder text under "msg".
        b.putString("msg", msg);
        Intent intent = new Intent(this, SuccessScreen.class);
        intent.putExtras(b);
        startActivity(intent);
        // Finishing means going back from the success screen does not return here.
        finish();
    }


    private void showEmptyState(boolean emptyState) {

        if(emptyState){
            m_populatedView.setVisibility(View.GONE);
            m_emptyView.setVisibility(View.VISIBLE);
        }
        else {
            m_populatedView.setVisibility(View.VISIBLE);
            m_emptyView.setVisibility(View.GONE);
        }
    }

    private void linkAttachmentsToPractice(){
        // With no attachments there is nothing to link, so the screen goes straight to success.
        if(m_attachmentUUIDs.size() == 0) {
            goToSuccessScreen();
        }
        else {
            ConsentAttachment consentAttachment = new ConsentAttachment();
            // Uses the DTO returned by the last sendPreadmission, since onResponse replaces
            // m_preadmissionDTO before calling this method.
            consentAttachment.setConsentId(m_preadmissionDTO.getHospitalConsentId());
            // The patient id is narrowed to int for the ConsentAttachment.
            consentAttachment.setPatientId(m_preadmissionDTO.getPatient().getId().intValue());
            consentAttachment.setUuids(m_attachmentUUIDs);

            PreAdmissionsDocumentScreen.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When called from onResponse this is already on the UI thread, so
                    // runOnUiThread runs the block at once.
                    m_progDialog = PreAdmissionsDocumentScreen.this.showProgressDialog(PreAdmissionsDocumentScreen.this, "Please Wait...");
                }
            });

            PracticeAsyncApi practiceAsyncApi = new PracticeAsyncApi();
            practiceAsyncApi.linkPatientAttachmentToPracticeAsync(this, consentAttachment);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to SELECT_CARD counts. Choosing again for the same condition
        // replaces the UUID chosen for it before.
        if (resultCode == RESULT_OK) {
            if(requestCode == SELECT_CARD) {
                String uuid = data.getStringExtra("UUID");
                // put returns the UUID previously chosen for this row, which is then removed. For
                // example, picking "a" then "b" for row 2 gives null then "a", so the list ends as
                // [b] rather than [a, b].
                m_attachmentUUIDs.remove(m_uuidsByPosition.put(m_selectedItemPosition, uuid));
                m_attachmentUUIDs.add(uuid);

                // The image path is read as a serializable extra and cast to String.
                String imageDir = (String) data.getSerializableExtra("imagePath");
                m_imageList.set(m_selectedItemPosition, imageDir);

                m_cardAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResponse(final BaseResult result) {
        // Dismissed for every response; the branches below dismiss again, guarded in the same way.
        if(m_progDialog != null && !isFinishing())
            m_progDialog.dismiss();

        this.runOnUiThread(new Runnable() {
            public void run() {

                if(result.callSuccessful("sendPreadmission")) {
                    if(m_onLoad) return; // nothing to do when creating the screen

                    // A successful send that returns no data stops here, with the dialog already
                    // dismissed.
                    if(result.data != null) {
                        m_preadmissionDTO = (PreadmissionDTO) result.data;

                        linkAttachmentsToPractice();
                    }
                }
                else if(result.callSuccessful("linkPatientAttachmentToPractice")) {
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();
                    goToSuccessScreen();
                }
                else if(result.callSuccessful("getPracticeConditions")) {
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();

                    if(result.listData != null) {
                        // Replaces the empty list created in onCreate; an empty or missing list
                        // shows the empty state.
                        m_conditionsList = (ArrayList<Condition>) result.listData;
                        if (m_conditionsList.size() != 0)
                            createScreen();
                        else{
                            showEmptyState(true);
                        }
                    }
                    else{
                        showEmptyState(true);
                    }
                }
                else
                {
                    // Failures are logged with the invocation method of the call that failed, then
                    // a toast is shown.
                    AnalyticsUtils.sendAction((Application)getApplication(), "CardsScreen",
                            "Call: " + result.invocationMethod + " - unsuccessful");
                    if(m_progDialog != null && !isFinishing())
                        m_progDialog.dismiss();
                    makeToast("Unable to complete pre-admission, please try again later.", false);
                }
            }
        });
    }

}
