/*
 * Holds the initialization map in one instance field, returns that same map on request and
 * replaces it with whatever map is passed in.
 */
package org.obtebex.mobile.rt.android;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.mobile.rt.MobileInitialization;

public class Initialization extends MobileInitialization
{
    private Map initializationMap = new HashMap();


    @Override
    protected Map getInitializationMap()
    {
        return initializationMap;
    }
    @Override
    protected void putInitializationMap(Map initializationMap)
    {
        this.initializationMap = initializationMap;
    }
}
