package org.obtebex.mobile.richcontent.util;

/**
 * Identifies a specific line in a rich text display that should have the focus.
 */
public class FocusInfo {

	private int componentIndex;
	private int lineIndex;

	/**
	 * Sets the index of the component to focus to -1 and the line number to
	 * line zero.
	 */
	public FocusInfo(){
		this(-1, 0);
	}


	public FocusInfo(int componentIndex, int lineIndex) {
		this.setComponentIndex(componentIndex);
		this.setLineIndex(lineIndex);
	}

	/**
	 * This targets a line without naming a component, so the component index is -1.
	 */
	public FocusInfo(int lineIndex) {
		this(-1, lineIndex);
	}

	/**
	 * @return the lineIndex
	 */
	public int getLineIndex() {
		return lineIndex;
	}

	/**
	 * @param lineIndex
	 *            the lineIndex to set
	 */
	private void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	/**
	 * @return the componentIndex
	 */
	public int getComponentIndex() {
		return componentIndex;
	}

	/**
	 * @param componentIndex
	 *            the componentIndex to set
	 */
	private void setComponentIndex(int componentIndex) {
		this.componentIndex = componentIndex;
	}

}
