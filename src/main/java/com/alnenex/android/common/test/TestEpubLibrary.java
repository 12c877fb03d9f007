package com.alnenex.android.common.test;

import com.alnenex.common.service.book.BookEntry;

import java.io.Reader;

/**
 * Measures how long reading a chapter of a book takes, for tuning the chapter readers.
 */
public class TestEpubLibrary {

	/**
	 * Reads the whole chapter through a buffer of the given size and reports one line: chapter
	 * index, characters read and milliseconds taken.
	 */
	public static String getReadTime(BookEntry bookEntry, int chapterIndex, int bufferSize) throws Exception {
		// The clock starts before openChapterReader, so the time includes opening the chapter as
		// well as reading it.
		long start = System.currentTimeMillis();
		long characters = 0;
		// bufferSize must be positive; a negative size throws on this allocation.
		char[] buffer = new char[bufferSize];
		Reader reader = bookEntry.openChapterReader(chapterIndex);
		try {
			int count;
			while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
				characters += count;
			}
		} finally {
			reader.close();
		}
		long milliseconds = System.currentTimeMillis() - start;
		return "Chapter " + chapterIndex + ": " + characters + " characters in " + milliseconds + " ms\n";
	}
}
