package dotslash.unified_demographics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import io.swagger.client.api.RegistrationApi;
import io.swagger.client.api.SecurityApi;
import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;

/**
 * Runs the app in Robolectric against the REST backend stand-in, started once for all tests on the
 * port that res/values/api.xml names. Screens are followed as the app starts them.
 * Test runs share that port and target/resources.ap_, so run them one at a time:
 * flock /tmp/backend.lock mvn -q -B -o test -Dtest=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class AppTestCase
{
	private static boolean s_backendStarted;

	@BeforeClass
	public static synchronized void startBackend() throws Exception
	{
		if (!s_backendStarted)
			Backend.start(8089);
		s_backendStarted = true;
	}

	protected static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the app's background calls and timers run until the condition holds (at most 20 s). */
	protected static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the app to start a screen, checks that it is the expected one and starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> expected)
	{
		Intent[] next = new Intent[1];
		waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().get();
	}

	/** The text of the dialog showing now, once one shows. */
	protected static String dialogText()
	{
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertNotNull(message);
		return message.getText().toString();
	}

	/** Registers a new account on the backend and signs it in as the app does after log-in. */
	protected static User signedInUser() throws Exception
	{
		Registration registration = new Registration();
		registration.setEmailAddress(UUID.randomUUID() + "@example.com");
		registration.setCellularNumber("0821234567");
		registration.setPassword("secret123");
		registration.setType("PATIENT");
		User user = new RegistrationApi().register(registration);
		Credentials credentials = new Credentials();
		credentials.setUsername(user.getUsername());
		credentials.setPassword("secret123");
		CustomUser signedIn = new SecurityApi().authenticate(credentials);
		User.setUser(signedIn);
		context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE)
				.edit().putLong("user_id", signedIn.getId()).commit();
		return signedIn;
	}
}
