/*
 * Stores UnlockCredentials records in a singleton object store under the single key name
 * "unlockCredentials"; each record's key is its user name and unlock code joined by a newline.
 */
package com.alnenex.android.common.store;

import com.alnenex.common.model.UnlockCredentials;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;

public class UnlockCredentialsStore extends AbstractObjectStore<UnlockCredentials> {
	private static UnlockCredentialsStore myself;

	public UnlockCredentialsStore(Set<String> keyNames) {
		super(keyNames);
	}

	public static UnlockCredentialsStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("unlockCredentials");
			myself = new UnlockCredentialsStore(keyNames);
		}

		return myself;
	}

	@Override
	protected int getDatabaseVersion() {
		return 2;
	}

	protected String getKey(UnlockCredentials object) {
		// For user name "u" and code "c" the key is "u\nc"; string concatenation writes a null
		// part as the text "null".
		return object.getUsername() + '\n' + object.getUnlockcode();
	}

	@Override
	protected String getDatabaseName() {
		return UnlockCredentialsStore.class.getSimpleName();
	}

	public void persist(UnlockCredentials unlockCredentials) {
		String key = this.getKey(unlockCredentials);
		this.persist("unlockCredentials", key, unlockCredentials);
	}
}
