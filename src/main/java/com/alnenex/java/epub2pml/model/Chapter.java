/*
 * Holds one navigation entry's level, label and source path, and lazily builds an OPFItem for that
 * source.
 */
package com.alnenex.java.epub2pml.model;

public class Chapter {

	private OPFItem opfItem;	
	
	public Chapter(int level, String label, String src) {
		super();
		this.level = level;
		this.label = label;
		this.src = src;
	}

	private int level;
	private String label;
	private String src;
	
	public String getLabel() {
		return label;
	}
	public int getLevel() {
		return level;
	}
	public String getSrc() {
		return src;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	
	/**
	 * Built once and cached: "ch1.xhtml" gets application/xhtml+xml and "ch1.htm" gets text/html.
	 * A later setSrc does not change the cached item.
	 */
	public OPFItem getOPFItem() {
		if(opfItem == null) {
			String mimeType = "text/html";
			if(src.endsWith("xml") || src.endsWith("xhtml")) {
				 mimeType = "application/xhtml+xml";
			}			
			opfItem = new OPFItem(src, mimeType, null, null);
		}
		return opfItem;
	}
	
	
}
