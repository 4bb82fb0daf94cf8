/*
 * Checks the version prompt through the backend.latestBuild and backend.minimumBuild system
 * properties. Setting the latest build to 2 brings up an update screen that can be put off.
 * Raising the minimum build to 2 then forces an update when the app returns: the patient list
 * closes and Update opens the store listing. The After method clears both properties so later
 * tests start without them.
 */
package dotslash.unified_demographics.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dotslash.unified_demographics.screens.PatientsScreen;
import dotslash.unified_demographics.screens.UpdateScreen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the version check when the app comes back, with an optional and a forced update. */
public class UpdateTest extends AccountsTestCase
{
	@After
	public void serverWantsNoUpdate()
	{
		System.clearProperty("backend.latestBuild");
		System.clearProperty("backend.minimumBuild");
	}

	@Test
	public void serverAnswerOffersAnUpdateThenForcesOne() throws Exception
	{
		System.setProperty("backend.latestBuild", "2");
		PatientsScreen patients = signedInOnPatientList();
		UpdateScreen optional = next(UpdateScreen.class);
		assertTrue(shows(optional.getWindow().getDecorView(), "Update to the new version now for a better experience."));
		// Update Later closes the optional prompt and leaves the same patient list on top.
		tap(optional, "Update Later");
		waitGone(optional);
		assertSame(patients, top());

		System.setProperty("backend.minimumBuild", "2");
		leaveApp();
		comeBackAfter(6);
		UpdateScreen forced = next(UpdateScreen.class);
		// The forced screen finishes the patient list and offers Leave where the optional screen
		// had Update Later.
		assertTrue(patients.isFinishing());
		assertTrue(shows(forced.getWindow().getDecorView(), "You won't be able to use the App unless it's up to date."));
		assertTrue(shows(forced.getWindow().getDecorView(), "Leave"));
		tap(forced, "Update");
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Update sends a view intent for the market: listing of this app's package.
		assertEquals("market://details?id=" + forced.getPackageName(), store.getDataString());
	}
}
