package org.obtebex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import org.obtebex.android.util.Activities;

/**
 * Shows messages and yes/no questions as alert dialogs.
 */
public class AlertDialogs {

	/**
	 * Shows the message over the current activity; may be called from any thread. A finishing
	 * activity can no longer show a dialog, so the message becomes a toast then.
	 */
	public static void inform(final String message) {
		Activities.runOnUiThread(new Runnable() {
			public void run() {
				android.app.Activity activity = Activities.getCurrentActivity();
				// Checked when the runnable runs, not when inform is called, because the current
				// activity can change in between.
				if (activity.isFinishing()) {
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				} else {
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton("OK", null)
							.show();
				}
			}
		});
	}

	/**
	 * Asks the question; yes runs the first runnable, no runs the second (which may be null).
	 */
	public static void ask(Context context, String question, final Runnable yes, final Runnable no) {
		// Not cancelable, so the dialog ends only through Yes or No. The yes runnable must not be
		// null; it is run without a check.
		new AlertDialog.Builder(context)
				.setMessage(question)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						yes.run();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (no != null) {
							no.run();
						}
					}
				})
				.show();
	}
}
