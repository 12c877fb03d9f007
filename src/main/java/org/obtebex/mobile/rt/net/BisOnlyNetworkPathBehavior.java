/*
 * Behavior whose sequence holds only the BISB path, so when BISB fails there is no further path to
 * try.
 */
package org.obtebex.mobile.rt.net;

public class BisOnlyNetworkPathBehavior extends NetworkPathBehavior
{
    /**
     * The ID comes from the Class object's hash code rather than a literal, so it can differ
     * between runs.
     */
    public static final int ID = BisOnlyNetworkPathBehavior.class.hashCode();
    
    public int getId()
    {
        return ID;
    }

    protected int[] getNetworkPathSequence()
    {
        return new int[] {BisbNetworkPath.ID};
    }


    protected String getName()
    {
        return "BIS ONLY"; //$NON-NLS-1$
    }
}
