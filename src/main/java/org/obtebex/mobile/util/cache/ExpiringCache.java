package org.obtebex.mobile.util.cache;

/**
 * Cache whose entries lapse a fixed number of milliseconds after they are added.
 */
public interface ExpiringCache extends Cache{

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms; the l suffixes keep the product in long arithmetic.
	 */
	public static final long DEFAULT_EXPIRY_PERIOD = 1000l * 60l * 60l; // One hour
	
	/**
	 * Sets the amount of time that an item will still be in the cache in milliseconds
	 * 
	 * @param expiryTimePeriodInMilliseconds the amount of time an object will be valid since it was added to the cache in 
	 * milliseconds
	 */
	public void setExpiryTimePeriodInMilliseconds(long expiryTimePeriodInMilliseconds);
	
	/**
	 * @return the amount of time an entry is valid since it was added to the cache in milliseconds
	 */
	public long getExpiryTimePeriodInMilliseconds();
}
