/*
 * Byte FIFO of fixed capacity, 32 by default; when it is full, add removes one byte first so the
 * new byte still fits.
 */
package org.apache.commons.collections.buffer;

public class CircularFifoByteBuffer extends BoundedFifoByteBuffer {
	private static final int DEFAULT_SIZE = 32;

	public CircularFifoByteBuffer() {
		super(DEFAULT_SIZE);
	}

	public CircularFifoByteBuffer(int size) {
		super(size);
	}

	public boolean add(byte b) {
		if (isFull())
			remove();

		return super.add(b);
	}
}
