/*
 * Keeps bitmaps by URL up to a fixed count and evicts the least recently used one. The keys stack
 * orders URLs by last use, with the oldest at the bottom. Both caching and a successful getImage
 * move a URL to the top.
 */
package org.obtebex.android.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageCache {

	private final int limit;
	private Map<String, Bitmap> images;
	private Stack<String> keys;

	public ImageCache(final int limit) {
		this.limit = limit;
	}

	public synchronized void cacheImage(String url, Bitmap bitmap) {
		Map<String, Bitmap> images = getImages();
		
		// Evicts only when the map is exactly at the limit, before the new entry goes in; with
		// limit 2 holding a and b, caching c drops whichever was used less recently.
		if (images.size() == getLimit()) {
			removeOldestImage();
		}

		images.put(url, bitmap);
		moveKeyToTopOfStack(url);
	}

	public synchronized Bitmap getImage(String url) {
		Bitmap image;

		if (isCached(url)) {
			moveKeyToTopOfStack(url);
			image = getImages().get(url);
		} else {
			image = null;
		}
		
		return image;
	}

	private void moveKeyToTopOfStack(String url) {
		Stack<String> keys = getKeys();
		keys.remove(url);
		keys.push(url);
	}

	private void removeOldestImage() {
		Map<String, Bitmap> images = getImages();
		Stack<String> keys = getKeys();

		// Get the first element which should be the oldest
		String oldestKey = keys.firstElement();

		images.remove(oldestKey);
		keys.remove(oldestKey);
	}

	private synchronized Map<String, Bitmap> getImages() {
		if (images == null) {
			images = new HashMap<String, Bitmap>();
		}

		return images;
	}

	public synchronized boolean isCached(String url) {
		Map<String, Bitmap> images = getImages();
		boolean cached = images.containsKey(url);
		return cached;
	}

	public Stack<String> getKeys() {
		if (keys == null) {
			keys = new Stack<String>();
		}

		return keys;
	}

	public int getLimit() {
		return limit;
	}
}
