package dotslash.unified_demographics.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.InviteQuestionnaireAdapter;
import dotslash.unified_demographics.api.PatientAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.Invite;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.InboxScreen;
import dotslash.unified_demographics.screens.PreAdmissionsAuthScreen;
import dotslash.unified_demographics.screens.QuestionnaireContentScreen;
import dotslash.unified_demographics.screens.WebViewScreen;

import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.QuestionnaireAnswers;

import java.util.ArrayList;

/**
 * Lists the user's live inbox items, the twin of ArchivedInboxFragment. A tapped item opens what
 * its type leads to; an invite is loaded first and shown in the invite dialog that fits it. A
 * single callback, onResponse, handles every async reply and tells them apart by call name.
 */
public class InboxFragment extends ListFragment implements ICallBack, SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * The item behind each row, in row order.
	 */
	private ArrayList<InboxItem> m_inboxItems = new ArrayList<>();

	private InviteQuestionnaireAdapter m_adapter;

	private SwipeRefreshLayout m_swipeRefreshLayout;

	private ProgressDialog m_progressDialog;

	private Long m_userId;

	/**
	 * An invite that InboxScreen handed over, opened once this fragment resumes.
	 */
	private PatientInviteTokenDTO m_inviteToken;

	/**
	 * The questionnaire item whose questions are being loaded.
	 */
	private Message m_selectedMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_inbox_fragment, container, false);

		m_swipeRefreshLayout = view.findViewById(R.id.inbox_swipeContainer);
		m_swipeRefreshLayout.setOnRefreshListener(this);

		m_adapter = new InviteQuestionnaireAdapter(getActivity(), R.layout.row_inbox_message_item, new ArrayList<Invite>());
		setListAdapter(m_adapter);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The cast requires this fragment to live in InboxScreen.
		if (m_userId == null)
		{
			m_userId = ((InboxScreen) getActivity()).m_userId;
		}

		// A pre-admission goes straight to its screen; any other invite is loaded by its id first.
		if (m_inviteToken != null && m_inviteToken.getPreAdmissionId() != 0)
		{
			goToPreAdmission(m_inviteToken.getPreAdmissionId(), m_inviteToken.getInviteCode());
		}
		else if (m_inviteToken != null)
		{
			loadInvite(m_inviteToken.getPatientInviteId());
		}
		m_inviteToken = null;

		// Posted so the spinner is set after the layout is attached. Every resume reloads the list.
		m_swipeRefreshLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				onRefresh();
			}
		});
	}

	public void openInvite(PatientInviteTokenDTO inviteToken)
	{
		m_inviteToken = inviteToken;
	}

	@Override
	public void onRefresh()
	{
		m_swipeRefreshLayout.setRefreshing(true);
		m_inboxItems.clear();
		m_adapter.clearAdapter();
		new PatientAsyncApi().getUserInboxItemsAsync(this, m_userId);
	}

	/**
	 * Adds a row for each item of a type the inbox shows; other types are left out.
	 */
	private void addInboxItems(ArrayList<InboxItem> items)
	{
		for (InboxItem item : items)
		{
			Invite row;
			switch (item.getType())
			{
				case PATIENT_INVITE:
					row = Invite.convertInvite(item);
					break;
				case PATIENT_PREADMISSION:
					row = Invite.convertPreAdmission(item);
					break;
				case SURVEY:
					row = Invite.convertSurvey(item);
					break;
				case MESSAGE:
					row = Invite.convertMessageHtml(item);
					break;
				case PATIENT_QUESTIONNAIRE:
				case SPECIAL_QUESTION_ANSWER:
					row = Invite.convertQuestionnaire(item);
					break;
				default:
					continue;
			}
			m_inboxItems.add(item);
			m_adapter.addItemToAdapter(row);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		InboxItem item = m_inboxItems.get(position);
		Message message = item.getMessage();
		switch (item.getType())
		{
			case PATIENT_INVITE:
				loadInvite(message.getId().longValue());
				break;
			case PATIENT_PREADMISSION:
				// The message of a pre-admission item carries the pre-admission's id.
				goToPreAdmission(message.getId(), message.getInviteCode());
				break;
			case PATIENT_QUESTIONNAIRE:
			case SPECIAL_QUESTION_ANSWER:
				m_selectedMessage = message;
				showProgressDialog();
				new PatientAsyncApi().getQuestionnaireQuestionsAndAnswersAsync(this, m_userId, message.getPatientId(),
						message.getId().longValue());
				break;
			case SURVEY:
				// The body of a form item is the address of the form, which needs the user's
				// authorisation.
				goToWebView(message.getBody(), true);
				break;
			case MESSAGE:
				// The body of a message item is its HTML page.
				goToWebView("data:text/html;charset=utf-8;base64,"
						+ Base64.encodeToString(message.getBody().getBytes(), Base64.NO_WRAP), false);
				break;
		}
	}

	private void goToWebView(String path, boolean useAuth)
	{
		Intent intent = new Intent(getActivity(), WebViewScreen.class);
		intent.putExtra("path", path);
		intent.putExtra("useAuth", useAuth);
		startActivity(intent);
	}

	private void loadInvite(Long inviteId)
	{
		showProgressDialog();
		new PatientAsyncApi().getPatientInviteAsync(this, m_userId, inviteId);
	}

	/**
	 * An invite that names its patient is accepted in InviteDialogFragment. Otherwise the user
	 * picks the patient after PatientInviteDialogFragment, which passes the invite on.
	 */
	private void showInviteDialog(PatientInviteDTO invite)
	{
		DialogFragment dialog;
		if (invite.getPatientId() == null)
		{
			dialog = PatientInviteDialogFragment.newInstance(invite.getPracticeName(), null, invite.getId());
			dialog.getArguments().putSerializable("invite", InboxItem.convertToInboxItem(invite));
		}
		else
		{
			dialog = InviteDialogFragment.newInstance(invite.getPracticeName(), null, invite);
		}
		dialog.show(getFragmentManager(), "invite");
	}

	private void goToPreAdmission(int preAdmissionId, String inviteCode)
	{
		Intent intent = new Intent(getActivity(), PreAdmissionsAuthScreen.class);
		intent.putExtra("message_id", preAdmissionId);
		intent.putExtra("inviteID", inviteCode);
		startActivity(intent);
	}

	/**
	 * A questionnaire that has answers already is opened as completed, with those answers.
	 */
	private void goToQuestionnaire(QuestionnaireAnswers questionnaireAnswers)
	{
		Intent intent = new Intent(getActivity(), QuestionnaireContentScreen.class);
		intent.putExtra("result", questionnaireAnswers.getQuestionnaire());
		intent.putExtra("inbox_message", m_selectedMessage);
		if (questionnaireAnswers.getAnswers() != null && !questionnaireAnswers.getAnswers().isEmpty())
		{
			intent.putExtra("answers", new ArrayList<>(questionnaireAnswers.getAnswers()));
			intent.putExtra("completed", true);
		}
		startActivity(intent);
	}

	private void showProgressDialog()
	{
		m_progressDialog = new ProgressDialog(getActivity());
		m_progressDialog.setMessage("Please Wait...");
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();
	}

	/**
	 * May be called off the main thread. Once the fragment is detached the reply is dropped; all
	 * UI work is moved to the main thread.
	 */
	@Override
	public void onResponse(final BaseResult result)
	{
		FragmentActivity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_progressDialog != null)
				{
					m_progressDialog.dismiss();
				}
				if (result.callSuccessful("getUserInboxItems"))
				{
					m_swipeRefreshLayout.setRefreshing(false);
					addInboxItems((ArrayList<InboxItem>) result.listData);
				}
				else if (result.callSuccessful("getPatientInviteAsync"))
				{
					showInviteDialog((PatientInviteDTO) result.data);
				}
				else if (result.callSuccessful("getQuestionnaireQuestionsAndAnswers"))
				{
					goToQuestionnaire((QuestionnaireAnswers) result.data);
				}
				else
				{
					m_swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
