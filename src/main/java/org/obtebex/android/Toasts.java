package org.obtebex.android;

import android.widget.Toast;

import org.obtebex.android.util.Activities;

/**
 * Shows short notifications as toasts from any thread.
 */
public class Toasts {

	/**
	 * Toasts have two lengths only: the long one is used for durations over the short one's 2
	 * seconds.
	 */
	public static void showNotification(final String message, final int durationInMilliseconds) {
		Activities.runOnUiThread(new Runnable() {
			public void run() {
				// Example: 2000 gives the short length and 2001 gives the long one.
				int length = durationInMilliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				Toast.makeText(Activities.getCurrentActivity(), message, length).show();
			}
		});
	}
}
