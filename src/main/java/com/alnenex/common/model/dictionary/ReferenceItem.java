/*
 * Pairs a term with an integer content offset; both setters are private, so code outside the class
 * cannot change either value after construction.
 */
package com.alnenex.common.model.dictionary;

public class ReferenceItem {
	
	private String term;
	private int contentOffset;
	
	public ReferenceItem(String aTerm, int anOffset) {
		setTerm(aTerm);
		setContentOffset(anOffset);
	}
	
	public String getTerm() {
		return term;
	}
	private void setTerm(String aTerm) {
		this.term = aTerm;
	}
	
	public int getContentOffset() {
		return contentOffset;
	}
	private void setContentOffset(int anOffset) {
		this.contentOffset = anOffset;
	}
}
