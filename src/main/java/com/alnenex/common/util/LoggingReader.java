/*
 * Wraps a CountingReader and logs at debug level what each read call returned, passing results
 * through unchanged; the count comes from the wrapped reader.
 */
package com.alnenex.common.util;

import com.alnenex.common.util.io.CountingReader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingReader extends CountingReader {

	private static final Logger log = LoggerFactory.getLogger( LoggingReader.class );
	/**
	 * Kept so getCount can query the wrapped reader directly.
	 */
	private CountingReader reader;

	public LoggingReader( CountingReader reader ) {
		super( reader );
		this.reader = reader;
	}

	public int read() throws IOException {
		int val = super.read();

		log.debug( "Reading: " + (char) val );

		return val;
	}

	public int read( char[] cbuf ) throws IOException {
		int result = super.read( cbuf );

		log.debug( "Reading: " + new String( cbuf ) );

		return result;
	}

	public int read( char[] cbuf, int off, int len ) throws IOException {
		int result = super.read( cbuf, off, len );

		log.debug( "Reading: " + new String( cbuf ) );

		return result;
	}

	/**
	 * Returns the wrapped reader's count, not a count kept by this instance.
	 */
	public int getCount() {
		return reader.getCount();
	}
}
