/*
 * These tests check the offline bookshelf under Robolectric. Each test starts the app, writes test
 * books into the storage folder (PDB files, minimal EPUBs built by epub, and files that are not
 * books), accepts the EULA and inspects the rows of the shelf's list. The shelf loads rows and
 * covers after it is shown, so the checks poll with AppDriver.waitFor or pause with settle. The
 * static helpers read the list's adapter (rows, book) or the row views it shows (thumbnail), build
 * long-press menu items (contextItem), answer the latest alert dialog, and restart the app with
 * the EULA already accepted. Started activities are seen as intents taken one at a time with
 * nextStarted.
 */
package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.store.BookLocationStore;
import com.alnenex.android.common.store.BookShelfStore;
import com.alnenex.android.common.store.BookmarkStore;
import com.alnenex.android.common.ui.BookInfoActivity;
import com.alnenex.android.common.ui.PreferenceActivity;
import com.alnenex.android.common.ui.reader.FontActivity;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.util.EbookContentViews;
import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.widgets.BookListItemView;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.EreaderApplication;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.AbstractBookShelfService;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.testbooks.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 2: the offline bookshelf lists the books in the storage folder; book info, delete, menu. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBookshelfTest {

	@Test
	public void listsBooksShowsInfoDeletesAndFollowsTheMenu() throws Exception {
		AppDriver.start();
		File folder = AppDriver.storageFolder();
		// This is the only book with an ISBN and a cover image; the info screen later shows the
		// ISBN with the hyphens dropped, "978-0-00-000000-2" becoming "9780000000002".
		TestBooks.pdb().title("First Book", "Ann Author").isbn("978-0-00-000000-2")
				.image("cover.png", TestBooks.png()).text("Hello.").writeTo(folder, "first.pdb");
		TestBooks.pdb().title("Second Book", "Bob Writer").text("Hi.").writeTo(folder, "second.pdb");
		epub(folder, "third.epub", "Third Book", "Cy Penman");
		// A .pdb file that holds plain text is still listed, under its file name with everything
		// up to the first underscore dropped: "notes_not_a_book.pdb" becomes "not_a_book.pdb".
		Files.write(new File(folder, "notes_not_a_book.pdb").toPath(), "just some text".getBytes("US-ASCII"));
		Files.write(new File(folder, "readme.txt").toPath(), "not listed".getBytes("US-ASCII"));

		// The EULA screen comes first, and accepting it leads to the shelf.
		EulaActivity eula = AppDriver.follow(EulaActivity.class);
		eula.findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		// The splash intent is taken off the queue so that later nextStarted calls see the
		// activities the test itself starts.
		AppDriver.nextStarted(); // the splash
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		// The three books plus the non-book .pdb make four rows; getChildCount counts row views
		// actually laid out, not adapter items.
		AppDriver.waitFor("four rows shown", () -> list.getChildCount() == 4, 10000);
		String shown = AppDriver.screen(shelf);
		assertTrue(shown, shown.contains("First Book\nAnn Author\n"));
		assertTrue(shown, shown.contains("Second Book\nBob Writer\n"));
		assertTrue(shown, shown.contains("Third Book\nCy Penman\n"));
		// The file that is not a book is listed under its name (up to the first underscore dropped).
		assertTrue(shown, shown.contains("not_a_book.pdb\n"));
		assertFalse(shown, shown.contains("readme"));

		// The first book's cover; the others show library_no_cover.
		Bitmap noCover = Images.getNoCoverThumbnailBitmap();
		// The row first shows the placeholder, so the wait ends only once a different bitmap, the
		// book's own cover, is in place.
		AppDriver.waitFor("the cover", () -> thumbnail(shelf, "First Book") != null
				&& thumbnail(shelf, "First Book") != noCover, 10000);
		assertEquals(0xffcc3333, thumbnail(shelf, "First Book").getPixel(1, 1));
		assertSame(noCover, thumbnail(shelf, "Second Book"));
		assertSame(noCover, thumbnail(shelf, "Third Book"));

		// Tap opens the book.
		int first = rows(shelf).indexOf(book(shelf, "First Book"));
		// The adapter position is also used as the child index, which holds while the list shows
		// from its first row.
		list.performItemClick(list.getChildAt(first), first, first);
		// Only the intent is checked; the reader itself is not built here.
		assertEquals(ReaderActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// Long-press, Book info.
		assertTrue(shelf.onContextItemSelected(contextItem(shelf, R.id.bookinfo, "First Book")));
		Intent info = AppDriver.nextStarted();
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		// Robolectric does not start the activity named in the intent, so the info screen is built
		// from the captured intent.
		BookInfoActivity infoScreen = Robolectric.buildActivity(BookInfoActivity.class, info).setup().get();
		String infoText = AppDriver.screen(infoScreen);
		assertTrue(infoText, infoText.contains("First Book\nAnn Author\nISBN: 9780000000002\nFile: first.pdb"));
		ImageView cover = (ImageView) infoScreen.findViewById(R.id.image);
		// The large cover is loaded later; a width of 4 is what the test expects of the book's own
		// image.
		AppDriver.waitFor("the large cover", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 4, 10000);
		cover.performClick();
		assertEquals(ImageViewerActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// Long-press, Delete: asks, then removes file and row.
		shelf.onContextItemSelected(contextItem(shelf, R.id.deletemenu, "Second Book"));
		answer("Are you sure you want to delete this book?", DialogInterface.BUTTON_POSITIVE);
		// Confirming removes the row, leaving three, and deletes the file.
		AppDriver.waitFor("the row to go", () -> rows(shelf).size() == 3, 10000);
		assertFalse(new File(folder, "second.pdb").exists());

		// A file removed from the folder leaves the list and the store on the next start.
		String thirdKey = Books.getKey(book(shelf, "Third Book"));
		assertTrue(new File(folder, "third.epub").delete());
		// The restart scans the folder again, which drops the missing book from both the list and
		// the bookshelf store.
		OfflineBookshelfActivity again = restart();
		AppDriver.waitFor("two rows", () -> rows(again).size() == 2, 10000);
		assertNull(book(again, "Third Book"));
		assertNull(BookShelfStore.instance().get(thirdKey));

		// Menu: Shop for eBooks starts the browser; Preferences opens its screen.
		AppDriver.menuItem(again, "Shop for eBooks");
		Intent browser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.bookshop.example", browser.getDataString());
		AppDriver.menuItem(again, "Preferences");
		assertEquals(PreferenceActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void metadataComesFromTheBookFileOrElseFromItsName() throws Exception {
		AppDriver.start();
		String path = AppDriver.storageFolder().getPath();
		File folder = new File(path);
		TestBooks.pdb().title("", "").text("x").writeTo(folder, "123_My_Book.pdb");
		epub(folder, "untitled.epub", "", "");
		epub(folder, "no_author.epub", "Only A Title", "");
		Files.write(new File(folder, "broken.epub").toPath(), "not a zip".getBytes("US-ASCII"));
		AbstractBookShelfService service = EreaderApplications.getApplication().getBookshelfService();

		// createBook is called on the service directly, without the UI. With an empty title in the
		// file, the title falls back to the file name with the prefix up to the first underscore
		// dropped: "123_My_Book.pdb" becomes "My_Book.pdb".
		Book blank = service.createBook(path, "123_My_Book.pdb");
		assertEquals("My_Book.pdb", blank.getTitle());
		assertEquals("", blank.getAuthor());
		// An EPUB with an empty title falls back to the whole file name, which has no underscore
		// to cut at.
		assertEquals("untitled.epub", service.createBook(path, "untitled.epub").getTitle());
		Book noAuthor = service.createBook(path, "no_author.epub");
		assertEquals("Only A Title", noAuthor.getTitle());
		assertEquals("", noAuthor.getAuthor());
		// A file that is not a zip archive still yields a book: its title is the file name, and
		// its size is the 9 bytes of "not a zip".
		Book broken = service.createBook(path, "broken.epub");
		assertEquals("broken.epub", broken.getTitle());
		assertEquals(9, broken.getFileSize());
	}

	@Test
	public void deleteAsksFirstThenRemovesEverythingStoredForTheBook() throws Exception {
		AppDriver.start();
		File folder = AppDriver.storageFolder();
		epub(folder, "gone.epub", "Gone Book", "Ann Author");
		// Cache files are named with a leading dot and the book's file name; the second one
		// belongs to no listed book and must survive the delete.
		File cache = new File(folder, ".gone.epub.0.cache");
		File otherCache = new File(folder, ".kept.epub.0.cache");
		Files.write(cache.toPath(), new byte[] { 1 });
		Files.write(otherCache.toPath(), new byte[] { 1 });
		AppDriver.follow(EulaActivity.class).findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		AppDriver.waitFor("the book", () -> rows(shelf).size() == 1, 10000);
		Book book = rows(shelf).get(0);
		String key = Books.getKey(book);
		// The entry is built while the book exists, so that after the delete the location and
		// bookmark stores can still be queried with it.
		EpubBookEntry entry = new EpubBookEntry(book, null);
		// A stored location and bookmark give the delete something more to remove.
		BookLocationStore.instance().persist(book, new BookLocation(0, 10));
		BookmarkStore.instance().persist(book, 0, new Vector<Integer>(Arrays.asList(5)));

		shelf.onContextItemSelected(contextItem(shelf, R.id.deletemenu, "Gone Book"));
		answer("Are you sure you want to delete this book?", DialogInterface.BUTTON_NEGATIVE);
		// A pause instead of a wait, since nothing should change; it gives any wrongly started
		// removal time to show up before the checks.
		AppDriver.settle(300);
		assertEquals(1, rows(shelf).size());
		assertTrue(new File(folder, "gone.epub").exists());
		assertNotNull(BookShelfStore.instance().get(key));

		shelf.onContextItemSelected(contextItem(shelf, R.id.deletemenu, "Gone Book"));
		answer("Are you sure you want to delete this book?", DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitFor("the row to go", () -> rows(shelf).isEmpty(), 10000);
		assertFalse(new File(folder, "gone.epub").exists());
		assertNull(BookShelfStore.instance().get(key));
		assertNull(BookLocationStore.instance().get(entry));
		assertNull(BookmarkStore.instance().get(entry, 0));
		assertFalse(cache.exists());
		assertTrue(otherCache.exists());
	}

	@Test
	public void preferencesAreStoredAndReadWhereTheCodeReadsThem() throws Exception {
		// With external storage mounted, the storage folder lies on the card, as the next
		// assertion checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.start();
		EreaderApplication application = EreaderApplications.getApplication();
		File card = AppDriver.storageFolder();
		assertTrue(card.getPath(), card.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		TestBooks.pdb().title("On The Card", "Ann Author").text("x").writeTo(card, "card.pdb");
		// A second book goes into the internal "eReader" folder; the shelf shows only the card's
		// book at first.
		File memory = new File(application.getFileService().getInternalStoragePath(), "eReader");
		memory.mkdirs();
		TestBooks.pdb().title("In Memory", "Bob Writer").text("y").writeTo(memory, "memory.pdb");
		AppDriver.follow(EulaActivity.class).findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		AppDriver.nextStarted(); // the splash
		AppDriver.waitFor("the card's book", () -> book(shelf, "On The Card") != null, 10000);
		assertEquals(1, rows(shelf).size());
		PreferenceService preferences = application.getPreferenceService();
		// The stored account name is what the preferences screen shows as the current account.
		preferences.saveCredentials("reader", "secret");

		AppDriver.menuItem(shelf, "Preferences");
		PreferenceActivity screen = AppDriver.follow(PreferenceActivity.class);
		assertTrue(AppDriver.screen(screen).contains("Current account: reader"));
		((Spinner) screen.findViewById(CommonR.id.storageLocation)).setSelection(0);
		((Spinner) screen.findViewById(CommonR.id.textSelectionAction)).setSelection(1);
		((Spinner) screen.findViewById(CommonR.id.marginSelection)).setSelection(2);
		((Spinner) screen.findViewById(CommonR.id.leadingSelection)).setSelection(0);
		((Spinner) screen.findViewById(CommonR.id.orientationSelection)).setSelection(1);
		// Each click toggles a box that was on, since each setting reads false afterwards.
		screen.findViewById(CommonR.id.autoDownload).performClick();
		screen.findViewById(CommonR.id.justification).performClick();
		screen.findViewById(CommonR.id.pageTurnAnimations).performClick();
		// The pause gives the screen time to store the changes before they are read back.
		AppDriver.settle(200);
		assertEquals(0, preferences.getStorageLocationIndex());
		assertEquals(CommonR.id.copy, preferences.getDefaultTextSelectionAction());
		assertEquals("Large", preferences.getMarginSetting());
		// Margin index 2 is "Large", which the content views turn into a 30 horizontal margin;
		// leading index 0 is "Small", with value 2.
		assertEquals(30, EbookContentViews.getHorizontalMargin());
		assertEquals("Small", preferences.getLeadingSetting());
		assertEquals(2, preferences.getLeadingValue());
		assertEquals("Portrait", preferences.getScreenOrientation());
		assertFalse(preferences.isAutoDownloadEnabled());
		assertFalse(EbookContentViews.isJustifyText());
		assertFalse(preferences.isPageTurnAnimationsEnabled());
		assertEquals(memory.getPath() + "/", application.getFileService().getCurrentPath());

		// Deregistering asks first; the positive answer removes the stored credentials and updates
		// the account line.
		screen.findViewById(CommonR.id.deregisterButton).performClick();
		answer("Remove the stored account from this device?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(preferences.areCredentialsStored());
		assertTrue(AppDriver.screen(screen).contains("No account registered"));
		screen.findViewById(CommonR.id.fontsettingsButton).performClick();
		assertEquals(FontActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// The screen has set RESULT_OK as its result by this point.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());

		// Opened again, the screen shows what was stored.
		PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		assertEquals(0, ((Spinner) again.findViewById(CommonR.id.storageLocation)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(CommonR.id.marginSelection)).getSelectedItemPosition());
		assertFalse(((CheckBox) again.findViewById(CommonR.id.justification)).isChecked());

		// The next start scans main memory; the card's book stays on the card.
		OfflineBookshelfActivity moved = restart();
		AppDriver.waitFor("the memory's book", () -> book(moved, "In Memory") != null, 10000);
		// The pause lets any row that loads late appear before the count of one is asserted.
		AppDriver.settle(300);
		assertEquals(1, rows(moved).size());
		assertTrue(new File(card, "card.pdb").exists());
	}

	/** Answers the question shown last with the given button. */
	static void answer(String question, int button) {
		// Only the most recent alert dialog is looked at, and its message is checked first so that
		// the wrong dialog fails the test.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, Shadows.shadowOf(ask).getMessage());
		ask.getButton(button).performClick();
		AppDriver.settle(100);
	}

	/** Starts the app again (the EULA is accepted) and returns its bookshelf. */
	static OfflineBookshelfActivity restart() {
		// The EULA was accepted in the earlier run, so the shelf follows directly.
		AppDriver.start();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		AppDriver.nextStarted(); // the splash
		return shelf;
	}

	static List<Book> rows(Activity shelf) {
		// The adapter is read instead of the row views, so every book counts, whether or not its
		// row is laid out.
		ListAdapter adapter = ((ListView) shelf.findViewById(R.id.book_list)).getAdapter();
		List<Book> books = new ArrayList<Book>();
		for (int i = 0; i < adapter.getCount(); i++) {
			books.add((Book) adapter.getItem(i));
		}
		return books;
	}

	/**
	 * Returns the first book whose title equals the given one, or null when none does.
	 */
	static Book book(Activity shelf, String title) {
		for (Book book : rows(shelf)) {
			if (title.equals(book.getTitle())) {
				return book;
			}
		}
		return null;
	}

	/** The thumbnail the shown row of the given book has; null while no row shows it. */
	static Bitmap thumbnail(Activity shelf, String title) {
		// Only row views currently laid out are searched, which is why a book whose row is not
		// shown gives null.
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			BookListItemView row = (BookListItemView) list.getChildAt(i);
			if (title.equals(row.getBook().getTitle())) {
				// The cast expects every row's thumbnail to be a BitmapDrawable, either a cover or
				// the placeholder.
				return ((BitmapDrawable) row.getThumbnailImageView().getDrawable()).getBitmap();
			}
		}
		return null;
	}

	/** A long-press menu item on the row of the given book. */
	static MenuItem contextItem(Activity shelf, int id, String title) {
		// The position comes from the adapter, and a missing title (index -1) fails at once
		// instead of picking a wrong row.
		int position = rows(shelf).indexOf(book(shelf, title));
		assertTrue(title, position >= 0);
		return AppDriver.rowItem((ListView) shelf.findViewById(R.id.book_list), id, position);
	}

	/** A minimal EPUB: container, OPF with title and author, one XHTML chapter, NCX. */
	static File epub(File folder, String filename, String title, String author) throws Exception {
		// A LinkedHashMap keeps the entries in the order they are put.
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("META-INF/container.xml", TestBooks.container("OEBPS/content.opf"));
		// Title and author are put into the XML as given, so empty strings give empty elements,
		// which the metadata test relies on; the identifier uses the file name, so each book gets
		// its own.
		entries.put("OEBPS/content.opf", "<?xml version=\"1.0\"?>"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
				+ "<dc:identifier id=\"id\">urn:test:" + filename + "</dc:identifier><dc:language>en</dc:language>"
				+ "</metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
		entries.put("OEBPS/chapter1.xhtml", "<?xml version=\"1.0\"?>"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
				+ "<body><p>Chapter one.</p></body></html>");
		entries.put("OEBPS/toc.ncx", "<?xml version=\"1.0\"?>"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<head><meta name=\"dtb:uid\" content=\"urn:test:" + filename + "\"/></head>"
				+ "<docTitle><text>" + title + "</text></docTitle><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel>"
				+ "<content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>");
		return TestBooks.epub(folder, filename, entries);
	}
}
