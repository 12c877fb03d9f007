package org.obtebex.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import org.obtebex.mobile.util.ByteArrays;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for dealing with ZIP compression, decompression, etc.
 */
public class ZipUtility {
	private static final Logger log = LoggerFactory.getLogger(ZipUtility.class);

	/**
	 * Decompresses the specified compressed data into an byte array.
	 * 
	 * @param zlibData
	 *            the zlib compressed data
	 * @return the decompressed data
	 */
	public static byte[] zlibDecompress(byte[] zlibData) throws IOException {
		try {
			InflaterInputStream is = new InflaterInputStream(new ByteArrayInputStream(zlibData));
			byte[] decompressedData = IOUtility.getInputStreamAsByteArray(is);

			return decompressedData;
		} catch (IOException e) {
			// The input is dumped as CSV only when debug logging is on, since the dump can be
			// large; the exception is always rethrown.
			if(log.isDebugEnabled()) {
				log.debug("Error decompressing zlib data: " + ByteArrays.toCSV(zlibData), e);
			}
			
			throw e;
		}
	}
}
