// Stands in for Innovattic's FontTextView (com.innovattic:font, not served here): a TextView in the font that
// TypefaceManager loaded.
package com.innovattic.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView
{
	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypefaceManager.applyTypeface(this);
	}
}
