package org.obtebex.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.obtebex.android.util.paint.SafePaint;

public class Canvases {
	
	/**
	 * Draws the specified text character by character.  Unlike the standard drawText() method, tabs,
	 * new lines and carriage returns are skipped instead of being rendered.
	 * @param canvas
	 * @param drawableText
	 * @param x
	 * @param y
	 * @param paint
	 */
	public static void safeDrawText(Canvas canvas, DrawableText drawableText, float x, float y, Paint paint) {
		CharSequence text = drawableText.getText();
		float[] characterWidths = drawableText.getCharacterWidths();
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			
			// Assumes the widths array has one entry per character of the text.
			float characterWidth = characterWidths[i];
			
			if (isDrawable(c)) {
				canvas.drawText(text, i, i + 1, x, y, paint);
			}
			
			x += characterWidth;
		}
	}
	
	private static boolean isDrawable(char c) {
		boolean drawable = true;
		
		switch (c) {
			case '\r': // Carriage ret
			case '\n': // New line
			case '\t': // Horizontal tab
				drawable = false;
				break;
		}
		
		return drawable;
	}
	
	public static void drawText(Canvas canvas, CharSequence text, float x, float y, SafePaint paint) {
		canvas.drawText(text, 0, text.length(), x, y, paint);
	}
}
