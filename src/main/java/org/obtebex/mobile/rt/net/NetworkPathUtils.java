/*
 * Builds connection-string suffixes for each transport and answers availability questions from
 * MobileNetwork and MobileDevice. The WAP builders start from the device-side suffix, so each
 * carrier string begins with ';deviceside=true', followed by ';EndToEndRequired' for secure
 * requests. getStreamingParameters and getWapParameters choose a transport using the availability
 * checks. The individual builders append whatever WAP details exist without checking coverage.
 */
package org.obtebex.mobile.rt.net;

import org.obtebex.mobile.net.WapDetails;
import org.obtebex.mobile.rt.system.MobileDevice;
import org.obtebex.mobile.rt.system.MobileNetwork;
import org.obtebex.mobile.util.text.Text;

public class NetworkPathUtils
{
    /**
     * WAP2 counts as available only with sufficient carrier coverage and a WAP2 service record UID
     * that Text.isNull does not treat as missing.
     */
    public static boolean isWap2Available()
    {
        boolean available = false;
        MobileNetwork networkDevice = MobileNetwork.instance();
        if (networkDevice.isCarrierCoverageSufficient())
        {
            WapDetails wapBean = networkDevice.getWapDetails();
            if (wapBean != null)
            {
                String connectionUid = wapBean.getWap2ServiceRecordUid();

                available = !Text.isNull(connectionUid);
            }
        }
        return available;
    }

    /**
     * WAP1 availability needs carrier coverage plus an APN in the WAP details.
     */
    public static boolean isWap1Available()
    {
        boolean available = false;
        MobileNetwork networkDevice = MobileNetwork.instance();
        
        if (networkDevice.isCarrierCoverageSufficient())
        {
            WapDetails wapBean = networkDevice.getWapDetails();

            if (wapBean != null)
            {
                String apn = wapBean.getApn();

                available = !Text.isNull(apn);
            }
        }
        return available;
    }

    /**
     * Only BISB coverage is checked; whether a connection actually succeeds is not tested.
     */
    public static boolean isBisBAvailable()
    {
        boolean available = false;
        MobileNetwork networkDevice = MobileNetwork.instance();

        if (networkDevice.isBisBCoverageSufficient())
        {
            // If there is coverage it is plausible that the BISB will work
            available = true;
        }
        return available;
    }

    public static boolean isWiFiAvailable()
    {
        MobileNetwork networkDevice = MobileNetwork.instance();
        return networkDevice.isWiFiActive();
    }

    /**
     * WiFi wins when it is active. Otherwise the result falls back through WAP2, WAP1 and plain
     * device side.
     */
    public static String getStreamingParameters(boolean httpSecure)
    {
        StringBuffer parameters = new StringBuffer();

        if (isWiFiAvailable())
        {
            parameters.append(getWiFiParameters());
        }
        else
        {
            getWapParameters(parameters, httpSecure);
        }

        return parameters.toString();
    }

    public static String getWapParameters(boolean httpSecure)
    {
        StringBuffer parameters = new StringBuffer();

        getWapParameters(parameters, httpSecure);

        return parameters.toString();
    }

    /**
     * Appends exactly one suffix, in the order WAP2, WAP1, device side. The device-side string is
     * the result when neither WAP form is available.
     */
    private static void getWapParameters(StringBuffer parameters, boolean httpSecure)
    {
        if (isWap2Available())
        {
            parameters.append(getWap2Parameters(httpSecure));
        }
        else if (isWap1Available())
        {
            parameters.append(getWap1Parameters(httpSecure));
        }
        else
        {
            parameters.append(getDeviceSideParameters(httpSecure));
        }
    }

    /**
     * Example: a secure request gives ';deviceside=true;EndToEndRequired', and a plain one gives
     * ';deviceside=true'.
     */
    public static String getDeviceSideParameters(boolean httpSecure)
    {
        StringBuffer parameters = new StringBuffer();

        parameters.append(";deviceside=true"); //$NON-NLS-1$

        if(httpSecure)
        {
            parameters.append(AbstractNetworkPath.ENDTOENDREQUIRED);
        }
        
        return parameters.toString();
    }

    /**
     * Without WAP details the result is just the device-side suffix. Otherwise a ';' separates
     * that suffix from the WAP 1.x string that WapDetails builds.
     */
    public static String getWap1Parameters(boolean httpSecure)
    {
        StringBuffer parameters = new StringBuffer();

        parameters.append(getDeviceSideParameters(httpSecure));

        WapDetails wapBean = MobileNetwork.instance().getWapDetails();

        if (wapBean != null)
        {
            parameters.append(";");
            parameters.append(wapBean.buildWap1xParameterString());
        }

        return parameters.toString();
    }

    /**
     * Example: UID X in the WAP details gives ';deviceside=true;ConnectionUID=X' for a plain
     * request. A missing UID leaves only the device-side part.
     */
    public static String getWap2Parameters(boolean httpSecure)
    {
        StringBuffer parameters = new StringBuffer();

        parameters.append(getDeviceSideParameters(httpSecure));

        WapDetails wapBean = MobileNetwork.instance().getWapDetails();

        if (wapBean != null)
        {
            String connectionUid = wapBean.getWap2ServiceRecordUid();

            if (!Text.isNull(connectionUid))
            {
                parameters.append(";ConnectionUID="); //$NON-NLS-1$
                parameters.append(connectionUid);
            }
        }
        return parameters.toString();
    }

    public static String getBisbParameters()
    {
        return ";deviceside=false;ConnectionType=mds-public"; //$NON-NLS-1$
    }

    /**
     * A simulator gets ';deviceside=true' instead of ';interface=wifi'.
     */
    public static String getWiFiParameters()
    {
        String parameters;

        if (MobileDevice.instance().isSimulator())
        {
            parameters = ";deviceside=true"; //$NON-NLS-1$
        }
        else
        {
            parameters = ";interface=wifi"; //$NON-NLS-1$
        }

        return parameters;
    }
}
