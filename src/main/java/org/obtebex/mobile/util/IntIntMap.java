package org.obtebex.mobile.util;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A map from int keys to int values; -1 stands for "no value".
 */
public interface IntIntMap extends Persistable {

	/**
	 * A stored -1 cannot be told apart from a missing key through get, put or remove; this is the
	 * way to check.
	 */
	boolean containsKey(int key);

	/**
	 * @return the value for the key, or -1 when the key is absent.
	 */
	int get(int key);

	/**
	 * @return the previous value for the key, or -1 when there was none.
	 */
	int put(int key, int value);

	/**
	 * @return the removed value, or -1 when the key was absent.
	 */
	int remove(int key);

	int size();
}
