/*
 * Checks the start-up path: a first start shows the EULA, accepting it leads to the splash and an
 * empty shelf, and the acceptance is stored. A later start goes straight to the shelf, and
 * declining the EULA ends the app and stores nothing. Robolectric gives each test a fresh
 * application, so each test starts with the EULA not yet accepted.
 */
package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.SplashActivity;
import com.alnenex.android.fictionwise.ui.StartupActivity;
import com.alnenex.common.util.EreaderApplications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 1: the start, the EULA, the splash and an empty bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstRunShowsEulaThenBookshelfAndLaterRunsSkipIt() {
		StartupActivity startup = AppDriver.start();
		EulaActivity eula = AppDriver.follow(EulaActivity.class);
		String eulaText = ((TextView) eula.findViewById(R.id.eula_view)).getText().toString();
		assertTrue(eulaText.contains("W3C"));
		eula.findViewById(R.id.acceptButton).performClick();
		// Accepting closes the EULA screen at once.
		assertTrue(eula.isFinishing());

		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		SplashActivity splash = AppDriver.follow(SplashActivity.class);
		// Waits up to 5000 ms for the splash to finish.
		AppDriver.waitFor("the splash to finish", splash::isFinishing, 5000);
		// The shelf lists nothing, because no book files are written in this test.
		assertEquals(0, ((ListView) shelf.findViewById(R.id.book_list)).getAdapter().getCount());
		assertTrue(EreaderApplications.getApplication().getPreferenceService().isEulaAccepted());

		// A later start goes straight to the bookshelf; its return ends the app.
		StartupActivity again = AppDriver.start();
		// nextStarted gives the intent of the screen started next, here the shelf, with no EULA in
		// between.
		Intent next = AppDriver.nextStarted();
		assertEquals(OfflineBookshelfActivity.class.getName(), next.getComponent().getClassName());
		// Returning RESULT_CANCELED from the shelf to the start screen finishes it, which ends the
		// app.
		Shadows.shadowOf(again).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void decliningTheEulaClosesTheApp() {
		StartupActivity startup = AppDriver.start();
		EulaActivity eula = AppDriver.follow(EulaActivity.class);
		eula.findViewById(R.id.declineButton).performClick();
		assertTrue(eula.isFinishing());
		// The declined EULA's result is passed back to the start screen, which then finishes.
		AppDriver.returnResult(startup, eula);
		assertTrue(startup.isFinishing());
		assertFalse(EreaderApplications.getApplication().getPreferenceService().isEulaAccepted());
	}
}
