/*
 * Contract shared by the local dispatcher components: per-class listener registration, queued and
 * blocking firing, shutdown, status, and, through Watchable, restarting a stopped worker.
 */
package org.obtebex.mobile.event.dispatcher.component;

import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.event.Watchable;

public interface EventDispatcherComponent extends Watchable {

    void registerListener(EventListener eventListener, Class eventClass);

    void removeListener(EventListener eventListener, Class eventClass);

    void fireEvent(Event event);

    void fireEventWithBlocking(Event event);

    void shutdown();

    String getStatus();

    public boolean isEnabled();
}
