/*
 * Network path that is always reported available and opens with ';deviceside=false'. NetworkPath
 * registers it under ID 1 and also returns it for any unknown ID.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.obtebex.mobile.net.Http;
import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class DefaultNetworkPath extends AbstractNetworkPath
{
    public static final int ID = 1;
    
    public Connection openConnection(HttpRequest request, ExecutionProfile profile) throws IOException
    {
        // Example: a secure request gives ';deviceside=false;EndToEndDesired', and a plain one
        // gives ';deviceside=false'.
        return super.performOpen(request, Http.isHttpSecure(request) ? 
                                          ";deviceside=false" + ENDTOENDDESIRED : ";deviceside=false", profile); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public boolean isAvailable(ExecutionProfile profile)
    {
        return true;
    }

    public int getId()
    {
        return ID;
    }

    protected String getName()
    {
        return "DEFAULT"; //$NON-NLS-1$
    }
}
