package com.alnenex.android.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnenex.android.common.CommonR;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookEntry;

import java.io.IOException;

import org.obtebex.android.util.Activities;
import org.obtebex.android.util.Bitmaps;

/**
 * Utility methods for dealing with images
 */
public class Images extends com.alnenex.common.util.Images {
	/**
	 * Cached bitmap that is shown when no cover image is available.
	 */
	private static Bitmap noCoverThumbnailBitmap;

	/**
	 * The decode goes through Bitmaps.safeDecodeByteArray rather than BitmapFactory directly.
	 */
	public static Bitmap getCoverBitmap(Book book) {
		byte[] coverImageData = getCoverImageData(book);
		Bitmap coverBitmap = Bitmaps.safeDecodeByteArray(coverImageData);
		return coverBitmap;
	}

	/**
	 * Create a bitmap from the given book image, scaled to fit the specified width and height.
	 * 
	 * @param bookEntry
	 * @param imageName
	 * @param width
	 * @param height
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getScaledBitmap(BookEntry bookEntry, String imageName, int width,
	        int height) throws IOException {
		Bitmap originalBitmap = getBitmap(bookEntry, imageName);
		int scaledWidth = 0;
		int scaledHeight = 0;

		// getScaledDimensions returns {width, height}; the scaled size is picked from the
		// original's width and height together with the requested bounds.
		int[] scaledDimensions = Bitmaps.getScaledDimensions(originalBitmap.getWidth(),
		        originalBitmap.getHeight(), width, height);
		scaledWidth = scaledDimensions[0];
		scaledHeight = scaledDimensions[1];

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight,
		        false);
		return scaledBitmap;
	}

	public static Bitmap getBitmap(BookEntry bookEntry, String imageName) throws IOException {
		byte[] byteArray = bookEntry.getImageData(imageName);
		// Throws NullPointerException if getImageData returns null, because byteArray.length is
		// read before decoding.
		Bitmap originalBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		return originalBitmap;
	}

	/**
	 * Scales the given bitmap to cover thumbnail size (40 x 70).
	 */
	public static Bitmap scaleForCoverThumbnail(final Bitmap bitmap) {
		int height = 70;
		int width = 40;

		Bitmap scaledBitmap = Bitmaps.createScaledBitmap(bitmap, width, height);
		return scaledBitmap;
	}

	public static Bitmap getNoCoverThumbnailBitmap() {
        // Lazily built on first call and reused afterwards; a main activity must exist by then,
        // because its resources are used to load the drawable.
        if (noCoverThumbnailBitmap == null) {
	        Resources res = Activities.getMainActivity().getResources();
	        Bitmap bitmap = BitmapFactory.decodeResource(res, CommonR.drawable.library_no_cover);
	        noCoverThumbnailBitmap = scaleForCoverThumbnail(bitmap);
        }
		return noCoverThumbnailBitmap;
	}   
}
