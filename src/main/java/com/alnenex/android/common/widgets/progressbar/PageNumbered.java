/*
 * Supplies a chapter title and page position for a page-numbered progress display.
 */
package com.alnenex.android.common.widgets.progressbar;

public interface PageNumbered {

	String getChapterTitle();

	int getCurrentPage();

	int getTotalPages();
}
