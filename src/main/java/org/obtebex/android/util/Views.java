package org.obtebex.android.util;

import android.view.View;

/**
 * Sets one side of a view's padding, keeping the others.
 */
public class Views {

	public static void setPaddingLeft(View view, int paddingLeft) {
		// The other sides are read back from the view, so only the named side changes.
		view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}

	public static void setPaddingTop(View view, int paddingTop) {
		view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
	}
}
