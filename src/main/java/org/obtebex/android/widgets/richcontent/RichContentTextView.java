package org.obtebex.android.widgets.richcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.obtebex.android.util.Canvases;
import org.obtebex.android.util.DrawableText;
import org.obtebex.android.util.paint.Paints;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.widgets.util.RichContentViews;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;

/**
 * Displays and browses text content for a TextualComponentDescriptor.
 * 
 */
public class RichContentTextView extends RichContentChildView {

	/**
	 * The original starting offset of the descriptor in the text.
	 */
	private final int startingContentOffset;

	/**
	 * The original ending offset of the descriptor in the text.
	 */
	private final int endingContentOffset;

	/**
	 * Drawable form of the text used for calculation of content size..
	 */
	private final DrawableText drawableText;

	/**
	 * Constructs the components view for the descriptor.
	 * <b>Note:</b> For Android specifically, if this is being added as a child to a parent view
	 * onMeasure(int widthMeasureSpec, int heightMeasureSpec) must be overridden so that it calls
	 * setMeasuredDimension(getContentWidth(), getContentHeight());
	 * 
	 * @param context the Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * 
	 * @param richContentView the parent container of the view
	 * @param startingContentOffset the original starting content offset
	 * @param endingContentOffset the original ending content offset
	 * @param descriptor the descriptor whose text will be displayed
	 * @param paint a managed paint object used for drawing text
	 */
	public RichContentTextView(final Context context, final RichContentView richContentView, final int startingContentOffset, 
			final int endingContentOffset, final TextualComponentDescriptor descriptor, final SafePaint paint) {
		super(context, richContentView, descriptor);
		this.startingContentOffset = startingContentOffset;
		this.endingContentOffset = endingContentOffset;

		// Make a copy of the text
		final String text = this.getRichContentView().getContent().getText().substring(startingContentOffset, endingContentOffset);
		this.drawableText = new DrawableText(this.trimTrailingNewLine(text), paint);
	}

