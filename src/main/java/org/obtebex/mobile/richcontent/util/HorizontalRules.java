/*
 * Computes a horizontal rule's length as a fraction of the available width, and the x offset that
 * centers it.
 */
package org.obtebex.mobile.richcontent.util;

public class HorizontalRules {
	public static int getLineXPosition(int availableWidth, int lineLength) {
		final int width = availableWidth - lineLength;
		// For example, width 200 and length 150 give 25; an odd leftover pixel is dropped.
		return width / 2;
	}


	public static int getLineLength(int availableWidth, double percentUsed) {
		return (int) (availableWidth * percentUsed);
	}
}
