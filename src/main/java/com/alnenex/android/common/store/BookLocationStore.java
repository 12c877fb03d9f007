/*
 * Persists one BookLocation per book in a lazily created singleton object store keyed on the
 * single name "bookKey". Each public method turns its Book or BookEntry argument into that key
 * through Books.getKey. A location written with a Book is therefore read back with a BookEntry
 * only when both produce the same key string.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Books;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookLocationStore extends AbstractObjectStore<BookLocation> {
	private static final Logger log = LoggerFactory.getLogger(BookShelfStore.class);

	private static BookLocationStore myself;

	private BookLocationStore(Set<String> keyNames) {
		super(keyNames);
	}

	/**
	 * Created on the first call and reused afterwards; the one key name registered here is the
	 * same "bookKey" that every method below passes.
	 */
	public static BookLocationStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			myself = new BookLocationStore(keyNames);
		}

		return myself;
	}

	@Override
	protected String getDatabaseName() {
		return BookLocationStore.class.getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 2;
	}

	public void remove(Book book) {
		String key = Books.getKey(book);
		super.remove("bookKey", key);
	}

	public void persist(Book book, BookLocation bookLocation) {
		String key = Books.getKey(book);
		super.persist("bookKey", key, bookLocation);
	}

	public BookLocation get(BookEntry bookEntry) {
		String key = Books.getKey(bookEntry);
		return super.get("bookKey", key);
	}
}
