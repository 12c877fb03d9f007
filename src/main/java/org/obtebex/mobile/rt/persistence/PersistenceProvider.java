/*
 * Base class for one store's provider. Subclasses implement load, save, delete, commit and reload.
 * The base holds the store UID and the persistable class as plain properties, and adds a delete
 * that logs instead of throwing.
 */
package org.obtebex.mobile.rt.persistence;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.persistence.PersistenceException;
import org.obtebex.mobile.persistence.UID;

public abstract class PersistenceProvider
{
    private static final Logger log = Logger.getLogger(PersistenceProvider.class);

    private Class persistableClass;
    private UID uid;

    public abstract void commit();

    /*
	 * Deletes a persistable item from the data store.
	 */
    public abstract void delete(Persistable persistable) throws PersistenceException;

    /*
	 * Loads the persistable item from the datastore.
	 */
    public abstract Persistable load() throws PersistenceException;

    /*
	 * Saves a persistable item to the data store.
	 */
    public abstract void save(Persistable persistable) throws PersistenceException;

    public abstract void reload();

    /**
     * Every Throwable from delete is caught and only its message is logged, so a failure never
     * reaches the caller despite the throws clause.
     */
    public void safeDelete(Persistable persistable) throws PersistenceException
    {
        try
        {
            delete(persistable);
        }
        catch (Throwable e)
        {
            log.warn("Failed to destroy store. " + e.getMessage());
        }
    }

    /**
     * Does nothing by default. The broker's dispose calls it on each cached provider, so
     * subclasses that hold open resources should override it.
     */
    public void close()
    {
    }

    public UID getUid()
    {
        return uid;
    }

    public void setUid(UID uid)
    {
        this.uid = uid;
    }

    public Class getPersistableClass()
    {
        return persistableClass;
    }

    public void setPersistableClass(Class persistableClass)
    {
        this.persistableClass = persistableClass;
    }
}
