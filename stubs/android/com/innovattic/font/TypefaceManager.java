// Stands in for Innovattic's font library (com.innovattic:font, not served here): loads the fonts that
// an xml resource lists and gives their typeface to the Font views.
package com.innovattic.font;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class TypefaceManager
{
	private static Typeface m_typeface;

	/**
	 * Reads the {@code <font name="..." file="..."/>} entries of the xml resource; the file is a
	 * path under the assets. The app names no font, so the first entry is the one its views use.
	 */
	public static void initialize(Context context, int fontsXmlId)
	{
		XmlResourceParser parser = context.getResources().getXml(fontsXmlId);
		Typeface typeface = null;
		try
		{
			while (typeface == null && parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("font"))
					typeface = Typeface.createFromAsset(context.getAssets(), parser.getAttributeValue(null, "file"));
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new IllegalStateException("cannot read the fonts resource", e);
		}
		finally
		{
			parser.close();
		}
		m_typeface = typeface;
	}

	/**
	 * Gives the view the font, keeping the style (bold, italic) that its attributes asked for.
	 */
	static void applyTypeface(TextView view)
	{
		Typeface current = view.getTypeface();
		view.setTypeface(m_typeface, current == null ? Typeface.NORMAL : current.getStyle());
	}
}
