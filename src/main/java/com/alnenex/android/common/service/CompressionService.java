/*
 * Provides zlib decompression by delegating to ZipUtility.zlibDecompress, passing the data and any
 * IOException straight through.
 */
package com.alnenex.android.common.service;

import java.io.IOException;

import org.obtebex.android.util.ZipUtility;

public class CompressionService extends com.alnenex.common.service.CompressionService {

	@Override
	public byte[] zlibDecompress(byte[] data) throws IOException {
		return ZipUtility.zlibDecompress(data);
	}

}
