/*
 * Builds cover thumbnail download tasks: each runnable gets the given context, URL and persist
 * flag, then has scaling set to the thumbnail width and height from Images.
 */
package com.alnenex.android.common.util;

import android.content.Context;

import com.alnenex.android.common.service.book.ImageDownloadRunnable;

public class ImageDownloadRunnables {
	
	public static ImageDownloadRunnable createSmallCoverImageDownloadRunnable(Context context,
	        String url, boolean persist) {
		ImageDownloadRunnable runnable = null;
		runnable = new ImageDownloadRunnable(context, url, persist);
		runnable.enableScaling(Images.COVER_IMAGE_THUMB_WIDTH, Images.COVER_IMAGE_THUMB_HEIGHT);
	    return runnable;
    }
}
