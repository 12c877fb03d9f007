/*
 * Caches raw cover image bytes in a singleton object store, using the cover URL as the key under
 * the single name "coverUrl". get, persist and remove pass the URL string straight through as the
 * key, without any normalisation.
 */
package com.alnenex.android.common.store;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;

/**
 * @exclude
 */
public class CoverImageStore extends AbstractObjectStore<byte[]> {
	private static CoverImageStore myself;

	public static CoverImageStore instance() {
		if (myself == null) {
			Set<String> keyNames = new HashSet<String>();
			keyNames.add("coverUrl");
			myself = new CoverImageStore(keyNames);
		}

		return myself;
	}

	private CoverImageStore(Set<String> keyNames) {
		super(keyNames);
	}

	@Override
	protected String getDatabaseName() {
		return CoverImageStore.class.getSimpleName();
	}

	@Override
	protected int getDatabaseVersion() {
		return 2;
	}

	public void remove(String largeCoverUrl) {
		this.remove("coverUrl", largeCoverUrl);
	}

	public byte[] get(String coverUrl) {
		return this.get("coverUrl", coverUrl);
	}

	public void persist(String url, byte[] data) {
		this.persist("coverUrl", url, data);
	}
}
