/*
 * Shows a questionnaire's questions in a list, collects the patient's answers and sends them to
 * the server. onCreate reads the launch extras into fields, then builds the QuestionsAdapter from
 * those fields, so instantiateScreen must run before populateScreen. The NEXT menu item triggers
 * submission, which checks compulsory answers, shows a blocking progress dialog and calls the
 * async API with this activity as the callback. onResponse closes the dialog and, on success,
 * drops a used invite code from shared preferences for deeplink entries, then either hands the
 * answers back to the caller or just finishes.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.QuestionsAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.dto.QuestionAnswerDTO;
import dotslash.unified_demographics.models.dto.QuestionDTO;
import dotslash.unified_demographics.models.dto.QuestionnaireDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class QuestionnaireContentScreen extends BaseActivity implements ICallBack {

    private ListView m_listView;
    private Message m_message;
    private ProgressDialog m_progressDialog;
    private Boolean m_isQuestionnaireDeeplink = false;
    private Boolean m_isCompleted = false;
    private QuestionnaireDTO m_questionnaireDTO;
    private ArrayList<QuestionDTO> m_questionsDTO;
    private ArrayList<QuestionAnswerDTO> m_answersDTO;
    private Boolean m_expectResult;
    /**
     * Set when previous answers are loaded; the first NEXT press on a completed questionnaire
     * clears it, so the second press submits.
     */
    private Boolean m_scrollToBottom = false;
    private QuestionsAdapter m_adapter;
    /**
     * Answers gathered by the latest submit attempt; onResponse returns them to the caller.
     */
    private List<QuestionnaireShortAnswer> m_bodyAnswers;
    private Boolean m_entryFromPreAdmission;
    /**
     * Only filled for pre-admission entries, where it replaces the message's practice id.
     */
    private Long m_preAdmissionHospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_content_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "QuestionnaireContentScreen");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        instantiateScreen();
        populateScreen();
    }

    /**
     * Without extras it returns early, leaving every extra-derived field at its default, and
     * populateScreen still runs afterwards.
     */
    private void instantiateScreen() {
        m_listView = findViewById(R.id.list);
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            return;
        }

        m_questionnaireDTO = (QuestionnaireDTO) bundle.getSerializable("result");
        if (m_questionnaireDTO != null) {
            m_questionsDTO = m_questionnaireDTO.getQuestions();
            setTitle(m_questionnaireDTO.getName());
        }

        m_message = (Message) bundle.getSerializable("inbox_message");
        // getBoolean gives false when the key is absent.
        m_expectResult = bundle.getBoolean("expect_result");
        m_answersDTO = (ArrayList<QuestionAnswerDTO>) bundle.getSerializable("answers");

        // The field's false default is only overwritten when the extra is present.
        if (bundle.containsKey("questionnaire_deeplink")) {
            m_isQuestionnaireDeeplink = bundle.getBoolean("questionnaire_deeplink");
        }

        m_entryFromPreAdmission = bundle.getBoolean("entryFromPreAdmission", false);
        if (m_entryFromPreAdmission) {
            // getLong gives 0 if the hospital id extra is missing.
            m_preAdmissionHospitalId = bundle.getLong("preAdmissionHospitalId");
        }

        m_isCompleted = bundle.getBoolean("completed", false);
    }

    private void populateScreen() {
        m_adapter = new QuestionsAdapter(this, R.layout.question_row, m_questionsDTO);
        m_adapter.setQuestionnaire(m_questionnaireDTO);
        m_adapter.setInboxQuestionnaire(m_message);
        // Previous answers mean the list shows an already answered questionnaire, so the adapter
        // prefills them and the first NEXT press may only scroll.
        if (m_answersDTO != null) {
            m_adapter.setPreviousAnswers(m_answersDTO);
            m_scrollToBottom = true;
        }
        m_listView.setAdapter(m_adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_next:
                submitQuestionnaire();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pre-admission entries use the hospital id; otherwise the message's practice id is used,
     * falling back to the id of the message's practice object when that is null.
     */
    public Long getPracticeIdForQuestionnaire() {
        if (m_entryFromPreAdmission) {
            return m_preAdmissionHospitalId;
        } else {
            Long practiceId = m_message.getPracticeId();
            return practiceId == null ? m_message.getPractice().getId() : practiceId;
        }
    }

    private void submitQuestionnaire() {
        m_listView.setOnScrollListener(null);
        // On a completed questionnaire the first press only scrolls to the end
        if (m_answersDTO != null && m_scrollToBottom && m_isCompleted) {
            m_scrollToBottom = false;
            // Focus is dropped from any focused view, such as an answer field, before the list
            // scrolls.
            View view = this.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
            // Scrolls to the last row, index getCount() - 1.
            m_listView.smoothScrollToPosition(m_adapter.getCount() - 1);
            makeToast("Press NEXT again to resubmit this completed questionnaire", true);
        } else {
            // Values come out of the Hashtable in no defined order, so m_bodyAnswers need not
            // follow question order.
            Hashtable<Integer, QuestionnaireShortAnswer> answers = m_adapter.getAnswers();
            PatientAsyncApi api = new PatientAsyncApi();
            m_bodyAnswers = new ArrayList<>();
            Boolean goodToSubmit = true;
            for (QuestionnaireShortAnswer answer : answers.values()) {
                // Null answers become empty strings, so the emptiness check and the request body
                // see "" rather than null.
                if (answer.getAnswer() == null) {
                    answer.setAnswer("");
                }
                // A compulsory flag of null counts as optional: an empty answer blocks submission
                // only when the flag is true. The loop does not stop at the first gap, so every
                // answer still gets a practice id and is collected.
                if (TextUtils.isEmpty(answer.getAnswer())
                        && answer.getQuestion().getCompulsory() != null
                        && answer.getQuestion().getCompulsory()) {
                    goodToSubmit = false;
                }
                answer.setPracticeId(getPracticeIdForQuestionnaire());
                m_bodyAnswers.add(answer);
            }
            if (goodToSubmit) {
                AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireContentScreen", "Submit Questionnaire - complete");
                AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireContentScreen", "Successfully submitted questions");
                m_progressDialog = new ProgressDialog(this);
                m_progressDialog.setMessage("Please Wait...");
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();

                // intValue keeps only the low 32 bits of each Long, so ids outside int range would
                // arrive changed.
                int practiceId = getPracticeIdForQuestionnaire().intValue();
                int patientId = m_message.getPatientId().intValue();
                int questionnaireId = m_questionnaireDTO.getId().intValue();

                // This activity is passed as the callback, so the result arrives in onResponse and
                // the dialog stays up until then.
                api.processPatientQuestionnaireAnswersAsync(
                        this, practiceId, patientId, questionnaireId, m_bodyAnswers);
            }
            else {
                AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireContentScreen", "Submit Questionnaire - incomplete");
                makeToast("Please complete all mandatory questions before submitting your answers", true);
            }
        }
    }

    @Override
    public void onResponse(BaseResult result) {
        // The dialog is only dismissed while the activity is not finishing.
        if (m_progressDialog != null && !isFinishing()) {
            m_progressDialog.dismiss();
        }
        // Success is checked against the name of the API operation that was called.
        if (result.callSuccessful("processPatientQuestionnaireAnswers")) {
            if(m_isQuestionnaireDeeplink) {
                SharedPreferences sharedPrefs = getSharedPreferences(
                        getString(R.string.easter_preference_file_key), MODE_PRIVATE);
                // The set from getStringSet is copied before editing, because Android does not
                // allow changing the returned instance.
                Set<String> inviteCodes = new HashSet<>(sharedPrefs.getStringSet("inviteCodes", new HashSet<>()));
                if(inviteCodes!=null) {
                    String inviteToBeRemoved = m_message.getInviteCode();
                    // Only when the stored set holds this message's invite code is it removed,
                    // together with any preference stored under that code as its key.
                    if (inviteCodes.contains(inviteToBeRemoved)) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        inviteCodes.remove(inviteToBeRemoved);
                        editor.remove(inviteToBeRemoved);
                        editor.putStringSet("inviteCodes", inviteCodes);
                        editor.apply();
                        editor.commit();
                    }
                }
            }
            AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireContentScreen", "Successfully submitted questions");
            // When the caller started this screen for a result, the submitted answers and the
            // questionnaire go back with RESULT_OK, followed by a slide-out animation.
            if (m_expectResult) {
                Intent intent = new Intent();
                intent.putExtra("answers", (Serializable) m_bodyAnswers);
                intent.putExtra("questionnaire", m_questionnaireDTO);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                finish();
            }
        } else {
            AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireContentScreen", "Unsuccessfully submitted questions");
            // On failure the screen stays open with its answers, so the user can press NEXT again.
            makeToast("Failed to save questionnaire", false);
        }
    }
}
