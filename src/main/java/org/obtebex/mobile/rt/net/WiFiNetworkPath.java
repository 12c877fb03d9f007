/*
 * Network path registered under ID 500 that opens with the suffix from
 * NetworkPathUtils.getWiFiParameters: ';interface=wifi' on a device or ';deviceside=true' on a
 * simulator. It is available whenever MobileNetwork reports WiFi active.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class WiFiNetworkPath extends AbstractNetworkPath
{
    public static final int ID = 500;
    
    public Connection openConnection(HttpRequest request, ExecutionProfile profile) throws IOException
    {
        return super.performOpen(request, NetworkPathUtils.getWiFiParameters(), profile);
    }

    public boolean isAvailable(ExecutionProfile profile)
    {
        return NetworkPathUtils.isWiFiAvailable();
    }
    
    public int getId()
    {
        return ID;
    }

    protected String getName()
    {
        return "WIFI"; //$NON-NLS-1$
    }
}
