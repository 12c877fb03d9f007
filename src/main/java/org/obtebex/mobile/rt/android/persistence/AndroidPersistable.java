/*
 * Marker interface joining Persistable with Java Serializable, adding no methods of its own.
 */
package org.obtebex.mobile.rt.android.persistence;

import java.io.Serializable;

import org.obtebex.mobile.rt.persistence.Persistable;

public interface AndroidPersistable extends Persistable, Serializable {
	
}
