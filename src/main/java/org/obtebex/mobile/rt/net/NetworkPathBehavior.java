/*
 * Maps behavior IDs to ordered lists of network path IDs and walks those lists one step at a time.
 * The static initializer registers five behaviors, and a lookup by an unknown ID falls back to the
 * default behavior. Callers track a position in the sequence and pass it to nextNetworkPath, which
 * resolves the following path ID through NetworkPath's registry.
 */
package org.obtebex.mobile.rt.net;

import org.obtebex.mobile.util.IntHashMap;

public abstract class NetworkPathBehavior
{
    public static final int NOT_SPECIFIED = -1;
    private static final NetworkPathBehavior DEFAULT_BEHAVIOR = new DefaultNetworkPathBehavior();
    private static final NetworkPathBehavior STREAMING_BEHAVIOR = new StreamingNetworkPathBehavior();
    private static final NetworkPathBehavior NO_BES_BEHAVIOR = new NoBesNetworkPathBehavior();
    private static final NetworkPathBehavior BES_ONLY_BEHAVIOR = new BesOnlyNetworkPathBehavior();
    private static final NetworkPathBehavior BIS_ONLY_BEHAVIOR = new BisOnlyNetworkPathBehavior();
    
    public abstract int getId();
    
    protected abstract int[] getNetworkPathSequence();
    
    protected abstract String getName();
    
    /**
     * Declared after the behavior constants and before the static block, so the map exists when
     * the block fills it.
     */
    private static IntHashMap behaviors = new IntHashMap();
    
    static
    {
        behaviors.put(DEFAULT_BEHAVIOR.getId(), DEFAULT_BEHAVIOR);
        behaviors.put(STREAMING_BEHAVIOR.getId(), STREAMING_BEHAVIOR);
        behaviors.put(NO_BES_BEHAVIOR.getId(), NO_BES_BEHAVIOR);
        behaviors.put(BES_ONLY_BEHAVIOR.getId(), BES_ONLY_BEHAVIOR);
        behaviors.put(BIS_ONLY_BEHAVIOR.getId(), BIS_ONLY_BEHAVIOR);
    }
    
    /**
     * currentNetworkPath is an index into the sequence, not a path ID, and -1 yields the first
     * entry. Example with WiFi, BISB, carrier: -1 gives WiFi, 1 gives carrier, and 2 gives null
     * because length-1 (2) is not greater than 2. Null means the sequence is used up.
     */
    public NetworkPath nextNetworkPath(int currentNetworkPath)
    {
        NetworkPath nextNetworkPath = null;
        
        int[] networkPathSequence = getNetworkPathSequence();
        
        if (networkPathSequence == null)
        {
            throw new IllegalStateException("NetworkPath triage cannot be null."); //$NON-NLS-1$
        }
        else if (networkPathSequence.length-1 > currentNetworkPath)
        {
            nextNetworkPath = NetworkPath.getNetworkPath(networkPathSequence[currentNetworkPath+1]);
        }
        
        return nextNetworkPath;
    }
    
    public static NetworkPathBehavior getNetworkPathBehavior(int id)
    {
        NetworkPathBehavior behavior;
        IntHashMap behaviors = getBehaviors();
        if(behaviors.containsKey(id))
        {
            behavior = (NetworkPathBehavior)behaviors.get(id);
        }
        else
        {
            behavior = DEFAULT_BEHAVIOR;
        }
        
        return behavior;
    }
    
    public static String getNetworkPathBehaviorName(int pathBehaviorId)
    {
        NetworkPathBehavior pathBehavior;
        IntHashMap behaviors = getBehaviors();
        if(behaviors.containsKey(pathBehaviorId))
        {
            pathBehavior = (NetworkPathBehavior)behaviors.get(pathBehaviorId);
        }
        else
        {
            pathBehavior = DEFAULT_BEHAVIOR;
        }
        
        return pathBehavior.getName();
    }
               
    /**
     * Keeps the first behavior registered under an ID and ignores a later one with the same ID.
     */
    public static void addBehavior(NetworkPathBehavior behavior)
    {
        IntHashMap behaviors = getBehaviors();
        if(!behaviors.containsKey(behavior.getId()))
        {
            behaviors.put(behavior.getId(), behavior);
        }
    }   
    
    private static IntHashMap getBehaviors()
    {
        return behaviors;
    }
}
