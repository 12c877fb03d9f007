/*
 * Drives the whole app under Robolectric to exercise the reader's bookmarks, notes, find, font,
 * auto-scroll and selection tools. openBook writes a PDB with a heading and 24 one-line paragraphs
 * plus a dictionary, then opens the book from the shelf; tests then use menu items, keys and
 * touches on the reader. When the reader asks for another screen, nextIntent takes the recorded
 * intent, the test builds that activity from it, and result hands the child's result back. Static
 * fields hold the shelf, the current reader's controller and a rising event clock. frame must run
 * after each change, because the reader counts a page as loaded only once it is drawn.
 */
package com.alnenex.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.ui.PreferenceActivity;
import com.alnenex.android.common.ui.dictionary.DefinitionActivity;
import com.alnenex.android.common.ui.dictionary.DictionaryActivity;
import com.alnenex.android.common.ui.reader.BookmarksActivity;
import com.alnenex.android.common.ui.reader.FontActivity;
import com.alnenex.android.common.ui.reader.NoteActivity;
import com.alnenex.android.common.ui.reader.NotesActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.testbooks.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPaint;

/** Job 4: the reader's tools, from the app's start, on a PDB book of four pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {

	/**
	 * The drawable name that ShadowCanvas.visualize writes into frame's text when the page's
	 * bookmark corner is drawn.
	 */
	private static final String BOOKMARK_CORNER = "drawable/bookmarked_page";

	/**
	 * Set by openBook; reopenBook and the dictionary step tap books on this same shelf.
	 */
	private static OfflineBookshelfActivity shelf;
	/**
	 * Replaced by each startReader, so closeBook always ends the reader opened most recently.
	 */
	private static ActivityController<ReaderActivity> readerScreen;
	/**
	 * Raised by 1000 before each key or touch, so each gesture starts one second after the last
	 * and none looks like part of the previous one.
	 */
	private static long eventTime = 10000;

	@Test
	public void bookmarksAddRemoveListJumpAndDelete() throws Exception {
		ReaderActivity reader = openBook();
		assertFalse(frame(reader).contains(BOOKMARK_CORNER));
		AppDriver.chooseMenuItem(reader, R.id.addBookmarkMenuItem);
		assertTrue(frame(reader).contains(BOOKMARK_CORNER));
		// With the page bookmarked, the add item is hidden from the options menu.
		assertFalse(shown(reader, R.id.addBookmarkMenuItem));
		// The center key removes the page's bookmark, and a tap near the top-right corner (90%
		// across, 10% down) adds it back.
		key(reader, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(frame(reader).contains(BOOKMARK_CORNER));
		tap(reader, 0.9f, 0.1f);
		assertTrue(frame(reader).contains(BOOKMARK_CORNER));
		AppDriver.chooseMenuItem(reader, R.id.removeBookmarkMenuItem);
		assertFalse(frame(reader).contains(BOOKMARK_CORNER));

		// Bookmarks on pages 2 and 3, then back to page 1.
		turn(reader, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		// The corner tap bookmarks page 2, and the menu item bookmarks page 3.
		tap(reader, 0.9f, 0.1f);
		turn(reader, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		AppDriver.chooseMenuItem(reader, R.id.addBookmarkMenuItem);
		turn(reader, KeyEvent.KEYCODE_DPAD_LEFT, 2);
		turn(reader, KeyEvent.KEYCODE_DPAD_LEFT, 1);
		assertFalse(frame(reader).contains(BOOKMARK_CORNER));

		AppDriver.chooseMenuItem(reader, R.id.bookmarksMenuItem);
		Intent asked = nextIntent();
		// The reader's request only produces an intent, so the bookmarks screen is built from that
		// same intent for result to answer.
		BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, asked).setup().get();
		assertTrue(AppDriver.screen(bookmarks).startsWith("Chapter One: p. 2\nChapter One: p. 3\n"));
		((ListView) bookmarks.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		assertTrue(bookmarks.isFinishing());
		result(reader, asked, bookmarks);
		assertTrue(frame(reader).contains(BOOKMARK_CORNER));
		assertEquals(3, pageNumber(reader));

		// Long-press Delete removes the row and the stored bookmark.
		AppDriver.chooseMenuItem(reader, R.id.bookmarksMenuItem);
		asked = nextIntent();
		bookmarks = Robolectric.buildActivity(BookmarksActivity.class, asked).setup().get();
		ListView list = (ListView) bookmarks.findViewById(R.id.listView);
		// Row 1 is deleted before row 0; deleting row 0 first would shift the remaining row to
		// position 0 and leave position 1 empty.
		assertTrue(bookmarks.onContextItemSelected(AppDriver.rowItem(list, R.id.deleteBookMark, 1)));
		assertTrue(bookmarks.onContextItemSelected(AppDriver.rowItem(list, R.id.deleteBookMark, 0)));
		assertTrue(AppDriver.screen(bookmarks).startsWith("No bookmarks."));
		bookmarks.finish();
		result(reader, asked, bookmarks);
		// Both stored bookmarks are gone, so page 3 no longer draws the corner.
		assertFalse(frame(reader).contains(BOOKMARK_CORNER));
	}

	@Test
	public void notesHighlightAddEditListJumpDeleteAndSave() throws Exception {
		ReaderActivity reader = openBook();
		select(reader, 0);
		assertEquals("Chapter One", selected(reader));
		AppDriver.chooseMenuItem(reader, R.id.highlight);
		select(reader, 3);
		assertEquals("Paragraph 3 has", selected(reader));
		AppDriver.chooseMenuItem(reader, R.id.addNote);
		ActivityController<NoteActivity> note = Robolectric.buildActivity(NoteActivity.class, nextIntent()).setup();
		assertEquals("\"Paragraph 3 has\"", ((TextView) note.get().findViewById(R.id.noteQuote)).getText().toString());
		((EditText) note.get().findViewById(R.id.noteContent)).setText("A fox.");
		// The note screen is only taken through its lifecycle, with no result; the list later
		// shows "A fox." as the kept content.
		note.pause().stop().destroy();
		// The same text again is refused.
		select(reader, 0);
		AppDriver.chooseMenuItem(reader, R.id.highlight);
		assertEquals("This text is already highlighted.", message(ShadowDialog.getLatestDialog()));
		AppDriver.chooseMenuItem(reader, R.id.cancelSelection);
		turn(reader, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		select(reader, 0);
		// The first line of page 2 comes from pagination, so its text is read here rather than
		// written into the test.
		String onPageTwo = selected(reader);
		AppDriver.chooseMenuItem(reader, R.id.highlight);
		// Going back to page 1 lets the later jump to the page 2 note show as a change of page.
		turn(reader, KeyEvent.KEYCODE_DPAD_LEFT, 1);

		AppDriver.chooseMenuItem(reader, R.id.notes);
		Intent asked = nextIntent();
		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, asked).setup().get();
		// Rows are listed by page, each as p. N and the quoted text.
		assertTrue(AppDriver.screen(notes).startsWith("p. 1: \"Chapter One\"\np. 1: \"Paragraph 3 has\"\np. 2: \""
				+ onPageTwo + "\"\n"));
		// A tap opens the note to edit it.
		ListView list = (ListView) notes.findViewById(R.id.listView);
		// Row 1 is the "Paragraph 3 has" note, which holds "A fox.".
		list.performItemClick(null, 1, 1);
		note = Robolectric.buildActivity(NoteActivity.class, nextIntent()).setup();
		EditText content = (EditText) note.get().findViewById(R.id.noteContent);
		assertEquals("A fox.", content.getText().toString());
		content.setText("A red fox.");
		note.pause().stop().destroy();
		// Once row 0 ("Chapter One") is deleted, the page 2 entry moves up to row 1, so gotoNote
		// on row 1 jumps to page 2.
		assertTrue(notes.onContextItemSelected(AppDriver.rowItem(list, R.id.deleteNote, 0)));
		assertTrue(notes.onContextItemSelected(AppDriver.rowItem(list, R.id.gotoNote, 1)));
		result(reader, asked, notes);
		// Drawing first lets the jump finish loading before the page number is read.
		frame(reader);
		assertEquals(2, pageNumber(reader));

		// Closing the reader saves the notes; the book opens again with them.
		closeBook();
		reader = reopenBook();
		AppDriver.chooseMenuItem(reader, R.id.notes);
		notes = Robolectric.buildActivity(NotesActivity.class, nextIntent()).setup().get();
		// After reopening, the deleted "Chapter One" entry is absent, so the row for paragraph 3
		// is now row 0.
		assertTrue(AppDriver.screen(notes).startsWith("p. 1: \"Paragraph 3 has\"\np. 2: \"" + onPageTwo + "\"\n"));
		((ListView) notes.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		note = Robolectric.buildActivity(NoteActivity.class, nextIntent()).setup();
		assertEquals("A red fox.", ((EditText) note.get().findViewById(R.id.noteContent)).getText().toString());
	}

	@Test
	public void findForwardNextPreviousAndItsOptions() throws Exception {
		ReaderActivity reader = openBook();
		// Find next stays hidden until a search has run.
		assertFalse(shown(reader, R.id.findNextMenuItem));
		// An empty text starts no search: the dialog stays open.
		Dialog dialog = find(reader, "", false, false, false);
		assertTrue(dialog.isShowing());
		assertFalse(shown(reader, R.id.findNextMenuItem));
		dialog.dismiss();

		// With match case off, "FOX" matches the lower-case "fox" in paragraph 3.
		find(reader, "FOX", false, false, false);
		assertEquals("fox", found(reader, "Paragraph 3 has a fox."));
		AppDriver.chooseMenuItem(reader, R.id.findNextMenuItem);
		assertEquals("fox", found(reader, "Paragraph 20 has a fox."));
		// There is no third "fox" after paragraph 20, so this search reports not found.
		AppDriver.chooseMenuItem(reader, R.id.findNextMenuItem);
		notFound();
		// Previous after the failed next gives the paragraph 3 match, the one before paragraph
		// 20's.
		AppDriver.chooseMenuItem(reader, R.id.findPreviousMenuItem);
		assertEquals("fox", found(reader, "Paragraph 3 has a fox."));

		// From the current page (page 2) the first match is the later one; from the start, the first.
		turn(reader, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		// Starting at page 2 skips paragraph 3, so paragraph 20 is the first match; without that
		// option the search starts at paragraph 3.
		find(reader, "fox", false, false, true);
		assertEquals("fox", found(reader, "Paragraph 20 has a fox."));
		find(reader, "fox", false, false, false);
		assertEquals("fox", found(reader, "Paragraph 3 has a fox."));
		// With match case, "Fox" matches nothing, because every fox is lower case.
		find(reader, "Fox", true, false, false);
		notFound();
		// With whole words, "fo" fails, because it only occurs inside "fox".
		find(reader, "fo", false, true, false);
		notFound();
	}

	@Test
	public void fontSettingsAndInvertDisplayReloadTheReader() throws Exception {
		ReaderActivity reader = openBook();
		// Leaving the font screen unchanged keeps the reader as it is.
		AppDriver.chooseMenuItem(reader, R.id.fontSettingsMenuItem);
		Intent asked = nextIntent();
		FontActivity font = Robolectric.buildActivity(FontActivity.class, asked).setup().get();
		font.finish();
		result(reader, asked, font);
		// An unchanged font result does not finish the reader, so it is not reloaded.
		assertFalse(reader.isFinishing());

		AppDriver.chooseMenuItem(reader, R.id.fontSettingsMenuItem);
		asked = nextIntent();
		font = Robolectric.buildActivity(FontActivity.class, asked).setup().get();
		// choose picks spinner entries by their shown text.
		choose(font, R.id.fontsizeselection, "23");
		choose(font, R.id.typeface, "Monospace");
		choose(font, R.id.textcolorselection, "Blue");
		choose(font, R.id.backgroundcolorselection, "Yellow");
		TextView preview = (TextView) font.findViewById(R.id.fontpreview);
		assertEquals(23, preview.getTextSize(), 0.1);
		assertEquals("monospace", family(preview.getTypeface()));
		assertEquals(color("Blue"), preview.getCurrentTextColor());
		assertEquals(color("Yellow"), ((ColorDrawable) preview.getBackground()).getColor());
		font.finish();
		result(reader, asked, font);
		// reloaded asserts the old reader is finishing, so the changed font caused a restart.
		reader = reloaded(reader);
		// The pagination key contains the face and size, so the new font gives a new pagination.
		assertTrue(reader.getBookViewerHelper().getPagination().getKey().contains("Monospace 23 "));
		RichContentTextView line = (RichContentTextView) AppDriver.find(page(reader), "Paragraph 1 has a dog.");
		assertEquals("monospace", family(line.getDrawableText().getPaint().getTypeface()));
		// The page container's background is the chosen Yellow.
		assertEquals(color("Yellow"), background(reader));

		// Inverting swaps the two colors: the page background now shows Blue, and the stored font
		// color is now Yellow.
		AppDriver.chooseMenuItem(reader, R.id.invertDisplayMenuItem);
		reader = reloaded(reader);
		assertEquals(color("Blue"), background(reader));
		assertEquals(color("Yellow"), EreaderApplications.getApplication().getPreferenceService().getFontColor());
	}

	@Test
	public void autoScrollStartSpeedAndStop() throws Exception {
		ReaderActivity reader = openBook();
		AppDriver.chooseMenuItem(reader, R.id.autoScrollMenuItem);
		// During auto-scroll the switcher's current view is a ScrollView; the wait ends once it
		// has scrolled down at all.
		ViewSwitcher pages = (ViewSwitcher) reader.findViewById(R.id.body);
		AppDriver.waitFor("the pages to scroll", () -> pages.getCurrentView() instanceof ScrollView
				&& pages.getCurrentView().getScrollY() > 0, 20000);
		assertTrue(AppDriver.screen(reader).contains("Paragraph 12 has"));
		// Find is hidden while auto-scroll runs and comes back once it is disabled.
		assertFalse(shown(reader, R.id.findMenuItem));
		AppDriver.chooseMenuItem(reader, R.id.adjustScrollSpeed);
		Dialog speed = ShadowDialog.getLatestDialog();
		((SeekBar) speed.findViewById(R.id.seekBar)).setProgress(100);
		speed.findViewById(R.id.okButton).performClick();
		assertFalse(speed.isShowing());
		AppDriver.chooseMenuItem(reader, R.id.disableAutoScroll);
		AppDriver.waitFor("the page again", () -> !(pages.getCurrentView() instanceof ScrollView)
				&& AppDriver.screen(reader).contains("Paragraph"), 20000);
		assertTrue(shown(reader, R.id.findMenuItem));
	}

	@Test
	@Config(shadows = MeasuringPaint.class)
	public void selectionCopyWebSearchLookUpAndTheDefaultAction() throws Exception {
		// MeasuringPaint gives each character a width of one, so longPress can aim at a single
		// character.
		ReaderActivity reader = openBook();
		// With "Ask me", a long press selects the word and opens the context menu.
		longPress(reader, "Paragraph 3 has a fox.", 19);
		assertEquals("fox", reader.getRichContentViewer().getSelection().getSelectedText());
		AppDriver.contextMenu("Copy");
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("fox", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(reader, "Paragraph 2 has a dog.", 19);
		AppDriver.contextMenu("Web Search");
		// Web Search is checked through the SearchManager log line that contains "global search".
		assertTrue(ShadowLog.getLogsForTag("SearchManager").stream().anyMatch(log -> log.msg.contains("global search")));

		// The preference makes Look Up the action; with no dictionary opened yet it says so.
		AppDriver.chooseMenuItem(reader, R.id.preferencesMenuItem);
		Intent asked = nextIntent();
		Activity preferences = Robolectric.buildActivity(PreferenceActivity.class, asked).setup().get();
		choose(preferences, R.id.textSelectionAction, "Look Up");
		preferences.finish();
		result(reader, asked, preferences);
		// The preference result restarts the reader, so the new action takes effect in the new
		// reader.
		reader = reloaded(reader);
		longPress(reader, "Paragraph 4 has a dog.", 19);
		assertEquals("You have not yet opened a reference book. Please open one in order to look up words.",
				message(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().dismiss();

		// Once a dictionary was opened, Look Up opens the definition of the selected word.
		closeBook();
		AppDriver.tap((ListView) shelf.findViewById(R.id.book_list), "Tools Dictionary");
		Robolectric.buildActivity(DictionaryActivity.class, nextIntent()).setup().get().finish();
		reader = reopenBook();
		longPress(reader, "Paragraph 3 has a fox.", 19);
		Intent definition = nextIntent();
		// With a dictionary known, the long press starts DefinitionActivity with the selected word
		// as the term.
		assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
		assertEquals("fox", definition.getStringExtra(Intents.DICTIONARY_TERM));
	}

	/**
	 * Robolectric's legacy Paint measures text at one pixel a character (measureText) but leaves
	 * the widths of single characters at zero, so a touch finds no character; this gives them the
	 * same way.
	 */
	@Implements(Paint.class)
	public static class MeasuringPaint extends ShadowPaint {
		/**
		 * Sets one width per character from widths[0] onward and returns the count; for start 2
		 * and end 5, widths[0..2] become 1 and the result is 3.
		 */
		@Implementation
		protected int getTextWidths(CharSequence text, int start, int end, float[] widths) {
			Arrays.fill(widths, 0, end - start, 1f);
			return end - start;
		}

		@Implementation
		protected int getTextWidths(String text, int start, int end, float[] widths) {
			// The String overload uses the same widths.
			return getTextWidths((CharSequence) text, start, end, widths);
		}
	}

	/** Starts the app with a book of 24 short paragraphs and a dictionary, and opens the book. */
	private static ReaderActivity openBook() throws Exception {
		AppDriver.start();
		// The \X0 pair marks the heading line; only paragraphs 3 and 20 mention a fox, which gives
		// find exactly two matches, and both words appear in the dictionary.
		StringBuilder pml = new StringBuilder("\\X0Chapter One\\X0\n");
		for (int i = 1; i <= 24; i++) {
			pml.append("Paragraph ").append(i).append(i == 3 || i == 20 ? " has a fox.\n" : " has a dog.\n");
		}
		TestBooks.pdb().title("Tools Book", "An Author").text(pml.toString())
				.writeTo(AppDriver.storageFolder(), "tools.pdb");
		// entries takes pairs of term and definition.
		TestBooks.dictionary().title("Tools Dictionary", "").entries("dog", "A tame animal.", "fox", "A wild dog.")
				.writeTo(AppDriver.storageFolder(), "dictionary.pdb");
		// The page-turn animation ends only in frames a device draws; this user setting turns it off.
		EreaderApplications.getApplication().getPreferenceService().setPageTurnAnimationsEnabled(false);
		// The 2 matches the two files written above.
		shelf = AppDriver.shelfWithBooks(2);
		return reopenBook();
	}

	/** Taps the book on the shelf and waits for its first page, paginated and drawn. */
	private static ReaderActivity reopenBook() {
		AppDriver.tap((ListView) shelf.findViewById(R.id.book_list), "Tools Book");
		ReaderActivity reader = startReader();
		// The wait covers the whole chapter's pagination, so page numbers and find results are
		// final before the first frame.
		AppDriver.waitFor("the chapter's pagination",
				() -> reader.getBookViewerHelper().getPagination().isPaginationComplete(), 20000);
		frame(reader);
		return reader;
	}

	/** The reader that the app opened in place of the given one (a reload). */
	private static ReaderActivity reloaded(ReaderActivity old) {
		// A reload finishes the old reader, and a new one is then started.
		assertTrue(old.isFinishing());
		ReaderActivity reader = startReader();
		frame(reader);
		return reader;
	}

	private static ReaderActivity startReader() {
		// Kept in readerScreen so that closeBook can end this reader later.
		readerScreen = AppDriver.openReader();
		ReaderActivity reader = readerScreen.get();
		// The reader's first page always contains "Paragraph", so this wait ends once text is
		// shown.
		AppDriver.waitForText(reader, "Paragraph");
		return reader;
	}

	private static void closeBook() {
		// Finishing and then destroying the reader is the close that saves its notes, as the notes
		// test shows.
		readerScreen.get().finish();
		readerScreen.pause().stop().destroy();
		AppDriver.settle(100);
	}

	private static Intent nextIntent() {
		Intent intent = AppDriver.nextStarted();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** Hands a finished screen's result back to the reader that asked for it with this intent. */
	private static void result(Activity reader, Intent asked, Activity child) {
		// Passes the child's result code and intent to the reader as a result for its request;
		// settle then lets the reader act on it.
		Shadows.shadowOf(reader).receiveResult(asked, Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
		AppDriver.settle(100);
	}

	private static boolean shown(Activity activity, int id) {
		// Reads the item's visibility from the options menu, so it reflects whatever the reader
		// last showed or hid.
		return AppDriver.optionsMenu(activity).findItem(id).isVisible();
	}

	/**
	 * Draws the pages as a device does once they changed (the reader takes a page as loaded when it
	 * is drawn) and returns what was drawn.
	 */
	private static String frame(ReaderActivity reader) {
		String drawn = null;
		// Draws at least once and keeps drawing while the page is loading, at most 200 rounds with
		// settle(50) between; a page loaded by the first draw stops the loop after one round.
		for (int i = 0; i < 200 && (drawn == null || reader.getBookViewerHelper().isPageLoading()); i++) {
			View pages = reader.findViewById(R.id.body);
			// The bitmap has the size of the body view, so the whole visible page is drawn.
			Canvas canvas = new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888));
			pages.draw(canvas);
			drawn = ShadowCanvas.visualize(canvas);
			AppDriver.settle(50);
		}
		assertFalse("the page is still loading", reader.getBookViewerHelper().isPageLoading());
		return drawn;
	}

	/** The view that shows the page. */
	private static View page(Activity reader) {
		// The page view is the first child of the switcher's current view.
		return ((ViewGroup) ((ViewSwitcher) reader.findViewById(R.id.body)).getCurrentView()).getChildAt(0);
	}

	/** Presses and releases a key on the reader, each press well after the last. */
	private static void key(ReaderActivity reader, int keyCode) {
		// Drawing first makes sure the key reaches a page that has loaded.
		frame(reader);
		eventTime += 1000;
		reader.dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0));
		// The up event is 50 after the down, which makes a short press.
		reader.dispatchKeyEvent(new KeyEvent(eventTime, eventTime + 50, KeyEvent.ACTION_UP, keyCode, 0));
		AppDriver.settle(100);
	}

	/** Turns the page with a key; the given page number then shows. */
	private static void turn(ReaderActivity reader, int keyCode, int pageNumber) {
		key(reader, keyCode);
		frame(reader);
		assertEquals(pageNumber, pageNumber(reader));
	}

	private static int pageNumber(ReaderActivity reader) {
		// The helper's index starts at zero, and shown page numbers start at one.
		return reader.getBookViewerHelper().getCurrentPageIndex() + 1;
	}

	/** Taps the page at the given fractions of its width and height. */
	private static void tap(ReaderActivity reader, float x, float y) {
		frame(reader);
		View page = page(reader);
		eventTime += 1000;
		// The fractions scale to the page's size; on a 480 by 800 page, 0.9 and 0.1 give 432 and
		// 80.
		float px = page.getWidth() * x, py = page.getHeight() * y;
		page.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, px, py, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime + 50, MotionEvent.ACTION_UP, px, py, 0));
		AppDriver.settle(100);
	}

	/** Long-presses the character at the given index of the page's line with the given text. */
	private static void longPress(ReaderActivity reader, String lineText, int index) {
		frame(reader);
		View page = page(reader);
		View line = AppDriver.find(page, lineText);
		assertNotNull(lineText, line);
		// Each character is one pixel wide here, so index 19 aims at 19.5, the middle of character
		// 19; the loop adds each parent's offset until the page to get page coordinates.
		float x = index + 0.5f, y = line.getHeight() / 2f;
		for (View view = line; view != page; view = (View) view.getParent()) {
			x += view.getLeft();
			y += view.getTop();
		}
		eventTime += 1000;
		page.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper one second between down and up lets the long-press timeout fire.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		page.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime + 1000, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle(200);
	}

	/** Selects from the first word of the given line of the page to the next word: menu and keys. */
	private static void select(ReaderActivity reader, int line) {
		// Select Text starts a cursor, each down key moves it one line, Start Selection anchors
		// it, and one right key extends it.
		AppDriver.chooseMenuItem(reader, R.id.selectText);
		for (int i = 0; i < line; i++) {
			key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		AppDriver.chooseMenuItem(reader, R.id.startSelection);
		key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	/** Fills in the Find dialog and presses its search button; returns the dialog. */
	private static Dialog find(ReaderActivity reader, String text, boolean matchCase, boolean wholeWords,
			boolean fromCurrentPage) {
		AppDriver.chooseMenuItem(reader, R.id.findMenuItem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.searchEdit)).setText(text);
		((CheckBox) dialog.findViewById(R.id.matchCaseCheckbox)).setChecked(matchCase);
		((CheckBox) dialog.findViewById(R.id.wholeWordsCheckbox)).setChecked(wholeWords);
		((CheckBox) dialog.findViewById(R.id.startAtCurrentPage)).setChecked(fromCurrentPage);
		dialog.findViewById(R.id.searchButton).performClick();
		// The dialog is returned so that a caller can check whether it stayed open.
		return dialog;
	}

	/** Waits for a find to show the page with the given line and a selection; returns the selection. */
	private static String found(ReaderActivity reader, String line) {
		// A find may turn pages, so the wait ends only once the expected line is shown and a
		// selection exists.
		AppDriver.waitFor("a match selected on the page of \"" + line + "\"", () -> AppDriver.find(page(reader), line) != null
				&& selected(reader) != null, 20000);
		frame(reader);
		return selected(reader);
	}

	private static String selected(ReaderActivity reader) {
		return reader.getRichContentViewer().getSelection().getSelectedText();
	}

	private static void notFound() {
		// The wait ends only when the latest dialog is showing and has this exact message.
		AppDriver.waitFor("Search String Not Found", () -> ShadowDialog.getLatestDialog().isShowing()
				&& "Search String Not Found".equals(message(ShadowDialog.getLatestDialog())), 20000);
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static String message(Dialog dialog) {
		// Gives null for dialogs that are not AlertDialogs, so a message comparison fails instead
		// of throwing; a missing message becomes "null".
		return dialog instanceof AlertDialog ? String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	private static void choose(Activity activity, int spinner, String item) {
		Spinner choices = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < choices.getCount(); i++) {
			if (item.equals(choices.getItemAtPosition(i).toString())) {
				choices.setSelection(i);
				AppDriver.settle(100);
				return;
			}
		}
		// An item that is not in the spinner fails the test.
		throw new AssertionError("no " + item);
	}

	private static int color(String name) {
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.color_names);
		// Names and values are parallel arrays, so the name's index picks its color value.
		return RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.color_values)[Arrays.asList(names).indexOf(name)];
	}

	private static int background(ReaderActivity reader) {
		// The background belongs to the switcher's current view, not to the page inside it.
		return ((ColorDrawable) ((ViewSwitcher) reader.findViewById(R.id.body)).getCurrentView().getBackground()).getColor();
	}

	private static String family(Typeface typeface) {
		return Shadows.shadowOf(typeface).getFontDescription().getFamilyName();
	}
}
