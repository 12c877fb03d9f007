/*
 * Holds one process-wide application instance in a static field. getApplication returns null until
 * setApplication has been called, and each later call replaces the stored instance.
 */
package com.alnenex.android.common.util;

import com.alnenex.android.common.AbstractEreaderAndroidApplication;

public class EreaderAndroidApplications {

	private static AbstractEreaderAndroidApplication application;

	public static AbstractEreaderAndroidApplication getApplication() {
		return application;
	}

	public static void setApplication(AbstractEreaderAndroidApplication application) {
		EreaderAndroidApplications.application = application;
	}
}
