package com.alnenex.common.service.book.chapter;

import com.alnenex.common.model.epub.Chapter;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.util.EpubBooks;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.OverrideSkipReader;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages caching and reading an epub book's chapter.  All readers
 * opened by this manager read from a single cache file for a
 * chapter of an epub book, which is filled from one shared reader
 * of the epub chapter.  Each reader has its own reference to the
 * cache file in order that its position can move independently
 * of the other readers.
 *
 * @see EpubBookEntry
 */
public class ChapterCacheManager {
	private final static Logger log = LoggerFactory.getLogger( ChapterCacheManager.class );

	/**
	 * The buffer length used for read/write operations.
	 */
	private final static int CACHE_BUFFER_LENGTH = 128;

	/**
	 * The source of the cache data.
	 */
	private CountingReader epubLibraryReader;

	/**
	 * The destination for the cache data.
	 */
	private Writer cacheWriter;

	/**
	 * Used to operate on cache.
	 */
	private EpubBookEntry bookEntry;

	/**
	 * The chapter index for this chapter cache manager's chapter.
	 */
	private int chapterIndex;

	/**
	 * The readers opened by this manager in coordination with its cache file.
	 */
	private Vector readers;

	/**
	 *
	 * @param bookEntry The book entry for which to open readers
	 * @param chapterIndex The index of the chapter for which to open readers
	 * @throws Exception If an error occurs initializing this manager
	 */
	public ChapterCacheManager(EpubBookEntry bookEntry, int chapterIndex) throws Exception {
		setBookEntry(bookEntry);
		setChapterIndex(chapterIndex);
	}

	/**
	 * Creates a new {@link Writer} that appends to the cache file.
	 *
	 * @return A writer for caching
	 * @throws IOException If an error occurs creating the writer
	 */
	private OutputStreamWriter createCacheWriter() throws IOException {
		// The writer opens the file in append mode, so every flushed block lands after what
		// earlier blocks wrote; UTF-16BE must match the encoding SafeFileReader uses or cached
		// text will decode wrongly.
		OutputStream os = EreaderApplications.getApplication().getFileService().openOutputStream(getCacheFilePath(), true);
		return new OutputStreamWriter(os, "UTF-16BE");
	}

	/**
	 * Creates a new {@link Reader} for reading from the epub file.
	 *
	 * @return A new reader for the epub file
	 * @throws IOException If an error occurs creating the reader
	 */
	private CountingReader createEpubLibaryReader() throws IOException {
		Chapter chapter = getBookEntry().getEpubFile().getChapter(getChapterIndex());

		Reader reader = null;

		try {
			log.debug("Getting chapter reader from epub library");

			reader = chapter.getReader();

			log.debug("Done getting chapter reader from epub library");
		} catch (Throwable t) {
			String msg = "Error getting chapter reader";

			log.error(msg, t);

			throw new IOException(msg);
		}

		// OverrideSkipReader wraps the chapter reader so skip can be used to catch up, and
		// CountingReader tracks how many characters have been pulled from the epub so far.
		return new CountingReader(new OverrideSkipReader(reader));
    }

	/** Get the cache file path.
     * @return String, the cache file path.
     */
	private String getCacheFilePath() {

		return EpubBooks.getCacheFilename(getBookEntry().getBook(), getChapterIndex());
	}

	/**
	 * Opens a new reader backed by this chapter's cache file.
	 * @throws IOException
	 */
	public Reader openReader() throws IOException {
		log.info("Opening cached chapter reader.....");
		MyReader reader = new MyReader();
		log.info("Finished opening cached chapter reader.....");
		getReaders().addElement(reader);

		return Readers.createReader( reader );
	}

	/**
	 * Caches the next block of characters of the epub chapter.
	 * @param count The total number of characters desired for a reader's count
	 * @return true if characters were written to the cache or the cache is already ahead of the count
	 * @throws IOException
	 */
	private synchronized boolean cacheNextChar(int count) throws IOException {
		boolean charsWritten = false;
		CountingReader epubLibaryReader = getEpubLibraryReader();
		// The difference compares the reader's position with how far the epub source has been
		// read, which is also how many characters the cache file holds.
		int difference = count - epubLibaryReader.getCount();

		// A positive difference means the reader is ahead of the source, so the source skips
		// forward; those skipped characters are never written to the cache.
		if( difference > 0 ) {
			epubLibaryReader.skip(difference);
		} else if( difference < 0 ) {
			// A negative difference means the cache already holds characters past this reader's
			// position, so the caller should just reopen and read again.
			return true;
		}

		char[] inChars = new char[CACHE_BUFFER_LENGTH];

		// At most 128 characters are cached per call; a result of zero or less means the chapter
		// has no more text.
		int charsRead = org.obtebex.mobile.util.text.Readers.read( epubLibaryReader, inChars );

		if( charsRead > 0 ) {
			charsWritten = true;

			getCacheWriter().write( inChars, 0, charsRead );
			// Flushing before returning is needed because the caller reopens the cache file and
			// expects to see these characters straight away.
			getCacheWriter().flush();
		}

		return charsWritten;
	}

	public void close() throws IOException {
		IOUtility.safeClose(epubLibraryReader);
		IOUtility.safeClose(cacheWriter);
		// Removing this manager from the book entry lets a later request for this chapter build a
		// fresh manager.
		getBookEntry().getChapterContentMangers().remove(new Integer(getChapterIndex()));
	}

