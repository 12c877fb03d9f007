package org.obtebex.mobile.util.cache;

/**
 * Holds one cached value so subclasses can attach extra data, such as an expiry time, to it.
 */
public class CacheEntry {
	
	private Object object;

	/**
	 * Constructs a cache entry for the object passed in
	 * 
	 * @param object the object to reference in the cache
	 */
	public CacheEntry(Object object) {
		// The setter is called from the constructor, so a subclass override of setObject runs
		// before the subclass fields are set.
		this.setObject(object);
	}
	
	/**
	 * Returns the object that this entry references
	 * 
	 * @return the object that this entry references
	 */
	public Object getObject() {
		return object;
	}
	
	/**
	 * Sets the object that this entry references
	 * 
	 * @param object the object to reference
	 */
	protected void setObject(Object object) {
		this.object = object;
	}
	
}
