package com.alnenex.common.util;

import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.AbstractBookmarkService;
import com.alnenex.common.service.book.BookEntry;

import java.util.Vector;

/**
 * Bookmark helpers across the chapters of a book.
 */
public class Bookmarks {

	/**
	 * Returns every bookmark of the book as a BookLocation, in chapter order and, within a chapter,
	 * in text order.
	 */
	public static Vector getAllBookmarks(BookEntry bookEntry) {
		AbstractBookmarkService bookmarkService = EreaderApplications.getApplication().getBookmarkService();
		Vector allBookmarks = new Vector();

		int chapterCount = bookEntry.getChapterCount();
		for (int chapterIndex = 0; chapterIndex < chapterCount; chapterIndex++) {
			Vector offsets = bookmarkService.getBookmarks(bookEntry, chapterIndex);
			// The offsets are copied into an int array so they sort numerically, whatever order
			// the service returns them in.
			int[] sortedOffsets = new int[offsets.size()];
			for (int i = 0; i < sortedOffsets.length; i++) {
				sortedOffsets[i] = ((Integer) offsets.elementAt(i)).intValue();
			}
			java.util.Arrays.sort(sortedOffsets);

			for (int i = 0; i < sortedOffsets.length; i++) {
				// The outer loop sets chapter order, so the result is sorted by chapter, then by
				// offset. Duplicate offsets are kept.
				allBookmarks.addElement(new BookLocation(chapterIndex, sortedOffsets[i]));
			}
		}

		return allBookmarks;
	}
}
