package dotslash.unified_demographics.invites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;

import dotslash.unified_demographics.AppTestCase;
import dotslash.unified_demographics.R;

import io.swagger.client.ApiClient;
import io.swagger.client.api.PatientApi;
import io.swagger.client.model.Patient;
import io.swagger.client.model.User;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The practice side (invites and messages sent through the backend's practice routes) and the
 * steps the invite tests share.
 */
public abstract class InviteTestCase extends AppTestCase
{
	/**
	 * Nobody is signed in until a test signs in (the signed-in user is kept across tests); the
	 * device's user has let the app use the camera and the contacts.
	 */
	@Before
	public void signOut()
	{
		User.clearUser();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
	}

	/** A patient of the signed-in user that is complete, so it can be shared. */
	static Patient completePatient(String firstname) throws Exception
	{
		return new PatientApi().patientAdd(ApiClient.JSON.readValue(("{'person': {'firstname': '" + firstname
				+ "', 'lastname': 'Lee', 'initials': 'A', 'dob': '01-02-1980', 'gender': 'FEMALE', 'identityType': 'PASSPORT', 'passportNumber': '" + UUID.randomUUID() + "',"
				+ " 'title': {'name': 'Ms'}, 'employmentStatus': {'name': 'Employed', 'mnemonic': 'EMP'}},"
				+ " 'cellPhone': {'number': '0821234567'}, 'funderType': 'SELFFUNDING',"
				+ " 'residentialAddress': {'line1': '1 Main Road', 'city': 'Cape Town', 'postalCode': '7700'}}").replace('\'', '"'), Patient.class));
	}

	/** What a practice sends through the backend (PRACTICE_ID header), e.g. /practice/3/invite; answers its JSON. */
	static JsonNode practice(String path, String body) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/logboxrest_v2" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("PRACTICE_ID", path.split("/")[path.startsWith("/stub") ? 3 : 2]);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body.replace('\'', '"').getBytes("UTF-8"));
		}
		return ApiClient.JSON.readTree(connection.getInputStream());
	}

	/** The next screen the app starts, not yet started. */
	static Intent nextIntent()
	{
		Intent[] next = new Intent[1];
		waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	interface Check
	{
		boolean holds() throws Exception;
	}

	/** waitFor, for a condition that asks the server. */
	static void serverHolds(String what, Check check)
	{
		waitFor(what, () ->
		{
			try
			{
				return check.holds();
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
	}

	/** As on a device: Download lies in the external storage, the app may write there, and a PDF reader is installed. */
	static void pdfReaderInstalled() throws Exception
	{
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		// the file provider starts afresh, as in a new process
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ComponentName reader = new ComponentName("com.example.pdfreader", "com.example.pdfreader.View");
		IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
		pdf.addCategory(Intent.CATEGORY_DEFAULT);
		pdf.addDataType("application/pdf");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(reader);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(reader, pdf);
	}

	/** The app hands the downloaded terms PDF to the reader. */
	static void assertTermsPdfOpensInTheReader() throws Exception
	{
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://dotslash.unified_demographics.provider/downloads/Terms-and-Conditions.pdf", view.getData().toString());
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Terms-and-Conditions.pdf").toPath());
		assertEquals("%PDF", new String(saved, 0, 4, "US-ASCII"));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Whether the screen shows this text in a visible view (menu items included). */
	static boolean shows(Activity screen, String text)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shows(screen.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text)
	{
		if (!view.isShown())
			return false;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/** Answers the seeded questionnaire 101 (allergies "Penicillin", the second option) and sends it. */
	static void answerQuestionnaire(Activity content)
	{
		ListView questions = content.findViewById(R.id.list);
		waitFor("the questions", () -> questions.getChildCount() > 1);
		((EditText) questions.getChildAt(0).findViewById(R.id.question_edtAnswer)).setText("Penicillin");
		((LinearLayout) questions.getChildAt(1).findViewById(R.id.question_llOptions)).getChildAt(1).performClick();
		shadowOf(content).clickMenuItem(R.id.action_next);
		waitFor("the answers saved", content::isFinishing);
	}

	/** Taps the row of the list or grid once it shows rows. */
	static void tapRow(AdapterView<?> list, int position)
	{
		waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}
}
