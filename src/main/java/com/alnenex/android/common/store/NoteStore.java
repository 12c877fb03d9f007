/*
 * Stores each chapter's notes as a sorted TreeSet of Note in a singleton object store keyed by
 * "bookKey" and "chapterIndex". persist takes both parts from a ChapterEntry, while get takes them
 * as a BookEntry and an index. Both go through getKeyMap, so a set written for a chapter is read
 * back with the same two values. remove(Book) passes only "bookKey", with no chapter index.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.Books;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.obtebex.android.persistence.AbstractObjectStore;

public class NoteStore extends AbstractObjectStore<TreeSet<Note>> {
	private static NoteStore myself;

	/**
	 * Unlike the other stores here, this constructor is protected, so a subclass can supply its
	 * own key names; instance() still builds only this class.
	 */
	protected NoteStore(Set<String> keyNames) {
		super(keyNames);
	}

	public static NoteStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("bookKey");
			keyNames.add("chapterIndex");
			myself = new NoteStore(keyNames);
		}

		return myself;
	}

	@Override
	protected String getDatabaseName() {
		return NoteStore.class.getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 3;
	}

	private Map<String, String> getKeyMap(BookEntry bookEntry, int chapterIndex) {
		String bookKey = Books.getKey(bookEntry);
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookKey", bookKey);
		map.put("chapterIndex", Integer.toString(chapterIndex));
		return map;
	}

	public TreeSet<Note> get(BookEntry bookEntry, int chapterIndex) {
		Map<String, String> keyMap = this.getKeyMap(bookEntry, chapterIndex);
		return super.get(keyMap);
	}

	public void remove(Book book) {
		String bookKey = Books.getKey(book);
		super.remove("bookKey", bookKey);
	}

	public void persist(ChapterEntry chapterEntry, TreeSet<Note> notes) {
		BookEntry bookEntry = chapterEntry.getBookEntry();
		int chapterIndex = chapterEntry.getChapterIndex();

		Map<String, String> keyMap = this.getKeyMap(bookEntry, chapterIndex);
		super.persist(keyMap, notes);
	}
}
