/*
 * Presents question options in a spinner-style dropdown, using each option's label as the text of
 * both the closed view and the dropdown rows. Both share the dialog_text_row layout. Opening the
 * dropdown hides the soft keyboard, and getItemPos maps a stored answer back to the option index
 * to select.
 */
package dotslash.unified_demographics.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.dto.QuestionOptionDTO;

import java.util.ArrayList;

public class QuestionDropdownAdapter extends ArrayAdapter<QuestionOptionDTO> {
    private ArrayList<QuestionOptionDTO> m_items;
    private int m_resource;
    private Context m_context;

    public QuestionDropdownAdapter(Context context, int resource, ArrayList<QuestionOptionDTO> items) {
        super(context, resource, items);
        m_context = context;
        m_resource = resource;
        m_items = items;
    }

    /**
     * Returns the index of the first label equal to the value, ignoring case. With options A, B
     * and C, the value "c" gives 2, while "x" gives 0, the same as a match on A.
     */
    public int getItemPos(String value) {
        int pos = 0;
        for (QuestionOptionDTO op : m_items) {
            if (op.getLabel().equalsIgnoreCase(value))
                return pos;
            pos++;
        }
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(m_context);
            convertView = vi.inflate(R.layout.dialog_text_row, parent, false);
        }

        QuestionOptionDTO item = m_items.get(position);
        TextView tvQuestion = convertView.findViewById(R.id.tvQuestion);
        tvQuestion.setText(item.getLabel());

        return convertView;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        // The context must be an Activity, since it is cast here to find the focused view.
        View view = ((Activity) m_context).getCurrentFocus();
        // Hide the soft keyboard while the dropdown is shown
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(m_context);
            convertView = vi.inflate(R.layout.dialog_text_row, parent, false);
        }

        QuestionOptionDTO item = m_items.get(position);
        TextView tvQuestion = convertView.findViewById(R.id.tvQuestion);
        tvQuestion.setText(item.getLabel());

        return convertView;
    }
}
