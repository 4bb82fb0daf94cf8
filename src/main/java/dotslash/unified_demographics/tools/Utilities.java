package dotslash.unified_demographics.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Input checks, date and South African ID number helpers and small view helpers. Dates are
 * typed and shown as dd-MM-yyyy, the form DatePickerFragment writes.
 */
public class Utilities
{
	/**
	 * When the add-patient wizard was last started. Kept for timing analytics, which
	 * AnalyticsUtils does not send.
	 */
	private static long s_addPatientStartTime;

	public static boolean stringIsNullOrEmpty(String value)
	{
		return TextUtils.isEmpty(value);
	}

	public static int dpToPx(Context context, int dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static boolean validateEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A South African number: ten digits starting with 0, or +27 and nine digits. Spaces are
	 * ignored, so "082 123 4567" passes. An empty number fails.
	 */
	public static boolean validatePhoneNumber(String number)
	{
		return number != null && number.replaceAll("\\s", "").matches("(\\+27|0)\\d{9}");
	}

	/**
	 * At least 8 characters, with at least one digit and one letter.
	 */
	public static boolean validatePassword(String password)
	{
		return password != null && password.matches("(?=.*\\d)(?=.*[a-zA-Z]).{8,}");
	}

	/**
	 * A South African ID number: 13 digits YYMMDD SSSS C A Z, where YYMMDD is a real date of
	 * birth and Z is the Luhn check digit over the other twelve.
	 */
	public static boolean validateIDNumber(String idNumber)
	{
		if (idNumber == null || !idNumber.matches("\\d{13}")
				|| getDateFromStringParse(getDataFromIDNumber(idNumber).get("Dob"), "yyyyMMdd") == null)
			return false;

		// Luhn: from the right, every second digit is doubled and its digits summed.
		int sum = 0;
		for (int i = 0; i < 13; i++)
		{
			int digit = idNumber.charAt(12 - i) - '0';
			if (i % 2 == 1)
			{
				digit *= 2;
				if (digit > 9)
					digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/**
	 * Reads a 13-digit ID number: "Dob" as yyyyMMdd, "Age" in whole years and "Gender", "F" for
	 * a sequence number below 5000 and "M" otherwise. A two-digit year later than this year is
	 * taken as 19YY, any other as 20YY.
	 */
	public static Hashtable<String, String> getDataFromIDNumber(String idNumber)
	{
		int year = Integer.parseInt(idNumber.substring(0, 2));
		int month = Integer.parseInt(idNumber.substring(2, 4));
		int day = Integer.parseInt(idNumber.substring(4, 6));
		year += (2000 + year > Calendar.getInstance().get(Calendar.YEAR)) ? 1900 : 2000;

		Hashtable<String, String> data = new Hashtable<>();
		data.put("Dob", String.format(Locale.US, "%04d%02d%02d", year, month, day));
		data.put("Age", Integer.toString(getAge(year, month, day)));
		data.put("Gender", Integer.parseInt(idNumber.substring(6, 10)) < 5000 ? "F" : "M");
		return data;
	}

	/**
	 * Strict parse: null for a null value or text that is not a real date in the pattern.
	 */
	public static Date getDateFromStringParse(String value, String pattern)
	{
		if (value == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		try
		{
			return format.parse(value);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Used to preset a date picker, so text the format cannot read gives today rather than null.
	 */
	public static Date getDateFromStringParse(String value, SimpleDateFormat format)
	{
		try
		{
			return format.parse(value);
		}
		catch (ParseException e)
		{
			return new Date();
		}
	}

	/**
	 * "19900307", "yyyyMMdd", "dd-MM-yyyy" gives "07-03-1990". Text that does not match the input
	 * pattern gives "".
	 */
	public static String formatDateForDisplayFromString(String value, String inPattern, String outPattern)
	{
		Date date = getDateFromStringParse(value, inPattern);
		if (date == null)
			return "";
		return new SimpleDateFormat(outPattern, Locale.US).format(date);
	}

	/**
	 * Age in whole years today of someone born on the given date; month runs from 1 to 12.
	 */
	public static int getAge(int year, int month, int day)
	{
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		int thisMonth = today.get(Calendar.MONTH) + 1;
		if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day))
			age--;
		return age;
	}

	/**
	 * "MALE" gives "Male". Null or empty text is returned as it is.
	 */
	public static String capitalizeFirstLetter(String text)
	{
		if (TextUtils.isEmpty(text))
			return text;
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

	public static void recordStartTimeForAddPatient(Context context)
	{
		s_addPatientStartTime = System.currentTimeMillis();
	}

	/**
	 * Makes a grid inside a scroll view tall enough for all its rows, taking each row as high as
	 * the first item.
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView)
	{
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.getCount() == 0)
			return;

		int columns = Math.max(1, gridView.getNumColumns());
		int rows = (adapter.getCount() + columns - 1) / columns;
		View item = adapter.getView(0, null, gridView);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing();
		gridView.setLayoutParams(params);
	}
}
