/*
 * Supplies the Android implementations of the shared IntList and IntIntMap interfaces, with a new
 * instance on each call.
 */
package org.obtebex.android.util;

public class ObjectFactory implements org.obtebex.mobile.util.ObjectFactory {

	@Override
	public org.obtebex.mobile.util.IntList createIntList() {
		return new IntList();
	}
	
	@Override
	public org.obtebex.mobile.util.IntIntMap createIntIntMap() {
		return new IntIntMap();
	}
}
