package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dotslash.unified_demographics.screens.SplashScreen;

import io.branch.referral.Branch;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run by hand (Robolectric stands in for the device): boots the app, with the
 * Application that the manifest names, against the stand-in servers that the README's first command
 * started, starts the launcher SplashScreen, lets its delay pass and prints the screen it reached
 * and what that screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void boot() throws Exception
	{
		Branch.setAPIUrl("https://127.0.0.1:8443/");
		HttpsURLConnection.setDefaultSSLSocketFactory(BranchLink.trustingContext().getSocketFactory());
		Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null)
		{
			System.out.println("The app stayed on SplashScreen.");
			return;
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("The app reached " + screen.getClass().getSimpleName() + ", which shows:");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
