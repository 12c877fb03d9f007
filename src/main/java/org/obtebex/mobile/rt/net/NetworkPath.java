/*
 * Keeps a static registry of network paths keyed by the decimal string of their ID. The static
 * initializer fills it with the default, carrier, BISB and WiFi paths (IDs 1, 300, 400 and 500). A
 * lookup by ID returns the registered instance, so every caller shares it. An unknown ID falls
 * back to the default path with a warning. Subclasses define availability, opening and naming.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public abstract class NetworkPath
{
    public static final int NOT_SPECIFIED = -1;
    
    private static final NetworkPath SDEFAULT = new DefaultNetworkPath();
    /**
     * Keys are strings such as "400" for ID 400, so every lookup must build its key the same way.
     */
    private static final Hashtable networkPaths = new Hashtable();

    private static Logger log = Logger.getLogger(NetworkPath.class);
    
    /**
     * This runs after SDEFAULT and networkPaths are initialized, because static initializers run
     * in textual order. Placed above them, it would call addNetworkPath on a null table.
     */
    static
    {
        NetworkPath.addNetworkPath(SDEFAULT);
        NetworkPath.addNetworkPath(new CarrierNetworkPath());
        NetworkPath.addNetworkPath(new BisbNetworkPath());
        NetworkPath.addNetworkPath(new WiFiNetworkPath());
    }
    
    public static NetworkPath getNetworkPath(int id)
    {
        NetworkPath networkPath;
        if (getNetworkPaths().containsKey("" + id)) //$NON-NLS-1$
        {
            networkPath = (NetworkPath)getNetworkPaths().get("" + id); //$NON-NLS-1$
        }
        else
        {
            networkPath = SDEFAULT;
            log.warn("Network path not found in lookup table! Returning default"); //$NON-NLS-1$
        }
        
        inspect(getNetworkPaths());
        
        return networkPath;
    }
    
    private static void inspect(Object o)
    {
    }
    
    /**
     * Performs the same lookup as getNetworkPath but returns the name, for example 'DEFAULT' for
     * an unknown ID.
     */
    public static String getNetworkName(int id)
    {
        NetworkPath networkPath;
        if(getNetworkPaths().containsKey("" + id)) //$NON-NLS-1$
        {
            networkPath = (NetworkPath)getNetworkPaths().get("" + id); //$NON-NLS-1$
        }
        else
        {
            networkPath = SDEFAULT;
            log.warn("Network path not found in lookup table! Returning default"); //$NON-NLS-1$
        }      
        return networkPath.getName();
    }
 
    /**
     * Rejects null with a RuntimeException and stores the path under its ID string.
     */
    public static void addNetworkPath(NetworkPath path)
    {
        if (path == null)
        {
            throw new RuntimeException("Network Path is null"); //$NON-NLS-1$
        }

        if (path.getId() != NOT_SPECIFIED && getNetworkPaths().containsKey("" + path.getId())) //$NON-NLS-1$
        {
            log.warn("Network Path ID already exists. Not adding network path for ID: " + path.getId() //$NON-NLS-1$
                            + " and class: " + path.getClass()); //$NON-NLS-1$
        }

        getNetworkPaths().put(path.getId() + "", path); //$NON-NLS-1$
    }
    
    public abstract boolean isAvailable(ExecutionProfile profile);
    
    public abstract int getId();
    
    protected abstract String getName();
    
    public abstract Connection openConnection(HttpRequest request, ExecutionProfile profile) throws IOException;
    
    private static Hashtable getNetworkPaths()
    {
        return networkPaths;
    }
}
