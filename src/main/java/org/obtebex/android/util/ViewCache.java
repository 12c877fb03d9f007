package org.obtebex.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class to cache the drawings of views.
 */
public class ViewCache {
	private static Logger log = LoggerFactory.getLogger(ViewCache.class);
	private Set<View> cachedViews;

	/**
	 * Draws the cached bitmap of the specified view onto the specified Canvas.
	 * 
	 * @param view
	 * @param canvas
	 */
	public void drawCachedBitmap(View view, Canvas canvas) {
		Set<View> cachedViews = getCachedViews();
		cachedViews.remove(view);

		Bitmap cache = view.getDrawingCache();
		cachedViews.add(view);

		// A null drawing cache means cache(view) was not called or the cache was disabled; this is
		// only logged.
		if (cache == null) {
			log.error("You must cache a view before attempting to draw it's cached Bitmap.");
		} else {
			// Drawn at the canvas origin with no paint.
			canvas.drawBitmap(cache, 0, 0, null);
		}
	}

	/**
	 * Caches the drawing of the specified View.
	 * 
	 * @param view
	 */
	public void cache(View view) {
		// Enable the drawing cache
		view.setDrawingCacheEnabled(true);

		// Create a new drawing cache
		view.buildDrawingCache();

		getCachedViews().add(view);
	}

	public void remove(View view) {
		// Destroy the drawing cache
		view.setDrawingCacheEnabled(false);

		// Remove the view from the set of all cached views
		getCachedViews().remove(view);
	}

	public boolean isCached(View view) {
		return getCachedViews().contains(view);
	}

	/**
	 * Disables each view's drawing cache before removing it through the iterator, which avoids
	 * concurrent modification errors.
	 */
	public void clear() {
		Set<View> cachedViews = getCachedViews();
		Iterator<View> itr = cachedViews.iterator();

		while (itr.hasNext()) {
			itr.next().setDrawingCacheEnabled(false);
			itr.remove();
		}
	}

	private Set<View> getCachedViews() {
		if (cachedViews == null) {
			// Synchronized set; iteration in clear still walks it without holding the lock.
			cachedViews = Collections.synchronizedSet(new HashSet<View>());
		}

		return cachedViews;
	}
}
