package org.obtebex.mobile.event;

/**
 * GlobalEvent extends org.obtebex.mobile.event.Event to provide a unique ID.
 *
 */
public abstract class GlobalEvent extends Event {

    /**
     * Subclasses supply the id; any Event whose class extends this is routed to the global
     * dispatcher component.
     */
    public abstract long getGuid();
}
