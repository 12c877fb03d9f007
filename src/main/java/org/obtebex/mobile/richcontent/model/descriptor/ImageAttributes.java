/*
 * Attributes for an image that add a filename to the shared layout settings, with a 2-pixel
 * padding on each side when built without a source.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

public class ImageAttributes extends GraphicalComponentAttributes {

	private String filename;

	public ImageAttributes() {
		super();
		this.setTopPadding(2);
		this.setRightPadding(2);
		this.setBottomPadding(2);
		this.setLeftPadding(2);
	}

	/**
	 * The paddings come from the given attributes, so the 2-pixel defaults do not apply here.
	 */
	public ImageAttributes(String filename, ComponentAttributes attributes) {
		super(attributes);
		this.setFilename(filename);
	}

	/**
	 * The filename appears in front of the base key, a null filename as "null".
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append("imageAttributes: ");
		sb.append(new StringBuffer("filename ").append(this.getFilename()).toString());
		sb.append(new StringBuffer(", ").append(super.getKey()).toString());
		return sb.toString();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
