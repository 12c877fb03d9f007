/*
 * Caches one PersistenceProvider per store UID and creates missing ones through the subclass
 * factory newPersistenceProvider. dispose closes every cached provider. The broker itself is a
 * singleton loaded by reflection from a fixed Android class. After dispose the cache is empty, so
 * the next getPersistenceProvider call for any UID builds and caches a new provider.
 */
package org.obtebex.mobile.rt.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.java.Classes;

public abstract class MobilePersistenceProviderBroker implements SingletonImplementationInjectable
{

    private static MobilePersistenceProviderBroker myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.persistence.AndroidPersistenceProviderBroker.class.getName();
    }

    private Logger log = Logger.getLogger(getClass());

    private Hashtable persistenceProviders;

    protected MobilePersistenceProviderBroker()
    {
        setPersistenceProviders(new Hashtable());
    }

    public PersistenceProvider getPersistenceProvider(UID uid, Class type)
    {
        // The lookup uses the UID alone. The type argument matters only when a provider is
        // created, so a later call with another type for the same UID returns the cached provider.
        // Hashtable throws NullPointerException for a null UID, or when the factory returns null
        // at the put.
        PersistenceProvider persistenceProvider = (PersistenceProvider) getPersistenceProviders().get(uid);
        if (persistenceProvider == null)
        {
            persistenceProvider = newPersistenceProvider(uid, type);
            getPersistenceProviders().put(uid, persistenceProvider);
        }
        return persistenceProvider;
    }

    public static MobilePersistenceProviderBroker instance()
    {
        if (myself == null)
        {
            try
            {
                myself = (MobilePersistenceProviderBroker) Class.forName(IMPLEMENTATION_CLASS_NAME)
                        .newInstance();
            }
            catch (Throwable t)
            {
                // The stack trace is printed here because the rethrown exception keeps only the
                // message.
                t.printStackTrace();
                throw new RuntimeException(t.getMessage());
            }
        }

        return myself;
    }

    protected abstract PersistenceProvider newPersistenceProvider(UID storeUID, Class type);

    public synchronized void dispose()
    {
        // The enumeration is taken from the old table before a new table is swapped in. The
        // providers are then closed from the detached table, and lookups made meanwhile go to the
        // new table.
        Enumeration persistenceProviderEnm = getPersistenceProviders().elements();
        setPersistenceProviders(new Hashtable());
        while (persistenceProviderEnm.hasMoreElements())
        {
            PersistenceProvider persistenceProvider = (PersistenceProvider) persistenceProviderEnm
                    .nextElement();
            try
            {
                // A provider whose close throws is logged by class name and skipped, so the
                // remaining providers are still closed.
                persistenceProvider.close();
            }
            catch (Throwable t)
            {
                log.warn("Error closing " + Classes.getClassName(persistenceProvider));
            }
        }
    }

    private void setPersistenceProviders(Hashtable persistenceProviders)
    {
        this.persistenceProviders = persistenceProviders;
    }

    private Hashtable getPersistenceProviders()
    {
        return persistenceProviders;
    }
}
