package org.obtebex.mobile.util.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Iterates a Vector from the last element to the first.
 */
public class ReverseVectorIterator implements Iterator {

	private final Vector vector;

	private int nextIndex;

	private int lastIndex = -1;

	public ReverseVectorIterator(Vector vector) {
		this.vector = vector;
		this.nextIndex = vector.size() - 1;
	}

	public boolean hasNext() {
		// The upper bound also ends the iteration, without throwing, when the vector has shrunk
		// below nextIndex in the meantime.
		return nextIndex >= 0 && nextIndex < vector.size();
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		lastIndex = nextIndex--;
		return vector.elementAt(lastIndex);
	}

	/**
	 * Removes the element last returned by next().
	 */
	public void remove() {
		if (lastIndex < 0) {
			throw new IllegalStateException();
		}
		// Only elements after lastIndex shift, and nextIndex already points below it, so nextIndex
		// stays as it is.
		vector.removeElementAt(lastIndex);
		// Resetting lastIndex makes a second remove without a next throw.
		lastIndex = -1;
	}
}
