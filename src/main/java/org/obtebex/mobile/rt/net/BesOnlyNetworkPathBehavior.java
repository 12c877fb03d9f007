/*
 * Behavior that tries only DefaultNetworkPath, so requests use the deviceside=false connection
 * string and nothing else.
 */
package org.obtebex.mobile.rt.net;

public class BesOnlyNetworkPathBehavior extends NetworkPathBehavior
{
    public static final int ID = 949301487;
    
    public int getId()
    {
        return ID;
    }

    protected int[] getNetworkPathSequence()
    {
        return new int[] { DefaultNetworkPath.ID };
    }

    protected String getName()
    {
        return "BES ONLY"; //$NON-NLS-1$
    }
}
