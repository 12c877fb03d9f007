/*
 * Wraps a HashMap, boxing each int key as an Integer so equal ints reach the same entry.
 */
package org.obtebex.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map keyed by primitive ints.
 */
public class IntHashMap {

	private final Map map = new HashMap();

	/**
	 * Returns the value the key held before, or null when it had none.
	 */
	public Object put(int key, Object value) {
		return map.put(Integer.valueOf(key), value);
	}

	public Object get(int key) {
		return map.get(Integer.valueOf(key));
	}

	public Object remove(int key) {
		return map.remove(Integer.valueOf(key));
	}

	public boolean containsKey(int key) {
		return map.containsKey(Integer.valueOf(key));
	}
}
