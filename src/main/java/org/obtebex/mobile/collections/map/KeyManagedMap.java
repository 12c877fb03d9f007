package org.obtebex.mobile.collections.map;

import org.obtebex.mobile.util.LongHashMap;

/**
 * Hands out increasing long keys and skips keys that are already occupied.
 */
public class KeyManagedMap extends LongHashMap {
	
	private long nextKey = 0L;
	
	/**
	 * Puts the given object into the map and assigns it a unique key which is returned.
	 */
	public synchronized long put(Object value) {
		
		// Reserving the key and storing the value happen under the same lock, so two puts cannot
		// receive the same key.
		long key = this.getNextKey();
		
		super.put(key, value);
		
		return(key);
	}
	
	/*
	 * This method assumes that the access to this method will be synchronized surrounding calls to get() and put() 
	 */
	private synchronized long getNextKey(){
		
		// If the current nextKey object is not null, that means that the key has been used
		// The code below then moves up the values held in the sequance until one is available
		if(this.get(nextKey) != null){
			
			// Check to ensure there are still keys remaining.  We don't want to loop for ever
			if(this.size() == Long.MAX_VALUE){
				// Size is an int, so it can never equal Long.MAX_VALUE and this check never fires.
				throw new IllegalStateException("The Map is full!  We have run out of keys!");
			}
			
			// Some are available, find the next available numeric value for the key
			while(this.get(nextKey) != null){
				// Steps past occupied keys, so a key that was removed is not reused until the
				// counter reaches it again.
				nextKey++;
			}
		}
		
		// Returns the current value and then advances the counter.
		return nextKey++;
	}

	public synchronized Object get(long key) {
		return super.get(key);
	}
	
	
	/**
	 * Removes all entries from this HashMap. The new HashMap is empty after the call.
	 */
	public synchronized void clear() {
		super.clear();
	}

	/**
	 * Tests whether the specified key is contained in this HashMap.
	 */
	public synchronized boolean containsKey(long key) {
		return super.containsKey(key);
	}

	/**
	 * Tests whether the specified value is contained in this HashMap.
	 */
	public synchronized boolean containsValue(Object value) {
		return super.containsValue(value);
	}

	/**
	 * Returns true if this HashMap has no elements.
	 */
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * Removes the object specified by the given key from this HashMap.
	 */
	public synchronized Object remove(long key) {
		return super.remove(key);
	}
	
	/**
	 * Returns the count of objects in this HashMap.
	 */
	public synchronized int size(){
		return super.size();
	}
}
