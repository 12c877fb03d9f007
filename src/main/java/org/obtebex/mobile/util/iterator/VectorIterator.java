package org.obtebex.mobile.util.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Iterates a Vector from the first element to the last.
 */
public class VectorIterator implements Iterator {

	private final Vector vector;

	private int nextIndex = 0;

	private int lastIndex = -1;

	public VectorIterator(Vector vector) {
		this.vector = vector;
	}

	public boolean hasNext() {
		return nextIndex < vector.size();
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		lastIndex = nextIndex++;
		return vector.elementAt(lastIndex);
	}

	/**
	 * Removes the element last returned by next().
	 */
	public void remove() {
		if (lastIndex < 0) {
			throw new IllegalStateException();
		}
		vector.removeElementAt(lastIndex);
		// Later elements shift down by one. After returning index 2 and removing it, the old index
		// 3 is now 2, so that is read next.
		nextIndex = lastIndex;
		// Resetting lastIndex makes a second remove without a next throw.
		lastIndex = -1;
	}
}
