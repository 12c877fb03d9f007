package com.alnenex.java.epub2pml.model.xhtml;

import java.util.ArrayList;
import java.util.List;

/**
 * An XHTML element met while converting a chapter: name, id, classes, inline style, its place in
 * the tree, and the list and margin state the converter keeps on it.
 */
public class Element {

	private String name;
	private String id;
	private Element parent;
	private String[] classes;
	/**
	 * Only addChild fills this list; the constructor does not add the element to its parent.
	 */
	private List<Element> children = new ArrayList<Element>();
	private String style;
	private int leftMargin = 0;
	private int olCount = -1;

	public Element(String name, String id, Element parent, String elementClass) {
		// A null class gives an empty array, not an array holding one null.
		this(name, id, parent, elementClass == null ? new String[0] : new String[] { elementClass });
	}

	public Element(String name, String id, Element parent, String[] classes) {
		super();
		this.name = name;
		this.id = id;
		this.parent = parent;
		// The classes are never null after construction, so toString can loop over them without a
		// check.
		this.classes = classes == null ? new String[0] : classes;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String[] getClasses() {
		return classes;
	}

	public Element getParent() {
		return parent;
	}

	public List<Element> getChildren() {
		// This is the live list, not a copy.
		return children;
	}

	public void addChild(Element child) {
		children.add(child);
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * -1 unless the element is an ordered list, where it holds the number of the next item.
	 */
	public int getOlCount() {
		return olCount;
	}

	public void setOlCount(int olCount) {
		this.olCount = olCount;
	}

	/**
	 * Everything a style rule can select on, for this element and its ancestors, e.g.
	 * "body/div.note/p#p1[text-align: center]"; the converter caches formats under this key.
	 */
	@Override
	public String toString() {
		StringBuilder key = new StringBuilder();
		if (parent != null) {
			// The key is built recursively over the ancestors, so a change to any ancestor's id,
			// class or style changes it.
			key.append(parent.toString()).append('/');
		}
		key.append(name);
		if (id != null) {
			key.append('#').append(id);
		}
		for (String elementClass : classes) {
			// Null or empty classes are left out, so a class of "" gives the same key as no class.
			if (elementClass != null && elementClass.length() > 0) {
				key.append('.').append(elementClass);
			}
		}
		if (style != null && style.length() > 0) {
			key.append('[').append(style).append(']');
		}
		return key.toString();
	}

}
