/*
 * Drives the app under Robolectric against a local HTTP server fed from a temporary data folder,
 * covering login, paging the online shelf, downloading and opening books, and fetching pending
 * purchases. Before each test, startStore builds the folder with accounts, a 25-book listing, book
 * files and covers. It then starts the server on a free port and points the app at it through two
 * system properties. stopStore undoes all of this and resets the online shelf's static state, so
 * no test sees another's page, request or worker. Tests walk the UI through AppDriver helpers,
 * wait with timeouts for background work, and check list rows, toasts, dialogs and the server's
 * pending file.
 */
package com.alnenex.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.service.book.QueuedBookDownloadingRunnable;
import com.alnenex.android.common.ui.BookInfoActivity;
import com.alnenex.android.common.ui.bookshelf.AbstractOnlineBookshelfActivity;
import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.widgets.BookListItemView;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.AuthenticateActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.OnlineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.testbooks.TestBooks;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: login, the online bookshelf, downloads and Get Purchases against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Started in startStore and stopped in stopStore, once per test.
	 */
	private HttpServer server;
	/**
	 * Root of the server's data folder; write and pending resolve their paths against it.
	 */
	private File data;
	/**
	 * Base address with the port the server actually bound; the store and cover properties are
	 * built from it.
	 */
	private String storeUrl;

	/** The stand-in's data folder: account ann/secret with 25 books and their covers. */
	@Before
	public void startStore() throws Exception {
		data = temp.newFolder("store");
		// The subfolders are made first because Files.write does not create missing parent
		// folders.
		for (String dir : new String[] { "books", "pending", "files", "covers/s" }) {
			new File(data, dir).mkdirs();
		}
		write("accounts.properties", "ann=secret\n");
		// The header row of the shelf listing; each book line below has the same eight
		// '|'-separated columns.
		StringBuilder shelf = new StringBuilder("offer|item|title|author|isbn|filename|smallcover|largecover\n");
		// Twenty-five books fill two pages as the tests assert: 20 on page 1 and 5 on page 2.
		for (int i = 1; i <= 25; i++) {
			// Zero-padding gives names that sort and match the tests, e.g. i = 7 gives book07, the
			// file the purchase test deletes.
			String name = String.format("book%02d", i);
			// The small and large cover columns name the same relative file, s/<name>.png.
			shelf.append("OF-" + i + "|IT-" + i + "|Book " + i + "|Author " + i + "|97800000000" + i + "|" + name
					+ ".pdb|s/" + name + ".png|s/" + name + ".png\n");
			TestBooks.pdb().title("Book " + i, "Author " + i).text("Text of book " + i + ".")
					.writeTo(new File(data, "files"), name + ".pdb");
			// Each cover is stored under covers/s, matching the relative path the listing gives.
			Files.write(new File(data, "covers/s/" + name + ".png").toPath(), TestBooks.png());
		}
		write("books/ann.txt", shelf.toString());
		// The server class is loaded and started by name through reflection; port 0 lets the
		// system choose a free port, which the next line reads back.
		server = (HttpServer) Class.forName("StoreStub").getMethod("start", File.class, int.class).invoke(null, data, 0);
		storeUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		// Both properties are set before any test starts the app; loginTellsWhatWentWrongAndStays
		// later changes the store one to provoke an HTTP error.
		System.setProperty("ereader.store.url", storeUrl + "/ota");
		System.setProperty("ereader.cover.url", storeUrl + "/covers/");
		// The reset also runs here, in case earlier work in the same JVM left a page, request or
		// worker in the static fields.
		forgetOnlineShelf();
	}

	@After
	public void stopStore() throws Exception {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		server.stop(0);
		System.clearProperty("ereader.store.url");
		System.clearProperty("ereader.cover.url");
		forgetOnlineShelf();
	}

	/** The online shelf keeps its last page, its request and its download worker in static fields. */
	private static void forgetOnlineShelf() throws Exception {
		AbstractOnlineBookshelfActivity.setLastBookshelfResponse(null);
		OnlineBookshelfActivity.setBookshelfRequestThread(null);
		// The worker field has no setter, so setWorker reaches it by reflection.
		setWorker(null);
	}

	private static void setWorker(QueuedBookDownloadingRunnable runnable) throws Exception {
		Field worker = AbstractOnlineBookshelfActivity.class.getDeclaredField("worker");
		worker.setAccessible(true);
		// The field is static, so the target object passed is null.
		worker.set(null, runnable);
	}

	@Test
	public void logsInPagesDownloadsAndOpensBooks() throws Exception {
		// The splash is the next started intent and is consumed, so later nextStarted checks see
		// only what the test itself triggers.
		OfflineBookshelfActivity shelf = AppDriver.startAndAcceptEula();
		AppDriver.nextStarted(); // the splash
		File folder = AppDriver.storageFolder();

		// Cancel returns.
		AuthenticateActivity login = openLogin(shelf);
		login.findViewById(R.id.cancelButton).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(login).getResultCode());
		// Cancel must finish the login and start nothing else.
		assertNull(AppDriver.nextStarted());

		OnlineBookshelfActivity online = logIn(openLogin(shelf), "secret");
		PreferenceService preferences = EreaderApplications.getApplication().getPreferenceService();
		// A successful login stores the credentials it used.
		assertEquals("ann", preferences.getUsername());
		assertEquals("secret", preferences.getPassword());

		// Page 1: 20 books and Next Page, covers from the cover server.
		assertEquals("Page 1 of 2", pageText(online));
		List<Object> rows = rows(online);
		// Twenty book rows plus one navigation row.
		assertEquals(21, rows.size());
		assertEquals("Book 1", ((Book) rows.get(0)).getTitle());
		assertEquals("Next Page", rows.get(20));
		// Both the first and the last book row must show something other than the shared no-cover
		// bitmap; the check compares object identity, not pixels.
		AppDriver.waitFor("the covers", () -> thumbnail(online, 0) != Images.getNoCoverThumbnailBitmap()
				&& thumbnail(online, 19) != Images.getNoCoverThumbnailBitmap(), 20000);
		// The row shows the bitmap decoded from the served cover, which the test expects to be 4
		// pixels wide.
		assertEquals(4, thumbnail(online, 0).getWidth());

		// The last row on page 1 is Next Page.
		click(online, rows.size() - 1);
		// Page 2 is Previous Page plus books 21 to 25, six rows in all.
		AppDriver.waitFor("page 2", () -> rows(online).size() == 6, 20000);
		assertEquals("Previous Page", rows(online).get(0));
		assertEquals("Book 21", ((Book) rows(online).get(1)).getTitle());
		assertEquals("Page 2 of 2", pageText(online));
		// Row 0 on page 2 is Previous Page, which leads back to page 1.
		click(online, 0);
		AppDriver.waitFor("page 1", () -> rows(online).size() == 21, 20000);
		assertEquals("Page 1 of 2", pageText(online));

		// Tap a book: it downloads and lands on the offline shelf.
		click(online, 1);
		assertEquals("Queued Book 2 for download.", ShadowToast.getTextOfLatestToast());
		AppDriver.waitFor("the download", () -> offlineTitles(shelf).contains("Book 2"), 20000);
		assertTrue(new File(folder, "book02.pdb").isFile());

		// Long-press: Re-download shows for the downloaded book only; Book info.
		assertFalse(contextMenu(online, 0).findItem(R.id.redownload_book).isVisible());
		assertTrue(contextMenu(online, 1).findItem(R.id.redownload_book).isVisible());
		online.onContextItemSelected(AppDriver.rowItem(list(online), R.id.bookinfo, 1));
		Intent info = AppDriver.nextStarted();
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		// Deleting the file lets the test see that the re-download writes it again.
		assertTrue(new File(folder, "book02.pdb").delete());
		online.onContextItemSelected(AppDriver.rowItem(list(online), R.id.redownload_book, 1));
		AppDriver.waitFor("the re-download", () -> new File(folder, "book02.pdb").isFile(), 20000);

		// Tap the downloaded book: it opens.
		click(online, 1);
		assertEquals(ReaderActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// Both shelves hear the cover broadcasts of both; each takes only its own kind.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("CoverImageIntentListener"));
		}
	}

	@Test
	public void loginTellsWhatWentWrongAndStays() throws Exception {
		OfflineBookshelfActivity shelf = AppDriver.startAndAcceptEula();
		AppDriver.nextStarted(); // the splash
		AuthenticateActivity login = openLogin(shelf);

		// A wrong password is refused by the store; nothing is saved and OK works again.
		assertEquals("Invalid username or password", failedLogin(login, "wrong"));
		assertFalse(EreaderApplications.getApplication().getPreferenceService().areCredentialsStored());

		// A store that answers with an HTTP error (here: no such page) is told as well.
		System.setProperty("ereader.store.url", storeUrl + "/covers/ota");
		String told = failedLogin(login, "secret");
		assertTrue(told, told.startsWith("The bookstore answered 404"));

		// Once the store answers again, OK logs in.
		System.setProperty("ereader.store.url", storeUrl + "/ota");
		logIn(login, "secret");
	}

	/** Logs in with the password; the login must fail with a message. Returns the message. */
	private static String failedLogin(AuthenticateActivity login, String password) {
		((EditText) login.findViewById(R.id.userNameEdit)).setText("ann");
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		// OK must be enabled before the attempt and again after it.
		View ok = login.findViewById(R.id.okButton);
		assertTrue(ok.isClickable());
		ok.performClick();
		// The latest dialog right after OK is the progress dialog; the wait below needs it closed
		// and a different alert shown.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppDriver.waitFor("the login to fail", () -> !progress.isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog() != progress, 20000);
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(told.isShowing());
		told.dismiss();
		// A failed login keeps the activity open and starts nothing.
		assertFalse(login.isFinishing());
		assertNull(AppDriver.nextStarted());
		assertTrue(ok.isClickable());
		return Shadows.shadowOf(told).getMessage().toString();
	}

	@Test
	public void getPurchasesDownloadsPendingBooksThenClearsThem() throws Exception {
		// The pending file lists item codes one per line; the listing maps IT-3 to book03 and IT-7
		// to book07.
		write("pending/ann.txt", "IT-3\nIT-7\n");
		// Without the file, IT-7 must stay in the pending file while IT-3 is cleared.
		assertTrue(new File(data, "files/book07.pdb").delete()); // the store cannot serve it
		OfflineBookshelfActivity shelf = AppDriver.startAndAcceptEula();
		AppDriver.nextStarted(); // the splash
		File folder = AppDriver.storageFolder();

		// Auto-download is on: opening the online shelf fetches the pending purchases.
		logIn(openLogin(shelf), "secret");
		// Both conditions must hold together: Book 3 is on the offline shelf and only IT-7 is
		// still pending.
		AppDriver.waitFor("the pending book", () -> offlineTitles(shelf).contains("Book 3")
				&& pending().equals("IT-7\n"), 20000);
		assertFalse(new File(folder, "book07.pdb").exists());

		// A new purchase: Get Purchases fetches it and clears it; the one not saved stays pending.
		write("pending/ann.txt", "IT-7\nIT-5\n");
		// The menu item is picked by its title.
		AppDriver.menuItem(shelf, "Get Purchases");
		// IT-5 is fetched and cleared, while IT-7 still cannot be served and remains.
		AppDriver.waitFor("the purchase", () -> offlineTitles(shelf).contains("Book 5")
				&& pending().equals("IT-7\n"), 20000);
		assertTrue(new File(folder, "book05.pdb").isFile());
	}

	@Test
	public void aDownloadCutShortStaysPending() throws Exception {
		write("pending/ann.txt", "IT-1\n");
		// new char[2000] holds only '\0', and replace turns it into 2000 'x', so the book is far
		// longer than the 400 bytes allowed below.
		TestBooks.pdb().title("Book 1", "Author 1").text(new String(new char[2000]).replace('\0', 'x'))
				.writeTo(new File(data, "files"), "book01.pdb");
		OfflineBookshelfActivity shelf = AppDriver.startAndAcceptEula();
		AppDriver.nextStarted(); // the splash
		// The connection drops after the first 400 bytes of every download.
		DefaultHttpClient dropping = new DefaultHttpClient() {
			@Override
			public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
				CloseableHttpResponse response = super.execute(request);
				InputStream body = response.getEntity().getContent();
				response.setEntity(new InputStreamEntity(new InputStream() {
					// Bytes this body may still deliver.
					private int left = 400;

					@Override
					public int read() throws IOException {
						byte[] one = new byte[1];
						// Single-byte reads go through the array read; masking with 0xff keeps a
						// 0xff byte from being read as -1, the end-of-stream mark.
						return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
					}

					@Override
					public int read(byte[] buffer, int offset, int length) throws IOException {
						// Once the allowance is spent, the body throws instead of ending, so the
						// download fails rather than saving a short file.
						if (left == 0) {
							throw new IOException("Connection reset");
						}
						// Each read is capped by what is left; a request for 8192 bytes with 400
						// left reads at most 400.
						int read = body.read(buffer, offset, Math.min(length, left));
						left -= read;
						return read;
					}
				}));
				return response;
			}
		};
		// The worker is swapped in through the static field before the login, so the automatic
		// download runs through the cutting client.
		setWorker(new QueuedBookDownloadingRunnable(null, null, dropping));

		logIn(openLogin(shelf), "secret");
		// Among the toasts shown: "Queued Book 1 for download." may come after it.
		AppDriver.waitFor("the failed download",
				() -> ShadowToast.showedToast("An error ocurred while downloading Book 1"), 20000);
		// The extra wait lets any follow-up work finish before the pending file is checked as
		// unchanged.
		AppDriver.settle(2000);
		assertEquals("IT-1\n", pending());
	}

	/** The store's pending purchases of ann. */
	private String pending() {
		try {
			// Read as UTF-8 so it can be compared exactly, trailing newline included.
			return new String(Files.readAllBytes(new File(data, "pending/ann.txt").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Wrapped in an unchecked exception so pending can be called inside waitFor lambdas.
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Opens the online bookshelf from the menu: with no page yet it sends the user to log in. */
	private static AuthenticateActivity openLogin(Activity shelf) {
		// Each follow consumes the next started intent of that class: first the online shelf, then
		// the login it opens.
		AppDriver.menuItem(shelf, shelf.getString(R.string.online_bookshelf_title));
		AppDriver.follow(OnlineBookshelfActivity.class);
		return AppDriver.follow(AuthenticateActivity.class);
	}

	private static OnlineBookshelfActivity logIn(AuthenticateActivity login, String password) {
		((EditText) login.findViewById(R.id.userNameEdit)).setText("ann");
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		login.findViewById(R.id.okButton).performClick();
		// peekStarted looks without consuming, so the follow below still gets the shelf's intent.
		AppDriver.waitFor("the login", () -> AppDriver.peekStarted() != null, 20000);
		assertTrue(login.isFinishing());
		return AppDriver.follow(OnlineBookshelfActivity.class);
	}

	private void write(String path, String text) throws Exception {
		Files.write(new File(data, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static ListView list(Activity activity) {
		// The offline and online shelves share this list id, so the row helpers work on both.
		return (ListView) activity.findViewById(R.id.book_list);
	}

	private static List<Object> rows(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		List<Object> rows = new ArrayList<Object>();
		// On the online shelf these items mix Book objects with the navigation strings.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	private static List<String> offlineTitles(Activity shelf) {
		List<String> titles = new ArrayList<String>();
		for (Object book : rows(shelf)) {
			// The cast expects every offline row to be a Book.
			titles.add(((Book) book).getTitle());
		}
		return titles;
	}

	private static void click(Activity activity, int position) {
		ListView list = list(activity);
		// A fresh row view is built for the position and passed in, and the position also serves
		// as the id; settle then runs posted work.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle(100);
	}

	private static Bitmap thumbnail(Activity activity, int position) {
		ListView list = list(activity);
		// A freshly built row shows the thumbnail as it stands now.
		BookListItemView row = (BookListItemView) list.getAdapter().getView(position, null, list);
		return ((BitmapDrawable) row.getThumbnailImageView().getDrawable()).getBitmap();
	}

	/** The text the progress bar's page-number layer draws. */
	private static String pageText(Activity activity) throws Exception {
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
		// Layer 1 of the progress drawable draws the page number; its getText method is private,
		// so it is called by reflection.
		Object drawable = ((LayerDrawable) progress.getProgressDrawable()).getDrawable(1);
		Method getText = drawable.getClass().getDeclaredMethod("getText");
		getText.setAccessible(true);
		return (String) getText.invoke(drawable);
	}

	/** The long-press menu the list builds for the row. */
	private static Menu contextMenu(Activity activity, int position) {
		ListView list = list(activity);
		RoboMenu menu = new RoboMenu(activity);
		// The proxy forwards each ContextMenu call to the RoboMenu; a method the RoboMenu does not
		// have makes invoke throw IllegalArgumentException, and returning the proxy lets chained
		// calls go on.
		ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
					try {
						return method.invoke(menu, args);
					} catch (IllegalArgumentException e) {
						return proxy;
					}
				});
		// The list's own registered listener builds the menu, with menu info naming the row.
		Shadows.shadowOf(list).getOnCreateContextMenuListener().onCreateContextMenu(contextMenu, list,
				new AdapterView.AdapterContextMenuInfo(list, position, position));
		return menu;
	}
}
