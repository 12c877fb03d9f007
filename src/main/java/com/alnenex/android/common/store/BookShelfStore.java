/*
 * Stores Book objects in a singleton object store keyed by "bookKey" and adds a prefix lookup that
 * lists the stored keys under a path. Writes and removals derive the key from the Book with
 * Books.getKey. get takes the key string directly, for example one returned by getKeysForPath.
 */
package com.alnenex.android.common.store;

import android.database.DatabaseUtils;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookShelfStore extends AbstractObjectStore<Book> {
	private static final Logger log = LoggerFactory.getLogger(BookShelfStore.class);

	private static BookShelfStore myself;

	private BookShelfStore(Set<String> keyNames) {
		super(keyNames);
	}

	public static BookShelfStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			myself = new BookShelfStore(keyNames);
		}

		return myself;
	}

	@Override
	protected int getDatabaseVersion() {
		return 2;
	}

	@Override
	protected String getDatabaseName() {
		return BookShelfStore.class.getSimpleName();
	}

	public List<String> getKeysForPath(String path) {
		return this.getKeys("bookKey", this.getSelection(path));
	}

	// Matches every book key that starts with the given path
	private String getSelection(String path) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so the
		// path "/sd/books/" becomes bookKey LIKE '/sd/books/%'.
		String selection = "bookKey LIKE " + DatabaseUtils.sqlEscapeString(path + '%');
		return selection;
	}

	public Book get(String key) {
		return super.get("bookKey", key);
	}

	public void remove(Book book) {
		String key = Books.getKey(book);
		this.remove(key);
	}

	/**
	 * Returns the int result of the base remove; the public remove(Book) discards it.
	 */
	private int remove(String key) {
		return super.remove("bookKey", key);
	}

	public void persist(Book book) {
		String key = Books.getKey(book);
		super.persist("bookKey", key, book);
	}
}
