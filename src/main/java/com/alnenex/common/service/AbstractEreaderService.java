/*
 * Base for services that reach the running application through one protected static helper
 * wrapping EreaderApplications.
 */
package com.alnenex.common.service;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.util.EreaderApplications;

public class AbstractEreaderService {

	protected static EreaderApplication getApplication() {
		return EreaderApplications.getApplication();
	}
}
