package org.obtebex.mobile.collections.map;

import java.util.HashMap;

import org.apache.commons.collections.buffer.BoundedFifoBuffer;

/**
 * A circular fixed size Map.  CircularFifoMap operates as a circular FIFO buffer bounded by a fixed size.
 * When the CircularFifoMap is full, every put operation will cause the value for the oldest key to be
 * evicted.
 * <p>
 * The removal order of a CircularFifoMap is based on the insertion order.  A Key will be evicted only if
 * it was the least recently inserted Key.
 * </p>
 *
 */
public class CircularFifoMap extends HashMap {

	private static final long serialVersionUID = 3245632725661818555L;
	/**
	 * Holds keys in insertion order so the oldest key is evicted first.
	 */
	private BoundedFifoBuffer buffer;
	/*
	 * The number of elements to remove from the Map (and from the Buffer)
	 * when the Map is full and we try to store
	 */
	private int nuke;
	
	/**
	 * Evicts one key at a time when full.
	 */
	public CircularFifoMap(int size) {
		this(size, 1);
	}
	
	public CircularFifoMap(int size, int nuke) {
		this.nuke = nuke;
		this.buffer = new BoundedFifoBuffer(size);
	}
	
	public Object put(Object key, Object value) {
		
		// Locks on the buffer so the map and buffer stay in step across put and remove.
		synchronized(this.buffer) {
			// Re-putting an existing key moves it to the newest position.
			if (this.containsKey(key)) {
				//Update the Buffer moving the given Key to the end
				this.buffer.remove(key);
			}
			else {
				if (this.buffer.isFull()) {
					//Nuke and element so we can add more.
					for (int nuked = 0; nuked < this.nuke; nuked++) {
						// Removes the oldest key from both the buffer and the map. A nuke larger
						// than the size would make get() on an empty buffer throw.
						this.remove(this.buffer.get());
					}
				}
			}
			
			//Add element to Buffer
			this.buffer.add(key);
			
			return(super.put(key, value));
		}
	}
	
	public Object remove(Object key) {
		
		synchronized (this.buffer) {
			//Remove from the Buffer and the Map
			this.buffer.remove(key);
			return(super.remove(key));
		}
	}
	
	public void clear() {
		
		synchronized (this.buffer) {
			//Clear the Buffer and the Map
			this.buffer.clear();
			super.clear();
		}
	}
}
