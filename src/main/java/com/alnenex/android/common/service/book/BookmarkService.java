/*
 * Keeps bookmarks as a Vector of text offsets for each book entry and chapter, stored through the
 * shared BookmarkStore. Adding and removing read the chapter's list, change it and persist the
 * whole list again under the service lock.
 */
package com.alnenex.android.common.service.book;

import com.alnenex.android.common.store.BookmarkStore;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.AbstractBookmarkService;
import com.alnenex.common.service.book.BookEntry;

import java.util.Vector;

public class BookmarkService extends AbstractBookmarkService
{
	@Override
	public synchronized void addBookmark(BookEntry bookEntry,
	        BookLocation bookLocation)
	{
		final int chapterIndex = bookLocation.getChapterIndex();
		final Vector<Integer> bookMarks = getBookmarks(bookEntry, chapterIndex);
		final int textOffset = bookLocation.getTextOffset();
		// Duplicates are skipped, e.g. adding offset 120 twice keeps one entry, but the list is
		// persisted either way.
		if (bookMarks.contains(textOffset) == false)
		{
			bookMarks.addElement(textOffset);
		}
		BookmarkStore.instance().persist(bookEntry, chapterIndex, bookMarks);
	}

	@Override
	public synchronized void remove(BookEntry bookEntry,
	        BookLocation bookLocation)
	{
		Vector<Integer> bookMarks = getBookmarks(bookEntry,
		        bookLocation.getChapterIndex());
		// Boxing first makes Vector.remove(Object) remove the offset value; passing an int would
		// pick remove(int) and remove by position.
		Integer bookmarkInteger = new Integer(bookLocation.getTextOffset());
		bookMarks.remove(bookmarkInteger);

		int chapterIndex = bookLocation.getChapterIndex();
		BookmarkStore.instance().persist(bookEntry, chapterIndex, bookMarks);
	}

	@Override
	public synchronized void removeAll(Book book)
	{
		BookmarkStore.instance().removeAll(book);
	}

	public void setBookmarks(BookEntry bookEntry, int chapterIndex,
	        Vector<Integer> bookmarks)
	{
		BookmarkStore.instance().persist(bookEntry, chapterIndex, bookmarks);
	}

	public Vector<Integer> getBookmarks(BookEntry bookEntry, int chapterIndex)
	{
		Vector<Integer> bookmarks = BookmarkStore.instance().get(bookEntry,
		        chapterIndex);
		if (bookmarks == null)
		{
			// An empty list is returned but not stored until a later persist.
			bookmarks = new Vector<Integer>();
		}

		return bookmarks;
	}
}
