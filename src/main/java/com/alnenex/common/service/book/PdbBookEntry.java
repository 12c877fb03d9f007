package com.alnenex.common.service.book;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.model.book.PdbPaginationInformation;
import com.alnenex.common.service.book.pdb.PdbFileManager;
import com.alnenex.common.util.Images;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An open PDB book: its file, the statistics read from its header (and the credentials used to
 * unlock it), and its chapters as the table of contents parser finds them.
 */
public class PdbBookEntry extends BookEntry {

	private static final Logger log = LoggerFactory.getLogger(PdbBookEntry.class);

	/** Length of the name at the start of an image record, after its 4-byte tag. */
	private static final int IMAGE_NAME_LENGTH = 32;
	/**
	 * The name takes bytes 4 to 35 of the record.
	 */
	private static final int IMAGE_NAME_OFFSET = 4;

	private final BookStatistics bookStatistics;
	private final PdbFileManager pdbFileManager;

	/**
	 * Opens the book's file and reads its record list; the header is read by BookHeaderService.
	 */
	public PdbBookEntry(Book book) throws IOException {
		super(book);
		// Starts empty. The header and any credentials are filled in later by BookUnlockService
		// and BookHeaderService.
		bookStatistics = new BookStatistics(null, null);
		pdbFileManager = new PdbFileManager(book);
	}

	public BookStatistics getBookStatistics() {
		return bookStatistics;
	}

	public PdbFileManager getPdbFileManager() {
		return pdbFileManager;
	}

	public PdbPaginationInformation getPdbPaginationInformation() {
		return (PdbPaginationInformation) getPaginationInformation();
	}

	protected Class getPaginationInformationImplementationClass() {
		return PdbPaginationInformation.class;
	}

	public int getChapterCount() {
		return getPdbPaginationInformation().getChapters().size();
	}

	public String getChapterTitle(int n) {
		return getChapter(n).getTitle();
	}

	public int getChapterIndentation(int n) {
		return getChapter(n).getIndentation();
	}

	private PdbChapter getChapter(int n) {
		return (PdbChapter) getPdbPaginationInformation().getChapters().elementAt(n);
	}

	public CountingReader openChapterReader(int n) throws Exception {
		return Readers.createChapterReader(this, n);
	}

	/**
	 * Finds the image record with the given name and returns the image bytes after its metadata,
	 * or null when the book holds no such image. Record indexes found are kept by name.
	 */
	public byte[] getImageData(String imagePath) throws IOException {
		Hashtable imageIndexes = getPdbPaginationInformation().getImageIndexesByFilename();
		Integer recordIndex = (Integer) imageIndexes.get(imagePath);

		// The name is not cached yet, so the image records are scanned in order. Every name seen
		// is cached, and the scan stops at the match, so records after it stay unscanned until
		// asked for.
		if (recordIndex == null) {
			int firstImageRecord = getBookStatistics().getFirstImageRecord();
			int imageRecordCount = getBookStatistics().getImageRecordCount();
			// For example, a first image record of 10 and 3 image records scan records 10, 11 and
			// 12.
			for (int i = firstImageRecord; i < firstImageRecord + imageRecordCount; i++) {
				byte[] record = getPdbFileManager().readRecordData(i);
				String name = getImageName(record);
				if (name != null) {
					imageIndexes.put(name, new Integer(i));
				}
				if (imagePath.equals(name)) {
					return getImageBytes(record);
				}
			}
			log.debug("No image named " + imagePath + " in " + getBook().getFilename());
			return null;
		}

		// A cached index is only stored for a record whose name was read, so that record is at
		// least IMAGE_METADATA_LENGTH long.
		return getImageBytes(getPdbFileManager().readRecordData(recordIndex.intValue()));
	}

	/**
	 * The name is the NUL-padded text in the 32 bytes after the record's 4-byte tag.
	 */
	private static String getImageName(byte[] record) throws IOException {
		// Records shorter than the metadata hold no name. They are skipped rather than read past
		// their end.
		if (record.length < Images.IMAGE_METADATA_LENGTH) {
			return null;
		}
		int length = 0;
		// The name ends at the first NUL or after 32 bytes, whichever comes first.
		while (length < IMAGE_NAME_LENGTH && record[IMAGE_NAME_OFFSET + length] != 0) {
			length++;
		}
		// ISO-8859-1 maps each byte to one char, so any byte decodes.
		return new String(record, IMAGE_NAME_OFFSET, length, "ISO-8859-1");
	}

	private static byte[] getImageBytes(byte[] record) {
		// Never negative: this is called only for records that passed the length check in
		// getImageName.
		int length = record.length - Images.IMAGE_METADATA_LENGTH;
		byte[] image = new byte[length];
		System.arraycopy(record, Images.IMAGE_METADATA_LENGTH, image, 0, length);
		return image;
	}

	public String toString() {
		return "PdbBookEntry for " + getBook();
	}
}
