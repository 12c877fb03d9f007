/*
 * Backs the int-to-int map interface with a HashMap of boxed values, turning an absent value into
 * -1 for get, put and remove.
 */
package org.obtebex.android.util;

import java.util.HashMap;

public class IntIntMap implements org.obtebex.mobile.util.IntIntMap {
	
	private HashMap<Integer, Integer> delegate;

	public IntIntMap() {
		setDelegate(new HashMap<Integer, Integer>());
	}
	
	@Override
	public boolean containsKey(int textRecordIndex) {
		boolean containsKey = getDelegate().containsKey(textRecordIndex);
		return containsKey;
	}
	
	@Override
	public int get(int key) {
		Integer value = getDelegate().get(key);
		return getIntValue(value);
	}
	
	/**
	 * Because an absent value becomes -1, a stored -1 looks the same as a missing key from get, so
	 * containsKey is needed to tell them apart; put returns -1 when the key was new.
	 */
	private int getIntValue(Integer value) {
		int intValue;
		
		if (value == null) {
			intValue = -1;
		} else {
			intValue = value.intValue();
		}
		
		return intValue;
	}
	
	@Override
	public int put(int key, int value) {
		Integer previousValue = getDelegate().put(key, value);
		return getIntValue(previousValue);
	}
	
	@Override
	public int remove(int componentIndex) {
		Integer value = getDelegate().remove(componentIndex);
		return getIntValue(value);
	}
	
	@Override
	public int size() {
		return getDelegate().size();
	}
	
	private HashMap<Integer, Integer> getDelegate() {
		return delegate;
	}
	
	private void setDelegate(HashMap<Integer, Integer> delegate) {
		this.delegate = delegate;
	}
}
