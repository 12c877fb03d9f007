package com.alnenex.android;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.EditText;

import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.AuthenticateActivity;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.OnlineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app in Robolectric and prints what each screen shows. Not part of the test run:
 * `mvn -B test -Dtest=StartApp`. With the store stand-in running, give its address and an
 * account (-Dereader.store.url=... -Dereader.cover.url=... -Dereader.user=... -Dereader.password=...)
 * and it logs in to the online bookshelf too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		AppDriver.start();
		EulaActivity eula = show(AppDriver.follow(EulaActivity.class));
		System.out.println("> Accept");
		eula.findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		show(AppDriver.follow(SplashActivity.class));
		AppDriver.settle(2500);
		show(shelf);
		RoboMenu menu = showMenu(shelf);

		String user = System.getProperty("ereader.user");
		if (System.getProperty("ereader.store.url") == null || user == null) {
			return;
		}
		System.out.println("> " + menu.findMenuItem(
				shelf.getString(R.string.online_bookshelf_title)).getTitle());
		shelf.onOptionsItemSelected(menu.findMenuItem(shelf.getString(R.string.online_bookshelf_title)));
		OnlineBookshelfActivity redirect = AppDriver.follow(OnlineBookshelfActivity.class);
		AuthenticateActivity login = show(AppDriver.follow(AuthenticateActivity.class));
		((EditText) login.findViewById(R.id.userNameEdit)).setText(user);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(System.getProperty("ereader.password", ""));
		System.out.println("> OK as " + user);
		login.findViewById(R.id.okButton).performClick();
		AppDriver.waitFor("the login", () -> AppDriver.peekStarted() != null || login.isFinishing(), 20000);
		if (AppDriver.peekStarted() == null) {
			show(login);
			return;
		}
		OnlineBookshelfActivity online = AppDriver.follow(OnlineBookshelfActivity.class);
		AppDriver.settle(3000);
		show(online);
		showMenu(online);
	}

	private static <T extends Activity> T show(T activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		for (String line : AppDriver.screen(activity).split("\n")) {
			System.out.println(line.length() > 160 ? line.substring(0, 160) + "..." : line);
		}
		return activity;
	}

	private static RoboMenu showMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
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
