package org.obtebex.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map keyed by primitive longs. Not synchronized; subclasses add locking where they need it.
 */
public class LongHashMap {

	private final Map map = new HashMap();

	public Object put(long key, Object value) {
		return map.put(Long.valueOf(key), value);
	}

	public Object get(long key) {
		// A null return means either the key is absent or it maps to null; use containsKey to tell
		// the two apart.
		return map.get(Long.valueOf(key));
	}

	public Object remove(long key) {
		return map.remove(Long.valueOf(key));
	}

	public boolean containsKey(long key) {
		return map.containsKey(Long.valueOf(key));
	}

	public boolean containsValue(Object value) {
		// HashMap checks every entry to answer this, so the time grows with size().
		return map.containsValue(value);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}
}
