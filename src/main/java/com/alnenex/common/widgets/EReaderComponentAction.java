package com.alnenex.common.widgets;

import org.obtebex.mobile.richcontent.model.ComponentAction;

/**
 * A reader action on a component: type 0 is a link, 1 a footnote, 2 a sidebar and 3 an image; the
 * value is the anchor, name or image file name.
 */
public class EReaderComponentAction implements ComponentAction {

	private final int type;
	private final String value;

	public EReaderComponentAction(int type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Type and value together, so components with different actions get different descriptors.
	 */
	public String getKey() {
		// For example, a footnote named "n1" gives "1:n1", and a null value gives "1:null".
		return new StringBuffer().append(getType()).append(':').append(getValue()).toString();
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
