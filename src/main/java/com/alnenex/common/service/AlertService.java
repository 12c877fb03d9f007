package com.alnenex.common.service;

/**
 * Implementations choose how the message reaches the user.
 */
public interface AlertService {

	/**
	 * Report an error to the user.  Depending how the message is to be conveyed
	 * (UI, email, text message, logging), different strategies can be followed.
	 * 
	 * @param message The message to convey to the user.
	 */
	public void inform(String message);
}
