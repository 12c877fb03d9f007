package com.alnenex.android.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.ui.SaveImageActivity;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.ui.reader.TableOfContentsActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.util.BookViewerHelper;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.testbooks.TestBooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtebex.android.widgets.ProgressBar;
import org.obtebex.android.widgets.richcontent.RichContentImageView;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 3: the reader on a PDB book, from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/** Chapters of short lines, a footnote, a sidebar, a link to chapter two and an image. */
	static TestBooks.Pdb book() {
		return TestBooks.pdb().title("Test Book", "An Author")
				.text("\\X0Chapter One\\X0\nSee the footnote\\Fn=\"fn1\"1\\Fn, the \\Sd=\"sb1\"sidebar\\Sd, the "
						+ "\\q=\"#target\"link to two\\q and the picture:\n\\m=\"pic.png\"\n" + lines("one", 20))
				.text(lines("one, part two", 20))
				.text("\\X0Chapter Two\\X0\n\\Q=\"target\"Target of the link.\n" + lines("two", 40))
				.text("\\X0Chapter Three\\X0\n" + lines("three", 5))
				.image("pic.png", TestBooks.png())
				.footnote("fn1", "The footnote text.")
				.sidebar("sb1", "The sidebar text.");
	}

	static String lines(String chapter, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			text.append("Line ").append(i).append(" of chapter ").append(chapter).append(".\n");
		}
		return text.toString();
	}

	@Test
	public void readerShowsTurnsAndJumpsPagesAndRemembersThePosition() throws Exception {
		ReaderActivity reader = open(book());
		assertTrue(text(reader).startsWith("Chapter One\n"));
		assertTrue(text(reader).contains("See the footnote"));
		assertEquals("Page 1 of 16", progress(reader));
		// An empty result means no line of the first page is cut off at the bottom.
		assertEquals("", cut(AppDriver.page(reader)));

		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Page 2 of 16", progress(reader));
		assertTrue(text(reader).contains("Line 1 of chapter one."));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Page 3 of 16", progress(reader));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("Page 2 of 16", progress(reader));
		AppDriver.touch(AppDriver.page(reader), 0.5f, 0.9f, 0); // bottom third: forward
		assertEquals("Page 3 of 16", progress(AppDriver.shown(reader)));
		AppDriver.touch(AppDriver.page(reader), 0.5f, 0.1f, 0); // top third: back
		assertEquals("Page 2 of 16", progress(AppDriver.shown(reader)));
		AppDriver.touch(AppDriver.page(reader), 0.8f, 0.5f, -200); // fling to the left: forward
		assertEquals("Page 3 of 16", progress(AppDriver.shown(reader)));
		AppDriver.touch(AppDriver.page(reader), 0.2f, 0.5f, 200); // fling to the right: back
		assertEquals("Page 2 of 16", progress(AppDriver.shown(reader)));

		// The progress bar jumps to the page at the tapped share of the book.
		AppDriver.touch(reader.findViewById(R.id.progress), 0.5f, 0.5f, 0);
		assertEquals("Page 8 of 16", progress(AppDriver.shown(reader)));
		assertTrue(text(reader).contains("Line 20 of chapter one, part two."));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT); // on into the next chapter
		assertEquals("Page 9 of 16", progress(reader));
		assertTrue(text(reader).startsWith("Chapter Two\n"));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_LEFT); // back to the last page of the one before
		assertEquals("Page 8 of 16", progress(reader));

		// Go to page counts pages of the chapter; numbers outside it are refused.
		Dialog goTo = goToPage(reader, "4");
		assertFalse(goTo.isShowing());
		assertEquals("Page 4 of 16", progress(AppDriver.shown(reader)));
		for (String wrong : new String[] { "0", "9", "x" }) {
			goTo = goToPage(reader, wrong);
			assertTrue(goTo.isShowing());
			assertEquals("There is no page \"" + wrong + "\" in this chapter.",
					Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// A refused number leaves the dialog open, so it is cancelled before the next try.
			goTo.findViewById(R.id.cancelButton).performClick();
		}
		assertEquals("Page 4 of 16", progress(reader));
		String page4 = text(reader);

		// The paginations are stored, and the book reopens where it was left.
		BookViewerHelper helper = reader.getBookViewerHelper();
		// The pagination is looked up for chapter 0 under the key of the pagination in use.
		Pagination stored = EreaderApplications.getApplication().getPaginationService()
				.getPaginationFromDatabase(helper.getBookEntry(), 0, helper.getPagination().getKey());
		assertTrue(stored.isPaginationComplete());
		assertEquals(helper.getPagination().getPages().size(), stored.getPages().size());
		// The reader is destroyed and the book reopened from the same shelf, which must bring back
		// page 4.
		close(reader);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		list.performItemClick(null, 0, 0);
		ReaderActivity again = AppDriver.shown(openReader());
		assertEquals("Page 4 of 16", progress(again));
		assertEquals(page4, text(again));
	}

	@Test
	public void turningTheDeviceShowsTheBookAgainAtItsPlace() throws Exception {
		ReaderActivity reader = open(book());
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Page 3 of 16", progress(reader));
		BookLocation place = reader.getBookViewerHelper().getBookLocation();
		// The page's second line must still show after turning, so this page needs at least two
		// lines.
		String secondLine = text(reader).split("\n")[1];
		int width = AppDriver.page(reader).getWidth();

		// Landscape qualifiers, then a configuration change that recreates the reader as a new
		// activity.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<ReaderActivity> controller = controllers.get(reader);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		ReaderActivity turned = AppDriver.shown(controller.visible().windowFocusChanged(true).get());
		assertNotSame(reader, turned);
		assertEquals("Test Book", turned.getBookViewerHelper().getBookEntry().getBook().getTitle());
		assertEquals(place, turned.getBookViewerHelper().getBookLocation());
		assertTrue(text(turned), text(turned).contains(secondLine));
		// Paginated anew for the wider, shorter screen.
		assertTrue(AppDriver.page(turned).getWidth() > width);
		// Paginating anew takes time; up to 20000 ms for the wider screen's 24 pages, with the
		// same place now on page 4.
		AppDriver.waitFor("the book paginated anew", () -> progress(turned).equals("Page 4 of 24"), 20000);
	}

	@Test
	public void contentsLinksFootnotesAndSidebarsOpenTheirText() throws Exception {
		ReaderActivity reader = open(book());
		TableOfContentsActivity contents = contents(reader);
		assertEquals("Chapter One\nChapter Two\nChapter Three\n", AppDriver.screen(contents).replace("eReader\n", ""));
		pick(contents, 2);
		back(reader, contents);
		assertTrue(text(reader).startsWith("Chapter Three\n"));
		// Chapter three fits on the last page.
		assertEquals("Page 16 of 16", progress(reader));
		// The chapter shown already: the same page, and the pages still turn after it.
		contents = contents(reader);
		pick(contents, 2);
		back(reader, contents);
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("Page 15 of 16", progress(reader));
		contents = contents(reader);
		pick(contents, 0);
		back(reader, contents);
		assertEquals("Page 1 of 16", progress(reader));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Page 2 of 16", progress(reader));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_LEFT);

		assertEquals("Target of the link.", follow(reader, "link to two").split("\n")[2]);
		assertEquals("The footnote text.\n", follow(reader, "1"));
		assertEquals("The sidebar text.\n", follow(reader, "sidebar"));
	}

	@Test
	public void imagesOpenInTheViewerAndAreSavedAndShared() throws Exception {
		ReaderActivity reader = open(book());
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		// A null text finds the image view on the page.
		RichContentImageView image = (RichContentImageView) AppDriver.find(AppDriver.page(reader), null);
		assertEquals("pic.png", image.getImageDescriptor().getFilename());
		AppDriver.touch(image, 0.5f, 0.5f, 0);
		ImageViewerActivity viewer = AppDriver.follow(ImageViewerActivity.class);
		assertEquals("[image]\n", AppDriver.screen(viewer).replace("eReader\n", ""));
		viewer.finish();

		// A long press on the image opens its context menu.
		longPress(AppDriver.page(reader), left(image, AppDriver.page(reader)) + 1, top(image, AppDriver.page(reader)) + 1);
		// A long press starts no screen; it opens the context menu.
		assertNull(AppDriver.peekStarted());
		AppDriver.contextMenu("Save Image");
		SaveImageActivity save = AppDriver.follow(SaveImageActivity.class);
		File folder = new File(AppDriver.storageFolder(), "pictures");
		((EditText) save.findViewById(R.id.save_image_location)).setText(folder.getPath());
		((EditText) save.findViewById(R.id.save_image_filename)).setText("saved.png");
		save.findViewById(R.id.save_image_save_button).performClick();
		assertTrue(save.isFinishing());
		assertArrayEquals(TestBooks.png(), Files.readAllBytes(new File(folder, "saved.png").toPath()));

		longPress(AppDriver.page(reader), left(image, AppDriver.page(reader)) + 1, top(image, AppDriver.page(reader)) + 1);
		AppDriver.contextMenu("Share Image");
		Intent chooser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertArrayEquals(TestBooks.png(), Files.readAllBytes(shared.toPath()));
	}

	@Test
	public void deleteFromTheReaderRemovesTheBook() throws Exception {
		ReaderActivity reader = open(book());
		// startShelf names the first book book0.pdb.
		File file = new File(AppDriver.storageFolder(), "book0.pdb");
		Shadows.shadowOf(reader).clickMenuItem(R.id.deleteBookMenuItem);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this book?", Shadows.shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete finishes after the confirmation, so the reader's finishing is checked after
		// settling.
		AppDriver.settle(200);
		assertTrue(reader.isFinishing());
		assertFalse(file.exists());
		assertEquals(0, ((ListView) shelf.findViewById(R.id.book_list)).getAdapter().getCount());
	}

	/** DOC codes, cp1252, \U and \a escapes and zlib records all read into the page. */
	@Test
	public void textRecordsAreDecompressedAndDecoded() throws Exception {
		ByteArrayOutputStream doc = new ByteArrayOutputStream();
		doc.write("\\X0Doc\\X0\nABCD".getBytes(StandardCharsets.ISO_8859_1));
		// 0x80 0x21 as one word: distance 0x21 >> 3 = 4, length (0x21 & 7) + 3 = 4.
		doc.write(new byte[] { (byte) 0x80, 0x21 }); // back 4, copy 4: ABCD
		// Bytes from 0xC0 up are a space plus the byte XOR 0x80: 0xF8 ^ 0x80 = 0x78, "x".
		doc.write(0xF8); // space and x
		// A byte of 1 to 8 copies that many following bytes unchanged; here 2.
		doc.write(new byte[] { 0x02, (byte) 0x93, (byte) 0x94 }); // two bytes as they are: cp1252 quotes
		// \U00e9, \a233 and \U00E9 all read as é, giving "café été".
		doc.write("caf\\U00e9 \\a233t\\U00E9\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
			out.write("\\X0Zlib\\X0\nPacked text \\U00e9.\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		ReaderActivity reader = open(TestBooks.pdb().title("Doc", "").text(doc.toByteArray()),
				TestBooks.pdb().title("Zlib", "").zlib().text(zipped.toByteArray()));
		// The heading line is followed by an empty line.
		assertEquals("Doc\n\nABCDABCD x\u201c\u201dcaf\u00e9 \u00e9t\u00e9\n", text(reader));

		close(reader);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		// The second book is opened from the shelf by its title.
		AppDriver.tap(list, "Zlib");
		assertEquals("Zlib\n\nPacked text \u00e9.\n", text(AppDriver.shown(openReader())));
	}

	/**
	 * Every character of a chapter lands on exactly one page: the pages follow each other without
	 * gap or overlap, their text put together is the chapter's, and each page's lines fit it.
	 */
	@Test
	public void pagesCoverEachChapterOnce() throws Exception {
		// 12 lines of 40 words each, long enough to wrap over several screen lines, so pages can
		// break inside a paragraph.
		StringBuilder longLines = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			for (int word = 1; word <= 40; word++) {
				longLines.append("w").append(i).append('.').append(word).append(' ');
			}
			longLines.append("\n");
		}
		ReaderActivity reader = open(TestBooks.pdb().title("Long", "")
				.text("\\X0One\\X0\n" + longLines + "\\X0Two\\X0\n" + lines("two", 30)).text(lines("two, more", 30)));
		BookViewerHelper helper = reader.getBookViewerHelper();
		// Each chapter's text as the pages should show it: the title without its \X0 marks, then
		// the lines. Chapter two spans both records.
		String[] expected = { "One\n" + longLines, "Two\n" + lines("two", 30) + lines("two, more", 30) };
		for (int chapter = 0; chapter < 2; chapter++) {
			if (chapter == 1) {
				TableOfContentsActivity contents = contents(reader);
				pick(contents, 1);
				back(reader, contents);
			}
			Vector<?> pages = helper.getPagination().getPages();
			assertTrue(pages.size() > 2);
			String chapterText = expected[chapter];
			int end = 0;
			for (int i = 0; i < pages.size(); i++) {
				Page page = (Page) pages.get(i);
				// Between pages only the white space of a line break.
				assertTrue(chapterText.substring(end, page.getStartingTextOffset()).trim().isEmpty());
				// (The last page's offsets run on over the next chapter's title, which it does not show.)
				end = Math.min(page.getEndingTextOffset(), chapterText.length());
				assertEquals("text of page " + (i + 1), chapterText.substring(page.getStartingTextOffset(), end),
						helper.getRichContentForPage(i).getText());
			}
			// After the last page only white space may be left of the chapter.
			assertTrue(chapterText.substring(end).trim().isEmpty());
			for (int i = 0; i < pages.size(); i++) {
				// Every page is loaded and drawn to check that none of its lines is cut at the
				// bottom.
				reader.loadPageIndex(i);
				AppDriver.shown(reader);
				assertEquals("lines of page " + (i + 1) + " cut short", "", cut(AppDriver.page(reader)));
			}
		}
	}

	/** The help book ships as a raw resource; the app opens it by name, without a path. */
	@Test
	public void helpBookOpens() throws Exception {
		startShelf();
		// The help book is opened by its bare file name, with no path.
		String name = EreaderApplications.getApplication().getFileService().getHelpFileName();
		EreaderApplications.getApplication().getScreenService()
				.unlockAndOpen(new Book("Help", "", "", null, name, 0, null, null, null));
		ReaderActivity reader = AppDriver.shown(openReader());
		assertTrue(text(reader).startsWith("Welcome\n"));
		assertEquals("Welcome", reader.getBookViewerHelper().getBookEntry().getChapterTitle(0));
	}

	// ---- driving the app ----

	static Activity shelf;
	/**
	 * Each reader maps to the controller that drives its lifecycle; readers opened without
	 * openReader() are not in it.
	 */
	static final Map<ReaderActivity, ActivityController<ReaderActivity>> controllers = new HashMap<>();

	/**
	 * Starts the app with the books in the storage folder and opens the first from the shelf (the
	 * others are there to open later).
	 */
	static ReaderActivity open(TestBooks.Pdb book, TestBooks.Pdb... others) throws Exception {
		// The first book is tapped; the others are written too, as book1.pdb and on, to be opened
		// later.
		TestBooks.Pdb[] books = new TestBooks.Pdb[others.length + 1];
		books[0] = book;
		System.arraycopy(others, 0, books, 1, others.length);
		AppDriver.tap(startShelf(books), book.getTitle());
		ReaderActivity reader = AppDriver.shown(openReader());
		// The other chapters are paginated after the one shown; till then the bar numbers the
		// pages of the chapter.
		AppDriver.waitFor("the book's page count", () -> progress(reader).startsWith("Page "), 20000);
		return reader;
	}

	/** Starts the app with the books in the storage folder: the shelf lists them. */
	static ListView startShelf(TestBooks.Pdb... books) throws Exception {
		AppDriver.start();
		for (int i = 0; i < books.length; i++) {
			// Books are named book0.pdb, book1.pdb and so on in the order given.
			books[i].writeTo(AppDriver.storageFolder(), "book" + i + ".pdb");
		}
		shelf = AppDriver.shelfWithBooks(books.length);
		return (ListView) shelf.findViewById(R.id.book_list);
	}

	/** The reader screen the app started, shown with the window focus. */
	static ReaderActivity openReader() {
		ActivityController<ReaderActivity> controller = AppDriver.openReader();
		// Registered so close, leave and back can drive this reader's lifecycle.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Back to the screen before: the reader goes away. */
	static void close(ReaderActivity reader) {
		controllers.get(reader).pause().stop().destroy();
	}

	/** Another screen covers the reader. */
	static void leave(ReaderActivity reader) {
		// Losing the window focus comes before the pause, as when another screen covers the
		// reader.
		controllers.get(reader).windowFocusChanged(false).pause().stop();
	}

	/** The other screen has finished: the reader restarts, takes its result and shows again. */
	static void back(ReaderActivity reader, Activity child) {
		// Android delivers a result after the restart and before the resume, so the result goes in
		// between.
		controllers.get(reader).restart();
		// A null child returns nothing, as when a page link opened another reader.
		if (child != null) {
			AppDriver.returnResult(reader, child);
		}
		controllers.get(reader).resume().windowFocusChanged(true);
		AppDriver.shown(reader);
	}

	static TableOfContentsActivity contents(ReaderActivity reader) {
		Shadows.shadowOf(reader).clickMenuItem(R.id.tableofcontentsmenu);
		// The contents screen covers the reader, so the reader is taken through leaving first.
		leave(reader);
		return AppDriver.follow(TableOfContentsActivity.class);
	}

	static void pick(TableOfContentsActivity contents, int row) {
		((ListView) contents.findViewById(R.id.listView)).performItemClick(null, row, row);
		assertTrue(contents.isFinishing());
	}

	/** Taps the page text and returns what the reader it opens shows; then back. */
	static String follow(ReaderActivity reader, String text) {
		AppDriver.touch(AppDriver.find(AppDriver.page(reader), text), 0.5f, 0.5f, 0);
		leave(reader);
		ReaderActivity opened = AppDriver.shown(openReader());
		String shown = text(opened);
		// The opened reader is destroyed before the first one comes back.
		controllers.get(opened).pause().stop().destroy();
		back(reader, null);
		return shown;
	}

	static Dialog goToPage(ReaderActivity reader, String number) {
		Shadows.shadowOf(reader).clickMenuItem(R.id.gotoPageMenuItem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pageNumberEdit)).setText(number);
		dialog.findViewById(R.id.okButton).performClick();
		// The dialog's OK is handled on the main looper, so the page is read only after settling.
		AppDriver.settle(100);
		return dialog;
	}

	/** The page text, one line of the page a line. */
	static String text(ReaderActivity reader) {
		StringBuilder text = new StringBuilder();
		collect(AppDriver.page(reader), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof RichContentTextView) {
			text.append(((RichContentTextView) view).getDrawableText().getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
			// Each LineLayout ends its text with a line break, so an empty line shows as "\n" on
			// its own.
			if (view.getClass().getSimpleName().equals("LineLayout")) {
				text.append('\n');
			}
		}
	}

	/** The text of the page's lines that show less than their height (cut at the page bottom). */
	static String cut(View view) {
		String cut = "";
		// A text view taller than its parent is cut off at the page bottom.
		if (view instanceof RichContentTextView && ((View) view.getParent()).getHeight() < view.getHeight()) {
			cut = ((RichContentTextView) view).getDrawableText().getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			cut += cut(((ViewGroup) view).getChildAt(i));
		}
		return cut;
	}

	/** The text the progress bar draws. */
	static String progress(ReaderActivity reader) {
		ProgressBar bar = (ProgressBar) reader.findViewById(R.id.progress);
		// Layer 1 of the progress drawable is drawn onto a 320 × 24 bitmap, and the last text it
		// drew is the label. If it drew no text, the index is -1 and the lookup fails.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 24, Bitmap.Config.ARGB_8888));
		((LayerDrawable) bar.getProgressDrawable()).getDrawable(1).draw(canvas);
		return Shadows.shadowOf(canvas).getDrawnTextEvent(Shadows.shadowOf(canvas).getTextHistoryCount() - 1).text;
	}

	/** A finger held at the point of the view past the long-press time, then lifted. */
	private static void longPress(View view, float x, float y) {
		// The clock is moved on before the press, and the main looper is idled for a full second
		// while the finger is down so the long-press fires. The lift comes 1000 ms after the
		// press.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle(100);
	}

	static int left(View view, View ancestor) {
		// The ancestor must be on the view's parent chain, or the walk runs past the root.
		return view == ancestor ? 0 : view.getLeft() + left((View) view.getParent(), ancestor);
	}

	static int top(View view, View ancestor) {
		return view == ancestor ? 0 : view.getTop() + top((View) view.getParent(), ancestor);
	}
}
