package com.alnenex.android.common.service;

public class DisplayService implements com.alnenex.common.service.DisplayService {

	/**
	 * Static, so one setting covers every instance. It stays true until setDisplayRotatable
	 * changes it.
	 */
	private static boolean displayRotatable = true;

	/**
	 * Determines whether the display can be rotated (false indicates it can not
	 * be rotated). By default, returns true. is statically overriden by the
	 * {@link DisplayService#setDisplayRotatable(boolean)} method.
	 */
	@Override
	public boolean isDisplayRotatable() {
		return displayRotatable;
	}

	/**
	 * Sets the boolean value for whether an android device's display is
	 * rotatable.
	 */
	public static void setDisplayRotatable(boolean displayRotatable) {
		DisplayService.displayRotatable = displayRotatable;
	}
}
