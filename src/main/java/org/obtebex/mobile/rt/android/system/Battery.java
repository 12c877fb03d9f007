/*
 * Android battery view that gives fixed answers: not on external power, not low, not dead, not
 * without radio and not charging.
 */
package org.obtebex.mobile.rt.android.system;

import org.obtebex.mobile.rt.system.MobileBattery;

public class Battery extends MobileBattery {
	
	public boolean isOnExternalPower() {
		return false;
	}

	public boolean isLow() {
		return false;
	}

	public boolean isDead() {
		return false;
	}
	
	public boolean isNoRadio() {
		return false;
	}

	public boolean isCharging() {
		return false;
	}
	
	public int getLevel() {
		throw new RuntimeException("Not implemented");
	}
	
}
