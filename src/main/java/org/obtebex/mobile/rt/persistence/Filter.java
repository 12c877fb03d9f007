package org.obtebex.mobile.rt.persistence;

/** 
 * Filters objects, used to simulate all the functionality of a database
 * where they query multiple fields(attributes)
 *  
 */
public interface Filter {
    /**
     * Returns true when the given persistable should be kept in a query result; it is called once
     * per candidate object.
     */
    public boolean matches(Persistable persistable);
}
