package org.obtebex.mobile.richcontent.model;

import java.util.Vector;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * The lines of a rich content laid out for one available width.
 */
public class RichContentDisplayInformation implements Persistable {

	private final int width;
	private final int totalContentHeight;
	private final Vector lines;

	public RichContentDisplayInformation(int availableWidth, int totalContentHeight, Vector lines) {
		// The available width passed in, not the widest line.
		this.width = availableWidth;
		this.totalContentHeight = totalContentHeight;
		// The vector is kept as given, not copied, so later changes to it show here.
		this.lines = lines;
	}

	/**
	 * All lines of the content, in order.
	 */
	public Vector getLines() {
		return lines;
	}

	/**
	 * The available width the lines were laid out for.
	 */
	public int getWidth() {
		return width;
	}
}
