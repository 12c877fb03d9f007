/*
 * Stores each chapter's Pagination in a singleton object store keyed by three names: "bookKey",
 * "paginationKey" and "chapterIndex". One chapter can therefore hold several paginations, told
 * apart by their own key. persist takes that key from the Pagination being saved, while get takes
 * it as a plain string, and both build the same three-entry map. removeAll matches on "bookKey"
 * alone and returns the base remove's result.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.Books;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;

public class PaginationStore extends AbstractObjectStore<Pagination> {
	private static PaginationStore myself;

	private PaginationStore(Set<String> keyNames) {
		super(keyNames);
	}

	@Override
	protected String getDatabaseName() {
		// Named after the Pagination model class, so the database is called "Pagination".
		return Pagination.class.getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 5;
	}

	public static PaginationStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			keyNames.add("paginationKey");
			keyNames.add("chapterIndex");
			myself = new PaginationStore(keyNames);
		}

		return myself;
	}

	public void persist(ChapterEntry chapterEntry, Pagination pagination) {
		Map<String, String> keyMap = this.getKeyMap(chapterEntry, pagination);
		super.persist(keyMap, pagination);
	}

	private Map<String, String> getKeyMap(ChapterEntry chapterEntry, Pagination pagination) {
		BookEntry bookEntry = chapterEntry.getBookEntry();
		int chapterIndex = chapterEntry.getChapterIndex();
		return this.getKeyMap(bookEntry, chapterIndex, pagination);
	}

	private Map<String, String> getKeyMap(BookEntry bookEntry, int chapterIndex, Pagination pagination) {
		String paginationKey = pagination.getKey();
		return this.getKeyMap(bookEntry, paginationKey, chapterIndex);
	}

	/**
	 * This overload takes book, paginationKey, then index, while the public get takes the index
	 * before the key; for chapter 3 with pagination key "p" the map is
	 * bookKey=Books.getKey(bookEntry), paginationKey="p", chapterIndex="3".
	 */
	private Map<String, String> getKeyMap(BookEntry bookEntry, String paginationKey, int chapterIndex) {
		String bookKey = Books.getKey(bookEntry);
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookKey", bookKey);
		map.put("paginationKey", paginationKey);
		map.put("chapterIndex", Integer.toString(chapterIndex));
		return map;
	}

	public Pagination get(BookEntry bookEntry, int chapterIndex, String paginationKey) {
		Map<String, String> keyMap = this.getKeyMap(bookEntry, paginationKey, chapterIndex);
		return this.get(keyMap);
	}

	public int removeAll(Book book) {
		String bookKey = Books.getKey(book);
		return super.remove("bookKey", bookKey);
	}
}
