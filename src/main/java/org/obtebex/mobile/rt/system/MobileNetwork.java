package org.obtebex.mobile.rt.system;

import org.obtebex.mobile.net.RadioStatusListener;
import org.obtebex.mobile.net.WapDetails;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;

public abstract class MobileNetwork implements SingletonImplementationInjectable
{
    private static MobileNetwork    myself;

    private static String           IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Network.class.getName();
    }


    /**
     * Lazily creates the network singleton without locking; failures are printed and rethrown as
     * RuntimeException with only the message.
     */
    public static MobileNetwork instance()
    {
        if (myself == null)
        {
            try
            {
                myself = (MobileNetwork) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                throw new RuntimeException(t.getMessage());
            }
        }
        return myself;
    }


    /**
     * Add a radio status listener.
     * 
     * @param listener The radio status listener to register.
     *
     * @return The RadioStatusListener reference
     */
    public abstract Object addCarrierRadioStatusListener(RadioStatusListener listener);

    /**
     * This broadcasts events when the approximate strength of a radio signal is available.
     * 
     * @param listener
     * 
     * @return The RadioStatusListener reference
     */
    public abstract Object addWifiStatusListener(RadioStatusListener listener);

    /**
     * Gets CarrierBars Count
     * @return Carrier Bars Count
     */
    public abstract int getCarrierBarsCount();

    /**
     * Gets the Signal level.
     * 
     * @return The signal level.
     */
    public abstract int getCarrierSignalLevel();

    /**
     * Get the ConfiguredWap Details of the carrier in use
     * 
     * @return The requested WapDetails object.
     */
    public abstract WapDetails getWapDetails();

    /**
     * Gets the network debug string.
     * 
     * @return the network debug string.
     */
    public abstract String getNetworkDebugString();

    /**
     * Is bis b coverage sufficient boolean.
     * 
     * @return the boolean
     */
    public abstract boolean isBisBCoverageSufficient();

    /**
     * Is cdma.
     * 
     * @return true if CDMA; otherwise false.
     */
    public abstract boolean isCDMA();

    /**
     * Is carrier coverage sufficient boolean.
     * 
     * @return true if carrier coverage is sufficient; otherwise false
     */
    public abstract boolean isCarrierCoverageSufficient();

    /**
     * Is iDEN.
     * 
     * @return true if iDEN; otherwise false
     */
    public abstract boolean isIDEN();

    /**
     * Is mds coverage sufficient boolean.
     * 
     * @return true if MDS coverage is sufficient; otherwise false
     */
    public abstract boolean isMdsCoverageSufficient();

    /**
     * Query if WiFi is active
     */
    public abstract boolean isWiFiActive();

    /**
     * Query if there is adequate Network coverage for connectivity
     * @return true if there is adequate connectivity; otherwise false
     */
    public abstract boolean hasAdequateCoverage();

    /**
     * Gets the Signal strength
     * @return Signal Strength
     */
    public abstract int getWifiSignalLevel();

    public abstract int getWifiSignalBarsCount();

    public abstract void removeWifiStatusListener(Object radioStatusListenerObject);

    public abstract String getNetworkSignalDebugString();
}
