/*
 * Exposes an Object array through ListDataAccessor. The Collection constructor takes a toArray
 * snapshot, so later changes to that collection are not seen, and the Vector constructor converts
 * through Vectors.vectorToObjectArray.
 */
package org.obtebex.mobile.util.accessor;

import java.util.Vector;

import java.util.Collection;

import org.obtebex.mobile.util.Vectors;

public class ArrayListDataAccessor implements ListDataAccessor
{

    private final Object[] delegate;

    public ArrayListDataAccessor(Vector vector)
    {
        this(Vectors.vectorToObjectArray(vector));
    }
    
    public ArrayListDataAccessor(Collection collection)
    {
        // A null collection throws NullPointerException here, before the null check below is
        // reached.
        this(collection.toArray());
    }
    
    public ArrayListDataAccessor(Object[] delegate)
    {
        if (delegate == null)
        {
            throw new IllegalArgumentException("Object[] must not be null");
        }
        this.delegate = delegate;
    }

    public Object get(int i)
    {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return delegate[i];
    }

    public int size()
    {
        return delegate.length;
    }
}
