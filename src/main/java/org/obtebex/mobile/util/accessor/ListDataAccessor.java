/*
 * Read-only indexed view, with valid indexes from 0 to size()-1.
 */
package org.obtebex.mobile.util.accessor;

public interface ListDataAccessor
{

    public Object get(int i);
    
    public int size();
}
