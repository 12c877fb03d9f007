/*
 * Network path that opens through BISB with the fixed
 * ';deviceside=false;ConnectionType=mds-public' suffix from NetworkPathUtils. It reports itself
 * available whenever MobileNetwork says BISB coverage is sufficient, and NetworkPath registers it
 * under ID 400.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class BisbNetworkPath extends AbstractNetworkPath
{
    public static final int ID = 400;
    
    public Connection openConnection(HttpRequest request, ExecutionProfile profile) throws IOException
    {
        return super.performOpen(request, NetworkPathUtils.getBisbParameters(), profile);
    }
    
    public boolean isAvailable(ExecutionProfile profile)
    {
        return NetworkPathUtils.isBisBAvailable();
    }

    public int getId()
    {
        return ID;
    }

    protected String getName()
    {
        return "BISB"; //$NON-NLS-1$
    }
}
