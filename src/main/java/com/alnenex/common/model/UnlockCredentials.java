package com.alnenex.common.model;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A name and card number that unlock the books bought with them.
 */
public class UnlockCredentials implements Persistable {

	/**
	 * Fixed serialization version of the persisted credentials; field changes have to keep copies
	 * already stored readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are final, so other credentials take a new object.
	 */
	private final String username;
	private final String unlockcode;

	public UnlockCredentials(String username, String unlockcode) {
		this.username = username;
		this.unlockcode = unlockcode;
	}

	public String getUsername() {
		return username;
	}

	public String getUnlockcode() {
		return unlockcode;
	}
}
