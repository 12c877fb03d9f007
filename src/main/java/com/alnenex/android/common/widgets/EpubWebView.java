/*
 * Pages an HTML view so that a page ends on a blank row instead of cutting through text. Each
 * full-view draw renders the content into an offscreen bitmap, shifted up by currentLocation. It
 * then scans the bottom font-threshold rows for an all-white row, crops the page there and records
 * where the next page starts. If there is no such row, the page is drawn whole with a fade-out
 * band, and the next page overlaps it. Space and Shift+Space move between pages, and a page
 * entered from a faded one gets a fade-in band at its top.
 */
package com.alnenex.android.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom WebView to keep text from being displayed in the middle of page
 */
public class EpubWebView extends WebView {

	/**
	 * Routes drawPicture into the view's bitmap, offset so that content at currentLocation lands
	 * on row 0; with currentLocation 1000, the destination rect spans rows -1000 to height-1000.
	 */
	private class RepositioningCanvas extends Canvas {
		public RepositioningCanvas(Bitmap pageBitmap) {
			setBitmap(pageBitmap);
		}
		@Override
		public void drawPicture(Picture picture) {
			Rect dst = new Rect();
			dst.left = 0;
			dst.top = -getCurrentLocation();
			dst.right = picture.getWidth();
			dst.bottom = picture.getHeight() - getCurrentLocation();

			Canvas c = new Canvas(EpubWebView.this.getBitmap());
			c.drawPicture(picture, dst);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(EpubWebView.class);
	private static final int MAX_FADE_ALPHA_VALUE = 200;
	private Bitmap bitmap;
	/**
	 * Content offset where the next page begins, recomputed on every full-view draw from where the
	 * current page was cut.
	 */
	private int nextPageLocation;
	private int currentLocation;
	private int fontThreshold;
	private boolean fadeOut;
	private boolean fadeIn;

	public EpubWebView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setCurrentLocation(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public EpubWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public EpubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	@Override
	protected void onDraw(Canvas screenCanvas) {
		Rect clipBounds = screenCanvas.getClipBounds();
		// Only a draw whose clip covers the whole view is paged; partial redraws fall through
		// without drawing anything.
		if (isDrawingWholePage(clipBounds)) {
			Canvas repositioningCanvas = new RepositioningCanvas(getBitmap());
			repositioningCanvas.clipRect(clipBounds);			
			// puts text in bitmap, allowing modification of it before drawing it to the screen canvas
			super.onDraw(repositioningCanvas);
			Bitmap bitmap = getCurrentPageBitmap();
			screenCanvas.drawBitmap(bitmap, 0, 0, null);
			if (isFadeIn()) {
				drawFadeIn(screenCanvas);
			}
			if (isFadeOut()) {
				drawFadeOut(screenCanvas);
			}
		}
	}

	private void drawFadeIn(Canvas canvas) {
		Rect rect = canvas.getClipBounds();

		int threshold = getFontThreshold();
		Paint paint = new Paint();

		// Alpha falls from 200 at the top row toward 0; with threshold 19, row top gets 200 and
		// row top+18 gets 200*1/19, cast to 10.
		int limit = rect.top + threshold;
		for (int lineNumber = rect.top; lineNumber < limit; lineNumber++) {
			double percentageFromBottom = (double)(limit - lineNumber) / (double)threshold;
			int alpha = (int)(MAX_FADE_ALPHA_VALUE * percentageFromBottom);
			drawFadeLine(canvas, paint, lineNumber, alpha);
		}
	}

	private void drawFadeLine(Canvas canvas, Paint paint, int lineNumber, int alpha) {
		int color = Color.argb(alpha, 0, 0, 0);
		paint.setColor(color);
		canvas.drawLine(0, lineNumber, getWidth(), lineNumber, paint);
	}

	private void drawFadeOut(Canvas canvas) {
		Rect rect = canvas.getClipBounds();

		int threshold = getFontThreshold();
		Paint paint = new Paint();

		int limit = rect.bottom;
		// The band covers the last threshold rows and darkens toward the bottom; with bottom 800
		// and threshold 19, row 781 gets alpha 0 and row 799 gets 200*18/19, cast to 189.
		for (int lineNumber = (limit - threshold); lineNumber < limit; lineNumber++) {
			int distanceFromBottom = limit - lineNumber;
			double percentageToBottom = (double)(threshold - distanceFromBottom) / (double)threshold;
			int alpha = (int)(MAX_FADE_ALPHA_VALUE * percentageToBottom);
			drawFadeLine(canvas, paint, lineNumber, alpha);
		}
	}

	private boolean isDrawingWholePage(Rect clipBounds) {
		return clipBounds.height() == getHeight() && clipBounds.width() == getWidth();
	}

	private Bitmap getCurrentPageBitmap() {
		int width = getWidth();
		int height = getHeight();

		int threshold = getFontThreshold();
		int startingRow = height - threshold; // area to scan for a safe place to cut the page
		int rowCount = height - startingRow;

		Bitmap cutRow = Bitmap.createBitmap(getBitmap(), 0, startingRow, width, rowCount);

		// With height 800 and threshold 19, rows 781 to 799 are scanned. A safe row at strip index
		// 5 cuts the page at row 786 and sets the next page to currentLocation+786. With none, the
		// page keeps its full height and fades out, and the next page starts at currentLocation +
		// (int)(781 - 28.5) = +752, so the faded rows are shown again.
		int lastSafeLineBreak = getLastSafeLineBreak(cutRow);
		if (lastSafeLineBreak == -1) {
			log.info("Page should fade out");
			height = getHeight();
			int startingRowOfFadeOut = (getHeight() - threshold);
			setNextPageLocation(getCurrentLocation() + (int)(startingRowOfFadeOut - (threshold * 1.5)));
			setFadeOut(true);
		} else {
			int startingRowNumber = startingRow + lastSafeLineBreak;
			height = startingRowNumber;
			setNextPageLocation(getCurrentLocation() + startingRowNumber);
			setFadeOut(false);
		}


		return Bitmap.createBitmap(getBitmap(), 0, 0, width, height);
	}

	/**
	 * Copies the fade-out state of the page being left, so it must run before the next draw
	 * recomputes fadeOut.
	 */
	private void setFadeIn() {
		if (isFadeOut()) {
			setFadeIn(true);
		} else {
			setFadeIn(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			if (event.isShiftPressed()) {
				// Shift+Space goes back one full view height rather than to a recorded page start.
				int location = getCurrentLocation() - getHeight();
				displayLocation(location);
			} else {
				int location = getNextPageLocation();
				displayLocation(location);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void displayLocation(int location) {
		// Set on a page turn, so the new page fades in only when the page being left faded out.
		setFadeIn();
		setCurrentLocation(ensureValidLocation(location));
		this.invalidate();
	}

	/**
	 * Clamps a location into 0 to contentHeight minus view height, so paging past either end stops
	 * at the first or last full view.
	 */
	private int ensureValidLocation(int location) {
		if (location < 0) {
			location = 0;
		} else {
			int threshold = getContentHeight() - getHeight();
			if (location > threshold) {
				location = threshold;
			}
		}
		return location;
	}

	private int getLastSafeLineBreak(Bitmap cutRow) {
		
		int height = cutRow.getHeight();


		int lineBreak = -1;
		// Scans from the strip's bottom up, so the lowest safe row is chosen and the page keeps as
		// much text as possible.
		for (int rowNumber = height - 1; rowNumber >= 0; rowNumber--) {
			if (isLineSafe(cutRow, rowNumber)) {
				lineBreak = rowNumber;
				break;
			}
		}
		return lineBreak;
	}

	private boolean isLineSafe(Bitmap cutRow, int rowNumber) {
		int width = cutRow.getWidth();
		int pixels[] = new int[width];
		cutRow.getPixels(pixels, 0, width, 0, rowNumber, width, 1);

		for (int pixelColor : pixels) {
			// -1 is the ARGB int for opaque white, so a row is safe only when every pixel in it is
			// white.
			if (pixelColor != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The bitmap is made at the size the view has on first use and is remade when the view size
	 * changes.
	 */
	private synchronized Bitmap getBitmap() {
		if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
			setBitmap(Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.RGB_565));
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private int getCurrentLocation() {
		return currentLocation;
	}

	private void setCurrentLocation(int currentLocation) {
		this.currentLocation = currentLocation;
	}

	private int getNextPageLocation() {
		return nextPageLocation;
	}

	private void setNextPageLocation(int nextPageLocation) {
		this.nextPageLocation = nextPageLocation;
	}

	private boolean isFadeOut() {
		return fadeOut;
	}

	private void setFadeOut(boolean fadeOut) {
		this.fadeOut = fadeOut;
	}

	/**
	 * Computed lazily as 1.2 times the default font size, truncated, and cached; a size of 16
	 * gives 19, and zero means not yet computed.
	 */
	private int getFontThreshold() {
		if (fontThreshold == 0) {
			WebSettings settings = getSettings();
			int defaultFontSize = settings.getDefaultFontSize();
			setFontThreshold((int) (defaultFontSize * 1.2));
		}
		return fontThreshold;
	}

	private void setFontThreshold(int fontThreshold) {
		this.fontThreshold = fontThreshold;
	}

	private boolean isFadeIn() {
		return fadeIn;
	}

	private void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}
}
