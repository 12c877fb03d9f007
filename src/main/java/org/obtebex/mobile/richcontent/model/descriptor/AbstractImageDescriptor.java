/*
 * Describes an image component whose reported size is the subclass-supplied image size plus the
 * padding held by ComponentDescriptor, with the filename copied once from the attributes at
 * construction.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.rt.persistence.Persistable;

public abstract class AbstractImageDescriptor extends GraphicalComponentDescriptor implements Persistable {

	private final String filename;

	public AbstractImageDescriptor(ImageAttributes attributes) {
		super(attributes);
		this.filename = attributes.getFilename();
	}

	/**
	 * Example: a 40-pixel-wide image with left and right padding of 2 each reports a width of 44.
	 */
	public int getWidth() {
		return getImageWidth() + getPaddingWidth();
	}

	public int getHeight() {
		return getImageHeight() + getPaddingHeight();
	}
	
	public String getFilename() {
		return this.filename;
	}
	
	protected abstract int getImageHeight();
	
	protected abstract int getImageWidth();

}
