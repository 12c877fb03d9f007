package com.alnenex.common.util;

import com.alnenex.common.model.book.Book;

/**
 * Helpers for EPUB books.
 */
public class EpubBooks {

	/**
	 * The file caching a converted chapter: a hidden file beside the book, named after the book's
	 * file and the chapter index.
	 */
	public static String getCacheFilename(Book book, int chapterIndex) {
		// If Books.getDirectory gives "/books", chapter 3 of "novel.epub" is cached in
		// "/books/.novel.epub.3.cache".
		return new StringBuffer(getCacheDirectory(book)).append(getCacheFilenamePrefix(book)).append(chapterIndex)
				.append(".cache").toString();
	}

	/**
	 * The folder of the cache files, ending with '/'.
	 */
	static String getCacheDirectory(Book book) {
		String directory = Books.getDirectory(book);
		return directory.endsWith("/") ? directory : directory + '/';
	}

	/**
	 * The start shared by the names of all cache files of the book.
	 */
	static String getCacheFilenamePrefix(Book book) {
		// The trailing dot keeps the prefix of "a.epub" from matching the cache files of
		// "a.epub2".
		return "." + book.getFilename() + ".";
	}
}
