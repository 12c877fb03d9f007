package com.alnenex.common.service.book;

import com.alnenex.common.model.UnlockCredentials;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.DecryptorFactory;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.java.stamper.Unlocker;

import java.util.Vector;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens books: a book that is not locked opens straight away; a locked one only with a name and
 * card number that reproduce the book's own check.
 */
public class BookUnlockService {

	private static final Logger log = LoggerFactory.getLogger(BookUnlockService.class);

	/**
	 * Opens the book, trying each stored unlock credential when it is locked. Returns null when the
	 * book is locked and none fits, or when it cannot be read.
	 */
	public static BookEntry unlockAndOpenWithAnyCombination(Book book) {
		// A book that is not locked opens here without credentials, and the credential loop below
		// is never reached. A read failure returns null at once and no credentials are tried.
		try {
			if (Books.isEpubBook(book)) {
				EpubFile epubFile = getObjectFactory().createEpubFile(Books.getBookPath(book));
				if (!epubFile.isLocked()) {
					return new EpubBookEntry(book, epubFile);
				}
			} else {
				// Opened without credentials; they are only needed when the statistics say the
				// book is encrypted.
				PdbBookEntry bookEntry = openPdbBook(book, null);
				if (!bookEntry.getBookStatistics().isEncrypted()) {
					return bookEntry;
				}
			}
		} catch (Throwable t) {
			log.error("Error opening " + book, t);
			return null;
		}

		// Credentials are tried in stored order and the first set that opens the book wins. A null
		// list means there is nothing to try, and the book stays closed.
		Vector unlockCredentials = EreaderApplications.getApplication().getUnlockService().getUnlockCredentials();
		if (unlockCredentials != null) {
			for (int i = 0; i < unlockCredentials.size(); i++) {
				BookEntry bookEntry = unlockAndOpen(book, (UnlockCredentials) unlockCredentials.elementAt(i));
				if (bookEntry != null) {
					return bookEntry;
				}
			}
		}

		log.info("No stored unlock credentials open " + book);
		return null;
	}

	/**
	 * Opens the book with the given credentials. Returns null when the book is locked and the
	 * credentials do not reproduce its check, or when it cannot be read.
	 */
	public static BookEntry unlockAndOpen(Book book, UnlockCredentials unlockCredentials) {
		try {
			if (Books.isEpubBook(book)) {
				return unlockAndOpenEpubBook(book, unlockCredentials);
			}

			PdbBookEntry bookEntry = openPdbBook(book, unlockCredentials);
			BookStatistics bookStatistics = bookEntry.getBookStatistics();
			if (bookStatistics.isEncrypted()) {
				// A null decryptor means the name and card number do not reproduce the book's
				// check.
				if (DecryptorFactory.createDecryptor(bookEntry) == null) {
					return null;
				}
				// Marked unlocked only after a decryptor could be made from the credentials.
				bookStatistics.setUnlocked(true);
			}
			return bookEntry;
		} catch (Throwable t) {
			log.error("Error unlocking " + book, t);
			return null;
		}
	}

	private static PdbBookEntry openPdbBook(Book book, UnlockCredentials unlockCredentials) throws Throwable {
		PdbBookEntry bookEntry = new PdbBookEntry(book);
		// The credentials are put in the statistics before readHeader runs, so the header is read
		// with them in place.
		if (unlockCredentials != null) {
			bookEntry.getBookStatistics().setUsername(unlockCredentials.getUsername());
			bookEntry.getBookStatistics().setPassword(unlockCredentials.getUnlockcode());
		}
		BookHeaderService.readHeader(bookEntry);
		return bookEntry;
	}

	/**
	 * A locked EPUB book opens only when the Unlocker recovers its content key from the
	 * credentials.
	 */
	private static BookEntry unlockAndOpenEpubBook(Book book, UnlockCredentials unlockCredentials) throws Exception {
		String path = Books.getBookPath(book);
		EpubFile epubFile = getObjectFactory().createEpubFile(path);
		if (!epubFile.isLocked()) {
			return new EpubBookEntry(book, epubFile);
		}

		// The zip is closed whether the credentials match or not.
		ZipFile zipFile = new ZipFile(path);
		try {
			// A mismatch shows as an exception. Any exception here counts as wrong credentials and
			// gives null, not an error.
			new Unlocker(zipFile).unlock(unlockCredentials.getUsername(), unlockCredentials.getUnlockcode());
		} catch (Exception e) {
			log.info("The unlock credentials do not match " + book + ": " + e);
			return null;
		} finally {
			zipFile.close();
		}

		// The file is opened again, this time with the credentials that passed the check.
		epubFile = getObjectFactory().createEpubFile(path, unlockCredentials.getUsername(),
				unlockCredentials.getUnlockcode());
		return new EpubBookEntry(book, epubFile);
	}

	private static EreaderObjectFactory getObjectFactory() {
		return EreaderApplications.getApplication().getEreaderObjectFactory();
	}
}
