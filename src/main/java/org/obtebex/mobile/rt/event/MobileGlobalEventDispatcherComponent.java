/*
 * Process-wide entry point for global events. instance() creates the Android
 * GlobalEventDispatcherComponent by class name through reflection, once. Subclasses implement
 * fireEvent, registerListener and removeListener. The EventDispatcherComponent held here is
 * injected with setEventDispatcherComponent and read by subclasses through the protected getter;
 * it is null until that setter is called.
 */
package org.obtebex.mobile.rt.event;

import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.event.GlobalEvent;
import org.obtebex.mobile.event.dispatcher.component.EventDispatcherComponent;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.rt.android.event.GlobalEventDispatcherComponent;

public abstract class MobileGlobalEventDispatcherComponent implements SingletonImplementationInjectable {
    /**
     * Set once by instance() and never replaced after that.
     */
    private static MobileGlobalEventDispatcherComponent myself;

    /**
     * Class.newInstance needs this class to have a no-argument constructor callable from here, and
     * it must be a subclass for the cast in instance() to pass.
     */
    private static String IMPLEMENTATION_CLASS_NAME = GlobalEventDispatcherComponent.class.getName();

    private EventDispatcherComponent eventDispatcherComponent;

    public static MobileGlobalEventDispatcherComponent instance() {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if( myself == null ) {
            synchronized( MobileGlobalEventDispatcherComponent.class ) {
                if( myself == null ) {
                    try {                        
                        // A missing class, a failing constructor or a failed cast all land in this
                        // catch. Each is rethrown as a RuntimeException carrying only the message
                        // text.
                        myself = (MobileGlobalEventDispatcherComponent) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();                        
                    } catch (Throwable e) {
                        throw new RuntimeException(e.getMessage());
                    }
                }
            }
        }
        
        return myself;
    }

    /**
     * Protected so that only subclasses construct it, including the one created through
     * reflection.
     */
    protected MobileGlobalEventDispatcherComponent() {
        
    }

	protected EventDispatcherComponent getEventDispatcherComponent() {
		return eventDispatcherComponent;
	}

	public void setEventDispatcherComponent(
			EventDispatcherComponent eventDispatcherComponent) {
		this.eventDispatcherComponent = eventDispatcherComponent;
	}
    
    public abstract void fireEvent( GlobalEvent globalEvent );
    
    public abstract void registerListener( EventListener listener, Class eventType );
    
    public abstract void removeListener( EventListener listener, Class eventType );
}
