/*
 * Routes listener registration, removal and firing to one EventDispatcherComponent, chosen once by
 * instance() from the application's dispatcher configuration. The process instance type gets its
 * own ProcessEventDispatcherComponent, and any other type shares an
 * ApplicationEventDispatcherComponent kept in MobileInitialization. Listeners for GlobalEvent
 * subclasses are registered with both the local component and the
 * MobileGlobalEventDispatcherComponent, but a fired GlobalEvent goes only to the global component.
 * The global component is fetched lazily and handed the local component on first use. Blocking
 * firing, shutdown, status and ensureRunning go straight to the local component.
 */
package org.obtebex.mobile.event.dispatcher;

import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.event.GlobalEvent;
import org.obtebex.mobile.event.Watchable;
import org.obtebex.mobile.event.dispatcher.component.ApplicationEventDispatcherComponent;
import org.obtebex.mobile.event.dispatcher.component.EventDispatcherComponent;
import org.obtebex.mobile.event.dispatcher.component.ProcessEventDispatcherComponent;
import org.obtebex.mobile.rt.MobileInitialization;
import org.obtebex.mobile.rt.event.MobileGlobalEventDispatcherComponent;
import org.obtebex.mobile.rt.system.MobileApplication;

/**
 * Provides centralized processing of Event and Event Listener interactions.
 *
 */
public class EventDispatcher implements Watchable {

    private EventDispatcherComponent eventDispatcherComponent;

    private MobileGlobalEventDispatcherComponent mobileGlobalEventDispatcherComponent;

    private static EventDispatcher myself; // This instance could be kept in a static or Initialization variable...

    /**
     * Double-checked creation: the outer test skips locking once myself is set, and the inner test
     * stops two threads that both saw null from each building a dispatcher.
     */
    public static EventDispatcher instance() {
        if (myself == null) {
            synchronized (EventDispatcher.class) {
                if (myself == null) {
                    //This instance could be retrieved from a static or Initialization variable.
                    // The process instance type uses a dispatcher with its own thread pool
                    if (MobileApplication.instance().getApplication().getEventDispatcherConfiguration().getInstanceType() == EventDispatcherConfiguration.INSTANCE_TYPE_PROCESS) {
                        // The process-type dispatcher lives only in myself and is never put into
                        // MobileInitialization.
                        myself = new EventDispatcher(new ProcessEventDispatcherComponent());
                    } else {
                        // Any instance type other than process shares one dispatcher stored in
                        // MobileInitialization, so all callers reuse the same thread-pool worker.
                        myself = getEventDispatcherSingleton();
                    }
                }
            }
        }
        return myself;

    }

    /**
     * Looks the shared dispatcher up in MobileInitialization first and only creates and stores one
     * when none is there. Later callers therefore get the same object even through a fresh myself.
     * It locks on EventDispatcher.class, the same monitor instance() holds around this call.
     */
    private static synchronized EventDispatcher getEventDispatcherSingleton() {
        EventDispatcher eventDispatcherSingleton = (EventDispatcher) MobileInitialization.instance().getSingleton(EventDispatcher.class);
        if (eventDispatcherSingleton == null) {
            eventDispatcherSingleton = new EventDispatcher(new ApplicationEventDispatcherComponent());
            MobileInitialization.instance().putSingleton(EventDispatcher.class, eventDispatcherSingleton);
        }
        return eventDispatcherSingleton;
    }

    private EventDispatcher(EventDispatcherComponent eventDispatcherComponent) {
        setEventDispatcherComponent(eventDispatcherComponent);
    }

    /**
     * The local component always records the listener. A class that is GlobalEvent or a subclass
     * of it is also recorded with the global component, so both sides know the listener.
     */
    public void registerListener(EventListener eventListener, Class eventClass) {
        getEventDispatcherComponent().registerListener(eventListener, eventClass);
        
        if (GlobalEvent.class.isAssignableFrom(eventClass)) {
            getGlobalEventDispatcherComponent().registerListener(eventListener, eventClass);
        }
    }

    /**
     * Mirrors registerListener, so a global listener is removed from both components.
     */
    public void removeListener(EventListener eventListener, Class eventClass) {
        getEventDispatcherComponent().removeListener(eventListener, eventClass);
        
        if (GlobalEvent.class.isAssignableFrom(eventClass)) {
            getGlobalEventDispatcherComponent().removeListener(eventListener, eventClass);
        }
    }

    /**
     * The runtime class decides the route. A ProgressEvent is not a GlobalEvent, so it is queued
     * on the local worker. A GlobalEvent subclass goes only to the global component and never to
     * the local queue.
     */
    public void fireEvent(Event event) {
        if (GlobalEvent.class.isAssignableFrom(event.getClass())){
            getGlobalEventDispatcherComponent().fireEvent((GlobalEvent)event);
        } else {
            getEventDispatcherComponent().fireEvent(event);
        }
    }

    /**
     * Skips the GlobalEvent test and the queue. Every local listener for the exact class runs on
     * the calling thread before this returns.
     */
    public void fireEventWithBlocking(Event event) {
        getEventDispatcherComponent().fireEventWithBlocking(event);
    }

    public void shutdown() {
        getEventDispatcherComponent().shutdown();
    }

    public boolean isEnabled() {
        return getEventDispatcherComponent().isEnabled();
    }

    /**
     * Makes the dispatcher a Watchable, so a WatcherTimerTask can restart the local worker through
     * it.
     */
    public void ensureRunning() {
        getEventDispatcherComponent().ensureRunning();
    }

    public String getStatus() {
        return "EventDispatcher status: " + getEventDispatcherComponent().getStatus();
    }

    private void setEventDispatcherComponent(EventDispatcherComponent eventDispatcherComponent) {
        this.eventDispatcherComponent = eventDispatcherComponent;
    }

    private EventDispatcherComponent getEventDispatcherComponent() {
        return eventDispatcherComponent;
    }
    
    /**
     * Fetched on first need and given this dispatcher's local component. Every later call reuses
     * the same global component.
     */
    private MobileGlobalEventDispatcherComponent getGlobalEventDispatcherComponent() {
        if (this.mobileGlobalEventDispatcherComponent == null) {
            this.mobileGlobalEventDispatcherComponent = MobileGlobalEventDispatcherComponent.instance();
            this.mobileGlobalEventDispatcherComponent.setEventDispatcherComponent(this.getEventDispatcherComponent());
        }
        return this.mobileGlobalEventDispatcherComponent;
    }
}
