package org.obtebex.mobile.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that appends everything written to it to a StringBuffer.
 */
public class StringOutputStream extends OutputStream {

	/**
	 * May be a buffer supplied by the caller, so writes show up in that caller's StringBuffer too.
	 */
	private StringBuffer buf;

	public StringOutputStream() {
		super();
		buf = new StringBuffer();
	}

	public StringOutputStream( int size ) {
		super();
		buf = new StringBuffer( size );
	}

	public StringOutputStream( StringBuffer s ) {
		buf = s;
	}

	@Override
	public void write( byte[] b ) throws IOException {
		// Bytes are decoded with the platform default charset one call at a time, so a multi-byte
		// character split across calls decodes wrongly.
		buf.append( new String( b ) );
	}

	@Override
	public void write( byte[] b, int off, int len ) throws IOException {
		buf.append( new String( b, off, len ) );
	}

	@Override
	public void write( int b ) throws IOException {
		// Only the low 8 bits of b are kept, as the OutputStream contract requires.
		byte[] bytes = new byte[1];
		bytes[0] = ( byte )b;
		buf.append( new String( bytes ) );
	}

	@Override
	public String toString() {
		return buf.toString();
	}
}
