/*
 * Draws a progress bar's background and centers a page-position label over it. The label comes
 * from the reader activity's BookViewerHelper when both exist. Otherwise it comes from
 * PageNumbered's current and total pages. Opacity is reported as opaque.
 */
package com.alnenex.android.common.widgets.progressbar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.common.util.BookViewerHelper;
import com.alnenex.common.util.Books;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageNumberDrawable extends Drawable  {

	private static final Logger log = LoggerFactory.getLogger(PageNumberDrawable.class);

	private final ProgressBar progressBar;
	private final PageNumbered pageNumbered;
	private final AbstractReaderActivity abstractReaderActivity;


	public PageNumberDrawable(ProgressBar progressBar, PageNumbered pageNumbered, AbstractReaderActivity abstractReaderActivity) {
		this.pageNumbered = pageNumbered;
		this.progressBar = progressBar;
		this.abstractReaderActivity = abstractReaderActivity;
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable backgroundImage = Resources.getSystem().getDrawable(android.R.drawable.progress_horizontal);
		backgroundImage.draw(canvas);

		String text = getText();
		Paint paint = new Paint();
		float textWidth = paint.measureText(text);
		// ascent is negative, so negate
		float textHeight = -paint.ascent();

		// Centering uses the bar's size, not the canvas bounds; getWidth()/2 is integer division,
		// so a 201-pixel bar gives 100 before half the text width is subtracted.
		int x = (int)(getProgressBar().getWidth()/2 - textWidth/2);

		int y = (int)(getProgressBar().getHeight()/2 - textHeight/2); // center

		// y is baseline, required some spacing between progress bar and baseline
		y += textHeight;
		// For a bar 20 high and a text height of 10, y goes from 10-5=5 to 15, so the text spans
		// rows 5 to 15 with its baseline at 15.
		canvas.drawText(text, x, y, paint);
	}

	protected String getText() {
		BookViewerHelper bookViewerHelper = getBookViewerHelper();
		String text;

		// A null activity and an activity without a helper both fall back to PageNumbered, so page
		// 3 of 120 reads "Page 3 of 120".
		if (bookViewerHelper != null) {
			text = Books.getProgressBarText(bookViewerHelper);
		} else {
			int currentPage = getPageNumbered().getCurrentPage();
			int numberOfPages = getPageNumbered().getTotalPages();
			text = "Page " + currentPage + " of " + numberOfPages;
		}

		return text;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	/**
	 * Alpha and color filters are ignored; the label always draws with a fresh default Paint.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	private PageNumbered getPageNumbered() {
		return pageNumbered;
	}

	private ProgressBar getProgressBar() {
		return progressBar;
	}
	
	private BookViewerHelper getBookViewerHelper() {
		BookViewerHelper bookViewerHelper;
		
		AbstractReaderActivity abstractReaderActivity = getAbstractReaderActivity();
		if (abstractReaderActivity == null) {
			bookViewerHelper = null;
		} else {
			bookViewerHelper = getAbstractReaderActivity().getBookViewerHelper();
		}
		
		return bookViewerHelper;
	}

	private AbstractReaderActivity getAbstractReaderActivity() {
		return abstractReaderActivity;
	}
}
