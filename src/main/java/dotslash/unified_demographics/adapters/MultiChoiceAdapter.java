/*
 * Shows question options as a list of checkboxes, one per QuestionOptionDTO label. Callers set a
 * shared check listener, the owning question's index and the saved answer strings before the list
 * draws. getView then tags each box with that index, resets it, and checks every option whose
 * label matches an answer, ignoring case.
 */
package dotslash.unified_demographics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.dto.QuestionOptionDTO;

import java.util.ArrayList;

public class MultiChoiceAdapter extends ArrayAdapter<QuestionOptionDTO> {

    private String[] m_answers;
    private CompoundButton.OnCheckedChangeListener m_check;
    /**
     * The same list handed to the superclass; getView reads options from it by position.
     */
    private ArrayList<QuestionOptionDTO> m_items;
    /**
     * Layout resource inflated for new rows.
     */
    private int m_resourse;
    private Context m_context;
    private int m_questionPosition;

    public MultiChoiceAdapter(Context context, int resource, ArrayList<QuestionOptionDTO> objects) {
        super(context, resource, objects);
        m_context = context;
        m_resourse = resource;
        m_items = objects;
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        m_check = onCheckedChangeListener;
    }

    /**
     * Stores the question index that each checkbox receives as its tag. A shared
     * check listener can read the tag to tell which question was toggled.
     */
    public void setQuestionPosition(int questionPosition) {
        m_questionPosition = questionPosition;
    }

    public void setAnswers(String[] answers) {
        m_answers = answers;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        QuestionOptionDTO item = m_items.get(position);

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(m_context);
            convertView = vi.inflate(m_resourse, parent, false);
        }
        CheckBox checkBox = convertView.findViewById(R.id.checkBox);
        checkBox.setTag(m_questionPosition);
        String label = item.getLabel();
        checkBox.setText(label);
        // A recycled row starts unchecked, without telling the previous listener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        if (m_check != null) {
            checkBox.setOnCheckedChangeListener(m_check);
        }
        // The listener is already attached at this point, so checking a saved answer here calls it
        // for each matching option. Null answers leave every box unchecked.
        if (m_answers != null) {
            for (String answer : m_answers) {
                if (answer.equalsIgnoreCase(label))
                    checkBox.setChecked(true);
            }
        }

        return convertView;
    }
}
