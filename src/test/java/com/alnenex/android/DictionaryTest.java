/*
 * These tests drive the dictionary screens of an app run under Robolectric. Each test writes a
 * small reference book into the storage folder, opens it from the shelf, types a search and checks
 * the terms listed, then taps a term to read its definition. The helpers chain in that order:
 * openDictionary, then search, then define. lookUpFirstWord reaches the same definition screen
 * from the reader's menu instead. The last test shows that look-up from a book works only after a
 * reference book has been opened in the same run.
 */
package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.dictionary.DefinitionActivity;
import com.alnenex.android.common.ui.dictionary.DictionaryActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.testbooks.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a dictionary on the shelf, searched for terms, and the definitions of terms. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/** Three text records; the first term of each record steers the search. */
	private static TestBooks.Pdb words() {
		// Each entries call makes one text record of two term and definition pairs, so the terms
		// run aardvark, apple | apricot, banana | cherry, zebra across three records; the "ap"
		// search relies on apple and apricot sitting in different records.
		return TestBooks.dictionary().title("Small Words", "Lexicographer")
				.entries("aardvark", "An animal that eats ants.", "apple", "A round fruit.")
				.entries("apricot", "An orange fruit.", "banana", "A long yellow fruit.")
				.entries("cherry", "A small red fruit.", "zebra", "A striped horse.");
	}

	/** Starts the app with the dictionary on the shelf and taps it there. */
	private static DictionaryActivity openDictionary(TestBooks.Pdb dictionary) throws Exception {
		// The book is written after the start and before the shelf is asked for, so the shelf that
		// shelfWithBooks(1) waits on lists exactly this one file.
		AppDriver.start();
		dictionary.writeTo(AppDriver.storageFolder(), "words.pdb");
		OfflineBookshelfActivity shelf = AppDriver.shelfWithBooks(1);
		((ListView) shelf.findViewById(R.id.book_list)).performItemClick(null, 0, 0);
		return AppDriver.follow(DictionaryActivity.class);
	}

	/** Types the term, presses Search and returns the terms listed. */
	private static ListAdapter search(DictionaryActivity dictionary, String term) {
		// The list is fetched before the click so that the wait below can poll its adapter.
		ListView terms = (ListView) dictionary.findViewById(CommonR.id.listView);
		((EditText) dictionary.findViewById(CommonR.id.searchEdit)).setText(term);
		dictionary.findViewById(CommonR.id.searchButton).performClick();
		// The list has no adapter until results are shown, so a non-null adapter is taken as the
		// search being done; 10000 is the wait limit in milliseconds.
		AppDriver.waitFor("the search for " + term, () -> terms.getAdapter() != null, 10000);
		return terms.getAdapter();
	}

	/** Taps the listed term at the position and returns what its definition screen shows. */
	private static String define(DictionaryActivity dictionary, int position, String expected) {
		((ListView) dictionary.findViewById(CommonR.id.listView)).performItemClick(null, position, position);
		// The definition screen is opened by the tap, and its text appears later, hence the wait
		// for the expected definition before reading the screen.
		DefinitionActivity definition = AppDriver.followFocused(DefinitionActivity.class);
		AppDriver.waitForText(definition, expected);
		return AppDriver.screen(definition);
	}

	/** Opens the book, selects the first word of its page and looks it up. */
	private static void lookUpFirstWord(ListView books, String title) {
		// The reader is waited on for " grow ", which both the Orchard and Kitchen pages contain,
		// so one helper serves both books.
		AppDriver.tap(books, title);
		ReaderActivity reader = AppDriver.followFocused(ReaderActivity.class);
		AppDriver.waitForText(reader, " grow ");
		// The three menu steps go in this order: select-text mode, then start a selection (its
		// first word), then look it up.
		AppDriver.chooseMenuItem(reader, CommonR.id.selectText);
		AppDriver.chooseMenuItem(reader, CommonR.id.startSelection);
		AppDriver.chooseMenuItem(reader, CommonR.id.lookUp);
	}

	@Test
	public void searchListsMatchingTermsAndATermShowsItsDefinition() throws Exception {
		DictionaryActivity dictionary = openDictionary(words());
		assertTrue(AppDriver.screen(dictionary).contains("Small Words"));

		// The prefix matches the last term of record 1 and the first of record 2.
		ListAdapter found = search(dictionary, "ap");
		// "ap" against the six terms: aardvark and banana fail, apple and apricot match, so there
		// are two rows, in dictionary order.
		assertEquals(2, found.getCount());
		assertEquals("apple", found.getItem(0));
		assertEquals("apricot", found.getItem(1));

		String shown = define(dictionary, 1, "An orange fruit.");
		// Position 1 is apricot, and the screen starts with the term on its own line, followed by
		// the definition.
		assertTrue(shown, shown.startsWith("apricot\n"));
	}

	@Test
	public void firstAndLastTermsAreFoundAndAMissingTermListsNothing() throws Exception {
		DictionaryActivity dictionary = openDictionary(words());

		// The upper-case prefix still finds "aardvark", so the test expects the search to ignore
		// case.
		ListAdapter found = search(dictionary, "AA");
		assertEquals(1, found.getCount());
		assertEquals("aardvark", found.getItem(0));
		define(dictionary, 0, "An animal that eats ants.");

		// The last term of the last record: its definition runs to the end of the book.
		found = search(dictionary, "zebra");
		assertEquals(1, found.getCount());
		define(dictionary, 0, "A striped horse.");

		// "quince" falls between cherry and zebra but is no term, so the list is empty and the
		// screen says so.
		assertEquals(0, search(dictionary, "quince").getCount());
		assertTrue(AppDriver.screen(dictionary).contains("No matching terms."));
	}

	@Test
	public void aTermBeforeARecordThatOnlyContinuesADefinitionIsFound() throws Exception {
		// The search probes record 2 first; no term begins there.
		DictionaryActivity dictionary = openDictionary(TestBooks.dictionary().title("Small Words", "Lexicographer")
				.entries("aardvark", "An animal that eats ants.", "apple", "A round fruit")
				.text(" that grows on trees.")
				.entries("apricot", "An orange fruit.", "banana", "A long yellow fruit.")
				.entries("cherry", "A small red fruit.", "zebra", "A striped horse."));

		// The extra text record holds only the tail of apple's definition, so the definition must
		// be joined across two records.
		ListAdapter found = search(dictionary, "apple");
		assertEquals(1, found.getCount());
		define(dictionary, 0, "A round fruit that grows on trees.");
		// The terms after the continuation record are still found.
		assertEquals("banana", search(dictionary, "banana").getItem(0));
	}

	@Test
	public void lookUpInTheReaderUsesTheLastDictionaryOpened() throws Exception {
		AppDriver.start();
		words().writeTo(AppDriver.storageFolder(), "words.pdb");
		TestBooks.pdb().title("Orchard", "Grower").text("Apricot trees grow in warm places.\n")
				.writeTo(AppDriver.storageFolder(), "orchard.pdb");
		TestBooks.pdb().title("Kitchen", "Cook").text("Quinces grow slowly but make good jam.\n")
				.writeTo(AppDriver.storageFolder(), "kitchen.pdb");
		// The shelf holds three books: the dictionary and two plain books.
		OfflineBookshelfActivity shelf = AppDriver.shelfWithBooks(3);
		ListView books = (ListView) shelf.findViewById(R.id.book_list);

		// No dictionary has been opened yet.
		lookUpFirstWord(books, "Orchard");
		// Looking up before any dictionary has been opened shows a dialog instead of a definition
		// screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("You have not yet opened a reference book. Please open one in order to look up words.",
				Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// Opening the dictionary from the shelf is what makes it the one look-up uses.
		AppDriver.tap(books, "Small Words");
		AppDriver.follow(DictionaryActivity.class);

		lookUpFirstWord(books, "Orchard");
		DefinitionActivity definition = AppDriver.followFocused(DefinitionActivity.class);
		AppDriver.waitForText(definition, "An orange fruit.");
		// The selected word keeps its capital from the page ("Apricot") while still matching the
		// lower-case term.
		assertTrue(AppDriver.screen(definition).startsWith("Apricot\n"));

		lookUpFirstWord(books, "Kitchen");
		DefinitionActivity missing = AppDriver.followFocused(DefinitionActivity.class);
		// A word the dictionary lacks ("Quinces") still opens the definition screen, which reports
		// that nothing was found.
		AppDriver.waitForText(missing, "Definition not found.");
	}
}
