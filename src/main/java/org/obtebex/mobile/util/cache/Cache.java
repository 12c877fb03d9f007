package org.obtebex.mobile.util.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Key-value store that implementations may evict from, so a get after a put can return null.
 */
public interface Cache {
	
	/**
	 * Returns the number of entries in the cache
	 * 
	 * @return the number of entries in the cache
	 */
	public int size();
	
	/**
	 * Returns the object for the key passed in
	 * 
	 * @param key the key of the object to return
	 * 
	 * @return the object associated with the key
	 */
	public Object get(Object key);
	
	/**
	 * Adds to the cache the key value pair passed in
	 * 
	 * @param key the key to put in the map
	 * @param value the associated value to put in the cache
	 * 
	 * @return null if the key has not been used or the previous object that the key was associated with
	 */
	public Object put(Object key, Object value);
	
	/**
	 * Removes from the cache the entry associated with the key passed in
	 * 
	 * @param key the key of the entry to remove
	 * 
	 * @return the object removed from the cache
	 */
	public Object remove(Object key);
	
	/**
	 * Returns a set of all of the keys in the cache
	 * 
	 * @return a set of all of the keys in the cache
	 */
	public Set keySet();
	
	/**
	 * Clears all of the keys from the cache
	 */
	public void clear();
	
	/**
	 * Adds all of the key-value mappings passed in to the cache
	 * 
	 * @param map the map of key-values to add to the cache
	 */
	public void putAll(Map map);

	/**
	 * Returns a collection of all of the values in the map
	 * 
	 * @return a collection of all of the values in the map
	 */
	public Collection values();
}
