package org.obtebex.android;

import java.util.List;

/**
 * Helpers for lists.
 */
public class Lists {

	/**
	 * Null for an empty list.
	 */
	public static <T> T getFirstItem(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Null for an empty list.
	 */
	public static <T> T getLastItem(List<T> list) {
		// Example: a list of 3 gives the item at index 2. A null list throws.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
