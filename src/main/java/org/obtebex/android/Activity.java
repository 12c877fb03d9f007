package org.obtebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.obtebex.android.util.Activities;
import org.obtebex.android.util.intent.IntentListener;
import org.obtebex.android.util.intent.Intents;
import org.obtebex.android.util.intent.ObjectExtraMap;
import org.obtebex.android.widgets.AbstractSplashActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity: life-cycle hooks, current-activity bookkeeping, menu item actions, receivers
 * unregistered on destroy and the object extras of the starting intent.
 */
public class Activity extends android.app.Activity {
	private static final Logger log = LoggerFactory.getLogger(Activity.class);

	/**
	 * Receivers registered through addBroadcastReceiver; onDestroy unregisters every one and then
	 * empties the list.
	 */
	private final Vector<BroadcastReceiver> broadcastReceivers = new Vector<BroadcastReceiver>();
	/**
	 * A title's index here fixes its menu item id. Titles are never removed, so the same title
	 * gets the same id each time the menu is built.
	 */
	private final Vector<String> menuItemTitles = new Vector<String>();
	/**
	 * Keyed by menu item id; building the menu again replaces the runnable for a title that is
	 * already known.
	 */
	private final Map<Integer, Runnable> menuItemActions = new HashMap<Integer, Runnable>();
	private ObjectExtraMap objectExtras;
	/**
	 * Kept apart from objectExtras, because a read that found no extras leaves it null and must
	 * not be repeated.
	 */
	private boolean objectExtrasRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance made anew for a configuration change (a turn) takes the object extras that
		// the one before it read.
		if (getLastNonConfigurationInstance() != null) {
			objectExtras = (ObjectExtraMap) getLastNonConfigurationInstance();
			objectExtrasRead = true;
		}
		// Set before afterOnCreate, because resource lookups by name need a current activity.
		Activities.setCurrentActivity(this);
		afterOnCreate(savedInstanceState);

		Class<? extends AbstractSplashActivity> splashActivity = getSplashActivity();
		// The saved state is null only on a fresh creation, not when the activity is re-created,
		// so the splash screen is shown once.
		if (savedInstanceState == null && splashActivity != null) {
			startActivity(new Intent(this, splashActivity));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so an activity the user comes back to becomes current again.
		Activities.setCurrentActivity(this);
		afterOnResume();
	}

	@Override
	protected void onPause() {
		beforeOnPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// beforeOnDestroy runs while the receivers are still registered and the activity is still
		// on the stack; afterOnDestroy runs after the platform's own teardown.
		beforeOnDestroy();
		for (BroadcastReceiver broadcastReceiver : broadcastReceivers) {
			try {
				// Each receiver is tried on its own, so one that is no longer registered does not
				// keep the rest registered.
				unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				log.warn("Receiver was not registered: " + broadcastReceiver, e);
			}
		}
		broadcastReceivers.clear();
		Activities.getActivityStack().remove(this);
		super.onDestroy();
		afterOnDestroy();
	}

	@Override
	public void finish() {
		beforeFinish();
		super.finish();
	}

	protected void afterOnCreate(Bundle savedInstanceState) {
	}

	protected void afterOnResume() {
	}

	protected void beforeOnPause() {
	}

	protected void beforeOnDestroy() {
	}

	protected void afterOnDestroy() {
	}

	protected void beforeFinish() {
	}

	/**
	 * The splash screen this activity starts on its first creation; null for none.
	 */
	protected Class<? extends AbstractSplashActivity> getSplashActivity() {
		return null;
	}

	public View getView(int id) {
		return findViewById(id);
	}

	/**
	 * The object extras are taken from the global store on the first call and kept for the life of
	 * this activity and of those that a configuration change makes of it; null when the intent
	 * carries none.
	 */
	public Object getObjectExtra(String key) {
		if (!objectExtrasRead) {
			// This removes the extras from the store, so it runs only once per instance. A
			// re-created instance gets them through onRetainNonConfigurationInstance instead.
			objectExtras = Intents.removeObjectExtras(getIntent());
			objectExtrasRead = true;
		}
		return objectExtras == null ? null : objectExtras.get(key);
	}

	/**
	 * Hands the object extras read from the global store on to the instance that a configuration
	 * change creates.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return objectExtras;
	}

	/**
	 * Adds an options menu item that runs the runnable on the UI thread when selected. An item
	 * with the same title keeps its id when the menu is built again.
	 */
	public MenuItem addMenuItem(Menu menu, String title, int icon, Runnable runnable) {
		int index = menuItemTitles.indexOf(title);
		if (index < 0) {
			menuItemTitles.add(title);
			index = menuItemTitles.size() - 1;
		}
		// Example: the first title gets Menu.FIRST and a third distinct title gets Menu.FIRST + 2.
		int itemId = Menu.FIRST + index;
		menuItemActions.put(itemId, runnable);

		MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, title);
		if (icon != 0) {
			menuItem.setIcon(icon);
		}
		return menuItem;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Runnable runnable = menuItemActions.get(item.getItemId());
		if (runnable != null) {
			// Returning true consumes the selection. Ids without a runnable go on to the
			// platform's handling.
			runnable.run();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers the receiver now; it is unregistered when this activity is destroyed.
	 */
	public void addBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		// The flag argument exists only from API 33. Not exported means other applications'
		// broadcasts do not reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
		// Added only after registering succeeds, so a registration that throws leaves nothing for
		// onDestroy to unregister.
		broadcastReceivers.add(broadcastReceiver);
	}

	public void addIntentListener(String intentAction, IntentListener intentListener) {
		Activities.addIntentListener(this, intentAction, intentListener);
	}

	/**
	 * Dismisses a managed dialog, ignoring one that was never shown.
	 */
	public void safelyDismissDialog(int id) {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown.
			dismissDialog(id);
		} catch (IllegalArgumentException e) {
			log.debug("No dialog to dismiss for id " + id);
		}
	}
}
