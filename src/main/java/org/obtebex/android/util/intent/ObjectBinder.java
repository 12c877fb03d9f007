/*
 * Binder that holds one object reference and hands it back through getObject.
 */
package org.obtebex.android.util.intent;

import android.os.Binder;

class ObjectBinder<T> extends Binder {

	private final T object;
	
	public ObjectBinder(T object) {
		this.object = object;
	}
	
	public T getObject() {
		return object;
	}

}
