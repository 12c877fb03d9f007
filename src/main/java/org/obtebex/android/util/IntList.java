/*
 * An int list backed by a lazily created Vector of boxed Integers; values stay in insertion order,
 * and get throws for an index outside 0 to size minus 1.
 */
package org.obtebex.android.util;

import java.util.Vector;

public class IntList implements org.obtebex.mobile.util.IntList {

	private Vector<Integer> vector;

	@Override
	public int get(int index) {
		return getVector().get(index).intValue();
	}

	@Override
	public int size() {
		return getVector().size();
	}

	@Override
	public void add(int value) {
		getVector().add(value);
	}

	private Vector<Integer> getVector() {
		if (vector == null) {
			setVector(new Vector<Integer>());
		}
		return vector;
	}

	private void setVector(Vector<Integer> vector) {
		this.vector = vector;
	}
}
