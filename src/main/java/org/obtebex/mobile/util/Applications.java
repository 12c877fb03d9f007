package org.obtebex.mobile.util;

import org.obtebex.mobile.Application;

/**
 * Holds the running Application so that framework code can reach its thread pool and object
 * factory.
 */
public class Applications {

	/**
	 * A plain static field with no locking; the most recent setApplication call wins.
	 */
	private static Application application;

	/**
	 * Holds null until setApplication has been called.
	 */
	public static Application getApplication() {
		return application;
	}

	public static void setApplication(Application application) {
		// Passing null clears the holder, so getApplication returns null again.
		Applications.application = application;
	}
}
