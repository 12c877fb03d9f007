/*
 * Runs both the Worker and each queued listener call on the application's shared thread pool from
 * MobileApplication. Delivery is asynchronous, one pool task per listener, and failures are logged
 * by performEventFiringWithBlocking.
 */
package org.obtebex.mobile.event.dispatcher.component;

import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.rt.system.MobileApplication;

public class ApplicationEventDispatcherComponent extends AbstractEventDispatcherComponent {

    protected void start(Runnable runnable) {
        MobileApplication.instance().getApplication().getThreadPool().invokeLater(runnable);
    }

    protected void performEventFiring(final EventListener eventListener, final Event event) {
        MobileApplication.instance().getApplication().getThreadPool().invokeLater(new Runnable() {
            public void run() {
                performEventFiringWithBlocking(eventListener, event);
            }
        });
    }

}
