/*
 * Behavior registered under ID 2 that tries WiFi and then carrier, never BISB or the default path.
 */
package org.obtebex.mobile.rt.net;

public class StreamingNetworkPathBehavior extends NetworkPathBehavior
{
    public static final int ID = 2;
    private static int[] STREAMING_SEQUENCE = new int[] { WiFiNetworkPath.ID, CarrierNetworkPath.ID };
    
    protected int[] getNetworkPathSequence()
    {
        return STREAMING_SEQUENCE;
    }

    public int getId()
    {
        return ID;
    }

    protected String getName()
    {
        return "STREAMING"; //$NON-NLS-1$
    }
}
