package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.dto.QuestionAnswerDTO;
import dotslash.unified_demographics.models.dto.QuestionDTO;
import dotslash.unified_demographics.models.dto.QuestionOptionDTO;
import dotslash.unified_demographics.models.dto.QuestionnaireDTO;
import dotslash.unified_demographics.uiextras.CustomTextWatcher;
import dotslash.unified_demographics.uiextras.DatePickerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * One row per question of a questionnaire, with the input that fits its type. Every answer is
 * stored through CustomTextWatcher, keyed by the question's position, which each input carries as
 * its tag. A question not answered yet shows its previous answer, if any.
 */
public class QuestionsAdapter extends ArrayAdapter<QuestionDTO>
{
	/**
	 * Joins the checked options of a multiple-choice question into one answer.
	 */
	private static final String OPTION_SEPARATOR = ",";

	private Context m_context;
	private int m_resource;
	private ArrayList<QuestionDTO> m_questions;
	private QuestionnaireDTO m_questionnaire;
	private Message m_message;
	private ArrayList<QuestionAnswerDTO> m_previousAnswers;
	private Hashtable<Integer, QuestionnaireShortAnswer> m_answers = new Hashtable<>();

	/**
	 * The list may be null when the screen was opened without a questionnaire; it then has no
	 * rows.
	 */
	public QuestionsAdapter(Context context, int resource, ArrayList<QuestionDTO> questions)
	{
		super(context, resource);
		m_context = context;
		m_resource = resource;
		m_questions = questions;
	}

	public void setQuestionnaire(QuestionnaireDTO questionnaire)
	{
		m_questionnaire = questionnaire;
	}

	public void setInboxQuestionnaire(Message message)
	{
		m_message = message;
	}

	public void setPreviousAnswers(ArrayList<QuestionAnswerDTO> previousAnswers)
	{
		m_previousAnswers = previousAnswers;
	}

	@Override
	public int getCount()
	{
		return m_questions == null ? 0 : m_questions.size();
	}

	/**
	 * Rows that were never shown have no answer stored yet. Each gets its previous answer, or an
	 * empty one, so that the caller's check of compulsory questions sees every question.
	 */
	public Hashtable<Integer, QuestionnaireShortAnswer> getAnswers()
	{
		for (int position = 0; position < getCount(); position++)
		{
			if (!m_answers.containsKey(position))
			{
				View tagged = new View(m_context);
				tagged.setTag(position);
				storeAnswer(tagged, getAnswer(position));
			}
		}
		return m_answers;
	}

	/**
	 * A row is built anew each time, because its input and listeners belong to one question.
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		QuestionDTO question = m_questions.get(position);
		View row = LayoutInflater.from(m_context).inflate(m_resource, parent, false);

		TextView tvQuestion = row.findViewById(R.id.question_tvQuestion);
		tvQuestion.setText(question.isCompulsory() ? question.getQuestion() + " *" : question.getQuestion());

		switch (question.getType())
		{
			case TEXTFIELD:
			case TEXTAREA:
				showAnswerIn(row.findViewById(R.id.question_edtAnswer), position);
				break;
			case MULTIPLECHOICE:
			case CHECKBOX:
				LinearLayout llOptions = row.findViewById(R.id.question_llOptions);
				llOptions.setVisibility(View.VISIBLE);
				MultiChoiceAdapter choices = new MultiChoiceAdapter(m_context, R.layout.row_question_option, question.getOptions());
				choices.setQuestionPosition(position);
				choices.setCheckListener(m_optionChecked);
				choices.setAnswers(getAnswer(position).split(OPTION_SEPARATOR));
				for (int i = 0; i < choices.getCount(); i++)
				{
					llOptions.addView(choices.getView(i, null, llOptions));
				}
				break;
			case DROPDOWN:
				Spinner spnOptions = row.findViewById(R.id.question_spnOptions);
				spnOptions.setVisibility(View.VISIBLE);
				QuestionDropdownAdapter options = new QuestionDropdownAdapter(m_context, R.layout.dialog_text_row, question.getOptions());
				spnOptions.setAdapter(options);
				spnOptions.setTag(position);
				spnOptions.setSelection(options.getItemPos(getAnswer(position)));
				spnOptions.setOnItemSelectedListener(m_optionSelected);
				break;
			case DATE:
				TextView tvDate = row.findViewById(R.id.question_tvDate);
				tvDate.setOnClickListener(m_dateClick);
				showAnswerIn(tvDate, position);
				break;
		}
		return row;
	}

	/**
	 * Shows the answer so far, then stores every change of the text.
	 */
	private void showAnswerIn(TextView answerView, int position)
	{
		answerView.setVisibility(View.VISIBLE);
		answerView.setTag(position);
		answerView.setText(getAnswer(position));
		answerView.addTextChangedListener(new CustomTextWatcher(answerView, m_questionnaire, m_questions.get(position), m_answers, m_message));
	}

	/**
	 * The answer stored for the question at position, else its previous answer, else "".
	 */
	private String getAnswer(int position)
	{
		if (m_answers.containsKey(position))
		{
			return m_answers.get(position).getAnswer();
		}
		if (m_previousAnswers != null)
		{
			for (QuestionAnswerDTO previous : m_previousAnswers)
			{
				if (m_questions.get(position).getId().equals(previous.getQuestionId()))
				{
					return previous.getAnswer();
				}
			}
		}
		return "";
	}

	/**
	 * Stores answer for the question whose position is the tag of the given view.
	 */
	private void storeAnswer(View tagged, String answer)
	{
		QuestionDTO question = m_questions.get((Integer) tagged.getTag());
		new CustomTextWatcher(tagged, m_questionnaire, question, m_answers, m_message)
				.afterTextChanged(new SpannableStringBuilder(answer));
	}

	/**
	 * Adds or removes the option's label in the question's answer.
	 */
	private CompoundButton.OnCheckedChangeListener m_optionChecked = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
		{
			ArrayList<String> labels = new ArrayList<>(Arrays.asList(getAnswer((Integer) checkBox.getTag()).split(OPTION_SEPARATOR)));
			labels.remove("");
			labels.remove(checkBox.getText().toString());
			if (isChecked)
			{
				labels.add(checkBox.getText().toString());
			}
			storeAnswer(checkBox, TextUtils.join(OPTION_SEPARATOR, labels));
		}
	};

	private AdapterView.OnItemSelectedListener m_optionSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> spinner, View view, int index, long id)
		{
			storeAnswer(spinner, ((QuestionOptionDTO) spinner.getItemAtPosition(index)).getLabel());
		}

		@Override
		public void onNothingSelected(AdapterView<?> spinner)
		{
		}
	};

	/**
	 * The picker writes the date into the clicked view as dd-MM-yyyy, and its watcher stores it.
	 */
	private View.OnClickListener m_dateClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View dateView)
		{
			DatePickerFragment datePicker = new DatePickerFragment();
			datePicker.setDest((TextView) dateView);
			datePicker.show(((FragmentActivity) m_context).getSupportFragmentManager(), "datePicker");
		}
	};
}
