/*
 * Input filter that blocks new text once the field already holds exactly the configured number of
 * characters; a limit of zero or less disables it.
 */
package dotslash.unified_demographics.adapters;

import android.text.InputFilter;
import android.text.Spanned;

class LengthInputFilter implements InputFilter {

    private int m_maxLength = 0;

    public LengthInputFilter(int maxLength) {
        m_maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (m_maxLength > 0) {
            if (dest.length() == m_maxLength) {
                return "";
            }
        }
        return null;
    }
}
