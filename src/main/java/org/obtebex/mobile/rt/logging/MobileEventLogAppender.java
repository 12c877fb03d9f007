/*
 * Abstract log4j-style appender whose platform implementation is named when this class loads and
 * created reflectively on the first instance() call. It adds a module name that takes the
 * application's module name the first time it is read. setGuid, activateOptions and append are
 * left to the implementation, and close does nothing.
 */
package org.obtebex.mobile.rt.logging;

import javassist.runtime.DotClass;

import m.org.apache.log4j.appender.AppenderSkeleton;
import m.org.apache.log4j.spi.LoggingEvent;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.rt.system.MobileApplication;

public abstract class MobileEventLogAppender extends AppenderSkeleton implements SingletonImplementationInjectable
{
    private static MobileEventLogAppender myself;
    private static String instanceClassName;
    /**
     * Null until it is set or first read; getModuleName then fills it from MobileApplication, so
     * after setModuleName(null) the next read falls back to that default again.
     */
    private String moduleName = null;

    // Platform implementation that instance() creates
    static
    {
        Class implementationClass;
        try
        {
            implementationClass = Class.forName("org.obtebex.mobile.rt.android.logging.EventLogAppender");
        }
        catch (ClassNotFoundException e)
        {
            throw DotClass.fail(e);
        }
        instanceClassName = implementationClass.getName();
    }

    public static MobileEventLogAppender instance()
    {
        if (myself == null)
        {
            try
            {
                myself = (MobileEventLogAppender) Class.forName(instanceClassName).newInstance();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                // Rethrown unchecked with only the original message.
                throw new RuntimeException(t.getMessage());
            }
        }

        return myself;
    }

    public String getModuleName()
    {
        if (this.moduleName == null)
        {
            this.moduleName = MobileApplication.instance().getModuleName();
        }
        return this.moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public abstract void setGuid(long guid);

    public abstract void activateOptions();

    protected abstract void append(LoggingEvent event);

    public void close()
    {

    }

}
