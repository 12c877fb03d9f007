/*
 * Static helpers that measure text with an Android Paint, either from the paint's font metrics and
 * measuring calls or from per-character widths already held by a DrawableText.
 */
package org.obtebex.android.util.paint;

import android.graphics.Paint;

import org.obtebex.android.util.DrawableText;
import org.obtebex.mobile.util.FloatArrays;

public class Paints {

	/**
	 * Ascent is negative, above the baseline, so negating it and adding bottom gives the full line
	 * height; for example, ascent -14 and bottom 4 give 18.
	 */
	public static int getTextHeight(Paint paint) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		return -fontMetrics.ascent + fontMetrics.bottom;
	}

	/**
	 * The width is the sum of the cached per-character widths, so it matches getCharacterWidths
	 * only if those widths were filled the same way.
	 */
	public static int getTextWidth(DrawableText text) {
		float[] characterWidths = text.getCharacterWidths();
		return FloatArrays.sum(characterWidths);
	}
	
	public static float measureText(Paint paint, CharSequence text) {
		return paint.measureText(text, 0, text.length());
	}
	
	/**
	 * The array has one slot per char of text, as getTextWidths requires.
	 */
	public static float[] getCharacterWidths(Paint paint, CharSequence text) {
		float[] widths = new float[text.length()];
		
		paint.getTextWidths(text, 0, text.length(), widths);
		
		return widths;
	}

	/**
	 * Measures each char on its own and adds the results, so any adjustment between neighbouring
	 * characters is left out.
	 */
	public static float measureTextWithoutKerning(Paint paint, CharSequence text) {
		float width = 0;
		
		for (int textIndex = 0; textIndex < text.length(); ++textIndex) {
			width += paint.measureText(text, textIndex, textIndex + 1);
		}
		
		return width;
	}

}
