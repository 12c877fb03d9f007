/*
 * Turns a cover URL into a Bitmap by reading the bytes stored for it in the CoverImageStore
 * instance and decoding them with Bitmaps.safeDecodeByteArray.
 */
package com.alnenex.android.common.service;

import android.graphics.Bitmap;

import com.alnenex.android.common.store.CoverImageStore;

import org.obtebex.android.util.Bitmaps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverImageService {

	private static final Logger log = LoggerFactory.getLogger(CoverImageService.class);

	/**
	 * Retrieves the Bitmap instance associated with the provided Cover Url.
	 */
	public static Bitmap getBitmap(String coverUrl) {
		byte[] imageData = CoverImageStore.instance().get(coverUrl);
		return Bitmaps.safeDecodeByteArray(imageData);
	}
}
