/*
 * Narrows the long-keyed map from the mobile collections package to element type T by casting what
 * the inherited get and remove return.
 */
package org.obtebex.android.collections;

import org.obtebex.android.Objects;

public class KeyManagedMap<T> extends org.obtebex.mobile.collections.map.KeyManagedMap
{
	@Override
	@SuppressWarnings("unchecked")
	public T get(long key)
	{
		return (T) Objects.uncheckedCast(super.get(key));
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public T remove(long key)
	{
		return (T) Objects.uncheckedCast(super.remove(key));
	}
}
