/*
 * Builds the Android objects that the shared ereader code asks for: the PageablePaginator, this
 * package's ImageDescriptor, and EpubFile views over an epub2pml EPUBFile. The EpubFile and
 * Chapter views are anonymous adapters that hold the EPUBFile and forward each call to it.
 */
package com.alnenex.android.common.service;

import com.alnenex.android.common.model.ImageDescriptor;
import com.alnenex.android.common.service.book.pagination.PageablePaginator;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.epub.Chapter;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.parser.AbstractPageablePaginator;
import com.alnenex.java.epub2pml.model.EPUBFile;
import com.alnenex.java.epub2pml.model.OPFItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.obtebex.android.util.ObjectFactory;
import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;

public class EreaderObjectFactory extends ObjectFactory implements com.alnenex.common.service.EreaderObjectFactory {

	@Override
	public AbstractPageablePaginator createPageablePaginator(Pageable pageable, Pagination pagination)
			throws Throwable {
		return new PageablePaginator(pageable, pagination);
	}


	@Override
	public AbstractImageDescriptor createImageDescriptor(BookEntry bookEntry, ImageAttributes attributes, int width, int height) {
		return new ImageDescriptor(bookEntry, attributes, width, height);
	}

	/**
	 * Creates an EPUBFile loader
	 */
	@Override
	public EpubFile createEpubFile(String path) throws Exception {
		EPUBFile file = new EPUBFile(path);
		return wrapEPUBFile(file);
	}

	/**
	 * Creates an EPUBFile loader using the given username and unlock code
	 */
	@Override
	public EpubFile createEpubFile(String path, String username, String unlockcode) throws Exception {
		EPUBFile epubfile = new EPUBFile(path, username, unlockcode);
		return wrapEPUBFile(epubfile);
	}
	
	/**
	 * getFilename picks from the file list by position. getSpineSize and getChapter both count
	 * spine positions, so chapter indexes run from 0 to getSpineSize() - 1, and Vector.elementAt
	 * throws outside that range.
	 */
	private EpubFile wrapEPUBFile(final EPUBFile epubFile) {
		return new EpubFile() {
			@Override
			public String getAuthor() {
				return epubFile.getAuthor();
			}
			@Override
			public InputStream getFile(String filename) throws IOException {
				return epubFile.getFile(filename);
			}
			@Override
			public int getOPFItemIndexForFilename(String filename) {
				return epubFile.getOPFItemIndexForFilename(filename);
			}
			@Override
			public String getTitle() {
				return epubFile.getTitle();
			}
			@Override
			public boolean isLocked() {
				return epubFile.isLocked();
			}
			@Override
			public String getFilename(int fileIndex) {
				return epubFile.getFiles().elementAt(fileIndex);
			}
			@Override
			public int getSpineSize() {
				return epubFile.getSpine().size();
			}
			@Override
			public Chapter getChapter(int chapterIndex) {
				return createChapter(epubFile, chapterIndex);
			}
		};
	}

	/**
	 * The chapter index is captured rather than the OPF item, so each call looks the item up in
	 * the spine again.
	 */
	private Chapter createChapter(final EPUBFile epubFile, final int chapterIndex) {
		return new Chapter() {
			private OPFItem getOPFItem() {
				return epubFile.getSpine().elementAt(chapterIndex);
			}
			private com.alnenex.java.epub2pml.model.Chapter getChapter() {
				return getOPFItem().getChapter();
			}

			public String getLabel() {
				final com.alnenex.java.epub2pml.model.Chapter chapter = getChapter();
				// A spine item without chapter data gets its index as its label and level 0; for
				// example, index 3 becomes "3".
				return chapter != null ? chapter.getLabel() : Integer.toString(chapterIndex);
			}

			public int getLevel() {
				final com.alnenex.java.epub2pml.model.Chapter chapter = getChapter();
				return chapter != null ? chapter.getLevel() : 0;
			}

			public Reader getReader() throws Exception {
				// Hands this spine item and its index to processOPFItem and returns the Reader it
				// produces for the chapter's content.
				return epubFile.processOPFItem(getOPFItem(), chapterIndex);
			}
		};
	}

}
