package org.obtebex.mobile.richcontent.model;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * One laid out line: the components from the starting index to the ending index (inclusive), the
 * text of the first from its starting offset and of the last up to its ending offset (exclusive).
 */
public class Line implements Persistable {

	private final int startingComponentIndex;
	private final int startingComponentTextOffset;
	/**
	 * The ending index and offset start equal to the starting ones; layout moves them forward as
	 * it adds text.
	 */
	private int endingComponentIndex;
	private int endingComponentTextOffset;
	private int width;
	private int height;
	private boolean wrapped;

	/**
	 * The line starts out ending where it starts, so a fresh line covers only its first component
	 * and no text of it.
	 */
	public Line(int startingComponentIndex, int startingComponentTextOffset) {
		this.startingComponentIndex = startingComponentIndex;
		this.startingComponentTextOffset = startingComponentTextOffset;
		// Example: Line(3, 10) starts and ends at component 3, offset 10, covering the empty range
		// 10..10.
		this.endingComponentIndex = startingComponentIndex;
		this.endingComponentTextOffset = startingComponentTextOffset;
	}

	/**
	 * A line is empty while nothing has given it any width.
	 */
	public boolean isEmpty() {
		// Only width counts here: a line given height but no width is still empty.
		return getWidth() == 0;
	}

	public int getStartingComponentIndex() {
		return startingComponentIndex;
	}

	public int getStartingComponentTextOffset() {
		return startingComponentTextOffset;
	}

	public int getEndingComponentIndex() {
		return endingComponentIndex;
	}

	public void setEndingComponentIndex(int endingComponentIndex) {
		this.endingComponentIndex = endingComponentIndex;
	}

	public int getEndingComponentTextOffset() {
		return endingComponentTextOffset;
	}

	public void setEndingComponentTextOffset(int endingComponentTextOffset) {
		this.endingComponentTextOffset = endingComponentTextOffset;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * True when the line was broken for lack of width, false when it ended with a newline or a
	 * forced break.
	 */
	public boolean isWrapped() {
		return wrapped;
	}

	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}
}
