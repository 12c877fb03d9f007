/*
 * Saves one PaginationInformation per book in a singleton object store keyed by "bookKey". persist
 * reads the value from the BookEntry itself and keys it by Books.getKey of that entry. get expects
 * the caller to supply the key string already computed.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Books;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;

/**
 * @exclude
 */
public class PaginationInformationStore extends AbstractObjectStore<PaginationInformation> {
	private static PaginationInformationStore myself;

	public static PaginationInformationStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			myself = new PaginationInformationStore(keyNames);
		}

		return myself;
	}

	private PaginationInformationStore(Set<String> keyNames) {
		super(keyNames);
	}

	@Override
	protected String getDatabaseName() {
		// The database takes its name from the PaginationInformation model class rather than from
		// this store class, so it is called "PaginationInformation".
		return PaginationInformation.class.getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 4;
	}

	public PaginationInformation get(String bookKey) {
		return this.get("bookKey", bookKey);
	}

	public void remove(Book book) {
		String key = Books.getKey(book);
		super.remove("bookKey", key);
	}

	public void persist(BookEntry bookEntry) {
		String key = Books.getKey(bookEntry);
		super.persist("bookKey", key, bookEntry.getPaginationInformation());
	}
}
