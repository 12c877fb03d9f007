/*
 * Book location that adds a PML offset to the chapter index and text offset kept by BookLocation.
 */
package com.alnenex.common.model.book;

public class PmlBookLocation extends BookLocation {

	private final int pmlOffset;
	
	public PmlBookLocation(int chapterIndex, int textOffset, int pmlOffset) {
		super(chapterIndex, textOffset);
		this.pmlOffset = pmlOffset;
	}
	
	public int getPmlOffset() {
		return pmlOffset;
	}
}
