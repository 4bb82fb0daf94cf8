// Stands in for Innovattic's FontButton (com.innovattic:font, not served here): a Button in the font that
// TypefaceManager loaded.
package com.innovattic.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontButton extends AppCompatButton
{
	public FontButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypefaceManager.applyTypeface(this);
	}
}
