/*
 * Picks the path order at call time. A simulator gets WiFi, carrier, then the default path. A
 * device whose platform lacks active failover gets BISB, then carrier. Otherwise the order is
 * WiFi, BISB, then carrier.
 */
package org.obtebex.mobile.rt.net;

import org.obtebex.mobile.rt.system.MobileDevice;

public class DefaultNetworkPathBehavior extends NetworkPathBehavior
{
    public static final int ID = 1;
    private static int[] DEFAULT_SEQUENCE = new int[] { WiFiNetworkPath.ID, BisbNetworkPath.ID, CarrierNetworkPath.ID };
    private static int[] SIMULATOR_SEQUENCE = new int[] {WiFiNetworkPath.ID, CarrierNetworkPath.ID, DefaultNetworkPath.ID};
    private static int[] PASSIVE_FAILOVER_SEQUENCE = new int[] { BisbNetworkPath.ID, CarrierNetworkPath.ID };

    protected int[] getNetworkPathSequence()
    {  
        // The simulator check comes first, so the failover setting is never consulted on a
        // simulator.
        if(MobileDevice.instance().isSimulator())
        {
            return SIMULATOR_SEQUENCE;
        }
        else if(!MobileHttpConfigurer.instance().isPlatformSupportsActiveFailover())
        {
            return PASSIVE_FAILOVER_SEQUENCE;
        }
        return DEFAULT_SEQUENCE;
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
