package org.obtebex.mobile.event;

/**
 * A handler of Events, initialized via registration by the Event source.
 *
 */
public interface EventListener {

    /**
     * Called on a dispatcher or pool thread; a Throwable from here is logged, not propagated.
     */
    void onEvent(Event event);
}