	private Vector getReaders() {
		if(readers == null) {
			setReaders(new Vector());
		}//end if

		return readers;
	}

	private void setReaders(Vector readers) {
		this.readers = readers;
	}

	private int getChapterIndex() {
		return chapterIndex;
	}

	private void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	private CountingReader getEpubLibraryReader() throws IOException {
		if(epubLibraryReader == null) {
			epubLibraryReader = createEpubLibaryReader();
		}//end if...

		return epubLibraryReader;
	}

	private Writer getCacheWriter() throws IOException {
		if(cacheWriter == null) {
			cacheWriter = createCacheWriter();
		}//end if

		return cacheWriter;
	}

	private EpubBookEntry getBookEntry() {
		return bookEntry;
	}

	private void setBookEntry(EpubBookEntry bookEntry) {
		this.bookEntry = bookEntry;
	}

	/**
	 *
	 * A reader that is backed by a cache file.
	 *
	 * @see ChapterCacheManager
	 */
	private class MyReader extends CountingReader {
		/**
		 * Each MyReader has its own file reader so its position moves independently of the other
		 * readers sharing the cache file.
		 */
		private CountingReader cacheFileReader;

		public MyReader() throws UnsupportedEncodingException, IOException {
			// The superclass gets no underlying reader; every read goes through cacheFileReader
			// instead.
			super(null);

			initializeCacheFileReader();
		}

		/**
		 * Opens a new reader on the cache file.
		 * @throws UnsupportedEncodingException
		 * @throws IOException
		 */
		private void initializeCacheFileReader() throws UnsupportedEncodingException, IOException {
			ensureCacheFileExists();

			// The cache writer must exist before the file is opened for reading, since creating
			// the writer is what creates the file.
			setCacheFileReader(new CountingReader(new SafeFileReader(getCacheFilePath())));
		}

		/**
		 * Ensures that the cache file exists by letting the writer create it.
		 * @throws IOException
		 */
		private void ensureCacheFileExists() throws IOException {
			getCacheWriter();
		}

		/* (non-Javadoc)
		 * @see java.io.Reader#read()
		 */
		public int read() throws IOException {
			CountingReader cacheFileReader = getCacheFileReader();

			int nextCharAsInt = cacheFileReader.read();

			if(nextCharAsInt == -1) {
				// At the end of the cached data, the source is asked for the next block, starting
				// from this reader's position.
				boolean moreCharsCached = cacheNextChar(getCount());

				//If more characters were cached, recreate the file reader
				//	so it sees the newly written characters
				if(moreCharsCached) {
					//Track the reader count
					int count = cacheFileReader.getCount();

					//close the cache file reader
					cacheFileReader.close();

					//Recreate the file reader
					initializeCacheFileReader();

					//Get the newly created reader
					cacheFileReader = getCacheFileReader();

					//move back to the previous position
					cacheFileReader.skip(count);

					//try again now
					nextCharAsInt = cacheFileReader.read();

					if(nextCharAsInt == -1) {
						// This fires when the cache claimed progress but the reopened file still
						// ends at the old position.
						throw new IllegalStateException("The reader reached the end of the file even though the writer is not done writing to it");
					}//end if
				} else {
					if(log.isDebugEnabled()) {
						log.debug( new StringBuffer("End of chapter reached for ").append(this).append(" at count ").append(getCount()).toString() );
					}//end if
				}//end if..else...
			}//end if

			return nextCharAsInt;
		}

		public String toString() {
			return new StringBuffer(String.valueOf(super.toString())).append(" for chapter ").append(getChapterIndex()).toString();
		}

		/* (non-Javadoc)
		 * @see java.io.Reader#read(char[])
		 */
		public int read(char[] inChars) throws IOException {
            // Both array reads go through read(), so every character passes the refill logic
            // above.
            return read(inChars, 0, inChars.length);
		}

		/* (non-Javadoc)
		 * @see java.io.Reader#skip(long)
		 */
		public long skip(long n) throws IOException {
			// Skipping one character at a time through read() fills the cache as the skip goes;
			// the loop stops early at the end of the chapter and returns the number actually
			// skipped.
			long i = 0;

			for(; i < n; i++) {
				int nextCharAsInt = read();

				if(nextCharAsInt == -1) {
					break;
				}//end if
			}//end for

			return i;
		}

		/* (non-Javadoc)
		 * @see com.alnenex.common.util.io.CountingReader#getCount()
		 */
		public int getCount() {
			// The count is the position within the cache file reader, which read() replaces each
			// time it refills.
			return getCacheFileReader().getCount();
		}

		/* (non-Javadoc)
		 * @see java.io.Reader#read(char[], int, int)
		 */
		public int read(char[] cbuf, int off, int len) throws IOException {
			return org.obtebex.mobile.util.text.Readers.read( this, cbuf, off, len );
		}

		/* (non-Javadoc)
		 * @see java.io.Reader#close()
		 */
		public void close() throws IOException {
			getCacheFileReader().close();

			getReaders().removeElement(this);

			// The last reader to close also closes the manager, releasing the epub reader and the
			// cache writer.
			if(getReaders().size() == 0) {
				ChapterCacheManager.this.close();
			}//end if
		}

		private CountingReader getCacheFileReader() {
			return cacheFileReader;
		}

		private void setCacheFileReader(CountingReader cacheFileReader) {
			this.cacheFileReader = cacheFileReader;
		}
	}
}
