/*
 * Lets CircularFifoMap act as StorageAdapter storage, with both constructors passing size and the
 * optional peekThreshold straight through.
 */
package org.obtebex.mobile.util.cache.adapter;

import org.obtebex.mobile.collections.map.CircularFifoMap;

public class CircularMapAdapter extends CircularFifoMap implements StorageAdapter {
	private static final long serialVersionUID = 3245632725661818555L;
	
	public CircularMapAdapter(int size) {
		super(size);
	}
	
	public CircularMapAdapter(int size, int peekThreshold) {
		super(size, peekThreshold);
	}
}
