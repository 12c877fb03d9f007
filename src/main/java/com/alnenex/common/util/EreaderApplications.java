package com.alnenex.common.util;

import com.alnenex.common.EreaderApplication;

/**
 * Holds the running application so the common code can reach its services; the start registers
 * it.
 */
public class EreaderApplications {

	/**
	 * This field is static and not synchronized, so set it at start, before other threads read it.
	 */
	private static EreaderApplication application;

	/**
	 * Null until setApplication has been called.
	 */
	public static EreaderApplication getApplication() {
		return application;
	}

	public static void setApplication(EreaderApplication application) {
		EreaderApplications.application = application;
	}
}
