package com.alnenex.common.util;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.PdbBookEntry;

import java.io.IOException;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for books: keys, paths, formats, metadata, cover URLs, progress and deletion.
 */
public class Books {

	private static final Logger log = LoggerFactory.getLogger(Books.class);

	private static final String PDB_EXTENSION = ".pdb";
	private static final String EPUB_EXTENSION = ".epub";

	/**
	 * The PDB database type of a dictionary; books have any other type.
	 */
	public static final String DICTIONARY_PDB_TYPE = "Dict";

	/**
	 * The key of a book: its folder and file name joined by one '/'. A book not yet on the device
	 * is keyed by the folder it would be saved in, so it matches the same book on the shelf.
	 */
	public static String getKey(Book book) {
		return getKey(getDirectory(book), book.getFilename());
	}

	public static String getKey(BookEntry bookEntry) {
		return getKey(bookEntry.getBook());
	}

	public static String getKey(String path, String filename) {
		// With no folder, the key is the file name alone.
		if (path == null || path.length() == 0) {
			return filename;
		}
		// For example, "books" or "books/" with "a.pdb" both give "books/a.pdb", with no doubled
		// slash.
		return path.endsWith("/") ? path + filename : path + '/' + filename;
	}

	/**
	 * The full path of the book's file, or null when the book is not on the device.
	 */
	public static String getBookPath(Book book) {
		String path = book.getPath();
		return path == null ? null : getKey(path, book.getFilename());
	}

	/**
	 * The book's folder, or the folder books are saved in when the book has none.
	 */
	static String getDirectory(Book book) {
		String path = book.getPath();
		if (path == null) {
			EreaderApplication application = EreaderApplications.getApplication();
			// Without an application the folder is "", so the key is the bare file name.
			path = application == null ? "" : application.getFileService().getCurrentPath();
		}
		return path;
	}

	public static boolean isPdbBook(Book book) {
		return isPdbBook(book.getFilename());
	}

	public static boolean isPdbBook(String filename) {
		// The case of the extension is ignored, so "A.PDB" counts.
		return filename != null && filename.toLowerCase().endsWith(PDB_EXTENSION);
	}

	public static boolean isEpubBook(Book book) {
		return isEpubBook(book.getFilename());
	}

	public static boolean isEpubBook(String filename) {
		return filename != null && filename.toLowerCase().endsWith(EPUB_EXTENSION);
	}

	/**
	 * A dictionary is a PDB book whose PDB database type is DICTIONARY_PDB_TYPE.
	 */
	public static boolean isDictionary(BookEntry bookEntry) {
		// EPUB books are never dictionaries.
		if (!(bookEntry instanceof PdbBookEntry)) {
			return false;
		}
		PdbBookEntry pdbBookEntry = (PdbBookEntry) bookEntry;
		return DICTIONARY_PDB_TYPE.equals(pdbBookEntry.getPdbFileManager().getPdbMetadata().getType());
	}

	/**
	 * Fills the book's title, author and ISBN from the book file where it holds them. A file whose
	 * metadata cannot be read keeps the values the book has.
	 */
	public static void readBookMetadata(Book book) throws IOException {
		if (isEpubBook(book)) {
			readEpubMetadata(book);
		} else {
			// Every file name that is not EPUB is read as PDB, whatever its extension.
			PdbBooks.readMetadata(book);
		}
	}

	private static void readEpubMetadata(Book book) {
		try {
			EpubFile epubFile = EreaderApplications.getApplication().getEreaderObjectFactory()
					.createEpubFile(getBookPath(book));
			String title = epubFile.getTitle();
			// Values that Text.isNull rejects leave the book's own value in place.
			if (!Text.isNull(title)) {
				book.setTitle(title);
			}
			String author = epubFile.getAuthor();
			if (!Text.isNull(author)) {
				book.setAuthor(author);
			}
		} catch (Throwable t) {
			// Failures here are logged, not thrown, so the book keeps the values it had.
			log.error("Error reading the metadata of " + book, t);
		}
	}

	public static String getSmallCoverImageUrl(Book book) {
		return getCoverImageUrl(book.getSmallCoverImage());
	}

	public static String getLargeCoverImageUrl(Book book) {
		return getCoverImageUrl(book.getLargeCoverImage());
	}

	/**
	 * A cover image named by the store lies under the application's cover base URL; null when
	 * there is none.
	 */
	private static String getCoverImageUrl(String image) {
		if (Text.isNull(image)) {
			return null;
		}
		// A full URL from the store is used as given.
		if (image.indexOf("://") != -1) {
			return image;
		}
		String baseUrl = EreaderApplications.getApplication().getCoverBaseUrl();
		// Exactly one slash joins the two parts: "base/" with "/a.jpg" and "base" with "a.jpg"
		// both give "base/a.jpg".
		if (baseUrl.endsWith("/") && image.startsWith("/")) {
			image = image.substring(1);
		} else if (!baseUrl.endsWith("/") && !image.startsWith("/")) {
			baseUrl = baseUrl + '/';
		}
		return baseUrl + image;
	}

