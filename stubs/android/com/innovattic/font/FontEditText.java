// Stands in for Innovattic's FontEditText (com.innovattic:font, not served here): an EditText in the font that
// TypefaceManager loaded.
package com.innovattic.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class FontEditText extends AppCompatEditText
{
	public FontEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypefaceManager.applyTypeface(this);
	}
}
