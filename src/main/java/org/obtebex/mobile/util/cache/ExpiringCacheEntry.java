package org.obtebex.mobile.util.cache;

/**
 * Entry stamped with an absolute expiry time, ordered by that time.
 */
public class ExpiringCacheEntry extends CacheEntry implements java.lang.Comparable {

	private long expiryTime;

	/**
	 * Constructs an expiring cache entry that will be invalidated in the duration passed in
	 * 
	 * @param object the object to reference in the cache entry
	 * @param durationInMilliseconds
	 *            the number of milliseconds the cache entry will be valid for
	 */
	public ExpiringCacheEntry(Object object, long durationInMilliseconds) {
		super(object);

		// The expiry is fixed when the entry is built; later changes to the cache period do not
		// alter it.
		this.setExpiryTime(System.currentTimeMillis() + durationInMilliseconds);
	}
	
	/**
	 * @see m.java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Throws ClassCastException when o is not an ExpiringCacheEntry.
		long objExpire = ((ExpiringCacheEntry)o).getExpiryTime();
		// Explicit comparisons instead of subtraction, because a long difference cannot be
		// returned as an int without overflow.
		if (this.expiryTime < objExpire) {
			return -1;
		}
		else if (this.expiryTime > objExpire) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * @return the time the this entry will no longer be valid
	 */
	public long getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @param expiryTime the expiryTime to set
	 */
	protected void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}
}
