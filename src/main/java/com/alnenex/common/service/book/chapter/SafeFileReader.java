/*
 * Reads a file through the application's file service as UTF-16BE text, the encoding the cache
 * writer uses. Its skip keeps going until a call skips nothing.
 */
package com.alnenex.common.service.book.chapter;

import com.alnenex.common.util.EreaderApplications;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SafeFileReader extends InputStreamReader {
	public SafeFileReader(String path) throws UnsupportedEncodingException, IOException {
		super(EreaderApplications.getApplication().getFileService().openInputStream(path), "UTF-16BE");
	}

	public long skip(long toSkipAsLong) throws IOException {
		long alreadySkipped = 0;
		long justSkipped = -1;

		// Keep skipping until the underlying reader skips nothing more
		while(justSkipped != 0) {
			// For example, skip(10) whose calls skip 6 and then 4 ends on the next call, which
			// skips 0, and returns 10.
			justSkipped = super.skip(toSkipAsLong);

			alreadySkipped += justSkipped;
			toSkipAsLong -= justSkipped;
		}//end while

		return alreadySkipped;
	}
}
