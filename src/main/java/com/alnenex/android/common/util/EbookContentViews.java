/*
 * Reads layout settings from the application's preference service on every call. Both margin
 * getters return the same single margin value, so horizontal and vertical margins always match.
 */
package com.alnenex.android.common.util;

import com.alnenex.common.util.EreaderApplications;

public class EbookContentViews {

	private static boolean justifyText = true;

	public static int getHorizontalMargin() {
		return EreaderApplications.getApplication().getPreferenceService().getMarginValue();
	}

	public static int getVerticalMargin() {
		return EreaderApplications.getApplication().getPreferenceService().getMarginValue();
	}

	public static boolean isJustifyText() {
		return EreaderApplications.getApplication().getPreferenceService().isJustifyText();
	}
}
