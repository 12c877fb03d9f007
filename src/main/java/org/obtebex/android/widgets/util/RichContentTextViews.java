/*
 * Checks whether a rich content text view's offset span overlaps a given offset range.
 */
package org.obtebex.android.widgets.util;

import org.obtebex.android.widgets.richcontent.RichContentTextView;

public class RichContentTextViews {

	/**
	 * Determines if the given view intersects the given region.
	 */
	public static boolean isViewInRegion(RichContentTextView view, int startOffset, int endOffset) {
		
		int viewStartOffset = view.getStartingContentOffset();
		int viewEndOffset = view.getEndingContentOffset();
		
		int regionStartOffset = Math.max(viewStartOffset, startOffset);
		int regionEndOffset = Math.min(viewEndOffset, endOffset);
		
		// Ends are exclusive: view 10–20 and region 20–30 clip to 20–20, so touching ranges return
		// false.
		return(regionStartOffset < regionEndOffset);
	}
}
