/*
 * Creates Android persistence providers for the broker. Each store is named by the decimal form of
 * the UID's id, and each provider is tagged with that UID and the persistable class it serves.
 */
package org.obtebex.mobile.rt.android.persistence;

import org.obtebex.mobile.persistence.PersistenceException;
import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.rt.persistence.MobilePersistenceProviderBroker;
import org.obtebex.mobile.rt.persistence.PersistenceProvider;

public class AndroidPersistenceProviderBroker extends MobilePersistenceProviderBroker{

	protected PersistenceProvider newPersistenceProvider(UID uid,
			Class persistableClass) {
		// Example: a UID whose id is 42 yields the store name 42.
		String objectStoreName = String.valueOf(uid.getId());
		AndroidPersistenceProvider persistenceProvider = new AndroidPersistenceProvider(objectStoreName);
		persistenceProvider.setUid(uid);
		persistenceProvider.setPersistableClass(persistableClass);
		
		return persistenceProvider;
	}

    /**
     * Wraps any exception as a PersistenceException. When the exception's message is null, the
     * class name is used instead, so the new exception always has message text.
     */
    private PersistenceException newPersistenceException(Exception e) {
        String message = e.getMessage();
        if (message == null) {
            message = e.getClass().getName();
        }
        return new PersistenceException(message);
    }
	
}
