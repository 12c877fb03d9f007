/*
 * Holds a process-wide configurer that is created on first use by reflection from
 * IMPLEMENTATION_CLASS_NAME and then cached. Subclasses supply failover support, path opening and
 * sending.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.net.HttpResponse;
import org.obtebex.mobile.net.HttpSender;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public abstract class MobileHttpConfigurer implements SingletonImplementationInjectable
{
    private static MobileHttpConfigurer myself;
    private Logger log = Logger.getLogger(MobileHttpConfigurer.class);
    
    private static String IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.net.HttpConfigurer.class.getName();
    
    /**
     * Any Throwable while loading or instantiating is printed and turned into a RuntimeException
     * that carries only its message. Because myself stays null, a later call tries again.
     */
    public static MobileHttpConfigurer instance()
    {
        if(myself == null)
        {
            try
            {
                myself = (MobileHttpConfigurer) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
            }
            catch(Throwable e)
            {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }      
        return myself;
    }
    
    /**
     * DefaultNetworkPathBehavior reads this to choose between its active and passive failover
     * sequences.
     */
    public abstract boolean isPlatformSupportsActiveFailover();
    
    public abstract HttpConnection openNetworkPath(HttpRequest request, ExecutionProfile profile) throws IOException;

    public abstract HttpResponse send(HttpSender sender, HttpRequest request);
}
