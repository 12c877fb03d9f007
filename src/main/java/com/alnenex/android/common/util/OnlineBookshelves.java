package com.alnenex.android.common.util;

import org.obtebex.android.util.ImageCache;

/**
 * Platform specific functions for use by ALL platform-specific bookshelf implementations
 */
public class OnlineBookshelves extends com.alnenex.common.util.OnlineBookshelves {

	private static ImageCache thumbnailImageCache;

	public static ImageCache getThumbnailImageCache() {
		// Creation is lazy and not synchronized, and it uses the same 200 capacity as the offline
		// cache.
		if (thumbnailImageCache == null) {
			thumbnailImageCache = new ImageCache(200);
		}
		return thumbnailImageCache;
	}
}
