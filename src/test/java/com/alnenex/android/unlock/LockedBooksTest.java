package com.alnenex.android.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.widget.EditText;
import android.widget.ListView;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.store.UnlockCredentialsStore;
import com.alnenex.android.common.ui.UnlockActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.model.UnlockCredentials;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractUnlockService;
import com.alnenex.common.service.book.BookUnlockService;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.java.stamper.EPubStamperTest;
import com.alnenex.java.stamper.Encryptor;
import com.alnenex.java.stamper.Stamper;
import com.alnenex.testbooks.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 8: a locked book goes to the unlock screen, which refuses what does not reproduce the book's
 * own check. The books are locked to NAME and CARD, which no test gives together.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedBooksTest {

	static final String NAME = "Ann Reader";
	static final String CARD = "4111 1111 1111 1111";
	static final String OTHER_CARD = "4012 8888 8888 1881";

	@Test
	public void lockedBooksShowTheUnlockScreenAndRefuseWrongCards() throws Exception {
		OfflineBookshelfActivity shelf = startWithBooks();
		ListView list = (ListView) shelf.findViewById(R.id.book_list);

		for (String title : new String[] { "Locked Pdb", "Locked Epub" }) {
			AppDriver.tap(list, title);
			UnlockActivity unlock = AppDriver.follow(UnlockActivity.class);
			assertTrue(AppDriver.screen(unlock).contains("This book is locked"));

			// Changing CARD's last digit fails the card number check, so this message comes before
			// the book's own check.
			assertEquals("The specified credit card number is not valid.", tryUnlock(unlock, NAME, "4111 1111 1111 1112"));
			// A valid number with the right name still fails: the name and the card must match
			// together.
			assertEquals("Unlock failed", tryUnlock(unlock, NAME, OTHER_CARD));
			// The right card with another name fails as well.
			assertEquals("Unlock failed", tryUnlock(unlock, "Bob Reader", CARD));
			assertFalse(unlock.isFinishing());
			assertNull(AppDriver.peekStarted());
			// A refused card is never stored.
			assertTrue(UnlockCredentialsStore.instance().loadAll().isEmpty());

			unlock.findViewById(R.id.cancelButton).performClick();
			assertTrue(unlock.isFinishing());
			// Cancel returns to the shelf without starting another screen.
			assertNull(AppDriver.peekStarted());
			assertFalse(shelf.isFinishing());
		}

		AppDriver.tap(list, "Open Pdb");
		// An open book goes straight to the reader.
		AppDriver.follow(ReaderActivity.class);
	}

	/** Luhn decides which numbers are tried; the test account's number is one, and unlocks nothing. */
	@Test
	public void cardNumbersAreCheckedBeforeTheBooksOwnCheck() throws Exception {
		ListView list = (ListView) startWithBooks().findViewById(R.id.book_list);
		AbstractUnlockService unlockService = EreaderApplications.getApplication().getUnlockService();
		// Spaces are ignored; "79927398710" differs only in its last digit and fails.
		assertTrue(unlockService.isValid("7992 7398 713"));
		assertFalse(unlockService.isValid("79927398710"));
		assertFalse(unlockService.isValid("4111 1111 1111 111x"));
		assertFalse(unlockService.isValid(""));

		String testAccountCard = "1234 3460 7928";
		assertTrue(unlockService.isValid(testAccountCard));
		// unlockAndOpen gives null when the book's check refuses the credentials.
		assertNull(BookUnlockService.unlockAndOpen(book(list, "Locked Pdb"), new UnlockCredentials(NAME, testAccountCard)));
		assertNull(BookUnlockService.unlockAndOpen(book(list, "Locked Epub"), new UnlockCredentials(NAME, testAccountCard)));
	}

	/**
	 * About one wrong card in 256 decrypts the EPUB's stamped key with valid padding; it is refused
	 * like any other and is not stored.
	 */
	@Test
	public void aWrongCardWhosePaddingFitsIsRefused() throws Exception {
		OfflineBookshelfActivity shelf = startWithBooks();
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		String card = EPubStamperTest.cardFittingThePadding(new File(AppDriver.storageFolder(), "locked.epub"), NAME);

		AppDriver.tap(list, "Locked Epub");
		UnlockActivity unlock = AppDriver.follow(UnlockActivity.class);
		assertEquals("Unlock failed", tryUnlock(unlock, NAME, card));
		assertNull(AppDriver.peekStarted());
		assertTrue(UnlockCredentialsStore.instance().loadAll().isEmpty());
	}

	/** Stored credentials are each tried against the book's check before the unlock screen opens. */
	@Test
	public void storedCredentialsAreTriedFirst() throws Exception {
		OfflineBookshelfActivity shelf = startWithBooks();
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		UnlockCredentialsStore.instance().persist(new UnlockCredentials(NAME, OTHER_CARD));
		UnlockCredentialsStore.instance().persist(new UnlockCredentials("Bob Reader", CARD));

		for (String title : new String[] { "Locked Pdb", "Locked Epub" }) {
			int before = refusals();
			AppDriver.tap(list, title);
			// One refusal for each stored pair shows both were tried before the unlock screen
			// opened.
			assertEquals(2, refusals() - before);
			AppDriver.follow(UnlockActivity.class).findViewById(R.id.cancelButton).performClick();
		}
	}

	/** Starts the app with a locked PDB, a locked EPUB and an open PDB in its storage folder. */
	private static OfflineBookshelfActivity startWithBooks() throws Exception {
		AppDriver.start();
		// The store is a singleton that outlives one test's app: clear what earlier tests stored
		UnlockCredentialsStore.instance().removeAll();
		File folder = AppDriver.storageFolder();
		TestBooks.pdb().title("Locked Pdb", "Ann Writer").text("The secret text of the locked book.")
				.lockedTo(NAME, CARD).writeTo(folder, "locked.pdb");
		File epub = TestBooks.epub(folder, "locked.epub", EPubStamperTest.book());
		new Encryptor(epub.getPath());
		// The EPUB is encrypted, then stamped for NAME and CARD, both in place in the same file.
		new Stamper(epub.getPath(), NAME, CARD);
		TestBooks.pdb().title("Open Pdb", "Bob Writer").text("Plain text.").writeTo(folder, "open.pdb");

		return AppDriver.shelfWithBooks(3);
	}

	/** Types a name and card number, presses OK and returns the message shown, dismissed. */
	private static String tryUnlock(UnlockActivity unlock, String name, String card) {
		// Without the reset, an earlier attempt's dialog would end the wait below at once.
		ShadowAlertDialog.reset();
		((EditText) unlock.findViewById(R.id.purchaserEdit)).setText(name);
		((EditText) unlock.findViewById(R.id.unlockEdit)).setText(card);
		unlock.findViewById(R.id.okButton).performClick();
		AppDriver.waitFor("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		String message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	private static int refusals() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The whole log is counted, so callers compare counts taken before and after.
			if (item.msg.startsWith("The unlock credentials do not match")) {
				count++;
			}
		}
		return count;
	}

	private static Book book(ListView list, String title) {
		return (Book) list.getAdapter().getItem(AppDriver.indexOf(list, title));
	}
}
