package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.book.chapter.ChapterDetails;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.Paginations;
import com.alnenex.common.util.io.CountingReader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs a book with cached chapter details and pagination information.
 */
public abstract class BookEntry {

	private static final Logger log = LoggerFactory.getLogger(BookEntry.class);

	private ChapterDetails chapterDetails;
	private PaginationInformation paginationInformation;

	private final Book book;

	/**
	 * Creates the entry and initializes its pagination information.
	 * 
	 * @param book
	 *            The book.
	 */
	public BookEntry(final Book book) {
		this.book = book;

		// Called from the constructor, so subclass overrides of
		// getPaginationInformationImplementationClass run before subclass fields are initialized.
		initializePaginationInformation();
	}

	protected abstract Class getPaginationInformationImplementationClass();

	protected boolean isPaginationInformationValid(PaginationInformation paginationInformation) {
		// If there is no paginationInformation, then all information must be
		// recalculated
		if (paginationInformation == null) {
			return false;
		}

		// If the variable is not of the correct implementation class, then all
		// information must be recalculated
		if (!getPaginationInformationImplementationClass().isInstance(paginationInformation)) {
			return false;
		}

		return true;
	}

	public PaginationInformation getPaginationInformation() {
		return paginationInformation;
	}

	/**
	 * Gets the chapter details. If the cached chapter details do not match the given width and height, new ones are
	 * created and cached before returning them.
	 * 
	 * @param screenDimensions
	 *            The screen dimensions.
	 * @param usedWidth
	 *            The used width.
	 * @param usedHeight
	 *            The used height.
	 * @return The cached chapter details object.
	 */
	public ChapterDetails getChapterDetails(int[] screenDimensions, int usedWidth, int usedHeight) {
		// Chapter details are cached under a key built from the used width and height, and are
		// rebuilt whenever the key changes.
		String key = getChapterDetailsKey(usedWidth, usedHeight);

		if (!isChapterDetailsUpToDate(key)) {
			setChapterDetails(new ChapterDetails(this, screenDimensions, usedWidth, usedHeight, key));
		}

		return getChapterDetails();
	}

	private boolean isChapterDetailsUpToDate(String key) {
		ChapterDetails details = getChapterDetails();
		if (details != null) {
			String currentKey = getChapterDetailsKey(details);
			if (currentKey.equals(key)) {
				return true;
			}
		}

		return false;
	}

	private String getChapterDetailsKey(int usedWidth, int usedHeight) {
		// The pagination key is always built from 0 and 0 here, so only width and height vary the
		// key.
		String paginationKey = Paginations.getKey(0, 0);
		// For example a width of 320 and a height of 240 give a key starting with "ChapterDetails
		// - 320 240, ".
		return new StringBuffer("ChapterDetails - ").append(usedWidth).append(" ").append(usedHeight).append(", ")
				.append(paginationKey).toString();
	}

	private String getChapterDetailsKey(ChapterDetails chapterDetails) {
		return chapterDetails.getKey();
	}

	public abstract int getChapterCount();

	/**
	 * Gets the title of a chapter.
	 * 
	 * @param n
	 *            The chapter's index in the book.
	 * @return The chapter's title.
	 */
	public abstract String getChapterTitle(int n);

	/**
	 * Gets the indentation level for a chapter.
	 * 
	 * @param n
	 *            The chapter's index in the book.
	 * @return The chapter's indentation level.
	 */
	public abstract int getChapterIndentation(int n);

	/**
	 * Opens a chapter and returns a reader at the start of the chapter.
	 * 
	 * @param n
	 *            The chapter to open.
	 * @return A reader of the chapter's text.
	 */
	public abstract CountingReader openChapterReader(int n) throws Exception;

	public abstract byte[] getImageData(String imagePath) throws IOException;

	public Book getBook() {
		return book;
	}

	protected void setPaginationInformation(PaginationInformation paginationInformation) {
		this.paginationInformation = paginationInformation;
	}

	protected void initializePaginationInformation() {
		PaginationInformation paginationInformation = getPersistedPaginationInformation();
		if (!isPaginationInformationValid(paginationInformation)) {
			try {
				// The implementation class needs a public no-argument constructor; any failure
				// becomes an IllegalStateException.
				paginationInformation = (PaginationInformation) getPaginationInformationImplementationClass()
						.newInstance();
			} catch (Throwable t) {
				String message = "Error instantiating PaginationInformation object.  This should never happen.";
				log.error(message);
				throw new IllegalStateException(message);
			}
		}

		// After this step the pagination information is never null.
		setPaginationInformation(paginationInformation);
	}

	/**
	 * Gets the Pagination Information for this book from the database. The result may be null or not an instance of
	 * the expected implementation class.
	 */
	protected PaginationInformation getPersistedPaginationInformation() {
		PaginationInformation paginationInformation = EreaderApplications.getApplication().getPaginationService()
				.getPaginationInformationFromDatabase(getBook());
		return paginationInformation;
	}

	private void setChapterDetails(ChapterDetails chapterDetails) {
		this.chapterDetails = chapterDetails;
	}

	private ChapterDetails getChapterDetails() {
		return this.chapterDetails;
	}

}
