package org.obtebex.mobile.persistence;

/**
 * Thrown when an object cannot be loaded from, saved to or deleted from a persistent store.
 */
public class PersistenceException extends Exception {

	/**
	 * Throwable is Serializable; a fixed version keeps stored or sent instances readable after
	 * recompiling.
	 */
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}
}
