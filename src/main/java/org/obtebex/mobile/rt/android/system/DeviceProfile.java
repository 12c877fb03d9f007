/*
 * Android hooks for MobileDeviceProfile. It adds no code module groups and no network properties,
 * and reports the network type as "UNKNOWN". The bands and services sections are written into the
 * profile XML buffer as empty open/close element pairs.
 */
package org.obtebex.mobile.rt.android.system;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.mobile.rt.system.MobileDeviceProfile;

public class DeviceProfile extends MobileDeviceProfile {

	public DeviceProfile() {
		super();
	}

	protected void addCodeModuleGroups(StringBuffer buffer) {
	}

	/**
	 * A new empty map on each call, so changes a caller makes to it never reach later calls.
	 */
	protected Map getNetworkProperties() {
		return new HashMap();
	}

	protected String getNetworkTypeString() {
		return "UNKNOWN";
	}

	protected void appendBands(StringBuffer profileXml) {
		// The open and close tags are appended back to back, so the XML stays well formed with
		// nothing between them.
		profileXml.append("\n            <bands>" );
		profileXml.append("\n            </bands>" );
	}

	protected void appendServices(StringBuffer profileXml) {
		profileXml.append("\n            <services>" );
		profileXml.append("\n            </services>" );
	}

}
