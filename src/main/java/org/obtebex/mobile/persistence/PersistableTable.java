package org.obtebex.mobile.persistence;

import java.util.Hashtable;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A Hashtable that can be stored by the persistence layer (Java serialization).
 */
public class PersistableTable extends Hashtable implements Persistable {

	/**
	 * A fixed version, so stored tables still load after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public PersistableTable() {
		super();
	}
}
