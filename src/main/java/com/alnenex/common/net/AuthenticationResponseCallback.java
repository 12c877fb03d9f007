package com.alnenex.common.net;

/**
 * The verification outcome is reported through exactly one of onSuccess or onFailure.
 */
public interface AuthenticationResponseCallback {

	/**
	 * Called after an eReader account's username and password have been
	 * verified.
	 */
	public void onSuccess();

	/**
	 * Called if any errors occur while verifying the eReader account's username
	 * and password.
	 * @param errorMessage The message from the error.
	 */
	public void onFailure(String errorMessage);
}
