/*
 * String-keyed map of arbitrary objects whose get casts the value to the caller's expected type.
 */
package org.obtebex.android.util.intent;

import java.util.HashMap;

import org.obtebex.android.Objects;

public class ObjectExtraMap extends HashMap<String, Object> {
	public <T> T get(String key) {
		return Objects.uncheckedCast(super.get(key));
	}

}
