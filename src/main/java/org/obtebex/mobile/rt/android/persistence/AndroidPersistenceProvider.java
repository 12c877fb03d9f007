/*
 * Android persistence provider built from a store name. The constructor discards that name, save,
 * delete, commit and reload do nothing, and load returns null, so nothing saved can be read back.
 */
package org.obtebex.mobile.rt.android.persistence;

import org.obtebex.mobile.persistence.PersistenceException;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.rt.persistence.PersistenceProvider;

public class AndroidPersistenceProvider extends PersistenceProvider {

	public AndroidPersistenceProvider(String uid) {
		
	}

	public void commit() {

	}

	public void delete(Persistable persistable) throws PersistenceException {

	}

	public Persistable load() throws PersistenceException {
		return null;
	}

	public void reload() {

	}

	public void save(Persistable persistable) throws PersistenceException {

	}

}
