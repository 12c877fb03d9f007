package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A Reader that hands every call to a delegate which can be replaced; subclasses add behaviour.
 * Each method calls only the delegate, never another method of this reader.
 */
public class FilteredReader extends Reader {

	private Reader delegate;

	/**
	 * @param delegate The reader to read from; may be null until setDelegate is called.
	 */
	public FilteredReader(Reader delegate) {
		// Reader() makes this reader its own lock; the delegate keeps a separate lock of its own.
		super();
		setDelegate(delegate);
	}

	public void setDelegate(Reader delegate) {
		// Replacing the delegate does not close the old one.
		this.delegate = delegate;
	}

	protected Reader getDelegate() {
		return delegate;
	}

	public int read() throws IOException {
		// Every method except close needs a delegate. With none set, they throw
		// NullPointerException.
		return delegate.read();
	}

	public int read(char[] buffer, int offset, int count) throws IOException {
		return delegate.read(buffer, offset, count);
	}

	public long skip(long n) throws IOException {
		return delegate.skip(n);
	}

	public boolean ready() throws IOException {
		return delegate.ready();
	}

	public boolean markSupported() {
		return delegate.markSupported();
	}

	public void mark(int readAheadLimit) throws IOException {
		delegate.mark(readAheadLimit);
	}

	public void reset() throws IOException {
		delegate.reset();
	}

	/**
	 * Closes the delegate, if there is one.
	 */
	public void close() throws IOException {
		if (delegate != null) {
			delegate.close();
		}
	}
}
