package org.obtebex.mobile.persistence;

/**
 * Numeric identifier of a persistent store; equal ids make equal UIDs, so it can key a Hashtable.
 */
public class UID {

	private final long id;

	public UID(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public boolean equals(Object object) {
		return (object instanceof UID) && ((UID) object).getId() == getId();
	}

	public int hashCode() {
		// Folds the high 32 bits onto the low 32 bits. Example: (1L << 32) | 1 hashes to 0.
		return (int) (id ^ (id >>> 32));
	}

	public String toString() {
		return String.valueOf(id);
	}
}
