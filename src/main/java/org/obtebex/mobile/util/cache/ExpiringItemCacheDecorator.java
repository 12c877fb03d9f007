package org.obtebex.mobile.util.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This item cache will remove items that have lived past their expiry point.
 * The expiry time period can be set at runtime. In addition the cache can be adjusted to allow
 * the cache to self clean at a defined interval instead of on every call.  This allows the cache to not have to clean every time 
 * an operation is performed.
 */
public class ExpiringItemCacheDecorator implements ExpiringCache {

	/**
	 * 60,000 ms, so expired entries are swept at most once a minute unless this is changed.
	 */
	private static final long DEFAULT_CLEAN_PERIOD = 1000l * 60l;

	private long expiryTimePeriodInMilliseconds;
	private long cleanTimePeriodInMilliseconds;
	private long cleanTime;
	private Cache cache;

	/**
	 * Constructs a new ExpiringItemCacheDecorator backed by the cache passed in
	 * 
	 * @param cache the cache to store the items in
	 */
	public ExpiringItemCacheDecorator(Cache cache) {
		// The clean period setter also sets the first clean time, so the first sweep comes one
		// period after construction.
		this.setExpiryTimePeriodInMilliseconds(ExpiringCache.DEFAULT_EXPIRY_PERIOD);
		this.setCleanTimePeriodInMilliseconds(ExpiringItemCacheDecorator.DEFAULT_CLEAN_PERIOD);
		this.setCache(cache);
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#size()
	 */
	public int size() {
		return this.getCache().size();
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#get(java.lang.Object)
	 */
	public Object get(Object key) {
		Cache cache = this.getCache();
		
		// The sweep runs only when the clean time has passed, so the entry check below is still
		// needed.
		this.cleanExpiredItems();
		ExpiringCacheEntry entry = (ExpiringCacheEntry) cache.get(key);

		Object object = null;

		// An expired entry is removed on read and reported as null, so callers cannot tell it from
		// a missing key.
		if (entry != null && this.isEntryExpired(entry)) {
			cache.remove(key);
		}
		else {
			object = entry == null ? null : entry.getObject();
		}
		return object;
	}

	private boolean isEntryExpired(ExpiringCacheEntry entry) {
		return this.isEntryExpired(System.currentTimeMillis(), entry);
	}

	private boolean isEntryExpired(long compareTime, ExpiringCacheEntry entry) {
		// An entry is expired at its exact expiry instant, not only after it.
		return compareTime >= entry.getExpiryTime();
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
		ExpiringCacheEntry entry = (ExpiringCacheEntry) this.getCache().remove(key);
		
		Object object = null;
		// Whatever is found, the key is gone afterwards; only a live value is returned.
		if (entry == null || this.isEntryExpired(entry)) {
			object = null;
		}
		else {
			object = entry == null ? null : entry.getObject();
		}
		return object;
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {

		// The value is wrapped here; the backing cache must only ever hold ExpiringCacheEntry
		// values or the casts fail.
		ExpiringCacheEntry entry = (ExpiringCacheEntry) this.getCache().put(key,
				new ExpiringCacheEntry(value, this.getExpiryTimePeriodInMilliseconds()));
		// The sweep runs after the put, so a new entry with an expiry period of zero or less may
		// be removed at once.
		this.cleanExpiredItems();
		Object object = null;
		// A replaced entry that had already expired counts as absent and yields null.
		if (entry == null || this.isEntryExpired(entry)) {
			object = null;
		}
		else {
			object = entry.getObject();
		}
		return object;
	}
	
	/**
	 * Adds an item to the cache with a specified expiry time.
	 * 
	 * @param key
	 *            all keys must implement equals and hashCode
	 * 
	 * @param value
	 *            the value to set that key to
	 * 
	 * @param expiryTimeMs
	 *            the number of ms the entry stays valid for.
	 * 
	 * @return the previous value for the key if one existed and was not expired, null otherwise
	 */
	public Object put(Object key, Object value, long expiryTimeMs) {
		// The entry uses expiryTimeMs rather than the cache-wide period, so each key can live a
		// different time.
		ExpiringCacheEntry entry = (ExpiringCacheEntry) this.getCache().put(key,
				new ExpiringCacheEntry(value, expiryTimeMs));
		this.cleanExpiredItems();
		Object object = null;
		if (entry == null || this.isEntryExpired(entry)) {
			object = null;
		}
		else {
			object = entry.getObject();
		}
		return object;
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#putAll(java.util.Map)
	 */
	public void putAll(Map map) {
		Cache cache = this.getCache();
		// The sweep runs before the copy, so entries added here are never swept in this call.
		this.cleanExpiredItems();
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			// Every copied entry gets the current cache-wide period; a null map throws
			// NullPointerException.
			cache.put(key, new ExpiringCacheEntry(map.get(key),	this.getExpiryTimePeriodInMilliseconds()));
		}
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#clear()
	 */
	public void clear() {
		this.getCache().clear();
	}
	
	/**
	 * @see org.obtebex.mobile.util.cache.Cache#values()
	 */
	public Collection values() {
		Collection values = new ArrayList();
		long currentTimeMillis = System.currentTimeMillis();
		Iterator iterator = this.getCache().values().iterator();
		while (iterator.hasNext()) {
			ExpiringCacheEntry entry = (ExpiringCacheEntry)iterator.next();
			// One timestamp is used for the whole pass, so all entries are judged against the same
			// instant.
			if (isEntryExpired(currentTimeMillis, entry)) {
				// Expired entries are removed from the backing cache as a side effect of reading
				// values.
				iterator.remove();
			}
			else {
				values.add(entry.getObject());
			}
		}
		return values;
	}

	private void cleanExpiredItems() {
		/*  First do a quick check so we aren't hitting the synchronization lock all of the time */
		long currentTimeMillis = System.currentTimeMillis();
		// When the check fails, the method returns without taking the lock.
		if (currentTimeMillis >= this.getCleanTime()) {
			synchronized (this) {
				/*  Double Check that way multiple threads are not calling this method while the clean time is expired */
				if (currentTimeMillis >= this.getCleanTime()) {
					// Keys are gathered first and removed afterwards so the key set is not changed
					// while it is being iterated.
					Set deleteKeys = new HashSet();
					Cache cache = this.getCache();
					Iterator iterator = cache.keySet().iterator();
					while (iterator.hasNext()) {
						Object key = iterator.next();
						// Every stored value must be an ExpiringCacheEntry; a null value here
						// throws NullPointerException.
						ExpiringCacheEntry entry = (ExpiringCacheEntry) cache.get(key);
						if (this.isEntryExpired(currentTimeMillis, entry)) {
							deleteKeys.add(key);
						}
					}

					iterator = deleteKeys.iterator();
					while (iterator.hasNext()) {
						Object key = iterator.next();
						cache.remove(key);
					}
				}
				// Set this regardless of whether this thread did the cleaning
				this.setCleanTime(currentTimeMillis + this.getCleanTimePeriodInMilliseconds());
			}
		}
	}

	/**
	 * @see org.obtebex.mobile.util.cache.Cache#keySet()
	 */
	public Set keySet() {
		return this.getCache().keySet();
	}

	/**
	 * @return the expiryTimePeriodInMilliseconds
	 */
	public long getExpiryTimePeriodInMilliseconds() {
		return expiryTimePeriodInMilliseconds;
	}

	/**
	 * @param expiryTimePeriodInMilliseconds the expiryTimePeriodInMilliseconds value to set
	 */
	public void setExpiryTimePeriodInMilliseconds(long expiryTimePeriodInMilliseconds) {
		this.expiryTimePeriodInMilliseconds = expiryTimePeriodInMilliseconds;
	}

	/**
	 * @return the cleanTimePeriodInMilliseconds
	 */
	public long getCleanTimePeriodInMilliseconds() {
		return cleanTimePeriodInMilliseconds;
	}

	/**
	 * @param cleanTimePeriodInMilliseconds the cleanTimePeriodInMilliseconds value to set
	 */
	public void setCleanTimePeriodInMilliseconds(long cleanTimePeriodInMilliseconds) {
		this.cleanTimePeriodInMilliseconds = cleanTimePeriodInMilliseconds;
		// Changing the period restarts the countdown from now, so the next sweep is one full new
		// period away.
		this.setCleanTime(System.currentTimeMillis() + cleanTimePeriodInMilliseconds);
	}
	
	/**
	 * Package-private so classes in this package can read the next sweep time.
	 */
	long getCleanTime() {
		return cleanTime;
	}
	
	private void setCleanTime(long cleanTime) {
		this.cleanTime = cleanTime;
	}
	
	private void setCache(Cache cache) {
		this.cache = cache;
	}
	
	private Cache getCache() {
		return cache;
	}
}
