/*
 * Groups the chapter entries of one book for one used width and height, together with a key and
 * the pagination dimensions derived from the screen dimensions. Each chapter entry is created on
 * its first request and kept in a map by index. Every request also brings that entry's paginations
 * up to date with these dimensions.
 */
package com.alnenex.common.service.book.chapter;

import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Paginations;

import java.util.Vector;

import java.util.HashMap;
import java.util.Map;

public class ChapterDetails {
	private Map chapterEntries;
	private final BookEntry bookEntry;
	private final int usedHeight;
	private final int usedWidth;
	private final String key;
	private final Vector paginationDimensions;

	public ChapterDetails(BookEntry bookEntry, int[] screenDimensions, int usedWidth, int usedHeight, String chapterDetailsKey) {
		this.bookEntry = bookEntry;
		this.key = chapterDetailsKey;
		this.usedHeight = usedHeight;
		this.usedWidth = usedWidth;

		// Computed once here; ChapterEntry reads each element as an int[] holding width then
		// height.
		this.paginationDimensions = Paginations.getPaginationDimensions(screenDimensions, usedHeight, usedWidth);
	}

	private Map getChapterEntries() {
		if(chapterEntries == null) {
			setChapterEntries(new HashMap());
		}//end if

		return chapterEntries;
	}

	private void setChapterEntries(Map chapterEntries) {
		this.chapterEntries = chapterEntries;
	}

	public ChapterEntry getChapterEntry(int index) {
		Integer indexInt = new Integer(index);

		ChapterEntry chapterEntry = (ChapterEntry)getChapterEntries().get(indexInt);

		if(chapterEntry == null) {
			chapterEntry = new ChapterEntry(this, index);

			getChapterEntries().put(indexInt, chapterEntry);
		}//end if

		// This runs for cached entries too, so each lookup may reuse, load or rebuild paginations.
		chapterEntry.updatePaginations(getPaginationDimensions());

		return chapterEntry;
	}

	public BookEntry getBookEntry() {
		return bookEntry;
	}

	public Vector getPaginationDimensions() {
		return paginationDimensions;
	}

	public int getUsedHeight() {
		return usedHeight;
	}

	public int getUsedWidth() {
		return usedWidth;
	}

	public String getKey() {
		return key;
	}
}
