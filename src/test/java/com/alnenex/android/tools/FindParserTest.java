/*
 * Checks where the forward and backward find parsers report a match in small PML strings, read
 * from memory rather than from a stored book. pml wraps a string as a Pageable, forwards and
 * backwards build a parser over it with FindParameters, and find() returns the match's offset or
 * -1. Markup such as \i is skipped, so offsets count only visible characters.
 */
package com.alnenex.android.tools;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.service.book.find.BackwardsFindParser;
import com.alnenex.common.service.book.find.FindParameters;
import com.alnenex.common.service.book.find.ForwardsFindParser;
import com.alnenex.common.util.io.CountingReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The find parsers' matching rules, on PML text (offsets count visible characters). */
@RunWith(RobolectricTestRunner.class)
public class FindParserTest {

	/**
	 * openReader wraps a new StringReader on each call, so a parser that opens the text twice
	 * reads it from the start both times.
	 */
	private static Pageable pml(final String pml) {
		return new Pageable(null) {
			public CountingReader openReader() {
				return new CountingReader(new StringReader(pml));
			}
		};
	}

	/**
	 * The two zero arguments begin the search at the very start of the text.
	 */
	private static int forwards(String pml, String text, boolean matchCase, boolean wholeWords) throws Exception {
		return new ForwardsFindParser(pml(pml), 0, 0, new FindParameters(text, false, matchCase, wholeWords)).find();
	}

	/**
	 * Match case and whole words are both off here; start is an offset, and a match must begin
	 * before it to count.
	 */
	private static int backwards(String pml, int start, String text) throws Throwable {
		return new BackwardsFindParser(pml(pml), start, new FindParameters(text, true, false, false)).find();
	}

	@Test
	public void forwardsFindRetriesAMismatchAndFindsAMatchAtTheEnd() throws Exception {
		// In "aab" the attempt at offset 0 fails on its second character, so the search retries
		// from 1 and finds "ab" there.
		assertEquals(1, forwards("aab", "ab", false, false));
		assertEquals(9, forwards("the lazy dog", "dog", false, false));
		assertEquals(-1, forwards("the lazy do", "dog", false, false));
		// Markup is not text: offsets count visible characters only.
		assertEquals(1, forwards("\\iab\\i cd", "B c", false, false));
	}

	@Test
	public void wholeWordsAndMatchCase() throws Exception {
		assertEquals(0, forwards("catalog concat cat", "cat", false, false));
		// With whole words on, "catalog" and "concat" are skipped and the standalone "cat" at 15
		// is reported.
		assertEquals(15, forwards("catalog concat cat", "cat", false, true));
		// A comma after "cat" still ends the word, so the match at 8 counts.
		assertEquals(8, forwards("catalog cat, dog", "cat", false, true));
		assertEquals(-1, forwards("catalog concat", "cat", false, true));
		assertEquals(0, forwards("cat Cat", "Cat", false, false));
		assertEquals(4, forwards("cat Cat", "Cat", true, false));
		assertEquals(-1, forwards("cat CAT", "Cat", true, false));
	}

	@Test
	public void backwardsFindKeepsTheLastMatchBeforeTheStart() throws Throwable {
		assertEquals(8, backwards("cat and cat", Integer.MAX_VALUE, "cat"));
		assertEquals(0, backwards("cat and cat", 8, "cat"));
		assertEquals(-1, backwards("cat and cat", 0, "cat"));
		// Start 7 keeps the match at 6, the last one that begins before 7.
		assertEquals(6, backwards("xaab aab", 7, "ab"));
		// A match at the start offset is not "previous", also when it ends the text.
		assertEquals(2, backwards("xaab aab", 6, "ab"));
	}
}
