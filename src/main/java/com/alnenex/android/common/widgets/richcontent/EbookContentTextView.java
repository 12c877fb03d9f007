/*
 * Text view that paints a highlight behind note regions before drawing its text. Callers register
 * regions with addNoteRegion as start/end offsets into this view's drawable text. onDraw then
 * measures the text before and inside each region to place a filled band behind it.
 */
package com.alnenex.android.common.widgets.richcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.List;
import java.util.Vector;

import org.obtebex.android.util.DrawableText;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.obtebex.android.widgets.richcontent.RichContentView;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.util.text.Numbers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of RichContentTextView used for drawing EbookContentView instances.
 * The subclass is necessary because it allows us to override onDraw() and add
 * logic to draw Notes with a different background color from the font's normal
 * background.
 */
public class EbookContentTextView extends RichContentTextView {

	private static Logger log = LoggerFactory.getLogger(EbookContentTextView.class);

	private static final int NOTE_BACKGROUND_COLOR = Color.rgb(255, 255, 94);
	/**
	 * Created lazily on first use. Each entry is a two-element {start, end} offset pair.
	 */
	private List<int[]> noteRegions;

	public EbookContentTextView(Context context, RichContentView richContentView, int startingContentOffset, int endingContentOffset, TextualComponentDescriptor descriptor,
			SafePaint paint) {
		super(context, richContentView, startingContentOffset, endingContentOffset, descriptor, paint);
	}

	/**
	 * Backgrounds are drawn first so that the base class paints the text on top of them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		drawNoteBackground(canvas);

		super.onDraw(canvas);
	}

	/**
	 * The band's x position is the width of the text before the note, and its width is the width
	 * of the note text, both rounded up. For example, a prefix 12.3 wide and a note 40.1 wide give
	 * a band starting at x 13 that is 41 wide.
	 */
	private void drawNoteBackground(Canvas canvas) {

		DrawableText drawableText = getDrawableText();

		for (int[] region : getNoteRegions()) {

			int noteStart = region[0];
			int noteEnd = region[1];

			DrawableText textBeforeNote = drawableText.getSubset(0, noteStart);
			int noteX = Numbers.ceiling(textBeforeNote.getWidth());

			DrawableText noteText = drawableText.getSubset(noteStart, noteEnd);
			int noteWidth = Numbers.ceiling(noteText.getWidth());

			drawTextBackground(canvas, noteX, noteWidth, NOTE_BACKGROUND_COLOR);

		}
	}

	/**
	 * Equal offsets are ignored without logging. Reversed offsets, or offsets outside 0..length of
	 * the drawable text, are logged and dropped. Duplicate regions are not filtered, so they are
	 * stored and drawn again.
	 */
	public void addNoteRegion(int startingTextOffset, int endingTextOffset) {

		if (startingTextOffset != endingTextOffset) {

			if (startingTextOffset > endingTextOffset) {
				log.error("Cannot add Note region.  The specified starting offset (" + startingTextOffset + ") is after the specified ending offset (" + endingTextOffset + ")");
			} else {
				int length = getDrawableText().length();
				if (startingTextOffset < 0 || startingTextOffset > length) {
					log.error("Cannot add Note region.  A startingTextOffset of " + startingTextOffset + " is not valid for text with length " + length);
				} else if (endingTextOffset < 0 || endingTextOffset > length) {
					log.error("Cannot add Note region.  An endingTextOffset of " + endingTextOffset + " is not valid for text with length " + length);
				} else {
					int[] region = { startingTextOffset, endingTextOffset };
					getNoteRegions().add(region);
				}
			}
		}
	}

	private List<int[]> getNoteRegions() {
		if (noteRegions == null) {
			noteRegions = new Vector<int[]>();
		}
		return noteRegions;
	}
}
