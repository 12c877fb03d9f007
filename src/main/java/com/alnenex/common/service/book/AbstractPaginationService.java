/*
 * Base for pagination storage. Subclasses load and save per-chapter paginations and book-level
 * pagination information. The concrete helpers here build the lookup keys, either from a Book or
 * from a chapter entry plus a rows and columns size, then delegate to the abstract lookups.
 */
package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.Paginations;

public abstract class AbstractPaginationService {

	protected abstract PaginationInformation getPaginationInformationFromDatabase(String bookKey);

	public abstract Pagination getPaginationFromDatabase(BookEntry bookEntry, int chapterIndex, String paginationKey);

	public abstract void fireChapterFoundEvent(int chapterIndex);

	public abstract void fireLinkAnchorFoundEvent(String anchor, BookLocation bookLocation);

	public abstract void onPaginationComplete(String bookKey, String paginationKey);

	public abstract void savePagination(ChapterEntry chapterEntry, Pagination pagination);

	public abstract void savePaginationInformation(BookEntry bookEntry);

	public abstract void removePaginationInformation(Book book);

	public abstract void removePaginations(Book book);

	/**
	 * The default places no cap on the chapter count; subclasses can override this to set a limit.
	 */
	public int getMaximumNumberOfChapters() {
		return Integer.MAX_VALUE;
	}

	protected PaginationInformation getPaginationInformationFromDatabase(Book book) {
		String bookKey = Books.getKey(book);
		return getPaginationInformationFromDatabase(bookKey);
	}

	/**
	 * The key is built only from rows and cols, while the book and chapter index come from the
	 * chapter entry.
	 */
	public Pagination getPaginationFromDatabase(ChapterEntry chapterEntry, int rows, int cols) {
		BookEntry bookEntry = chapterEntry.getBookEntry();
		int chapterIndex = chapterEntry.getChapterIndex();
		String paginationKey = Paginations.getKey(rows, cols);
		return getPaginationFromDatabase(bookEntry, chapterIndex, paginationKey);
	}

}
