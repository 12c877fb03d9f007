package m.java.io;

import java.io.IOException;
import java.io.Reader;

import org.apache.harmony.internal.nls.MessageStrings;

/**
 * A buffering Reader with mark/reset. Once closed, every operation throws an IOException whose
 * message is exactly MessageStrings.K005b, which readers of a chapter use to detect its end.
 */
public class BufferedReader extends Reader {

	private Reader in;

	private char[] buffer;

	/**
	 * Index of the next character to hand out.
	 */
	private int position;

	/**
	 * Number of valid characters in the buffer.
	 */
	private int count;

	/**
	 * Buffer index of the mark, or -1 when there is no valid mark.
	 */
	private int markPosition = -1;

	private int markLimit;

	public BufferedReader(Reader in, int size) {
		// Locks on the wrapped reader, so callers sharing that reader share the lock.
		super(in);
		if (size <= 0) {
			throw new IllegalArgumentException(MessageStrings.K0058);
		}
		this.in = in;
		this.buffer = new char[size];
	}

	public int read() throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (position >= count && fill() <= 0) {
				return -1;
			}
			return buffer[position++];
		}
	}

	public int read(char[] target, int offset, int length) throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (target == null) {
				throw new NullPointerException(MessageStrings.K0047);
			}
			// Written as offset > target.length - length so that offset + length cannot overflow.
			if (offset < 0 || length < 0 || offset > target.length - length) {
				throw new IndexOutOfBoundsException(MessageStrings.K002f);
			}
			if (length == 0) {
				return 0;
			}
			int read = 0;
			while (read < length) {
				if (position >= count) {
					// Only block for more when nothing has been read yet.
					if (read > 0 && !in.ready()) {
						break;
					}
					if (fill() <= 0) {
						break;
					}
				}
				int chunk = Math.min(length - read, count - position);
				System.arraycopy(buffer, position, target, offset + read, chunk);
				position += chunk;
				read += chunk;
			}
			// Returns -1 only when nothing at all was read; a partial read returns its count.
			return read == 0 ? -1 : read;
		}
	}

	public long skip(long amount) throws IOException {
		// Checked before locking, so a negative amount throws even on a closed reader.
		if (amount < 0) {
			throw new IllegalArgumentException();
		}
		synchronized (lock) {
			ensureOpen();
			long skipped = 0;
			while (skipped < amount) {
				if (position >= count && fill() <= 0) {
					break;
				}
				// The cast is safe because the value is at most count - position, which is an int.
				int chunk = (int) Math.min(amount - skipped, count - position);
				position += chunk;
				skipped += chunk;
			}
			return skipped;
		}
	}

	public boolean ready() throws IOException {
		synchronized (lock) {
			ensureOpen();
			return position < count || in.ready();
		}
	}

	public boolean markSupported() {
		return true;
	}

	/**
	 * The mark stays valid while no more than readAheadLimit characters have been read past it.
	 */
	public void mark(int readAheadLimit) throws IOException {
		if (readAheadLimit < 0) {
			throw new IllegalArgumentException(MessageStrings.K005c);
		}
		synchronized (lock) {
			ensureOpen();
			markLimit = readAheadLimit;
			markPosition = position;
		}
	}

	public void reset() throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (markPosition < 0) {
				throw new IOException(MessageStrings.K005a);
			}
			// The read-ahead limit is not checked here; fill drops the mark once it has been
			// exceeded.
			position = markPosition;
		}
	}

	public void close() throws IOException {
		synchronized (lock) {
			if (in != null) {
				try {
					in.close();
				} finally {
					in = null;
					// With buffer and in both null, every later call fails in ensureOpen.
					buffer = null;
				}
			}
		}
	}

	private void ensureOpen() throws IOException {
		if (in == null) {
			throw new IOException(MessageStrings.K005b);
		}
	}

	/**
	 * Reads more characters into the buffer, keeping the marked range when the mark is still
	 * valid. Returns the number of characters added, or -1 at the end of the stream.
	 */
	private int fill() throws IOException {
		// Example: a mark at 10 with limit 5 is dropped once position reaches 15.
		if (markPosition < 0 || position - markPosition >= markLimit) {
			// No mark to keep (or it was read past its limit): start the buffer afresh.
			markPosition = -1;
			position = 0;
			count = 0;
		} else {
			if (markPosition > 0) {
				// Move the marked range to the start of the buffer.
				System.arraycopy(buffer, markPosition, buffer, 0, count - markPosition);
				count -= markPosition;
				position -= markPosition;
				markPosition = 0;
			}
			if (count == buffer.length) {
				// The marked range fills the buffer; grow it up to the mark's read-ahead limit.
				char[] larger = new char[Math.max(markLimit, buffer.length + 1)];
				System.arraycopy(buffer, 0, larger, 0, count);
				buffer = larger;
			}
		}
		// At the end of the stream this returns -1 and count is left unchanged.
		int read = in.read(buffer, count, buffer.length - count);
		if (read > 0) {
			count += read;
		}
		return read;
	}
}
