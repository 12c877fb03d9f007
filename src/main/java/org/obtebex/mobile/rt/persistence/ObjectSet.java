/*
 * Offset-indexed access to stored persistables: load a new one, fill a given one, or read the id
 * at an offset.
 */
package org.obtebex.mobile.rt.persistence;

import org.obtebex.mobile.persistence.PersistenceException;

public interface ObjectSet
{
    public Persistable load(int offset) throws PersistenceException;

    public void load(int offset, Persistable persistable) throws PersistenceException;

    public int size();

    public int getId(int offset) throws PersistenceException;
}
