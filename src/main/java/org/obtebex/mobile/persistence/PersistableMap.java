package org.obtebex.mobile.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A map of Persistable values that is itself Persistable.
 */
public class PersistableMap implements Persistable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw map, so only put keeps the values Persistable.
	 */
	private final Map map = new HashMap();

	public synchronized Persistable put(Object key, Persistable value) {
		return (Persistable) map.put(key, value);
	}

	public synchronized Persistable get(Object key) {
		// Null when the key is absent.
		return (Persistable) map.get(key);
	}

	public synchronized int size() {
		return map.size();
	}

	/**
	 * The live key set, so removing through its iterator removes the entry.
	 */
	public Set keys() {
		// Not taken under this map's lock. Callers that iterate while others put must synchronize
		// on the map themselves.
		return map.keySet();
	}
}
