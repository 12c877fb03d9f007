/*
 * Loads, saves and removes each book's reading position through the shared BookLocationStore. A
 * position is read by book entry but written and removed by its Book.
 */
package com.alnenex.android.common.service.book;

import com.alnenex.android.common.store.BookLocationStore;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.BookEntry;

public class CurrentPositionService implements
        com.alnenex.common.service.book.CurrentPositionService
{
	public BookLocation getCurrentPosition(BookEntry bookEntry)
	{
		BookLocation bookLocation = BookLocationStore.instance().get(bookEntry);
		if (bookLocation == null)
		{
			// Nothing is stored for this default position until setCurrentPosition runs.
			bookLocation = new BookLocation(0, 0);
		}

		return bookLocation;
	}

	public void remove(Book book)
	{
		BookLocationStore.instance().remove(book);
	}

	public void setCurrentPosition(BookEntry bookEntry,
	        BookLocation bookLocation)
	{
		BookLocationStore.instance().persist(bookEntry.getBook(), bookLocation);
	}
}