	/**
	 * How far the reader is through the book, from 0 to 1: by pages once the whole book is
	 * paginated, otherwise by chapters and the page within the current chapter.
	 */
	public static double getProgressPercentage(BookViewerHelper bookViewerHelper) {
		int totalNumberOfPages = bookViewerHelper.getTotalNumberOfPages();
		int pageNumberInBook = bookViewerHelper.getPageNumberInBook();
		// Counted by pages when both numbers are known, e.g. page 30 of 120 gives 0.25. The result
		// is capped at 1.0.
		if (totalNumberOfPages > 0 && pageNumberInBook > 0) {
			return Math.min(1.0, pageNumberInBook / (double) totalNumberOfPages);
		}

		int chapterCount = bookViewerHelper.getBookEntry().getChapterCount();
		// With no chapters or no location, progress is 0, which avoids dividing by zero.
		if (chapterCount <= 0 || bookViewerHelper.getBookLocation() == null) {
			return 0;
		}
		int chapterIndex = bookViewerHelper.getBookLocation().getChapterIndex();
		double progressInChapter = 0;
		Pagination pagination = bookViewerHelper.getPagination();
		// The page within the chapter counts only once that chapter's pagination is complete. For
		// example, chapter index 2 of 10 on page 3 of 12 gives (2 + 0.25) / 10 = 0.225.
		if (pagination != null && pagination.isPaginationComplete() && pagination.getPages().size() > 0) {
			progressInChapter = bookViewerHelper.getPageNumberInChapter() / (double) pagination.getPages().size();
		}
		return Math.min(1.0, (chapterIndex + progressInChapter) / chapterCount);
	}

	/**
	 * The progress bar text for a chapter, e.g. "Chapter One - Page 3 of 12"; the page part is
	 * left out while the page is unknown.
	 */
	public static String getProgressBarText(String chapterTitle, int numberOfPages, int currentPage) {
		StringBuffer text = new StringBuffer();
		if (!Text.isNull(chapterTitle)) {
			text.append(chapterTitle.trim());
		}
		// The page part appears only when both numbers are positive. The " - " separator is added
		// only after a title.
		if (currentPage > 0 && numberOfPages > 0) {
			if (text.length() > 0) {
				text.append(" - ");
			}
			text.append("Page ").append(currentPage).append(" of ").append(numberOfPages);
		}
		return text.toString();
	}

	/**
	 * The progress bar text for the page shown: the page in the book once the whole book is
	 * paginated, otherwise the chapter title and the page in the chapter.
	 */
	public static String getProgressBarText(BookViewerHelper bookViewerHelper) {
		Pagination pagination = bookViewerHelper.getPagination();
		if (pagination == null || bookViewerHelper.getBookLocation() == null) {
			return "";
		}
		int pageNumberInChapter = bookViewerHelper.getPageNumberInChapter();
		int pagesInChapter = pagination.getPages().size();

		// Alternate content shows only its page within the chapter, without a title.
		if (bookViewerHelper.isDisplayingAlternateContent()) {
			return getProgressBarText(null, pagesInChapter, pageNumberInChapter);
		}

		int totalNumberOfPages = bookViewerHelper.getTotalNumberOfPages();
		int pageNumberInBook = bookViewerHelper.getPageNumberInBook();
		if (totalNumberOfPages > 0 && pageNumberInBook > 0) {
			return getProgressBarText(null, totalNumberOfPages, pageNumberInBook);
		}

		int chapterIndex = bookViewerHelper.getBookLocation().getChapterIndex();
		BookEntry bookEntry = bookViewerHelper.getBookEntry();
		// An index past the last chapter gives no title rather than an exception.
		String chapterTitle = chapterIndex < bookEntry.getChapterCount() ? bookEntry.getChapterTitle(chapterIndex) : null;
		return getProgressBarText(chapterTitle, pagesInChapter, pageNumberInChapter);
	}

	/**
	 * Deletes the book's file and everything stored about it: position, bookmarks, notes,
	 * paginations and, for an EPUB book, its chapter cache files.
	 */
	public static void deleteBook(Book book) {
		EreaderApplication application = EreaderApplications.getApplication();
		AbstractFileService fileService = application.getFileService();

		// The file goes first, then everything stored about the book.
		fileService.deleteFile(book);

		application.getCurrentPositionService().remove(book);
		application.getBookmarkService().removeAll(book);
		application.getNoteService().removeNotes(book);
		application.getPaginationService().removePaginations(book);
		application.getPaginationService().removePaginationInformation(book);

		if (isEpubBook(book) && book.getPath() != null) {
			// The file service's implementation takes the folder first, then the name prefix.
			fileService.deleteFiles(EpubBooks.getCacheDirectory(book), EpubBooks.getCacheFilenamePrefix(book) + '*');
		}
	}
}
