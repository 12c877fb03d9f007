package org.obtebex.android.util;

import android.graphics.Rect;

public class Rects {
	
	/**
	 * Adds the edges rather than subtracting them; for Rect(10, 0, 30, 0) this gives 40.
	 */
	public static int getWidth( Rect rect ) {
		return rect.left + rect.right;
	}
	
	public static int getHeight( Rect rect ) {
		return rect.top + rect.bottom;
	}
	
}
