/*
 * Keeps each chapter's bookmarks as a Vector of Integers in a singleton object store whose records
 * are keyed by two names, "bookKey" and "chapterIndex". Reads and writes build the full two-entry
 * key map, whether they start from a BookEntry or a Book. removeAll instead builds a map holding
 * only the book key, with no chapter entry.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Books;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.obtebex.android.persistence.AbstractObjectStore;

public class BookmarkStore extends AbstractObjectStore<Vector<Integer>> {
	private static BookmarkStore myself;

	private BookmarkStore(HashSet<String> keyNames) {
		super(keyNames);
	}

	public static BookmarkStore instance() {
		if (myself == null) {
			HashSet<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			keyNames.add("chapterIndex");
			myself = new BookmarkStore(keyNames);
		}

		return myself;
	}

	@Override
	protected String getDatabaseName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 3;
	}

	public Vector<Integer> get(BookEntry bookEntry, int chapterIndex) {
		Map<String, String> keyMap = this.getKeyMap(bookEntry, chapterIndex);
		return super.get(keyMap);
	}

	public void persist(BookEntry bookEntry, int chapterIndex, Vector<Integer> bookMarks) {
		Map<String, String> keyMap = this.getKeyMap(bookEntry, chapterIndex);
		super.persist(keyMap, bookMarks);
	}

	public void persist(Book book, int chapterIndex, Vector<Integer> bookMarks) {
		Map<String, String> keyMap = this.getKeyMap(book, chapterIndex);
		super.persist(keyMap, bookMarks);
	}

	/**
	 * Both object overloads reduce their argument to a key string with Books.getKey and then share
	 * the String overload, so the map has the same shape for either entry point.
	 */
	private Map<String, String> getKeyMap(BookEntry bookEntry, int chapterIndex) {
		String bookKey = Books.getKey(bookEntry);
		return this.getKeyMap(bookKey, chapterIndex);
	}

	private Map<String, String> getKeyMap(Book book, int chapterIndex) {
		String bookKey = Books.getKey(book);
		return this.getKeyMap(bookKey, chapterIndex);
	}

	private Map<String, String> getKeyMap(String bookKey, int chapterIndex) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookKey", bookKey);
		// The index is stored as decimal text: chapter 7 becomes "7", and -1 becomes "-1".
		map.put("chapterIndex", Integer.toString(chapterIndex));
		return map;
	}

	public void removeAll(Book book) {
		String bookKey = Books.getKey(book);
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("bookKey", bookKey);
		this.remove(keyMap);
	}
}
