package dotslash.unified_demographics.tools;

import android.text.InputFilter;
import android.text.Spanned;

public class CustomLengthInputFilter implements InputFilter {
    int m_maxLength=0;

    /**
     * A value of zero or less turns the limit off.
     */
    public CustomLengthInputFilter(int maxLength){
        this.m_maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // once the text has reached the max length don't allow the entry of a new character;
        // deletions are left untouched
        if(m_maxLength > 0) {
            // Only the current length is checked, so a multi-character insert below the limit is
            // accepted whole. Returning "" rejects the change, and null keeps it.
            if (dest.length() >= m_maxLength) {
                return "";
            }
        }

        return null;
    }


}
