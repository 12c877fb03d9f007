package com.alnenex.common.service.book.pdb;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.PdbFiles;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the records of a book's PDB file (Palm Database layout, big-endian): the 78-byte header,
 * the record list of 8-byte entries, and each record's bytes on request.
 */
public class PdbFileManager {

	private static final Logger log = LoggerFactory.getLogger(PdbFileManager.class);

	/** Bytes before the type field: name, attributes, version, three dates, modification number, app info and sort info ids. */
	private static final int BYTES_BEFORE_TYPE = 60;
	/** Bytes between the creator field and the record count: unique id seed and next record list id. */
	private static final int BYTES_BEFORE_RECORD_COUNT = 8;
	/** Bytes of a record list entry after its offset: attributes and unique id. */
	private static final int BYTES_AFTER_RECORD_OFFSET = 4;
	/**
	 * 78 = 60 bytes before the type + 4 type + 4 creator + 8 + the 2-byte record count.
	 */
	private static final int HEADER_LENGTH = 78;
	/**
	 * A 4-byte offset followed by 4 bytes of attributes and unique id.
	 */
	private static final int RECORD_ENTRY_LENGTH = 8;

	private final Book book;
	private final PdbMetadata pdbMetadata;

	/**
	 * Opens the book's file and reads its header and record list.
	 */
	public PdbFileManager(Book book) throws IOException {
		this.book = book;
		this.pdbMetadata = readPdbMetadata();
	}

	public PdbMetadata getPdbMetadata() {
		return pdbMetadata;
	}

	/**
	 * Returns the bytes of one record, as they are in the file.
	 */
	public byte[] readRecordData(int recordIndex) throws IOException {
		PdbMetadata metadata = getPdbMetadata();
		// Checked here so that an index outside the list fails with a message naming the file.
		if (recordIndex < 0 || recordIndex >= metadata.getNumberOfRecords()) {
			throw new IOException("Record " + recordIndex + " does not exist; " + book.getFilename() + " has "
					+ metadata.getNumberOfRecords() + " records.");
		}

		int offset = PdbFiles.getRecordOffset(metadata, recordIndex);
		int length = PdbFiles.getRecordLength(metadata, recordIndex, offset);
		// A negative length would fail the array allocation. It is reported as an IOException
		// instead.
		if (length < 0) {
			throw new IOException("Record " + recordIndex + " of " + book.getFilename() + " has a negative length.");
		}

		// Every read opens the file again and skips to the record, so no stream is held between
		// reads.
		InputStream in = openInputStream();
		try {
			skipFully(in, offset);
			byte[] data = new byte[length];
			new DataInputStream(in).readFully(data);
			return data;
		} finally {
			IOUtility.safeClose(in);
		}
	}

	private PdbMetadata readPdbMetadata() throws IOException {
		InputStream in = openInputStream();
		try {
			DataInputStream dis = new DataInputStream(in);
			skipFully(dis, BYTES_BEFORE_TYPE);
			byte[] type = new byte[4];
			dis.readFully(type);
			// Skips the 4-byte creator and the 8 bytes before the count.
			skipFully(dis, 4 + BYTES_BEFORE_RECORD_COUNT);
			// The count is unsigned, so a file lists from 0 to 65535 records.
			int numberOfRecords = dis.readUnsignedShort();

			Vector records = new Vector(numberOfRecords);
			for (int i = 0; i < numberOfRecords; i++) {
				int offset = dis.readInt();
				skipFully(dis, BYTES_AFTER_RECORD_OFFSET);
				records.addElement(new PDBRecord(offset));
			}

			// The stream now stands after 78 + 8 × n bytes, e.g. 78 + 8 × 10 = 158 for ten
			// records. A bundled book is counted on from there.
			long fileSize = getFileSize(dis, HEADER_LENGTH + RECORD_ENTRY_LENGTH * numberOfRecords);
			if (log.isDebugEnabled()) {
				log.debug(book.getFilename() + ": " + numberOfRecords + " records, " + fileSize + " bytes");
			}
			// ISO-8859-1 turns each of the four type bytes into one char, so the type compares to
			// "Dict" as is.
			return new PdbMetadata(new String(type, "ISO-8859-1"), records, fileSize);
		} finally {
			IOUtility.safeClose(in);
		}
	}

	/**
	 * The size of a file on the file system is asked of the file service; a bundled book is
	 * counted by reading the rest of its stream.
	 */
	private long getFileSize(InputStream rest, long bytesRead) throws IOException {
		String bookPath = Books.getBookPath(book);
		if (bookPath != null) {
			return getFileService().getFileSize(bookPath);
		}

		long size = bytesRead;
		byte[] buffer = new byte[4096];
		int read;
		// Counts the rest of the stream; this only works if the stream has not been read past the
		// bytes already counted.
		while ((read = rest.read(buffer)) != -1) {
			size += read;
		}
		return size;
	}

	/**
	 * A book on the file system is opened from its path; one without a path (the help book) is
	 * opened as a bundled resource by its file name.
	 */
	private InputStream openInputStream() throws IOException {
		String bookPath = Books.getBookPath(book);
		InputStream in;
		if (bookPath != null) {
			in = getFileService().openInputStream(bookPath);
		} else {
			in = getFileService().openSpecialInputStream(book.getFilename());
		}

		// A null stream from the file service becomes FileNotFoundException, so callers only deal
		// with exceptions.
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + book.getFilename());
		}
		return in;
	}

	private static void skipFully(InputStream in, long count) throws IOException {
		// InputStream.skip may skip fewer bytes than asked, or none. When it skips none, one byte
		// is read to tell a stall from the end of the file.
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() == -1) {
					throw new EOFException("End of file reached while skipping");
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private static AbstractFileService getFileService() {
		return EreaderApplications.getApplication().getFileService();
	}
}
