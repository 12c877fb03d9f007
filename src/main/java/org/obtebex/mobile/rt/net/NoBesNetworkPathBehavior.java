/*
 * Behavior that tries WiFi, then BISB, then carrier, the same order DefaultNetworkPathBehavior
 * uses on a device with active failover.
 */
package org.obtebex.mobile.rt.net;

public class NoBesNetworkPathBehavior extends NetworkPathBehavior
{
    public static final int ID = 14321421;
    private static int[] SEQUENCE = new int[] { WiFiNetworkPath.ID, BisbNetworkPath.ID, CarrierNetworkPath.ID };
    
    public int getId()
    {
       return ID;
    }

    protected String getName()
    {
        return "No BES"; //$NON-NLS-1$
    }

    protected int[] getNetworkPathSequence()
    {
        return SEQUENCE;
    }
}
