package com.alnenex.android.common.service;

import org.obtebex.android.AlertDialogs;

/**
 * Android implementation of an Alert Service
 * 
 */
public class AlertService implements com.alnenex.common.service.AlertService {


	/**
	 * Inform the user of a message
	 */
	public void inform(String message) {
		// Delegates directly to AlertDialogs.
		AlertDialogs.inform(message);
	}
}
