package org.apache.commons.collections.buffer;

import org.apache.commons.collections.BufferOverflowException;
import org.apache.commons.collections.BufferUnderflowException;

/**
 * A first-in first-out buffer of primitive bytes with a fixed capacity.
 */
public class BoundedFifoByteBuffer {

	private final byte[] elements;

	/**
	 * Index of the oldest byte.
	 */
	private int start = 0;

	/**
	 * Between 0 and elements.length. The newest byte sits at (start + size - 1) modulo the
	 * capacity.
	 */
	private int size = 0;

	public BoundedFifoByteBuffer(int capacity) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("The size must be greater than 0");
		}
		elements = new byte[capacity];
	}

	/**
	 * Appends the byte; throws BufferOverflowException when the buffer is full.
	 */
	public boolean add(byte b) {
		if (isFull()) {
			throw new BufferOverflowException("The buffer cannot hold more than " + elements.length + " bytes.");
		}
		// Wraps around: with capacity 4, start 3 and size 2, the byte goes to index 1.
		elements[(start + size) % elements.length] = b;
		size++;
		return true;
	}

	/**
	 * Removes and returns the oldest byte; throws BufferUnderflowException when empty.
	 */
	public byte remove() {
		if (size == 0) {
			throw new BufferUnderflowException("The buffer is already empty");
		}
		byte b = elements[start];
		start = (start + 1) % elements.length;
		size--;
		return b;
	}

	public boolean isFull() {
		return size == elements.length;
	}
}
