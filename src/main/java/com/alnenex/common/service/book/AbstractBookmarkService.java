/*
 * Base for bookmark storage. Subclasses keep bookmarks per book and chapter, and the shared
 * methods here answer page-level questions from them. getBookmarks must return a Vector of Integer
 * text offsets, which both getBookmarkForPage and contains depend on. getDisplayString turns a
 * location into a short label using the stored pagination.
 */
package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.Paginations;

import java.util.Vector;

import java.util.Iterator;

import org.obtebex.mobile.util.iterator.VectorIterator;

public abstract class AbstractBookmarkService {

	public abstract void addBookmark(BookEntry bookEntry, BookLocation loc);

	public abstract Vector getBookmarks(BookEntry bookEntry, int chapterIndex);

	public abstract void remove(BookEntry bookEntry, BookLocation loc);

	public abstract void removeAll(Book book);

	/**
	 * Returns true if and only if the specified page contains a bookmark.
	 * 
	 * @param page
	 *            The page to check; may be null.
	 * @return True if the page contains a bookmark, false otherwise.
	 */
	public boolean isPageBookmarked(BookEntry bookEntry, int chapterIndex, Page page) {
		if (page == null) {
			return false;
		}

		BookLocation bookLocation = getBookmarkForPage(bookEntry, chapterIndex, page);

		if (bookLocation == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the first bookmark whose offset falls in the page's half-open range. For example, a
	 * page from 100 to 250 matches offset 100 but not 250. Unlike isPageBookmarked, this method
	 * needs a non-null page.
	 */
	public BookLocation getBookmarkForPage(BookEntry bookEntry, int chapterIndex, Page page) {
		Vector bookmarks = getBookmarks(bookEntry, chapterIndex);
		int pageStart = page.getStartingTextOffset();
		int pageEnd = page.getEndingTextOffset();

		Iterator bookmarksIterator = new VectorIterator(bookmarks);
		while (bookmarksIterator.hasNext()) {
			int textOffset = ((Integer) bookmarksIterator.next()).intValue();

			if (textOffset >= pageStart && textOffset < pageEnd) {
				return new BookLocation(chapterIndex, textOffset);
			}
		}

		return null;
	}

	public boolean contains(BookEntry bookEntry, BookLocation loc) {
		Vector bookmarks = getBookmarks(bookEntry, loc.getChapterIndex());

		// Matches by Integer equality, so the location's offset must equal a stored offset
		// exactly.
		return bookmarks.contains(new Integer(loc.getTextOffset()));
	}

	public String getDisplayString(BookEntry bookEntry, String paginationKey, BookLocation loc) {
		int chapterIndex = loc.getChapterIndex();
		Pagination pagination = EreaderApplications.getApplication().getPaginationService()
				.getPaginationFromDatabase(bookEntry, chapterIndex, paginationKey);
		int textOffset = loc.getTextOffset();
		int pageIndex = Paginations.getPageIndexForTextOffset(pagination, textOffset);
		int pageNumber = pageIndex + 1;

		String chapterTitle = bookEntry.getChapterTitle(chapterIndex);

		// Truncate long chapter titles
		if (chapterTitle.length() > 20) {
			// Example: a 25-character title keeps its first 17 characters plus "...", for 20 in
			// total.
			chapterTitle = new StringBuffer(chapterTitle.substring(0, 17)).append("...").toString();
		}

		StringBuffer buffer = new StringBuffer(chapterTitle);
		buffer.append(": ");
		// A page index of -1 is shown as a waiting message instead of a page number.
		if (pageIndex != -1) {
			buffer.append("p. ").append(pageNumber);
		} else {
			buffer.append("Please wait...");
		}

		return buffer.toString();
	}

}
