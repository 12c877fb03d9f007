package org.obtebex.mobile.util;

import java.util.Enumeration;

import java.util.Iterator;
import java.util.Vector;

/**
 * Helpers for working with Vectors
 */
public class Vectors {

	/**
	 * @return a Vector with each array element converted to a string
	 */
	public static Vector longArrayToVector(long[] args) {
		Vector list = new Vector();

		for (int i = 0; i < args.length; i++) {
			// Each long is stored as its decimal String, the form that vectorToLongArray parses
			// back.
			list.addElement(String.valueOf(args[i]));
		}

		return list;
	}

	/**
	 * @return long[], an array of longs, or null if the vector is null
	 */
	public static long[] vectorToLongArray(java.util.Vector vector) {
		long[] args;

		if (vector == null) {
			args = null;
		} else {
			args = new long[vector.size()];

			for (int i = 0; i < vector.size(); i++) {
				// Every element must be a String holding a decimal long; any other element throws
				// ClassCastException or NumberFormatException.
				args[i] = Long.parseLong((String)vector.elementAt(i));
			}
		}

		return args;
	}

	/**
	 * @return a new Vector that contains all of the specified elements
	 */
	public static java.util.Vector objectArrayToVector(Object[] args) {
		java.util.Vector vector = new java.util.Vector();

		// Throws NullPointerException on a null array rather than returning null, unlike the
		// reverse conversions.
		for (int i = 0; i < args.length; i++) {
			vector.addElement(args[i]);
		}

		return vector;
	}

	/**
	 * Returns null if the vector is null.  The elements are added starting
	 * with the first element (index 0) to the nth element.
	 */
	public static Object[] vectorToObjectArray(java.util.Vector vector) {
		Object[] args;

		if (vector == null) {
			args = null;
		} else {
			args = new Object[vector.size()];

			for (int i = 0; i < vector.size(); i++) {
				args[i] = vector.elementAt(i);
			}
		}

		return args;
	}

	/**
	 * @return a new Vector containing the remaining elements of the iterator
	 */
	public static java.util.Vector iteratorToVector(Iterator i) {
		java.util.Vector vector = new java.util.Vector();
		// Drains the iterator, so it is exhausted afterwards.
		while (i.hasNext()) {
			vector.addElement(i.next());
		}
		return vector;
	}
	
	public static Vector iterator2ToVector(Iterator inIterator) {
		// Copies the elements into a new java.util.Vector and wraps it in the m.java.util Vector
		// type.
		return new Vector(iteratorToVector(inIterator));
	}

	/**
	 * Removes the last element of the Vector, if there is one.
	 */
	public static void removeLastElement(java.util.Vector v) {
		// An empty Vector is left unchanged instead of throwing.
		if (v.size() > 0) {
			v.removeElementAt(v.size() - 1);
		}
	}

	/**
	 * @return a new Vector containing the remaining elements of the enumeration
	 */
	public static java.util.Vector enumerationToVector(Enumeration enumeration) {
		java.util.Vector v = new java.util.Vector();

		while (enumeration.hasMoreElements()) {
			v.addElement(enumeration.nextElement());
		}

		return v;
	}

	public static boolean isValidIndex(java.util.Vector vector, int index) {
		// A negative index or one equal to size is invalid, so an empty Vector accepts no index.
		return 0 <= index && index < vector.size();
	}

	/**
	 * @return the object at the end of the vector if not empty, otherwise null.
	 */
	public static Object lastElement(java.util.Vector vector) {
		// java.util.Vector.lastElement throws on an empty Vector; null is returned instead.
		return vector.isEmpty() ? null : vector.lastElement();
	}

	/**
	 * Adds all elements from vector to target in vector order.
	 */
	public static void addAll(java.util.Vector vector, java.util.Vector target) {
		// target keeps its own elements and gets the new ones appended; passing the same Vector
		// twice never ends, since size grows on each add.
		for (int i = 0; i < vector.size(); i++) {
			target.addElement(vector.elementAt(i));
		}
	}

}
