/*
 * Shows a date picker dialog that starts on a caller-supplied date, or today, and on DONE writes
 * the chosen date as day-month-year with leading zeros into a destination view. The setters only
 * fill fields, and onCreateDialog reads those fields, so they must be called before the dialog is
 * shown. The DONE listener reads the selection from the stored picker, updates the destination,
 * passes the one-based date to an optional custom callback and can move focus to another field.
 * Cancel only forwards to the optional custom cancel listener.
 */
package dotslash.unified_demographics.uiextras;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView m_destView;
    EditText m_edtDestView;
    int m_year;
    /**
     * Starts at -1 because 0 is a valid picker month (January), so -1 marks it unset; year and day
     * use 0 as unset.
     */
    int m_month = -1;
    int m_day;
    Date m_maxDate;
    String m_title;
    DatePicker m_datePicker;
    EditText m_destFocus;
    OnClickListener m_customDoneClick;
    OnCancelClickListener m_customCancelClick;

    public void setCustomDone(OnClickListener event) {
        m_customDoneClick = event;
    }

    public void setCustomCancel(OnCancelClickListener event) {
        m_customCancelClick = event;
    }

    public void setMaxDate(Date date) {
        m_maxDate = date;
    }


    public void setYear(int year) {
        m_year = year;
    }

    /**
     * Expects the picker's zero-based month, e.g. 0 for January, 11 for December.
     */
    public void setMonth(int month) {
        m_month = month;
    }

    public void setDay(int day) {
        m_day = day;
    }

    public void setDest(TextView val) {
        m_destView = val;
    }

    public void setDest(EditText val){
        m_edtDestView = val;
    }

    public void setDestFocus(EditText edt){
        m_destFocus = edt;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Only a positive year or day and a non-negative month replace today's value, e.g.
        // setMonth(0) opens on January, while an untouched m_month keeps the current month.
        if (m_year > 0) year = m_year;
        if (m_month > -1) month = m_month;
        if (m_day > 0) day = m_day;

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // These buttons route DONE and Cancel through the listeners below, so the empty onDateSet
        // passed to the constructor plays no part in the result.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "DONE", m_doneClick);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", m_cancelClick);

        // Kept so the DONE listener can read the selected date after the dialog is shown.
        m_datePicker = dialog.getDatePicker();
        if (m_maxDate != null) {
            m_datePicker.setMaxDate(m_maxDate.getTime());
        }

        return dialog;

    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
    }

    public interface OnCancelClickListener {
        void onClick(DialogInterface dialog);
    }

    public interface OnClickListener {
        void onClick(DialogInterface dialog, int which, int year, int month, int day);
    }


    private DialogInterface.OnClickListener m_cancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface confirmation, int which) {
            if (m_customCancelClick != null) {
                m_customCancelClick.onClick(confirmation);
            }
        }
    };

    private DialogInterface.OnClickListener m_doneClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface confirmation, int which) {

            int month, day, year;

            day = m_datePicker.getDayOfMonth();
            month = m_datePicker.getMonth() + 1; // picker months are zero-based
            year = m_datePicker.getYear();

            String day_with_zeros = "";
            String month_string = "";
            String year_string = "";

            // Values below 10 get a leading zero, e.g. day 5, month 3 (from picker month 2), year
            // 2024 give "05-03-2024".
            if (day > 9) {
                day_with_zeros = Integer.toString(day);
            } else {
                day_with_zeros = "0" + day;
            }

            if (month > 9) {
                month_string = Integer.toString(month);
            } else {
                month_string = "0" + month;
            }

            if (year > 9) {
                year_string = Integer.toString(year);
            } else {
                year_string = "0" + year;
            }

            // When both destinations are set, the TextView gets the text and the EditText does
            // not.
            if (m_destView != null) {
                m_destView.setText(day_with_zeros + "-" + month_string + "-" + year_string);
            } else {
                m_edtDestView.setText(day_with_zeros + "-" + month_string + "-" + year_string);
            }

            if (m_customDoneClick != null) {
                // The callback gets numbers parsed back from the padded strings, so the month is
                // one-based, e.g. "03" becomes 3, unlike the picker's zero-based month.
                m_customDoneClick.onClick(confirmation, which, Integer.parseInt(year_string), Integer.parseInt(month_string),
                        Integer.parseInt(day_with_zeros));
            }

            // Focus moves and the soft keyboard is toggled only when a focus target was set.
            if (m_destFocus != null){
                if (m_edtDestView != null)
                    m_edtDestView.clearFocus();
                m_destFocus.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }

        }
    };
}
