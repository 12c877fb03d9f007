/*
 * Derives persistence guids from class names; the runtime object store methods throw
 * RuntimeException.
 */
package org.obtebex.mobile.rt.android.persistence;

import org.obtebex.mobile.rt.persistence.MobilePersistence;

public class AndroidPersistence extends MobilePersistence {
	   
    /**
     * Widens String.hashCode to long, so the same name always gives the same guid. Two names with
     * equal hashes share a guid, and a null name throws NullPointerException.
     */
    public long getGuid(String className) {
        return className.hashCode();
    }
	
	public Object getRuntimeObject(long guid) {
		throw new RuntimeException("Not Implemented.");
	}
	public void putRuntimeObject(long guid, Object object) {
		throw new RuntimeException("Not Implemented.");
	}

	public Object removeRuntimeObject(long guid) {
		throw new RuntimeException("Not Implemented.");
	}
}
