package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import dotslash.unified_demographics.AppTestCase;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.SettingsScreen;
import dotslash.unified_demographics.system.SystemLifecycleChecker;

import io.swagger.client.api.NotificationApi;
import io.swagger.client.api.RegistrationApi;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wordpress.passcodelock.AppLockManager;

/**
 * Drives the account and settings jobs as a user does: the screens the app starts are opened on a
 * small activity stack that pauses, stops, finishes and resumes them as Android would (so the
 * passcode lock and the version check see the app come and go), and views are found by the text
 * the user reads.
 */
public abstract class AccountsTestCase extends AppTestCase
{
	private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;

	private final List<ActivityController<? extends Activity>> m_stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Integer> m_states = new HashMap<>();
	/** The screen that started each screen and the intent it used, to hand results back. */
	private final Map<ActivityController<? extends Activity>, Object[]> m_callers = new HashMap<>();

	@Before
	public void forgetSignedInUser()
	{
		// User keeps the signed-in user in a static field, which outlives the previous test.
		User.clearUser();
	}

	/** Opens a screen as the first of a new task. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		return push(screen, intent.setClass(context(), screen));
	}

	/** Waits for the app to start a screen, checks that it is the expected one and opens it. */
	protected <T extends Activity> T next(Class<T> expected)
	{
		Intent[] next = new Intent[1];
		waitFor("a screen to start", () ->
		{
			settle();
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return push(expected, next[0]);
	}

	/** The screen on top, once finished screens have gone. */
	protected Activity top()
	{
		settle();
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).get();
	}

	/** Waits until the given screen has finished and the one under it is back on top. */
	protected void waitGone(Activity screen)
	{
		waitFor(screen.getClass().getSimpleName() + " to close", () ->
		{
			settle();
			return screen.isFinishing() && top() != screen;
		});
	}

	/** Home: every screen of the app stops, as when the user switches to another app. */
	protected void leaveApp()
	{
		settle();
		for (int i = m_stack.size() - 1; i >= 0; i--)
			stop(m_stack.get(i));
	}

	/** Back to the app after the given number of seconds: its top screen starts and resumes again. */
	protected void comeBackAfter(int seconds)
	{
		// Both clocks of the app, the passcode lock's and the version check's, are set back as if
		// that time had passed.
		long away = seconds * 1000L;
		Object lock = AppLockManager.getInstance().getCurrentAppLock();
		backDate(lock, "m_lostFocusDate", away);
		for (Object callbacks : ReflectionHelpers.<List<?>>getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks"))
			if (callbacks instanceof SystemLifecycleChecker)
				backDate(callbacks, "m_lostFocusDate", away);
		ActivityController<? extends Activity> top = m_stack.get(m_stack.size() - 1);
		top.restart().resume();
		m_states.put(top, RESUMED);
	}

	private static void backDate(Object owner, String field, long millis)
	{
		Date date = ReflectionHelpers.getField(owner, field);
		if (date != null)
			date.setTime(date.getTime() - millis);
	}

	private <T extends Activity> T push(Class<T> screen, Intent intent)
	{
		settle();
		ActivityController<? extends Activity> caller = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
		if (caller != null)
			pause(caller);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
		{
			for (int i = m_stack.size() - 1; i >= 0; i--)
				destroy(m_stack.get(i));
			m_stack.clear();
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setIsTaskRoot(m_stack.isEmpty());
		controller.setup();
		m_stack.add(controller);
		m_states.put(controller, RESUMED);
		if (caller != null)
		{
			m_callers.put(controller, new Object[] { caller, intent });
			if (m_stack.contains(caller))
				stop(caller);
		}
		settle();
		return controller.get();
	}

	/** Finished screens go; a finished top screen hands its result back and the one under it resumes. */
	private void settle()
	{
		boolean changed = true;
		while (changed)
		{
			changed = false;
			for (int i = m_stack.size() - 1; i >= 0; i--)
			{
				ActivityController<? extends Activity> controller = m_stack.get(i);
				if (!controller.get().isFinishing())
					continue;
				boolean wasTop = i == m_stack.size() - 1;
				destroy(controller);
				m_stack.remove(i);
				Object[] caller = m_callers.remove(controller);
				if (caller != null && m_stack.contains(caller[0]))
				{
					try
					{
						shadowOf(((ActivityController<?>) caller[0]).get()).receiveResult((Intent) caller[1],
								shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
					}
					catch (RuntimeException notStartedForResult)
					{
						// started with startActivity: no result to hand back
					}
				}
				if (wasTop && !m_stack.isEmpty())
					resume(m_stack.get(m_stack.size() - 1));
				changed = true;
				break;
			}
		}
		// one task: its first screen is the root, where Back asks before leaving the app
		for (int i = 0; i < m_stack.size(); i++)
			shadowOf(m_stack.get(i).get()).setIsTaskRoot(i == 0);
	}

	private void pause(ActivityController<? extends Activity> controller)
	{
		if (m_states.get(controller) == RESUMED)
		{
			controller.pause();
			m_states.put(controller, PAUSED);
		}
	}

	private void stop(ActivityController<? extends Activity> controller)
	{
		pause(controller);
		if (m_states.get(controller) == PAUSED)
		{
			controller.stop();
			m_states.put(controller, STOPPED);
		}
	}

	private void destroy(ActivityController<? extends Activity> controller)
	{
		stop(controller);
		if (m_states.remove(controller) != null)
			controller.destroy();
	}

	private void resume(ActivityController<? extends Activity> controller)
	{
		if (m_states.get(controller) == STOPPED)
			controller.restart();
		if (m_states.get(controller) != RESUMED)
			controller.resume();
		m_states.put(controller, RESUMED);
	}

	// what the user sees and touches

	/** Taps the view showing this text (or the row holding it), as a finger would. */
	protected static void tap(Activity screen, String text)
	{
		tap(screen.getWindow().getDecorView(), text);
	}

	protected static void tap(View root, String text)
	{
		List<TextView> views = new ArrayList<>();
		allWithText(root, text, views);
		for (View view : views)
		{
			// the view itself or the row that holds it
			while (!tappable(view) && view.getParent() instanceof View)
			{
				if (view.getParent() instanceof AdapterView)
				{
					// an entry of a list: the list takes the tap
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
				view = (View) view.getParent();
			}
			if (tappable(view))
			{
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// an entry of a list that has not been laid out yet
		if (tapListEntry(root, text))
		{
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		throw new AssertionError("nothing to tap showing \"" + text + "\"");
	}

	private static boolean tapListEntry(View root, String text)
	{
		if (root instanceof AdapterView && root.isShown())
		{
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (text.equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(i))))
				{
					list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
					return true;
				}
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (tapListEntry(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	private static boolean tappable(View view)
	{
		return view.hasOnClickListeners() || view instanceof CompoundButton;
	}

	private static void allWithText(View root, String text, List<TextView> found)
	{
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text))
			found.add((TextView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				allWithText(((ViewGroup) root).getChildAt(i), text, found);
	}

	/** Whether some text under root contains this text. */
	protected static boolean shows(View root, String text)
	{
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	protected static void type(Activity screen, int field, String text)
	{
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** The error a field shows, or null. */
	protected static String error(Activity screen, int field)
	{
		CharSequence error = ((TextView) screen.findViewById(field)).getError();
		return error == null ? null : error.toString();
	}

	/** Waits for a showing dialog with this text and gives it. */
	protected static Dialog dialog(String text)
	{
		Dialog[] found = new Dialog[1];
		waitFor("a dialog showing \"" + text + "\"", () ->
		{
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && dialog.getWindow() != null && shows(dialog.getWindow().getDecorView(), text))
					found[0] = dialog;
			return found[0] != null;
		});
		return found[0];
	}

	protected static void waitForToast(String text)
	{
		waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks an entry of the navigation drawer of a drawer screen. */
	protected static void drawer(Activity screen, String item)
	{
		ListView list = screen.findViewById(R.id.drawerList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i).toString()))
			{
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		throw new AssertionError("no drawer entry " + item);
	}

	/** Taps the entry of a preference screen that has this title. */
	protected static void tapPreference(Activity screen, String title)
	{
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle())))
			{
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	// the state the app keeps

	protected static SharedPreferences prefs()
	{
		return context().getSharedPreferences(context().getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
	}

	/** This install's push id, as the app gets it from OneSignal. */
	protected static String playerId()
	{
		String[] id = new String[1];
		OneSignal.idsAvailable((userId, registrationId) -> id[0] = userId);
		return id[0];
	}

	/** Whether the server sends push notifications for this user to this install. */
	protected static boolean deviceRegistered(long userId) throws Exception
	{
		SubscriberDevice device = new NotificationApi().getUserDevices(userId, playerId());
		return device != null && playerId().equals(device.getPlayerId());
	}

	/** A new account on the server, not signed in here; its cellphone number is its own. */
	protected static User registeredUser(String password) throws Exception
	{
		Registration registration = new Registration();
		registration.setEmailAddress("user." + UUID.randomUUID() + "@example.com");
		registration.setCellularNumber(String.format("08%08d", new Random().nextInt(100000000)));
		registration.setPassword(password);
		registration.setType("PATIENT");
		return new RegistrationApi().register(registration);
	}

	/**
	 * A signed-in user whose device gets notifications, on the patient list, as the app shows it
	 * after log-in or start.
	 */
	protected PatientsScreen signedInOnPatientList() throws Exception
	{
		User user = signedInUser();
		// the app keeps the password the user typed at log-in
		user.setPassword("secret123");
		User.setUser(user);
		new NotificationApi().registerDevice(new SubscriberDevice(playerId(), user.getId()));
		return open(PatientsScreen.class, new Intent());
	}

	/** Settings, from the drawer of the patient list of a signed-in user. */
	protected SettingsScreen openSettings() throws Exception
	{
		drawer(signedInOnPatientList(), "Settings");
		return next(SettingsScreen.class);
	}
}
