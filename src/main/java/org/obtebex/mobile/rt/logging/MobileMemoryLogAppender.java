/*
 * Singleton access point for the memory log appender. The implementation class is named when this
 * class loads; instance() creates it reflectively on the first call and returns that same object
 * afterwards. The buffering comes from AbstractMemoryLogAppender, and the implementation supplies
 * how entries are loaded, initialized and persisted.
 */
package org.obtebex.mobile.rt.logging;

import javassist.runtime.DotClass;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;

public abstract class MobileMemoryLogAppender extends AbstractMemoryLogAppender implements SingletonImplementationInjectable
{
    private static MobileMemoryLogAppender myself;
    private static String instanceClassName;

    // Platform implementation that instance() creates
    static
    {
        Class implementationClass;
        try
        {
            implementationClass = Class.forName("org.obtebex.mobile.rt.android.logging.MemoryLogAppender");
        }
        catch (ClassNotFoundException e)
        {
            throw DotClass.fail(e);
        }
        instanceClassName = implementationClass.getName();
    }

    public static MobileMemoryLogAppender instance()
    {
        if (myself == null)
        {
            try
            {
                myself = (MobileMemoryLogAppender) Class.forName(instanceClassName).newInstance();
            }
            catch (Throwable e)
            {
                // Failures, including a class that is not a MobileMemoryLogAppender, are printed
                // and rethrown unchecked with only the message.
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }

        return myself;
    }

}
