/*
 * Keeps the app's Activity state in static fields and offers helpers built on it. The top of the
 * activity stack is the current Activity: setCurrentActivity places it there and
 * getCurrentActivity reads it, throwing while the stack is empty. The overloads that take no
 * Activity or Context, as well as startBrowser and runOnUiThread, all go through
 * getCurrentActivity. They can therefore only be called after some Activity has been set.
 */
package org.obtebex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Stack;

import org.obtebex.android.Activity;
import org.obtebex.android.util.intent.IntentListener;

/**
 * Utility class for getting device activity information.
 */
public class Activities {

	private static Activity mainActivity;
	/**
	 * Built lazily by getActivityStack; setCurrentActivity keeps each Activity in it at most once,
	 * with the latest on top.
	 */
	private static Stack<Activity> activityStack;

	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		Activities.mainActivity = mainActivity;
	}

	/**
	 * Returns the Activity on top of the activity stack.
	 * 
	 * @return the current Activity
	 * @throws IllegalStateException
	 *             if no current Activity has been set yet.
	 */
	public static Activity getCurrentActivity() {
		Stack<Activity> activityStack = getActivityStack();

		if (activityStack.isEmpty()) {
			throw new IllegalStateException(
					"A current Activity has not been set yet.  "
							+ "You should not call getCurrentActivity() until after a "
							+ "ObtebexActivity's onCreate() method completes.");
		}

		return activityStack.peek();
	}

	/**
	 * Index 0 holds the width and index 1 the height in pixels, which is the order getScreenWidth
	 * and getScreenHeight read.
	 */
	public static int[] getScreenDimensions(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		return new int[] { width, height };
	}

	public static int getScreenHeight(Activity activity) {
		int[] dimensions = getScreenDimensions(activity);
		return dimensions[1];
	}

	public static int getScreenWidth(Activity activity) {
		int[] dimensions = getScreenDimensions(activity);
		return dimensions[0];
	}

	/**
	 * Uses the current Activity as the Context, so it throws IllegalStateException until an
	 * Activity has been set.
	 */
	public static void startActivity(Class<? extends Activity> clazz) {
		Activity activity = getCurrentActivity();
		startActivity(activity, clazz);
	}

	public static void startActivity(Context context,
			Class<? extends Activity> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Class<? extends Activity> clazz,
			int requestCode) {
		Activity activity = getCurrentActivity();
		startActivityForResult(activity, clazz, requestCode);
	}

	public static void startActivityForResult(Activity activity,
			Class<? extends Activity> clazz, int requestCode) {
		Intent intent = new Intent(activity, clazz);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the native browser application to display the specified URL
	 * 
	 * @param url
	 */
	public static void startBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		Activity activity = getCurrentActivity();
		activity.startActivity(intent);
	}

	/**
	 * Creates the stack on first use, so callers never receive null.
	 */
	public static Stack<Activity> getActivityStack() {
		if (activityStack == null) {
			setActivityStack(new Stack<Activity>());
		}

		return activityStack;
	}

	private static void setActivityStack(Stack<Activity> activityStack) {
		Activities.activityStack = activityStack;
	}

	/**
	 * Reorders rather than duplicates: with A under B, passing A leaves B under A, passing B
	 * changes nothing, and a new C is simply pushed on top.
	 */
	public static void setCurrentActivity(Activity activity) {
		Stack<Activity> activityStack = getActivityStack();

		if (activityStack.isEmpty()) {
			activityStack.push(activity);
		} else {
			Activity currentActivity = activityStack.peek();

			if (activity != currentActivity) {
				// Move the activity to the top of the stack
				activityStack.remove(activity);
				activityStack.push(activity);
			}
		}
	}

	public static void runOnUiThread(final Runnable runnable) {
		Activity activity = getCurrentActivity();
		activity.runOnUiThread(runnable);
	}

	/**
	 * Wraps the listener in a receiver for one action and passes it, with a filter that matches
	 * only that action, to the Activity's addBroadcastReceiver.
	 */
	public static void addIntentListener(Activity activity, String intentAction,
		IntentListener intentListener) {
		IntentListenerBroadcastReceiver broadcastReceiver = new IntentListenerBroadcastReceiver(
			intentListener, intentAction);
		IntentFilter filter = new IntentFilter(intentAction);
		activity.addBroadcastReceiver(broadcastReceiver, filter);
	}

}
