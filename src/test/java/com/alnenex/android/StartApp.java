/*
 * Drives the app in Robolectric as a printed walkthrough rather than a test with assertions, and
 * system properties switch its optional parts on. One run lists the launcher entries, starts the
 * app, accepts the EULA, lets the splash pass, then prints the offline shelf and its menu. Given a
 * URL, it opens both HTML screens and enters it. Given a store URL and a user, it picks the online
 * bookshelf from the menu that showMenu returned and logs in. Each screen is printed through show
 * or showMenu as it is reached, so the output follows the order of the steps.
 */
package com.alnenex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.reader.html.HtmlReaderActivity;
import com.alnenex.android.common.ui.reader.html.WebViewBitmapActivity;

import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.AuthenticateActivity;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.OnlineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric and prints what each screen shows. Not part of the test run:
 * `mvn -B test -Dtest=StartApp`. It first lists the app's launcher entries; given -Dereader.url=URL it
 * starts each HTML screen from its entry and enters that URL. With the store stand-in running, give its address and an
 * account (-Dereader.store.url=... -Dereader.cover.url=... -Dereader.user=... -Dereader.password=...)
 * and it logs in to the online bookshelf too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		System.out.println("=== launcher entries ===");
		// Each entry is printed as its label, resolved through the package manager, followed by
		// its activity class name.
		for (ResolveInfo entry : AppDriver.launcherEntries()) {
			System.out.println(entry.loadLabel(RuntimeEnvironment.getApplication().getPackageManager())
					+ " (" + entry.activityInfo.name + ")");
		}
		AppDriver.start();
		// show returns the activity it was given, so the EULA screen is printed and kept in one
		// step.
		EulaActivity eula = show(AppDriver.follow(EulaActivity.class));
		System.out.println("> Accept");
		eula.findViewById(R.id.acceptButton).performClick();
		// Accepting starts both the shelf and the splash; they are followed in the same order as
		// in StartupTest, shelf first.
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		show(AppDriver.follow(SplashActivity.class));
		// Gives the splash time to pass before the shelf is printed; StartupTest allows up to 5000
		// ms for the splash to finish.
		AppDriver.settle(2500);
		show(shelf);
		// The menu is kept because the login step below looks up the online bookshelf item in it.
		RoboMenu menu = showMenu(shelf);

		String url = System.getProperty("ereader.url");
		if (url != null) {
			// launch returns a controller, and get gives its activity; each screen then asks for
			// the URL through its own dialog.
			showUrl(AppDriver.launch(HtmlReaderActivity.class).get(), url);
			showUrl(AppDriver.launch(WebViewBitmapActivity.class).get(), url);
		}

		String user = System.getProperty("ereader.user");
		// Both the store URL and the user must be set, or the run ends here; the password falls
		// back to an empty string.
		if (System.getProperty("ereader.store.url") == null || user == null) {
			return;
		}
		// The item is found by its title string, the same lookup used on the next line to select
		// it.
		System.out.println("> " + menu.findMenuItem(
				shelf.getString(R.string.online_bookshelf_title)).getTitle());
		shelf.onOptionsItemSelected(menu.findMenuItem(shelf.getString(R.string.online_bookshelf_title)));
		// The online bookshelf starts first and the login screen after it, so both are followed in
		// that order.
		OnlineBookshelfActivity redirect = AppDriver.follow(OnlineBookshelfActivity.class);
		AuthenticateActivity login = show(AppDriver.follow(AuthenticateActivity.class));
		((EditText) login.findViewById(R.id.userNameEdit)).setText(user);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(System.getProperty("ereader.password", ""));
		System.out.println("> OK as " + user);
		login.findViewById(R.id.okButton).performClick();
		// Waits up to 20000 ms for one of three outcomes: a next screen started, the login screen
		// finishing, or an alert other than a progress dialog.
		AppDriver.waitFor("the login", () -> AppDriver.peekStarted() != null || login.isFinishing()
				|| refusal() != null, 20000);
		// With no screen started, the login did not get through, so any alert message is printed
		// along with the login screen as it stands.
		if (AppDriver.peekStarted() == null) {
			if (refusal() != null) {
				System.out.println("alert: " + Shadows.shadowOf(refusal()).getMessage());
			}
			show(login);
			return;
		}
		OnlineBookshelfActivity online = AppDriver.follow(OnlineBookshelfActivity.class);
		// Allows time before the online shelf and its menu are printed.
		AppDriver.settle(3000);
		show(online);
		showMenu(online);
	}

	/** An alert the login screen shows, other than its progress dialog; null if none. */
	private static AlertDialog refusal() {
		// ProgressDialog is a subclass of AlertDialog, so it has to be excluded by type; a dialog
		// that has already been dismissed counts as none.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog) ? alert : null;
	}

	/** Enters the URL through the screen's own dialog and prints what its web view loaded. */
	private static void showUrl(Activity screen, String url) {
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		System.out.println("> Enter URL " + url);
		// The dialog that enterUrl returns has its OK button clicked, which hands the text to the
		// screen.
		AppDriver.enterUrl(url).findViewById(CommonR.id.okButton).performClick();
		// The web view is found by searching the window's view tree, and its shadow reports the
		// last URL it was asked to load.
		System.out.println("loaded: " + Shadows.shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null if there is none.
	 * Views that are not groups skip the loop, because the loop condition checks the type.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Activity> T show(T activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		for (String line : AppDriver.screen(activity).split("\n")) {
			// Lines longer than 160 characters are cut: a 200-character line prints its first 160
			// characters followed by "...".
			System.out.println(line.length() > 160 ? line.substring(0, 160) + "..." : line);
		}
		return activity;
	}

	private static RoboMenu showMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills a fresh menu; only visible items are printed, but every item stays in
		// the returned menu.
		activity.onCreateOptionsMenu(menu);
		StringBuilder items = new StringBuilder("menu:");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				items.append(" [").append(item.getTitle()).append(']');
			}
		}
		System.out.println(items);
		return menu;
	}
}
