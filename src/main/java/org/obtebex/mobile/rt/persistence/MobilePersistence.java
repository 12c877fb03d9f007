/*
 * Keeps one process-wide persistence backend, created on first use by loading a fixed Android
 * implementation class through reflection. The backend stores runtime objects under long keys and
 * turns names into long ids. Every name-based id overload ends in the abstract getGuid(String).
 * Module ids put the module name, a colon and then the class name, and take the current module
 * from MobileApplication when no module is given.
 */
package org.obtebex.mobile.rt.persistence;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.rt.system.MobileApplication;

public abstract class MobilePersistence implements SingletonImplementationInjectable
{
    private static MobilePersistence    myself;

    private static String               IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.persistence.AndroidPersistence.class.getName();
    }


    public static MobilePersistence instance()
    {
        if (myself == null)
        {
            synchronized (MobilePersistence.class)
            {
                // The second null check under the lock stops a thread that waited for the lock
                // from replacing the instance another thread has just created.
                if (myself == null)
                {
                    try
                    {
                        myself = (MobilePersistence) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
                    }
                    catch (Throwable t)
                    {
                        // Any failure, such as a missing class, a failed constructor or a failed
                        // cast, comes out as an unchecked exception that carries only the original
                        // message.
                        throw new RuntimeException(t.getMessage());
                    }
                }
            }
        }

        return myself;
    }


    /*
	 * Should be able to put/get any sort of runtime object into persistent
	 * storage and lookup by unique id.
	 */
    public abstract Object getRuntimeObject(long uuid);

    public abstract void putRuntimeObject(long uuid, Object object);

    public abstract Object removeRuntimeObject(long uuid);

    public abstract long getGuid(String name);

    public final long getGuid(Class classInstance)
    {
        return getGuid(classInstance.getName());
    }

    public final long getModuleGuid(Class classInstance)
    {
        return getModuleGuid(classInstance.getName());
    }

    public final long getModuleGuid(String name)
    {
        // Calling this creates the MobileApplication singleton if it does not exist yet.
        return getModuleGuid(MobileApplication.instance().getModuleName(), name);
    }

    public final long getModuleGuid(String moduleName, String className)
    {
        // For example, module "core" with class "a.B" gives getGuid("core:a.B").
        return getGuid(moduleName + ":" + className);
    }
}
