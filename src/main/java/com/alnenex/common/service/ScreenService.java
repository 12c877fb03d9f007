/*
 * Base for the screen-opening service. Subclasses supply the concrete screens, while unlockAndOpen
 * first tries BookUnlockService automatically. When that yields no entry, it falls back to the
 * manual unlock screen.
 */
package com.alnenex.common.service;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.BookUnlockService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ScreenService extends AbstractEreaderService {

	private static final Logger log = LoggerFactory.getLogger(ScreenService.class);

	public abstract Class getSignInActivityClass();

	protected abstract void openUnlockScreen(Book book);

	public abstract void openBookViewer(BookEntry bookEntry);

	public abstract void openBookViewer(BookEntry bookEntry, String alternateContent);

	public abstract void openBookViewerForLinkAnchor(BookEntry bookEntry, String anchor);

	public abstract void openBookViewer(BookEntry bookEntry, BookLocation bookmarkLocation);

	public abstract void openImageViewer(BookEntry bookEntry, String imagePath) throws Throwable;

	public abstract void showOnlineBookshelf();

	public void unlockAndOpen(Book book) {
		log.info("Unlocking book: " + book.getTitle());
		BookEntry bookEntry = BookUnlockService.unlockAndOpenWithAnyCombination(book);
		// A null result is the only case that sends the user to the unlock screen.
		if (bookEntry == null) {
			log.info("Automatic unlocking failed for \"" + book.getTitle() + "\", opening the unlock screen.....");
			openUnlockScreen(book);
		} else {
			log.info("Automatic unlocking succeeded for book: " + book.getTitle());
			// On success, the viewer is opened through the application's current screen service
			// rather than through this instance.
			AbstractEreaderService.getApplication().getScreenService().openBookViewer(bookEntry);
		}
	}
}
