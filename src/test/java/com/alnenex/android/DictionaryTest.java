package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.dictionary.DefinitionActivity;
import com.alnenex.android.common.ui.dictionary.DictionaryActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.android.fictionwise.ui.SplashActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.testbooks.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a dictionary on the shelf, searched for terms, and the definitions of terms. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/** Three text records; the first term of each record steers the search. */
	private static TestBooks.Pdb words() {
		return TestBooks.dictionary().title("Small Words", "Lexicographer")
				.entries("aardvark", "An animal that eats ants.", "apple", "A round fruit.")
				.entries("apricot", "An orange fruit.", "banana", "A long yellow fruit.")
				.entries("cherry", "A small red fruit.", "zebra", "A striped horse.");
	}

	/** Starts the app with the dictionary on the shelf and taps it there. */
	private static DictionaryActivity openDictionary() throws Exception {
		AppDriver.start();
		EulaActivity eula = AppDriver.follow(EulaActivity.class);
		words().writeTo(AppDriver.storageFolder(), "words.pdb");
		eula.findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		AppDriver.follow(SplashActivity.class);
		ListView books = (ListView) shelf.findViewById(R.id.book_list);
		AppDriver.waitFor("the dictionary on the shelf", () -> books.getAdapter().getCount() == 1, 10000);
		books.performItemClick(null, 0, 0);
		return AppDriver.follow(DictionaryActivity.class);
	}

	/** Types the term, presses Search and returns the terms listed. */
	private static ListAdapter search(DictionaryActivity dictionary, String term) {
		ListView terms = (ListView) dictionary.findViewById(CommonR.id.listView);
		((EditText) dictionary.findViewById(CommonR.id.searchEdit)).setText(term);
		dictionary.findViewById(CommonR.id.searchButton).performClick();
		AppDriver.waitFor("the search for " + term, () -> terms.getAdapter() != null, 10000);
		return terms.getAdapter();
	}

	/** Taps the listed term at the position and returns what its definition screen shows. */
	private static String define(DictionaryActivity dictionary, int position, String expected) {
		((ListView) dictionary.findViewById(CommonR.id.listView)).performItemClick(null, position, position);
		DefinitionActivity definition = AppDriver.followFocused(DefinitionActivity.class);
		AppDriver.waitFor("the definition " + expected, () -> AppDriver.screen(definition).contains(expected), 10000);
		return AppDriver.screen(definition);
	}

	/** Opens the menu, checks the item is offered and chooses it. */
	private static void choose(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertTrue(item.getTitle() + " is offered", item.isVisible());
		activity.onOptionsItemSelected(item);
		AppDriver.settle(100);
	}

	/** Taps the book with the title on the shelf. */
	private static void tap(ListView books, String title) {
		for (int i = 0; i < books.getAdapter().getCount(); i++) {
			if (title.equals(((Book) books.getAdapter().getItem(i)).getTitle())) {
				books.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(title + " is not on the shelf");
	}

	/** Opens the book, selects the first word of its page and looks it up. */
	private static void lookUpFirstWord(ListView books, String title) {
		tap(books, title);
		ReaderActivity reader = AppDriver.followFocused(ReaderActivity.class);
		AppDriver.waitFor("the page of " + title, () -> AppDriver.screen(reader).contains(" grow "), 10000);
		choose(reader, CommonR.id.selectText);
		choose(reader, CommonR.id.startSelection);
		choose(reader, CommonR.id.lookUp);
	}

	@Test
	public void searchListsMatchingTermsAndATermShowsItsDefinition() throws Exception {
		DictionaryActivity dictionary = openDictionary();
		assertTrue(AppDriver.screen(dictionary).contains("Small Words"));

		// The prefix matches the last term of record 1 and the first of record 2.
		ListAdapter found = search(dictionary, "ap");
		assertEquals(2, found.getCount());
		assertEquals("apple", found.getItem(0));
		assertEquals("apricot", found.getItem(1));

		String shown = define(dictionary, 1, "An orange fruit.");
		assertTrue(shown, shown.startsWith("apricot\n"));
	}

	@Test
	public void firstAndLastTermsAreFoundAndAMissingTermListsNothing() throws Exception {
		DictionaryActivity dictionary = openDictionary();

		ListAdapter found = search(dictionary, "AA");
		assertEquals(1, found.getCount());
		assertEquals("aardvark", found.getItem(0));
		define(dictionary, 0, "An animal that eats ants.");

		// The last term of the last record: its definition runs to the end of the book.
		found = search(dictionary, "zebra");
		assertEquals(1, found.getCount());
		define(dictionary, 0, "A striped horse.");

		assertEquals(0, search(dictionary, "quince").getCount());
		assertTrue(AppDriver.screen(dictionary).contains("No matching terms."));
	}

	@Test
	public void lookUpInTheReaderUsesTheLastDictionaryOpened() throws Exception {
		AppDriver.start();
		EulaActivity eula = AppDriver.follow(EulaActivity.class);
		words().writeTo(AppDriver.storageFolder(), "words.pdb");
		TestBooks.pdb().title("Orchard", "Grower").text("Apricot trees grow in warm places.\n")
				.writeTo(AppDriver.storageFolder(), "orchard.pdb");
		TestBooks.pdb().title("Kitchen", "Cook").text("Quinces grow slowly but make good jam.\n")
				.writeTo(AppDriver.storageFolder(), "kitchen.pdb");
		eula.findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		AppDriver.follow(SplashActivity.class);
		ListView books = (ListView) shelf.findViewById(R.id.book_list);
		AppDriver.waitFor("three books on the shelf", () -> books.getAdapter().getCount() == 3, 10000);

		// No dictionary has been opened yet.
		lookUpFirstWord(books, "Orchard");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("You have not yet opened a reference book. Please open one in order to look up words.",
				Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		tap(books, "Small Words");
		AppDriver.follow(DictionaryActivity.class);

		lookUpFirstWord(books, "Orchard");
		DefinitionActivity definition = AppDriver.followFocused(DefinitionActivity.class);
		AppDriver.waitFor("the definition", () -> AppDriver.screen(definition).contains("An orange fruit."), 10000);
		assertTrue(AppDriver.screen(definition).startsWith("Apricot\n"));

		lookUpFirstWord(books, "Kitchen");
		DefinitionActivity missing = AppDriver.followFocused(DefinitionActivity.class);
		AppDriver.waitFor("the word not found", () -> AppDriver.screen(missing).contains("Definition not found."), 10000);
	}
}
