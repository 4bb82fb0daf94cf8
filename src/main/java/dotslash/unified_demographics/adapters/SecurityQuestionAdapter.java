package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dotslash.unified_demographics.R;

import io.swagger.client.model.VerificationQuestion;

import java.util.List;

/**
 * One row per security question with a field for its answer. What the user types is written
 * into the question itself, so getAllItem returns the questions with their answers.
 */
public class SecurityQuestionAdapter extends ArrayAdapter<VerificationQuestion>
{
	private Context m_context;
	private List<VerificationQuestion> m_list;

	public SecurityQuestionAdapter(Context context, List<VerificationQuestion> objects)
	{
		super(context, R.layout.row_security_question, objects);
		m_context = context;
		m_list = objects;
	}

	@Override
	public int getCount()
	{
		return m_list == null ? 0 : m_list.size();
	}

	public List<VerificationQuestion> getAllItem()
	{
		return m_list;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		VerificationQuestion item = m_list.get(position);

		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.row_security_question, parent, false);
			final EditText edtAnswer = convertView.findViewById(R.id.secQuestionRow_edtAnswer);
			// A recycled row keeps this watcher; the tag tells it which question the row shows now.
			edtAnswer.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					m_list.get((Integer) edtAnswer.getTag()).setAnswer(s.toString());
				}
			});
		}

		((TextView) convertView.findViewById(R.id.secQuestionRow_tvQuestion)).setText(item.getQuestion());
		EditText edtAnswer = convertView.findViewById(R.id.secQuestionRow_edtAnswer);
		edtAnswer.setTag(position);
		edtAnswer.setText(item.getAnswer());

		return convertView;
	}
}
