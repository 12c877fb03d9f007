package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.EpubPaginationInformation;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.book.chapter.ChapterCacheManager;
import com.alnenex.common.util.io.CountingReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.obtebex.mobile.util.io.IOUtility;

/**
 * An open EPUB book: its file as the object factory's adapter reads it, and one chapter cache
 * manager per chapter being read.
 */
public class EpubBookEntry extends BookEntry {

	private final EpubFile epubFile;
	/**
	 * Chapter index (Integer) to the ChapterCacheManager that serves its readers; a manager
	 * removes itself when its last reader closes.
	 */
	private final Map chapterContentManagers = new Hashtable();

	public EpubBookEntry(Book book, EpubFile epubFile) {
		super(book);
		this.epubFile = epubFile;
	}

	public EpubFile getEpubFile() {
		return epubFile;
	}

	/**
	 * This is the live table, not a copy. Callers that change it should lock on it, as
	 * openChapterReader does.
	 */
	public Map getChapterContentMangers() {
		return chapterContentManagers;
	}

	protected Class getPaginationInformationImplementationClass() {
		return EpubPaginationInformation.class;
	}

	public int getChapterCount() {
		return getEpubFile().getSpineSize();
	}

	public String getChapterTitle(int n) {
		return getEpubFile().getChapter(n).getLabel();
	}

	public int getChapterIndentation(int n) {
		return getEpubFile().getChapter(n).getLevel();
	}

	/**
	 * Readers of one chapter share its cache manager, which converts the chapter once.
	 */
	public CountingReader openChapterReader(int n) throws Exception {
		ChapterCacheManager manager;
		// The lookup and the insertion happen under one lock, so two readers of a chapter never
		// create two managers.
		synchronized (chapterContentManagers) {
			Integer key = new Integer(n);
			manager = (ChapterCacheManager) chapterContentManagers.get(key);
			if (manager == null) {
				manager = new ChapterCacheManager(this, n);
				chapterContentManagers.put(key, manager);
			}
		}
		// The reader is opened outside the lock, so opening one chapter does not hold up lookups
		// for other chapters.
		return new CountingReader(manager.openReader());
	}

	/**
	 * Returns the bytes of a file in the book, e.g. an image.
	 */
	public byte[] getImageData(String imagePath) throws IOException {
		// The stream is closed even when reading it fails.
		InputStream in = getEpubFile().getFile(imagePath);
		try {
			return IOUtility.getInputStreamAsByteArray(in);
		} finally {
			IOUtility.safeClose(in);
		}
	}

	public String toString() {
		return "EpubBookEntry for " + getBook();
	}
}
