package org.obtebex.mobile.persistence;

import java.util.Vector;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A Vector that can be stored by the persistence layer (Java serialization).
 */
public class PersistableVector extends Vector implements Persistable {

	/**
	 * A fixed version, so stored vectors still load after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public PersistableVector() {
		super();
	}
}
