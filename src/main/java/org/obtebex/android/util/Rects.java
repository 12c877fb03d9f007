package org.obtebex.android.util;

import android.graphics.Rect;

public class Rects {
	
	/**
	 * Subtracts the left edge from the right edge; for Rect(10, 0, 30, 0) this gives 20.
	 */
	public static int getWidth( Rect rect ) {
		return rect.right - rect.left;
	}
	
	public static int getHeight( Rect rect ) {
		return rect.bottom - rect.top;
	}
	
}
