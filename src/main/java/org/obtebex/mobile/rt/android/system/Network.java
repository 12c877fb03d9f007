/*
 * Android network status with fixed readings. WiFi, BIS-B, MDS, CDMA and iDEN checks report false,
 * and carrier and overall coverage report true. The carrier signal is always five bars at level
 * -76. Listener registration returns null handles, and removeWifiStatusListener ignores whatever
 * it is given.
 */
package org.obtebex.mobile.rt.android.system;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.RadioStatusListener;
import org.obtebex.mobile.net.WapDetails;
import org.obtebex.mobile.rt.system.MobileNetwork;

public class Network extends MobileNetwork {
    
    private Logger log = Logger.getLogger(MobileNetwork.class);
    
    public boolean isWiFiActive() {
		return false;
	}

	public boolean isBisBCoverageSufficient() {
		return false;
	}

	public boolean isMdsCoverageSufficient() {
		return false;
	}

	public int getCarrierBarsCount() {
		return 5;
	}

	public int getCarrierSignalLevel() {
		return -76;
	}

	public String getNetworkName() {
		return null;
	}

	public boolean isCarrierCoverageSufficient() {
		return true;
	}

	public boolean isCDMA() {
		return false;
	}

	public boolean isIDEN() {
		return false;
	}

	public WapDetails getWapDetails() {
		return null;
	}

	/**
	 * Logs a warning and returns null instead of a handle, so a caller that keeps the result for
	 * later removal holds null.
	 */
	public Object addCarrierRadioStatusListener(RadioStatusListener listener){ 
	    log.warn( "addRadioStatusListener() is not implemented for this platform.");
	    return null;
	}
	
	public int getWifiSignalBarsCount() {
		return 0;
	}

	/**
	 * WiFi bars and level are both 0, which matches isWiFiActive reporting false.
	 */
	public int getWifiSignalLevel() {
		return 0;
	}
	
	public Object addWifiStatusListener(RadioStatusListener listener) {
		return null;
	}

	public void removeWifiStatusListener(Object listener) {
		
	}

	/**
	 * Both debug strings are empty, not null, so callers can append them directly.
	 */
	public String getNetworkDebugString() {
		return "";
	}

	public String getNetworkSignalDebugString() {
		return "";
	}
	
	public boolean hasAdequateCoverage() {
		return true;
	}

}
