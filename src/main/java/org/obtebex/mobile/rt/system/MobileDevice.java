package org.obtebex.mobile.rt.system;

import java.io.IOException;
import java.util.Vector;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.Version;

public abstract class MobileDevice implements SingletonImplementationInjectable
{
    /**
     * Denotes device's unknown carrier name
     */
    public static final String UNKNOWN_CARRIER = "Unknown";

    /**
     * Shared static cache filled by getOsVersion() on first use and then never refreshed.
     */
    private static Version osVersion = null;

    /**
     * Singleton member. Should not be modified outside of the scope of instance().
     */
    private static MobileDevice myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    /**
     * Used to check a caller against all company-issued devices
     */
    private static final String[] OBTEBEX_DEVICES;
    /**
     * Builds the fixed id list once at class load and copies it into an array for the lookup in
     * isObtebexDevice.
     */
    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Device.class.getName();

        Vector obtebexDevices = new Vector();
        obtebexDevices.addElement("203df541");
        obtebexDevices.addElement("20613494");
        obtebexDevices.addElement("20653505");
        obtebexDevices.addElement("206563ca");
        obtebexDevices.addElement("20727ded");
        obtebexDevices.addElement("20738daa");
        obtebexDevices.addElement("207474fb");
        obtebexDevices.addElement("20759d85");
        obtebexDevices.addElement("207e3b3b");
        obtebexDevices.addElement("2086d949");
        obtebexDevices.addElement("20c85a38");
        obtebexDevices.addElement("20d055ae");
        obtebexDevices.addElement("20d1a404");
        obtebexDevices.addElement("20dd6524");
        obtebexDevices.addElement("23c88a83");
        obtebexDevices.addElement("23d5b70f");
        obtebexDevices.addElement("23f253ec");
        obtebexDevices.addElement("24040d73");
        obtebexDevices.addElement("2404a4ce");
        obtebexDevices.addElement("3010fca2");
        obtebexDevices.addElement("30749884");
        obtebexDevices.addElement("3087ace1");
        obtebexDevices.addElement("309b80ca");
        obtebexDevices.addElement("30b388f0");
        obtebexDevices.addElement("310f7758");
        obtebexDevices.addElement("31a4722c");
        // Array length equals the number of ids added above.
        OBTEBEX_DEVICES = new String[obtebexDevices.size()];
        obtebexDevices.copyInto(OBTEBEX_DEVICES);
    }


    /**
     * Double-checked lazy creation of the device singleton; any load or instantiation failure
     * becomes a RuntimeException with only the message.
     */
    public static MobileDevice instance()
    {
        if (myself == null)
        {
            synchronized (MobileDevice.class)
            {
                if (myself == null)
                {
                    try
                    {
                        myself = (MobileDevice) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
                    }
                    catch (Throwable t)
                    {
                        throw new RuntimeException(t.getMessage());
                    }
                }
            }
        }
        return myself;
    }


    protected MobileDevice()
    {
    }


    /**
     * Gets the device's debug string.
     * 
     * @return the debug string.
     */
    public abstract String getDeviceDebugString();

    /**
     * Gets the hardware id.
     * 
     * @return the hardware id as String.
     */
    public abstract String getDeviceId();

    /**
     * Gets the device's name.
     * 
     * @return the device's name.
     */
    public abstract String getDeviceName();

    /**
     * Gets the IMEI
     * @param removeCheckDigit Whether or not to remove the check digit
     * @return the IMEI as String
     */
    public abstract String getIMEI(boolean removeCheckDigit);

    /**
     * Sets the Icons based on the URLs provided.
     * 
     * @param callbackInterface The interface that will be used to callback to the caller with the retrieved images.
     * @param smallIconUrl The URL of the small-sized icon.
     * @param largeIconUrl The URL of the large-sized icon.
     * 
     * @throws IOException
     */
    public abstract void setIcons(Class callbackInterface, String smallIconUrl, String largeIconUrl) throws IOException;

    /**
     * Sets the Icons based on the URLs provided.
     * 
     * @param callbackInterface The interface that will be used to callback to the caller with the retrieved images.
     * @param smallIconName The name of the small-sized icon.
     * @param largeIconName The name of the large-sized icon.
     * @param smallIconUrl The URL of the small-sized icon.
     * @param largeIconUrl The URL of the large-sized icon.
     * 
     * @throws IOException
     */
    public abstract void setIcons(Class callbackInterface, String smallIconName, String largeIconName, String smallIconUrl,
            String largeIconUrl) throws IOException;

    /**
     * Gets the manufacturer's name
     * 
     * @return the manufacturer's name.
     */
    public abstract String getManufacturerName();

    /**
     * Gets the carrier name
     */
    public abstract String getCarrierName();

    /** Returns the phone's number or empty string if not available 
	 * @return the phone's number
	 */
    public abstract String getPhoneNumber();

    /**
     * Returns a code that designates the network and country for this device.
     */
    public abstract String getPlatformNumber();

    /**
     * Checks if full keyboard
     * @return true if full keyboard, otherwise false
     */
    public abstract boolean isFullKeyboard();

    /**
     * Checks if device is a simulator. 
     * @return true if device is a simulator, otherwise false
     */
    public abstract boolean isSimulator();

    /**
     * Checks if the OS is less than a specified version
     * @param version version to determine if OS is less than
     * @return boolean Returns <code>true</code> if OS is less than the specified version
     */
    public boolean isOsLessThan(Version version)
    {
        return getOsVersion().isLessThan(version);
    }

    /**
     * Checks if the OS is less than or equal to a specified version
     * @param version version to determine equality to or less than
     * @return boolean Returns <code>true</code> if OS is less than or equal to the specified version
     */
    public boolean isOsLessThanEqualTo(Version version)
    {
        // Equal versions return true here; otherwise the strict comparison decides.
        Version actualVersion = getOsVersion();
        if (!actualVersion.equals(version))
        {
            return actualVersion.isLessThan(version);
        }
        return true;
    }

    /**
     * Checks if the OS is greater than a specified version
     * @param version version to determine if OS is greater than
     * @return boolean Returns <code>true</code> if OS is greater than the specified version
     */
    public boolean isOsGreaterThan(Version version)
    {
        return getOsVersion().isGreaterThan(version);
    }

    /**
     * Checks if the OS is greater than or equal to a specified version
     * @param version version to determine equality to or greater than
     * @return boolean Returns <code>true</code> if OS is greater than or equal to the specified version
     */
    public boolean isOsGreaterThanEqualTo(Version version)
    {
        // Equal versions return true here; otherwise the strict comparison decides.
        Version actualVersion = getOsVersion();
        if (!actualVersion.equals(version))
        {
            return actualVersion.isGreaterThan(version);
        }
        return true;
    }

    /**
     * Gets the OS version for current device, determined once and cached
     * @return Version Returns the version of the current OS
     */
    public Version getOsVersion()
    {
        // Not synchronized, so concurrent first calls may each build a Version, but every call
        // yields a value parsed from determineOsVersion().
        if (osVersion == null)
        {
            osVersion = new Version(determineOsVersion());
        }
        return osVersion;
    }

    /**
     * Gets the preferred height for icons
     * @return the preferred height for icons
     */
    public abstract int getPreferredIconHeight();

    /**
     * Gets the preferred width for icons
     * @return the preferred width for icons
     */
    public abstract int getPreferredIconWidth();

    /**
     * Gets the orientation of the display
     * @return the orientation of the display
     */
    public abstract int getOrientation();

    /**
     * Returns whether the given application is running on this device
     * @param applicationName the name to check against
     * @return the descriptor if it is running; if not running returns null
     */
    public abstract Object getApplicationDescriptor(String applicationName);

    /**
     * Returns whether the device has a touch screen.
     * @return true if the device has a touch screen; otherwise false
     */
    public abstract boolean isTouchScreenDevice();

    /**
     * Returns whether the device has a camera
     * @return true if the device has a camera; otherwise false
     */
    public abstract boolean hasCamera();

    /**
     * Returns whether the device can rotate the display
     * 
     * @return true if reorientation is supported; otherwise false
     */
    public abstract boolean isDisplayRotationSupported();

    /**
     * Returns the OS version for current device
     * @return version of the OS for the current device
     */
    protected abstract String determineOsVersion();

    /**
     * <li> returns whether the current device is company issued or not by checking its lowercased id against the known device ids
     * @return boolean Returns <code>true</code> if device is a company device
     */
    public boolean isObtebexDevice()
    {
        // The id is lowercased before comparing because the stored ids are lowercase hex; a null
        // id from getDeviceId() throws here.
        String deviceId = getDeviceId().toLowerCase();
        boolean isObtebexDevice = false;
        for (int i = 0; i < OBTEBEX_DEVICES.length; i++)
        {
            if (deviceId.equals(OBTEBEX_DEVICES[i]))
            {
                isObtebexDevice = true;
                break;
            }
        }
        return isObtebexDevice;
    }
}
