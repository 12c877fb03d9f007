package com.alnenex.common.util;

import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.util.RichContentViewer;

/**
 * The screen that shows a book's pages, as BookViewerHelper drives it.
 */
public interface BookViewer {

	/**
	 * BookViewerHelper asks this before it shows a page.
	 */
	public boolean isWaitingForPage();

	/**
	 * -1 when the page was reached by turning back, 1 when turning forward.
	 */
	public void setInitialFocusDirection(int direction);

	public void inform(String message);

	public boolean isAutoScrolling();

	public void displayWaitingForPage();

	public void displayNothing();

	public void updateProgressBar();

	/**
	 * Shows the content, then runs the runnable once it is rendered.
	 */
	public void displayContent(RichContent richContent, Runnable renderedRunnable);

	public RichContentViewer getRichContentViewer();

	/**
	 * Starts listening for link anchors found by pagination.
	 */
	public void addLinkAnchorFoundListener();

	/**
	 * The helper that drives this screen.
	 */
	public BookViewerHelper getBookViewerHelper();
}
