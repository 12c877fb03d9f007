package org.obtebex.mobile.util;

/**
 * Helpers for IntList.
 */
public class IntLists {

	/**
	 * Throws for an empty list, as Vector.lastElement does.
	 */
	public static int lastElement(IntList list) {
		// An empty list asks for index -1.
		return list.get(list.size() - 1);
	}
}
