/*
 * Android graphics adapter in which each method takes an extra leading Object argument me. Every
 * drawing, colour, stroke, font, clip, translation and context method ignores its arguments and
 * returns without effect. Every query returns a fixed value: 0 for numbers, null for font and
 * string, false for equals. A caller that sets a colour, font or translation and reads it back
 * therefore gets 0 or null, not the value it set.
 */
package org.obtebex.mobile.rt.android.graphics;

import org.obtebex.mobile.graphics.XYPoint;
import org.obtebex.mobile.rt.graphics.MobileGraphics;

public class Graphics extends MobileGraphics {

	public Graphics() {
		
	}
	
	public void setColor(Object me, int rGB) {
	}

	public void setColor(Object me, int red, int green, int blue) {
	}

	public void setGrayScale(Object me, int value) {
	}

	/**
	 * Returns 0 whatever setColor received, so a set-then-get round trip does not keep the colour.
	 */
	public int getColor(Object me) {
		return 0;
	}

	public int getRedComponent(Object me) {
		return 0;
	}

	public int getGrayScale(Object me) {
		return 0;
	}

	public int getBlueComponent(Object me) {
		return 0;
	}

	public int getGreenComponent(Object me) {
		return 0;
	}

	public int getStrokeStyle(Object me) {
		return 0;
	}

	public void setStrokeStyle(Object me, int style) {
	}

	public void drawLine(Object me, int x1, int y1, int x2, int y2) {
	}

	public void fillRect(Object me, int x, int y, int width, int height) {
	}

	public void drawRect(Object me, int x, int y, int width, int height) {
	}

	public void drawRoundRect(Object me, int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
	}

	public void fillRoundRect(Object me, int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
	}

	public void drawArc(Object me, int x, int y, int width, int height,
			int startAngle, int arcAngle) {
	}

	public void fillArc(Object me, int x, int y, int width, int height,
			int startAngle, int arcAngle) {
	}

	public void drawString(Object me, String str, int x, int y, int anchor) {
	}

	public void drawString(Object me, String str, int x, int y, int anchor,
			int gravity) {
	}

	public void drawSubstring(Object me, String str, int offset, int len,
			int x, int y, int anchor) {
	}

	public void drawChar(Object me, char character, int x, int y, int anchor) {
	}

	public void drawChars(Object me, char[] data, int offset, int len, int x,
			int y, int anchor) {
	}

	public void drawImage(Object me, Object img, int x, int y, int anchor) {
	}

	public void drawRegion(Object me, Object src, int xSrc, int ySrc,
			int width, int height, int trans, int xDest, int yDest, int anchor) {
	}

	public void copyArea(Object me, int xSrc, int ySrc, int width, int height,
			int xDst, int yDst, int anchor, XYPoint point) {
	}

	public void drawRGB(Object me, int[] rgbData, int offset, int scanlength,
			int x, int y, int width, int height, boolean processAlpha) {
	}

	public void fillTriangle(Object me, int x1, int y1, int x2, int y2,
			int x3, int y3) {
	}

	public void setFont(Object me, Object font) {
	}

	/**
	 * All four clip queries report 0, so code that sizes its work to the clip sees a zero-width,
	 * zero-height area.
	 */
	public int getClipX(Object me) {
		return 0;
	}

	public int getClipY(Object me) {
		return 0;
	}

	public int getClipWidth(Object me) {
		return 0;
	}

	public int getClipHeight(Object me) {
		return 0;
	}

	/**
	 * Returns null rather than any font passed to setFont.
	 */
	public Object getFont(Object me) {
		return null;
	}

	public void translate(Object me, int dx, int dy) {
	}

	/**
	 * Translation is not tracked: translate has no effect and both offsets read back as 0.
	 */
	public int getTranslateX(Object me) {
		return 0;
	}

	public int getTranslateY(Object me) {
		return 0;
	}

	/**
	 * pushContext and popContext record nothing, so a push and pop pair leaves no clip state to
	 * restore.
	 */
	public void pushContext(Object me, int clipX, int clipY, int clipWidth,
			int clipHeight) {
	}

	public void popContext(Object me, int clipX, int clipY, int clipWidth,
			int clipHeight) {
	}


	/**
	 * Because these take me as an extra first argument, they overload rather than override
	 * Object's equals, hashCode and toString. This equals returns false even when obj is me.
	 */
	public boolean equals(Object me, Object obj) {
		return false;
	}


	public int hashCode(Object me) {
		return 0;
	}


	public String toString(Object me) {
		return null;
	}


}
