package org.obtebex.mobile.util;

/**
 * A growable list of primitive ints.
 */
public interface IntList {

	/**
	 * Valid indexes run from 0 to size() - 1.
	 */
	int get(int index);

	int size();

	void add(int value);
}
