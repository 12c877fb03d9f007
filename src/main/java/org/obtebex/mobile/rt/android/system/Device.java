/*
 * Android device information read from Java system properties. The device id is the first
 * non-empty value among several vendor-specific IMEI property keys, and getIMEI can strip dots
 * from it. Name, manufacturer and OS version come from their own properties. Carrier, phone
 * number, icon sizes and keyboard type are fixed values.
 */
package org.obtebex.mobile.rt.android.system;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.obtebex.mobile.rt.system.MobileDevice;
import org.obtebex.mobile.util.text.Text;

public class Device extends MobileDevice {


	/**
	 * Both icon setters do nothing, and neither throws the declared IOException.
	 */
	public void setIcons(Class resourceClass, String smallIcon,String mediumIcon, String largeIcon, String splashScreenIcon) throws IOException {
	}

	public void setIcons(Class resourceClass, String largeIcon, String smallIcon) 
	throws IOException {
	}
	
	public String getIMEI(boolean removeDots) {
		// getDeviceId returns an empty string when no IMEI property is set, so this never passes
		// null to Text.replaceAll.
		String imei = this.getDeviceId();
		if(removeDots) {
			imei = Text.replaceAll(imei, ".", "");
		}
		return imei;
	}

	public boolean isSimulator() {
		return false;
	}

	public boolean isTestDevice() {
		return false;
	}

	public String getDeviceName() {
		// System.getProperty returns null for an unset key, so this method, getManufacturerName
		// and determineOsVersion can all return null.
		return System.getProperty("device.model");
	}

	public String getManufacturerName() {
		return System.getProperty("microedition.platform");
	}
	
	public String getCarrierName() {
		return "Unknown";
	}

	public String getPhoneNumber() {
		return "";
	}

	protected String determineOsVersion() {
		return System.getProperty("software.version");
	}

	public int getPreferredIconWidth() {
		return 0;
	}

	public int getPreferredIconHeight() {
		return 0;
	}

	public Object getApplicationDescriptor(String appID) {
		return null;
	}

	public boolean isFullKeyboard() {
		return false;
	}

	/**
	 * The keys are tried in this order, so when several are set the earliest one wins. A new list
	 * is built on each call.
	 */
	private List getImeiStrings() {
		List vector = new ArrayList();
		vector.add("phone.imei");
		vector.add("com.nokia.IMEI");
		vector.add("com.nokia.imei");
		vector.add("com.sonyericsson.imei");
		vector.add("IMEI");
		vector.add("com.motorola.IMEI");
		vector.add("com.samsung.imei");
		vector.add("com.siemens.imei");
		return vector;
	}


	public String getDeviceId() {
		for( Iterator i = this.getImeiStrings().iterator(); i.hasNext(); ) {
			String imei = System.getProperty( (String) i.next() );
			// Any key whose value Text.isNull rejects is skipped, and the next key is tried.
			if( !Text.isNull( imei ) ) {
				return imei;
			}
		}  

		// Reached only when every key was rejected; the empty string keeps the result non-null for
		// getIMEI.
		return "";
	}  



	public String getDeviceDebugString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Pin:" + getDeviceId() );
		buffer.append("\nOS Version: " + getOsVersion());
		buffer.append("\nDevice Name: " + getDeviceName());
		buffer.append("\nCarrier: " + getCarrierName());
		buffer.append("\nApplication: " + getApplicationName());
		buffer.append("\nApplication Version: " + getApplicationName());
		return buffer.toString();
	}

	private String getApplicationName(){
		throw new RuntimeException("Not Implemented." );
	}

	public boolean isTouchScreenDevice() {
		throw new RuntimeException("Not Implemented." );
	}

	public boolean hasCamera() {
		throw new RuntimeException("Not Implemented." ); 
	}
	
	public int getOrientation() {
		throw new RuntimeException("Not Implemented." );
	}

	public boolean isDisplayRotationSupported() {
		throw new RuntimeException("Not Implemented." );
	}

	/**
	 * Returns null, not an empty string, unlike getPhoneNumber.
	 */
	public String getPlatformNumber() {
		return null;
	}
}
