/*
 * Reads content out of Pdb books: footnotes and sidebars by name, text records by index, and
 * title, ISBN and author from the info record. Every record read goes through
 * getDecryptedRecordData, which reads a record's raw bytes, decrypts them when the book statistics
 * mark the book encrypted and decompresses them when a compression type is set. Footnote and
 * sidebar names are first mapped to a record index through the entry's pagination information, and
 * a decryptor is requested from DecryptorFactory on each call. On failure the bytes from each
 * stage are written to the debug log before the exception is rethrown.
 */
package com.alnenex.common.util;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.model.book.InfoRecord;
import com.alnenex.common.model.book.PdbPaginationInformation;
import com.alnenex.common.service.AbstractEncryptionService;
import com.alnenex.common.service.book.BookHeaderService;
import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;
import java.io.Reader;

import java.util.Arrays;

import org.obtebex.mobile.util.ByteArrays;
import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdbBooks {
	
	private static final Logger log = LoggerFactory.getLogger( PdbBooks.class );

	/** Constant representing the index of the first text record in a Pdb Book. */
	public static final int FIRST_TEXT_RECORD_INDEX = 1;

	public static String getFootnote( PdbBookEntry pdbBookEntry, String refId ) throws Exception {
		// Lowercasing first means ids that differ only in case, such as "Note1" and "note1", find
		// the same entry.
		refId = refId.toLowerCase();
		PdbPaginationInformation stats = pdbBookEntry.getPdbPaginationInformation();
		Integer index = (Integer) stats.getFootnoteIndexesByName().get( refId );
		String footnote;
		// An unknown id returns null without reading any record.
		if ( index == null ) {
			footnote = null;
		} else {
			DESDecryptor decryptor = createDecryptor( pdbBookEntry );
			byte[] decrypted = getDecryptedRecordData( pdbBookEntry, decryptor, index.intValue() );
			Reader reader = null;
			try {
				// The record bytes, already decrypted and decompressed, are read into a string;
				// the reader is closed in finally.
				reader = Readers.createReader( decrypted );
				footnote = IOUtility.getReaderAsString( reader );
			} finally {
				IOUtility.safeClose( reader );
			}
		}

		return footnote;
	}

	private static DESDecryptor createDecryptor( PdbBookEntry bookEntry ) {
		DESDecryptor decryptor = DecryptorFactory.createDecryptor( bookEntry );
		return decryptor;
	}

	/**
	 * Returns an entry whose header has already been read, ready for readInfoRecord.
	 */
	private static PdbBookEntry getDummyBookEntry( Book book ) throws Throwable {
		PdbBookEntry dbe = new PdbBookEntry( book );
		BookHeaderService.readHeader( dbe );

		return dbe;
	}

	public static void readMetadata( Book book ) {
		try {
			// Create an empty BookEntry to use metadata reading on.
			PdbBookEntry dbe = getDummyBookEntry( book );

			// Set any metadata into the book itself.
			if ( dbe != null ) {
				InfoRecord ir = BookHeaderService.readInfoRecord( dbe );

				// A field is copied only when Text.isNull rejects it, so the book keeps its own
				// value where the info record has none.
				if ( Text.isNull( ir.getTitle() ) == false ) {
					log
							.debug( "Setting Book Title from InfoRecord: "
									+ ir.getTitle() );
					book.setTitle( ir.getTitle() );
				}

				String isbn = ir.getIsbn();
				if ( Text.isNull( isbn ) == false ) {
					// Hyphens are removed before storing, e.g. "1-23-4" becomes "1234".
					isbn = Text.replaceAll( isbn, "-", "" );
					log.debug( "Setting ISBN from InfoRecord: " + isbn );
					book.setISBN( isbn );
				}

				if ( Text.isNull( ir.getAuthor() ) == false ) {
					log.debug( "Setting Author from InfoRecord: " + ir.getAuthor() );
					book.setAuthor( ir.getAuthor() );
				}
			}

		} catch ( Throwable t ) {
			// Any failure is logged and swallowed; fields copied before the failure stay set on
			// the book.
			log.error( "Error setting metadata from book: " + book, t );
		}
	}

	/**
	 * Same lookup and read as getFootnote, against the sidebar index table.
	 */
	public static String getSidebar( PdbBookEntry dbe, String refId ) throws Exception {
		refId = refId.toLowerCase();
		PdbPaginationInformation stats = dbe.getPdbPaginationInformation();
		Integer index = (Integer) stats.getSidebarIndexesByName().get( refId );
		String sidebar;
		if ( index == null ) {
			sidebar = null;
		} else {
			DESDecryptor decryptor = createDecryptor( dbe );
			byte[] decrypted = getDecryptedRecordData( dbe, decryptor, index.intValue() );
			Reader reader = null;
			try {
				reader = Readers.createReader( decrypted );
				sidebar = IOUtility.getReaderAsString( reader );
			} finally {
				IOUtility.safeClose( reader );
			}
		}
		return sidebar;
	}

	/**
	 * Returns the specified text record of the specified PdbBookEntry.
	 * 
	 * @return the specified text record of the specified PdbBookEntry.
	 * @param bookEntry
	 *          a PdbBookEntry.
	 * @param index
	 *          the index of the specified text record.
	 * @throws IOException
	 *           if an I/O error occurs.
	 */
	public static byte[] getTextRecord( PdbBookEntry bookEntry, DESDecryptor decryptor, int index )
			throws IOException {

		BookStatistics bs = bookEntry.getBookStatistics();
		byte[] data;

		// Valid indexes run from 1 to count - 1: with 5 text records, index 0 and indexes 5 and
		// above throw, while 1 to 4 are read.
		if ( index >= bs.getTextRecordCount() ) {
			throw new IndexOutOfBoundsException( "There are only " + bs.getTextRecordCount()
					+ " text records, and index " + index + " was requested." );
		} else if ( index == 0 ) {
			throw new IndexOutOfBoundsException(
					"The text record at index 0 contains the header.  You can not retrieve it using this method.  The first actual text record containing text starts at index 1." );
		} else {
			data = getDecryptedRecordData( bookEntry, decryptor, index );
		}
		return data;
	}
	

	private static byte[] getDecryptedRecordData( PdbBookEntry bookEntry, DESDecryptor decryptor,
			int recordIndex ) throws IOException {
		BookStatistics bs = bookEntry.getBookStatistics();
		AbstractEncryptionService encryptionService = EreaderApplications.getApplication()
				.getEncryptionService();
		byte[] decrypted = null;
		byte[] uncompressed = null;
		byte[] encrypted = null;

		try {
			// Each stage keeps its own variable so logData can show how far the record got before
			// a failure.
			encrypted = bookEntry.getPdbFileManager().readRecordData( recordIndex );
			// Decryption runs only for books marked encrypted, and decompression only for a
			// non-zero compression type; otherwise the previous stage's bytes pass through
			// unchanged.
			if ( bs.isEncrypted() ) {
				decrypted = encryptionService.decryptRecordData( decryptor, encrypted );
			} else {
				decrypted = encrypted;
			}

			int compressionType = bs.getCompressionType();
			if ( compressionType != 0 ) {
				uncompressed = encryptionService.decompressRecordData( bookEntry, decrypted );
			} else {
				uncompressed = decrypted;
			}
			return uncompressed;
		} catch ( IOException e ) {
			// Both IOException and RuntimeException are logged with the stage data and rethrown
			// unchanged; stages not yet reached are still null.
			logData( recordIndex, encrypted, decrypted, uncompressed, e );
			throw e;
		} catch ( RuntimeException e ) {
			logData( recordIndex, encrypted, decrypted, uncompressed, e );
			throw e;
		}
	}

	private static void logData( int index, byte[] raw, byte[] decrypted, byte[] uncompressed,
			Throwable fromException ) {

		// Nothing is logged unless debug is enabled, so the CSV dumps of the byte arrays are only
		// built then.
		if ( log.isDebugEnabled() ) {
			log.debug( "Record Index: " + index );

			if ( raw == null ) {
				log.debug( "The raw data is null." );
			} else {
				log.debug( "Raw Data: " + ByteArrays.toCSV( raw ) );
			}

			if ( decrypted == null ) {
				log.debug( "The decrypted data is null." );
			} else {
				// A stage that produced the same bytes as the one before is reported as unchanged
				// instead of being dumped again.
				if ( Arrays.equals( raw, decrypted ) ) {
					log.debug( "The decrypted data is the same as the raw data." );
				} else {
					log.debug( "Decrypted Data: " + ByteArrays.toCSV( decrypted ) );
				}
			}

			if ( uncompressed == null ) {
				log.debug( "The decompressed data is null." );
			} else {
				if ( Arrays.equals( decrypted, uncompressed ) ) {
					log.debug( "The decompressed data is the same as the decrypted data." );
				} else {
					log.debug( "Decompressed Data: " + ByteArrays.toCSV( uncompressed ) );
				}
			}

			log.debug( "Stack Trace: ", fromException );
		}
	}
}
