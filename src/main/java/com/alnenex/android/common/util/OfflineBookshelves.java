/*
 * Lazily creates one shared thumbnail image cache, constructed with the argument 200 on the first
 * request and returned on every later call.
 */
package com.alnenex.android.common.util;

import org.obtebex.android.util.ImageCache;

public class OfflineBookshelves {

	private static ImageCache thumbnailImageCache;

	public static ImageCache getThumbnailImageCache() {
		if (thumbnailImageCache == null) {
			thumbnailImageCache = new ImageCache(200);
		}

		return thumbnailImageCache;
	}
}
