/*
 * Wraps a live Vector, so elements added or removed elsewhere change size() and get() immediately.
 */
package org.obtebex.mobile.util.accessor;

import java.util.Vector;

public class VectorListDataAccessor implements ListDataAccessor
{

    private final Vector delegate;

    public VectorListDataAccessor(Vector delegate)
    {
        if (delegate == null)
        {
            throw new IllegalArgumentException("Vector must not be null");
        }
        this.delegate = delegate;
    }

    public Object get(int i)
    {
        // elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to size()-1.
        return delegate.elementAt(i);
    }

    public int size()
    {
        return delegate.size();
    }
}
