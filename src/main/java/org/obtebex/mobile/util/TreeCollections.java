package org.obtebex.mobile.util;

import java.util.Vector;

import java.util.Comparator;
import java.util.TreeSet;

import m.java.util.Collections;

/**
 * Sorts Vectors in place by copying their elements through a TreeSet, using either the
 * natural sort order or a Comparator. Since a TreeSet is used, duplicate elements are dropped.
 * 
 * The Vector is cleared before the sorted elements are copied back into it.
 */
public class TreeCollections {

	/**
	 * Elements must be mutually comparable for the TreeSet; equal elements collapse into one, so
	 * the Vector can shrink.
	 */
	public static Vector naturalSortVector(Vector list) {
		// natural sort order
		TreeSet set = new TreeSet();
		Collections.copyInto(list, set);
		// The Vector is emptied only after the copy into the set has finished, so the elements are
		// already held in the set.
		list.removeAllElements();
		Collections.copyInto(set, list);
		return list;
	}

	public static Vector sortVector(Vector list, Comparator comparator) {
		// custom sort order
		TreeSet set = new TreeSet(comparator);
		Collections.copyInto(list, set);
		list.removeAllElements();
		Collections.copyInto(set, list);
		return list;
	}

}
