package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A Reader whose skip reads the characters it skips, for delegates whose own skip is missing or
 * unreliable.
 */
public class OverrideSkipReader extends FilteredReader {

	public OverrideSkipReader(Reader delegate) {
		super(delegate);
	}

	/**
	 * Reads up to n characters and returns how many were read before the end of the stream.
	 */
	public long skip(long n) throws IOException {
		// The buffer holds between 1 and 512 chars. A skip of zero or a negative n allocates one
		// char, reads nothing and returns 0.
		char[] buffer = new char[(int) Math.min(Math.max(n, 1), 512)];
		long skipped = 0;
		while (skipped < n) {
			int read = getDelegate().read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (read == -1) {
				break;
			}
			// The loop ends only after n characters or at the end of the stream.
			skipped += read;
		}
		return skipped;
	}
}