	/**
	 * Removes a trailing new line from text. 
	 * 
	 * @param text text to clean up
	 */
	private String trimTrailingNewLine(final String text) {
		String ret = text;

		// Only one trailing '\n' is removed; an empty string is returned unchanged.
		if (ret.length() > 0) {
			int lastCharIndex = ret.length() - 1;
			char lastChar = ret.charAt(lastCharIndex);

			if (lastChar == '\n') {
				ret = text.substring(0, lastCharIndex);
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return RichContentTextView.class.getSimpleName() +
			"\n\t Starting offset: " + this.getStartingContentOffset() +
			"\n\t Ending offset: " + this.getEndingContentOffset() +
			"\n";
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentHeight()
	 */
	protected float computeContentHeight() {
		return this.getDrawableText().getHeight();
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentWidth()
	 */
	protected float computeContentWidth() {
		return this.getDrawableText().getWidth();
	}

	/**
	 * Gets the text for the content represented by the view.
	 * 
	 * @return text of the content
	 */
	private CharSequence getText() {
		return this.getDrawableText().getText(); 
	}


	/**
	 * Draw text within the view. Links are drawn underlined in the link color
	 * and the selected part of the text is drawn over a selection background.
	 * 
	 * @param canvas the view's canvas for drawing a view
	 */
	protected void onDraw(Canvas canvas) {
		final DrawableText drawableText = this.getDrawableText();
		final SafePaint paint = drawableText.getPaint();

		// The baseline sits at -ascent, so the text's top touches the top of the view.
		float y =  -paint.ascent();
		float x = 0f;
		final int globalSelectionStart = this.getRichContentView().getSelection().getSelectionStart();
		final int globalSelectionEnd = this.getRichContentView().getSelection().getSelectionEnd();
		// Clips the global selection to this view's range; an empty or reversed result means
		// nothing here is selected.
		final int selectedRegionStart = Math.max(this.getStartingContentOffset(), globalSelectionStart);
		final int selectedRegionEnd = Math.min(this.getEndingContentOffset(), globalSelectionEnd);
		final Integer color = this.getRichContentView().getTextColor();

		// This paint is shared and changed in place; links are always underlined in the link color
		// and override the view's text color.
		if(this.getDescriptor().getAction() == null) {
			if (color != null) {
				paint.setColor(color);
			}
		} else {
			paint.setColor(SafePaint.getLinkColor().intValue());
			paint.setUnderlineText(true);
		}

		if (selectedRegionStart  < selectedRegionEnd) {
			this.drawSelectedText(canvas, y, x, selectedRegionStart, selectedRegionEnd, paint);				
		} else {
			Canvases.safeDrawText(canvas, drawableText, x, y, paint);
		}
	}

	/**
	 * Helper method that draws selected text on the canvas.
	 * 
	 * @param canvas the view's canvas for drawing a view
	 * @param y the offset where the text should be drawn along the y-axis
	 * @param x the offset where the text should be drawn along the x-axis
	 * @param selectedRegionStart selection start in real content location 
	 * @param selectedRegionEnd selection end in real content location
	 * @param paint paint object containing text styling
	 */
	private void drawSelectedText(final Canvas canvas, final float y, final float x,
			final int selectedRegionStart, final int selectedRegionEnd, SafePaint paint) {

		// Adjust the local start and end values
		int localSelectionStart = selectedRegionStart - this.getStartingContentOffset();
		// The end is clamped to the text length because the trimmed newline may make the text one
		// character shorter than the offset range.
		int localSelectionEnd = selectedRegionEnd - this.getStartingContentOffset();

		if (localSelectionEnd > this.drawableText.length()) {
			// The selection end is past the end of this text
			localSelectionEnd = this.drawableText.length();
		}

		// Draw the first section of the text, before selection
		DrawableText textStart = this.drawableText.getSubset(0, localSelectionStart);
		Canvases.safeDrawText(canvas, textStart, x, y, paint);

		//	calculate the width of the selection 
		DrawableText selection = drawableText.getSubset(localSelectionStart, localSelectionEnd);
		// The selection starts right after the width of the unselected prefix; the background goes
		// under it before the text is drawn.
		int currentX = Paints.getTextWidth(textStart);
		int selectionWidth = Paints.getTextWidth(selection);
		int selectedTextBackgroundColor = RichContentViews.getSelectionBackgroundColor();
		this.drawTextBackground(canvas, currentX, selectionWidth, selectedTextBackgroundColor);

		int previousTextColor = paint.getColor();
		// Selected text is drawn in opaque white and the earlier color is restored afterwards,
		// since the paint is shared.
		paint.setColor(0xffffffff);	
		Canvases.safeDrawText(canvas, selection, currentX, y, paint);

		// Draw the second section of text;
		final DrawableText textStop = this.drawableText.getSubset(localSelectionEnd);
		currentX = currentX +  selectionWidth;
		paint.setColor(previousTextColor);
		Canvases.safeDrawText(canvas, textStop, currentX, y, paint);
	}

	/**
	 * Draws a rectangle behind the text, creating a background for it. The
	 * rectangle is as high as the text.
	 *
	 * @param canvas the view's canvas for drawing a view
	 * @param x the offset where the rect should be drawn along the x-axis
	 * @param width rect width
	 * @param rectColor color for background fill
	 */
	protected void drawTextBackground(final Canvas canvas, int x, int width, int rectColor) {
		Paint paint = new Paint();
		final Rect rect = new Rect();
		rect.left = x;
		rect.right = x + (width);
		rect.top = 0;
		// The background is exactly one text line high, starting from the top of the view.
		rect.bottom = rect.top + Paints.getTextHeight(this.getDrawableText().getPaint());
		
		paint.setColor(rectColor);
		canvas.drawRect(rect, paint);
	}

	/**
	 * Gets the character index for the x-value.
	 * 
	 * @param x the horizontal position where the cursor's character should be located
	 * @return index of the nearest character underneath the x value.
	 */
	public int getCharacterIndexForXValue(final int x) {
		float totalCharacterWidths = 0.0f;
		final DrawableText drawableText = this.getDrawableText();
		final float[] widthMap = drawableText.getCharacterWidths();
		// Walks the running width until it passes x; the result is a global content offset.
		for (int i = 0; i < drawableText.length(); i++) {
			float characterWidth = widthMap[i];
			totalCharacterWidths += characterWidth;
			if (totalCharacterWidths > x) {

				// Found the closest character index
				return this.getStartingContentOffset() + i;
			}
		}

		// No character was found, so the offset just past the text's end is returned.
		return this.getStartingContentOffset() + this.getText().length();
	}

	/**
	 * The original starting offset of the descriptor in the text.
	 * 
	 * @return starting text offset
	 */
	public int getStartingContentOffset() {
		return startingContentOffset;
	}

	/**
	 * The original ending offset of the descriptor in the text.
	 * 
	 * @return ending text offset
	 */
	public int getEndingContentOffset() {
		return endingContentOffset;
	}

	/**
	 * Get the drawable text of the text view.
	 * 
	 */
	public DrawableText getDrawableText() {
		return this.drawableText;
	}


}
