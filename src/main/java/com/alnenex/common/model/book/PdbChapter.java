package com.alnenex.common.model.book;

import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * One table-of-contents entry of a PDB book, located by its offset in the PML source.
 */
public class PdbChapter implements Persistable {

	private final String title;
	private final int indentation;
	private final int pmlOffset;
	private final TextualComponentDescriptor textualComponentDescriptor;
	
	/** The characer to look for indicating the next element should be bold. */
	private char boldChar;
	
	public PdbChapter(final String title, final int indentation, final int pmlOffset, final TextualComponentDescriptor textualComponentDescriptor, char boldChar) {
		// The title is trimmed here, so a null title throws and equals compares the trimmed form.
		this.title = title.trim();
		this.indentation = indentation;
		this.pmlOffset = pmlOffset;
		this.textualComponentDescriptor = textualComponentDescriptor;
		setBoldChar(boldChar);
	}

	/**
	 * The text offset is not compared; two chapters match on trimmed title, indentation and PML
	 * offset. A non-PdbChapter argument throws ClassCastException, and null throws
	 * NullPointerException. hashCode is not overridden, so equal chapters can hash differently.
	 */
	public boolean equals(Object object) {

		boolean isSameObjectReference = super.equals(object);
		boolean isDeeplyEqual = false;
		
		if (isSameObjectReference == true) {
			isDeeplyEqual = true;
		} 
		else {	
			PdbChapter chapter = (PdbChapter) object;
			isDeeplyEqual = (getTitle().equals(chapter.getTitle()) && 
							 getIndentation() == chapter.getIndentation() &&
							 getPmlOffset() == chapter.getPmlOffset());
		}
		
		return isDeeplyEqual;
	}
	
	public String getTitle() {
		return title;
	}

	public int getIndentation() {
		return indentation;
	}

	public int getPmlOffset() {
		return pmlOffset;
	}

	/**
	 * The title indented by three spaces per indentation level.
	 */
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < getIndentation(); i++) {
			stringBuffer.append("   ");
		}

		stringBuffer.append(getTitle());

		return stringBuffer.toString();
	}
	
	public TextualComponentDescriptor getTextualComponentDescriptor() {
		return textualComponentDescriptor;
	}

	/**
	 * Sets the character to look for when indicating the next element should be
	 * bold.
	 * 
	 * @param boldChar
	 *            The bold character.
	 */
	public void setBoldChar(char boldChar) {
		this.boldChar = boldChar;
	}
	
	/**
	 * Gets the character to look for when indicating the next element should be
	 * bold.
	 * 
	 * @return The bold character.
	 */
	public char getBoldChar() {
		return boldChar;
	}
}
