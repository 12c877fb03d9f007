/*
 * Hands out one ObjectBinder per object and caches it in a lazily created static HashMap, so
 * repeat calls with an equal object return the same binder. Lookup uses the object's equals and
 * hashCode, and entries are never removed here.
 */
package org.obtebex.android.util.intent;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.android.Objects;

class ObjectBinderFactory {

	private static Map<Object, ObjectBinder<?>> objectBinders;

	private static Map<Object, ObjectBinder<?>> getObjectBinders() {
		if (objectBinders == null) {
			objectBinders = new HashMap<Object, ObjectBinder<?>>();
		}
		return objectBinders;
	}

	public static <T> ObjectBinder<T> getObjectBinder(T object) {
		Map<Object, ObjectBinder<?>> objectBinders = getObjectBinders();
		// The cast is unchecked; it relies on each cached binder having been created for the same
		// object type.
		ObjectBinder<T> objectBinder = Objects.uncheckedCast(objectBinders.get(object));
		if (objectBinder == null) {
			objectBinder = new ObjectBinder<T>(object);
			objectBinders.put(object, objectBinder);
		}
		return objectBinder;
	}

}
