/*
 * Runs a text search over a Pageable on the application thread pool while the reader activity
 * shows a "Search in progress" dialog with a Cancel button. The static start methods build a
 * worker, register it as the current find worker and queue it. The base class then calls the hooks
 * overridden here to report a start, a match or no match. Each hook that touches the dialog, the
 * viewer or an alert posts that work with runOnUiThread, because Android views may only be changed
 * on the UI thread.
 */
package com.alnenex.android.common.service.book.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.find.AbstractFindWorker;
import com.alnenex.common.service.book.find.FindParameters;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.FindWorkers;

import org.obtebex.android.AlertDialogs;

/**
 * @exclude
 */
public class FindWorker extends AbstractFindWorker {
	private final String TAG = getClass().getCanonicalName();
	/**
	 * Built once in the constructor and reused: shown when the search starts, and cancelled when
	 * it ends with or without a match.
	 */
	private Dialog inProgressDialog;
	private AbstractReaderActivity readerActivity;

	private FindWorker(AbstractReaderActivity readerActivity, BookEntry bookEntry, Pageable pageable,
			int startingPmlOffset, int startingTextOffset, FindParameters findParameters, byte findDirection) {
		super(pageable, startingPmlOffset, startingTextOffset, findParameters, findDirection);
		this.setReaderActivity(readerActivity);
		AlertDialog.Builder dialog = new AlertDialog.Builder(readerActivity);
		dialog.setMessage("Search in progress ...");
		dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops whichever worker is registered as current when the button is pressed;
				// startFind registers each new worker before queuing it, so this is normally the
				// worker that owns this dialog.
				FindWorkers.getCurrentFindWorker().stop();
				dialog.cancel();
			}
		});
		this.setInProgressDialog(dialog.create());
	}

	private static void startFind(AbstractReaderActivity readerActivity, BookEntry bookEntry, Pageable pageable,
			int startingPmlOffset, int startingTextOffset, FindParameters findParameters, byte findDirection) {
		FindWorker findWorker = new FindWorker(readerActivity, bookEntry, pageable, startingPmlOffset,
				startingTextOffset, findParameters, findDirection);
		// Registering before queuing lets the Cancel button reach the worker even before the pool
		// has started it.
		FindWorkers.setCurrentFindWorker(findWorker);
		EreaderApplications.getApplication().getThreadPool().invokeLater(FindWorkers.getCurrentFindWorker());
	}

	public static void startForwardsFind(AbstractReaderActivity readerActivity, BookEntry bookEntry, Pageable pageable,
			int startingPmlOffset, int startingTextOffset, FindParameters findParameters) {
		// Direction 0 is passed for forward searches and 1 for backward ones; the base class
		// interprets the byte.
		startFind(readerActivity, bookEntry, pageable, startingPmlOffset, startingTextOffset, findParameters,
				(byte) 0);
	}

	public static void startBackwardsFind(AbstractReaderActivity readerActivity, BookEntry bookEntry, Pageable pageable,
			int startingPmlOffset, int startingTextOffset, FindParameters findParameters) {
		startFind(readerActivity, bookEntry, pageable, startingPmlOffset, startingTextOffset, findParameters,
				(byte) 1);
	}

	private void cancelExistingDialog() {
		this.getReaderActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The isShowing check makes a repeated cancel harmless, and because show and
				// cancel go through the same UI queue, a cancel posted after the start event runs
				// after the show.
				if (getInProgressDialog().isShowing()) {
					getInProgressDialog().cancel();
				}
			}
		});
	}

	@Override
	protected void fireFindStartedEvent() {
		Log.d(TAG, "Find Started");
		this.getReaderActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInProgressDialog().show();
			}
		});
	}

	@Override
	protected void performTextNotFoundAction() {
		Log.d(TAG, "Text Not Found");
		this.cancelExistingDialog();
		this.fireInformUser("Search String Not Found");
	}

	@Override
	protected void performTextFoundAction(final BookLocation bookLocation) {
		Log.d(TAG, "Text Found: " + bookLocation);
		// The progress dialog is dismissed first, then the viewer helper is given the match
		// location on the UI thread.
		this.cancelExistingDialog();
		this.getReaderActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getReaderActivity().getBookViewerHelper().performFoundTextAction(bookLocation);
			}
		});
	}

	@Override
	protected void fireInformUser(final String message) {
		this.getReaderActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialogs.inform(message);
			}
		});
	}

	private AbstractReaderActivity getReaderActivity() {
		return readerActivity;
	}

	private void setReaderActivity(AbstractReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}

	private Dialog getInProgressDialog() {
		return inProgressDialog;
	}

	private void setInProgressDialog(Dialog inProgressDialog) {
		this.inProgressDialog = inProgressDialog;
	}
}
