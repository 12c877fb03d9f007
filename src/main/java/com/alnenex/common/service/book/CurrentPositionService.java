/*
 * Stores and returns the reading position of each opened book, and forgets a book's position, as
 * deleting a book does.
 */
package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;

/**
 * Remembers the reading position of each book.
 */
public interface CurrentPositionService {

	public BookLocation getCurrentPosition(BookEntry bookEntry);

	public void setCurrentPosition(BookEntry bookEntry, BookLocation bookLocation);

	public void remove(Book book);
}
