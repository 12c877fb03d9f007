/*
 * Gives the dispatcher a private DefaultThreadPool of two threads instead of the application pool.
 * The pool runs both the Worker and each queued listener call. The Worker's loop keeps one pool
 * thread busy for as long as it runs.
 */
package org.obtebex.mobile.event.dispatcher.component;

import org.apache.commons.threadpool.DefaultThreadPool;
import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;

public class ProcessEventDispatcherComponent extends AbstractEventDispatcherComponent {

    private ThreadPool threadPool;

    @Override
    protected void start(Runnable runnable) {
        getThreadPool().invokeLater(runnable);
    }

    @Override
    protected void performEventFiring(final EventListener eventListener, final Event event) {
        getThreadPool().invokeLater(new Runnable() {
            public void run() {
                performEventFiringWithBlocking(eventListener, event);
            }
        });
    }

    /**
     * Created lazily because start is first called from the superclass constructor, before this
     * class's constructor body could set the pool.
     */
    private ThreadPool getThreadPool() {
        if (threadPool == null) {
            setThreadPool(new DefaultThreadPool(2));
        }
        return threadPool;
    }

    private void setThreadPool(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }

}
