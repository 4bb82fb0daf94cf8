/*
 * Lists the invite's questionnaires and chains server calls through onResponse. A tap fetches that
 * questionnaire's questions and answers and opens it for a result. RESULT_OK marks it complete and
 * checks them all again. Once every questionnaire is complete, the practice conditions are
 * fetched: a non-empty list leads to CardsScreen, an empty one to accepting the invite here.
 * m_selectedQuestionnaire links a tap to its later result. The invite id and acceptance pass
 * through untouched.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.QuestionnaireAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;

import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.Questionnaire;
import io.swagger.client.model.QuestionnaireAnswers;
import io.swagger.client.model.User;

import java.util.ArrayList;

/**
 * Invite step for a practice that asks for questionnaires: each is answered in
 * QuestionnaireContentScreen. Once all are complete the invite goes on as after the referral:
 * to CardsScreen when the practice asks for cards, otherwise it is accepted.
 */
public class QuestionnaireScreen extends BaseActivity implements ICallBack
{
	/**
	 * Request code checked in onActivityResult to recognise the questionnaire answer.
	 */
	private static final int ANSWER_QUESTIONNAIRE = 1;
	private InboxItem m_inboxItem;
	private long m_inviteId;
	private InviteAcceptance m_inviteAcceptance;
	private ArrayList<Questionnaire> m_questionnaires;
	private QuestionnaireAdapter m_adapter;
	private Questionnaire m_selectedQuestionnaire;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "QuestionnaireScreen");

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}

		Bundle b = getIntent().getExtras();
		m_inboxItem = (InboxItem) b.getSerializable("invite");
		m_inviteId = b.getLong("invite_id");
		m_inviteAcceptance = (InviteAcceptance) b.getSerializable("invite_acceptance");

		// The list is copied, but the Questionnaire objects inside it are the message's own.
		m_questionnaires = new ArrayList<>(m_inboxItem.getMessage().getQuestionnaires());
		m_adapter = new QuestionnaireAdapter(this, R.layout.row_questionnaire_item, m_questionnaires);
		ListView listView = findViewById(R.id.questionnaire_listview);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_selectedQuestionnaire = m_questionnaires.get(position);
				// m_selectedQuestionnaire is set before the call because both the response and
				// onActivityResult read it.
				m_progDialog = showProgressDialog(QuestionnaireScreen.this, "");
				new PatientAsyncApi().getQuestionnaireQuestionsAndAnswersAsync(QuestionnaireScreen.this,
						User.getSharedPrefUserId(QuestionnaireScreen.this), m_inboxItem.getMessage().getPatientId(), m_selectedQuestionnaire.getId());
			}
		});

		// Also checked at once: if the list is empty or every questionnaire is already complete,
		// the screen moves straight on to the conditions.
		continueWhenAllAnswered();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed answer counts; Back or cancel leaves the questionnaire as it was.
		if (requestCode == ANSWER_QUESTIONNAIRE && resultCode == RESULT_OK)
		{
			// continueWhenAllAnswered reads getComplete() from m_questionnaires, the same list the
			// adapter was given.
			m_adapter.setQuestionnaireComplete(m_selectedQuestionnaire.getId());
			continueWhenAllAnswered();
		}
	}

	/**
	 * The practice's conditions decide the next step, in onResponse.
	 */
	private void continueWhenAllAnswered()
	{
		for (Questionnaire questionnaire : m_questionnaires)
		{
			// A null complete flag counts as not complete, and a single unfinished questionnaire
			// stops the check.
			if (!Boolean.TRUE.equals(questionnaire.getComplete()))
				return;
		}
		Message message = m_inboxItem.getMessage();
		m_progDialog = showProgressDialog(this, "");
		new PracticeAsyncApi().getPracticeConditionsAsync(this, message.getPractice().getId(), message.getPatientId());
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
				if (result.callSuccessful("getQuestionnaireQuestionsAndAnswers"))
				{
					QuestionnaireAnswers questionnaireAnswers = (QuestionnaireAnswers) result.data;
					Bundle b = new Bundle();
					b.putSerializable("result", questionnaireAnswers.getQuestionnaire());
					b.putSerializable("inbox_message", m_inboxItem.getMessage());
					// The content screen is opened for a result, which comes back to
					// onActivityResult under ANSWER_QUESTIONNAIRE.
					b.putBoolean("expect_result", true);
					if (questionnaireAnswers.getAnswers() != null)
						b.putSerializable("answers", new ArrayList<>(questionnaireAnswers.getAnswers()));
					// Tells the content screen whether this questionnaire was already complete.
					b.putBoolean("completed", Boolean.TRUE.equals(m_selectedQuestionnaire.getComplete()));
					goToActivityWithDataForResult(QuestionnaireScreen.this, QuestionnaireContentScreen.class, b, ANSWER_QUESTIONNAIRE);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				else if (result.callSuccessful("getPracticeConditions"))
				{
					// Null or empty conditions mean no cards are needed, so the invite is accepted
					// directly.
					if (result.listData != null && result.listData.size() != 0)
					{
						Bundle b = new Bundle();
						b.putSerializable("conditions", new ArrayList<>(result.listData));
						b.putSerializable("invite", m_inboxItem);
						b.putLong("invite_id", m_inviteId);
						b.putSerializable("invite_acceptance", m_inviteAcceptance);
						goToActivityWithData(QuestionnaireScreen.this, CardsScreen.class, b, true);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
					else
					{
						m_progDialog = showProgressDialog(QuestionnaireScreen.this, "");
						new PatientAsyncApi().acceptPatientInviteAsync(QuestionnaireScreen.this, m_inboxItem.getMessage().getPatientId(),
								User.getSharedPrefUserId(QuestionnaireScreen.this), m_inviteId, m_inviteAcceptance);
					}
				}
				else if (result.callSuccessful("acceptPatientInvite"))
				{
					// Ends with the same step that CardsScreen provides for an accepted invite.
					CardsScreen.inviteAccepted(QuestionnaireScreen.this, m_inboxItem);
				}
				else
				{
					// Any failure only shows a toast; the list stays open and a questionnaire can
					// be tapped again.
					AnalyticsUtils.sendAction((Application) getApplication(), "QuestionnaireScreen",
							"Call: " + result.invocationMethod + " - unsuccessful");
					makeToast(result.errorMessage, true);
				}
			}
		});
	}
}
