/*
 * Turns written bytes into text. Each write joins any held-back bytes with the new ones, decodes
 * them, and appends the characters to the buffer. Undecoded trailing bytes are kept for the next
 * write. toString returns the text so far, without any bytes still held back.
 */
package org.obtebex.mobile.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * An OutputStream that appends everything written to it to a StringBuffer.
 */
public class StringOutputStream extends OutputStream {

	private StringBuffer buf;

	/**
	 * Malformed or unmappable bytes become replacement characters instead of raising an error.
	 */
	private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
			.onMalformedInput( CodingErrorAction.REPLACE ).onUnmappableCharacter( CodingErrorAction.REPLACE );

	private ByteBuffer pending = ByteBuffer.allocate( 0 );

	public StringOutputStream() {
		super();
		buf = new StringBuffer();
	}

	public StringOutputStream( int size ) {
		super();
		buf = new StringBuffer( size );
	}

	/**
	 * The caller's StringBuffer is used directly, so appends show up in it.
	 */
	public StringOutputStream( StringBuffer s ) {
		buf = s;
	}

	@Override
	public void write( byte[] b ) throws IOException {
		// Bytes are decoded with the platform default charset; an incomplete multi-byte character
		// is held back until the rest of its bytes arrive.
		decode( b, 0, b.length );
	}

	@Override
	public void write( byte[] b, int off, int len ) throws IOException {
		decode( b, off, len );
	}

	@Override
	public void write( int b ) throws IOException {
		byte[] bytes = new byte[1];
		bytes[0] = ( byte )b;
		decode( bytes, 0, 1 );
	}

	private void decode( byte[] b, int off, int len ) {
		ByteBuffer in = ByteBuffer.allocate( pending.remaining() + len );
		in.put( pending ).put( b, off, len );
		in.flip();
		// Sized at maxCharsPerByte per input byte plus one, so the output buffer cannot overflow.
		CharBuffer out = CharBuffer.allocate( ( int )( in.remaining() * decoder.maxCharsPerByte() ) + 1 );
		// With endOfInput false, an incomplete trailing sequence is left unconsumed in `in`.
		decoder.decode( in, out, false );
		out.flip();
		buf.append( out.toString() );
		pending = in;
	}

	@Override
	public String toString() {
		return buf.toString();
	}
}
