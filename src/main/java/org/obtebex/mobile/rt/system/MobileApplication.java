/*
 * Gives facts about the running application through a process-wide instance: the wrapped
 * ResourceManagedApplication, descriptor, process id, foreground state, version, name and module
 * name. The instance is created lazily by reflection from a fixed Android class. Other runtime
 * code reads it, for example MobilePersistence, which uses getModuleName to build module-scoped
 * ids.
 */
package org.obtebex.mobile.rt.system;

import org.obtebex.mobile.ResourceManagedApplication;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.Version;

public abstract class MobileApplication implements SingletonImplementationInjectable
{
    /**
     * Singleton member. Should not be modified outside of the scope of instance().
     */
    private static MobileApplication    myself;

    private static String               IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Application.class.getName();
    }


    public static MobileApplication instance()
    {
        if (myself == null)
        {
            synchronized (MobileApplication.class)
            {
                // The check is repeated under the class lock so that threads which waited at the
                // lock reuse the first thread's instance.
                if (myself == null)
                {
                    try
                    {
                        // Class.newInstance needs a no-arg constructor reachable on the subclass.
                        // Any failure becomes a RuntimeException that holds only the message.
                        myself = (MobileApplication) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
                    }
                    catch (Throwable t)
                    {
                        throw new RuntimeException(t.getMessage());
                    }
                }
            }
        }
        return myself;
    }


    protected MobileApplication()
    {
    }


    public abstract ResourceManagedApplication getApplication();

    public abstract void setApplication(ResourceManagedApplication application);


    public abstract Object getDescriptor();

    public abstract int getProcessId();

    public abstract boolean isForeground();

    public abstract boolean isSystemModule();

    public abstract Version getVersion();

    public abstract boolean isAutoRunOnStartup();

    public abstract String getName();

    public abstract String getModuleName();
}
