/*
 * Adds, to every screen of the reader, a debug-only menu item that writes a book's chapter text to
 * a file. The item is added only for a non-null book entry in a debuggable build. When chosen, it
 * hands the work to the application's thread pool. That worker streams each chapter through one
 * shared buffer into a single UTF-8 file, then reports the outcome.
 */
package com.alnenex.android.common.ui;

import android.content.pm.ApplicationInfo;
import android.view.Menu;

import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.EreaderApplications;

import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.obtebex.android.Activity;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.Toasts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the reader's screens.
 */
public class EreaderActivity extends Activity {
	private static final Logger log = LoggerFactory.getLogger(EreaderActivity.class);

	private static final int NOTIFICATION_DURATION = 4000;

	/**
	 * In a debuggable build, adds an item that writes the PML of every chapter of the book to
	 * "&lt;file name&gt;.pml" in the storage folder.
	 */
	public void addPmlDumpMenuItem(Menu menu, final BookEntry bookEntry) {
		// Release builds and screens without a book get no item at all.
		if (bookEntry != null && isDebuggable()) {
			addMenuItem(menu, "Dump PML", android.R.drawable.ic_menu_save, new Runnable() {
				public void run() {
					// Reading every chapter can take a while, so the menu click only queues the
					// work on the thread pool.
					EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() {
						public void run() {
							dumpPml(bookEntry);
						}
					});
				}
			});
		}
	}

	private boolean isDebuggable() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	private static void dumpPml(BookEntry bookEntry) {
		AbstractFileService fileService = EreaderApplications.getApplication().getFileService();
		// The current path, the book's file name and ".pml" are joined as they stand, with no
		// separator added between them.
		String filename = fileService.getCurrentPath() + bookEntry.getBook().getFilename() + ".pml";
		try {
			Writer writer = new OutputStreamWriter(fileService.openOutputStream(filename, false), "UTF-8");
			try {
				char[] buffer = new char[4096];
				// Chapters are written in index order, one straight after the other, with nothing
				// between them.
				for (int i = 0; i < bookEntry.getChapterCount(); i++) {
					Reader reader = bookEntry.openChapterReader(i);
					try {
						int count;
						while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
							writer.write(buffer, 0, count);
						}
					} finally {
						// Each chapter reader is closed even when a write fails, before the error
						// reaches the catch below.
						reader.close();
					}
				}
			} finally {
				writer.close();
			}
			// The writer has already been closed here, so the notification is only shown for a
			// complete file.
			Toasts.showNotification("PML written to " + filename, NOTIFICATION_DURATION);
		} catch (Exception e) {
			log.error("Unable to write the PML of " + bookEntry.getBook(), e);
			AlertDialogs.inform("Unable to write the PML: " + e.getMessage());
		}
	}
}
