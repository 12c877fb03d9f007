/*
 * Keeps one EventClassEntry per event class in a bounded FIFO buffer and delivers events through
 * an inner Worker runnable that drains its own bounded event queue. fireEvent only enqueues the
 * event and wakes the Worker if it is waiting. The Worker removes events one at a time and, for
 * each listener of the exact event class, calls the subclass's performEventFiring, which picks the
 * thread. fireEventWithBlocking bypasses the queue and calls listeners on the caller's thread.
 * Subclasses supply start to run the Worker: initialize starts it once, ensureRunning restarts it
 * after it is killed, and shutdown ends its loop.
 */
package org.obtebex.mobile.event.dispatcher.component;

import java.util.Iterator;
import m.org.apache.log4j.Logger;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BoundedFifoBuffer;
import org.apache.commons.collections.buffer.SynchronizedBuffer;
import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.rt.system.MobileDevice;
import org.obtebex.mobile.util.java.Classes;
import org.obtebex.mobile.util.text.Text;

@SuppressWarnings({"JavaDoc"})
public abstract class AbstractEventDispatcherComponent implements EventDispatcherComponent {

    // Capacities of the entry buffer and the event queue. A BoundedFifoBuffer rejects an add
    // beyond its capacity, so at most 50 or 100 distinct event classes, or pending events, fit.
    private static final int OBTEBEX_BUFFER_SIZE = 50;
    private static final int NORMAL_BUFFER_SIZE = 100;
    // Milliseconds the Worker sleeps before its first pass over the queue.
    private static final long INITIAL_DELAY = 2000;

    private final Logger log = Logger.getLogger(AbstractEventDispatcherComponent.class);

    //guards lookup and creation of EventClassEntries while registering and removing listeners
    private final Object LISTENER_REGISTRATION_LOCK = new Object();

    private Worker worker;
    private Buffer eventClassEntries;
    // Set only by shutdown, and only to false. Once cleared, ensureRunning does nothing and the
    // Worker loop exits.
    private boolean enabled = true;
    // Tells initialize whether start has already been called for the current Worker.
    private boolean started;

    // initialize, and so the subclass's start, runs from this constructor before the subclass
    // constructor body.
    protected AbstractEventDispatcherComponent() {
        // The simulator gets the smaller buffer here, but Worker sizes its queue on isObtebexDevice
        // alone.
        boolean useObtebex = MobileDevice.instance().isObtebexDevice() || MobileDevice.instance().isSimulator();
        int bufferSize = useObtebex ? OBTEBEX_BUFFER_SIZE : NORMAL_BUFFER_SIZE;
        setEventClassEntries(SynchronizedBuffer.decorate(new BoundedFifoBuffer(bufferSize)));
        initialize();
    }

    // Restarts only when enabled and the Worker is missing or killed. Clearing started lets
    // initialize call start again on the existing Worker, which keeps its queue. Its firstTime is
    // already false, so there is no initial sleep.
    public void ensureRunning() {
        if (isEnabled()) {
            Worker worker = getWorker();
            if ((worker == null) || ((worker != null) && (worker.isKilled()))) {
                log.warn("Found EventDispatcher worker that was not running. Starting it again.");
                setStarted(false);
                initialize();
            }
        }
    }

    // The lock makes find-or-create atomic, so two first registrations for one class cannot add
    // two entries. Duplicates are not checked: the same listener registered twice fills two slots
    // and receives each event twice.
    public void registerListener(EventListener eventListener, Class eventClass) {
        synchronized (LISTENER_REGISTRATION_LOCK) {
            EventClassEntry eventClassEntry = findEventClassEntry(eventClass);
            if (eventClassEntry == null) {
                eventClassEntry = new EventClassEntry(eventClass);
                addEntry(eventClassEntry);
            }
            eventClassEntry.addEventListener(eventListener);
        }
    }

    // An entry left with no listeners is dropped, which frees one of the bounded buffer's slots.
    public void removeListener(EventListener eventListener, Class eventClass) {
        synchronized (LISTENER_REGISTRATION_LOCK) {
            EventClassEntry eventClassEntry = findEventClassEntry(eventClass);
            if (eventClassEntry != null) {
                eventClassEntry.removeEventListener(eventListener);

                if (eventClassEntry.actualEventListenerCount() == 0) {
                    getEventClassEntries().remove(eventClassEntry);
                }
            }
        }
    }

    public void fireEvent(Event event) {
        getWorker().enqueue(event);
    }

    public void fireEventWithBlocking(Event event) {
        performEventFiring(event, true);
    }

    // The lookup matches the exact class name. A listener registered for Event does not receive a
    // ProgressEvent. Null array slots left by removals are skipped.
    private void performEventFiring(Event event, boolean waitInQueue) {
        EventClassEntry eventClassEntry = findEventClassEntry(event.getClass());
        if (eventClassEntry != null && eventClassEntry.getEventListeners() != null) {
            for (EventListener listener : eventClassEntry.getEventListeners()) {
                if (listener != null) {
                    if (waitInQueue) {
                        performEventFiringWithBlocking(listener, event);
                    } else {
                        performEventFiring(listener, event);
                    }
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("NOT Firing event[" + Classes.getClassName(event) + "] as there are no registered listeners.");
            }
        }
    }

    // Catches every Throwable, so a failing listener neither stops the rest nor kills the Worker.
    protected void performEventFiringWithBlocking(EventListener listener, Event event) {
        try {
            listener.onEvent(event);
        } catch (Throwable t) {
            log.error("Failed to fire event[" + Classes.getClassName(event) + "] for eventListener[" + Classes.getClassName(listener) + "]", t);
        }
    }


    // Queued delivery goes through here; the subclass decides on which thread each listener call
    // runs.
    protected abstract void performEventFiring(EventListener eventListener, Event event);

    // The Worker's loop sees enabled false or killed true on its next check and returns.
    public void shutdown() {
        setEnabled(false);
        Worker worker = getWorker();
        if (worker != null) {
            worker.setKilled(true);
        }
    }

    // Double-checked on started, using this component's monitor, so concurrent callers start the
    // Worker only once per restart.
    private void initialize() {
        if (!isStarted()) {
            synchronized (this) {
                if (!isStarted()) {
                    Worker worker = getWorker();
                    if (worker == null) {
                        worker = new Worker();
                        setWorker(worker);
                    }
                    start(worker);
                    setStarted(true);
                }
            }
        }
    }

    protected abstract void start(Runnable runnable);

    // Reads the Worker directly; it reports workerWaiting, the enabled flag and whether the Worker
    // is not killed.
    public String getStatus() {
        Worker worker = getWorker();
        return "workerWaiting[" + worker.isWorkerWaiting() + "] enabled[" + isEnabled() + "] isAlive[" + !worker.isKilled() + "]";
    }

    private void addEntry(EventClassEntry eventClassEntry) {
        getEventClassEntries().add(eventClassEntry);
    }

    // Linear scan comparing class names via Text.equals. A null class or null buffer gives null,
    // which the callers treat as no listeners.
    private EventClassEntry findEventClassEntry(Class eventClass) {
        Buffer eventClassEntries = getEventClassEntries();
        if (eventClassEntries == null || eventClass == null) return null;
        for (Iterator iterator = eventClassEntries.iterator(); iterator.hasNext();) {
            EventClassEntry eventClassEntry = (EventClassEntry) iterator.next();
            if (Text.equals(Classes.getClassName(eventClass), Classes.getClassName(eventClassEntry.getEventClass()))) {
                return eventClassEntry;
            }
        }
        return null;
    }

    private void setWorker(Worker worker) {
        this.worker = worker;
    }

    private Worker getWorker() {
        return this.worker;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    private boolean isStarted() {
        return started;
    }

    private Buffer getEventClassEntries() {
        return eventClassEntries;
    }

    private void setEventClassEntries(Buffer eventClassEntries) {
        this.eventClassEntries = eventClassEntries;
    }

    private class Worker implements Runnable {

        private Buffer eventQueue;
        private boolean workerWaiting;
        private boolean killed;
        private boolean firstTime = true;

        public Worker() {
            setEventQueue(SynchronizedBuffer.decorate(new BoundedFifoBuffer(MobileDevice.instance().isObtebexDevice() ? OBTEBEX_BUFFER_SIZE : NORMAL_BUFFER_SIZE)));
        }

        /**
         * Synchronized on the Worker, and wait releases that monitor so trigger can take it. The
         * 60000 ms timeout makes the loop recheck the queue at least once a minute. An event
         * enqueued just before workerWaiting is set, and so never notified, is still picked up
         * within that minute.
         */
        public synchronized void run() {
            //Delay the first run of the worker thread slightly.
            if (isFirstTime()) {
                try {
                    Thread.sleep(INITIAL_DELAY);
                } catch (Throwable t) {
                    log.error("Failed to sleep in initial run", t);
                }
                setFirstTime(false);
            }
            try {
                setWorkerWaiting(false);
                Buffer eventQueue = getEventQueue();
                // The inner catch logs a failure and keeps looping. Only a Throwable escaping it
                // reaches the outer catch.
                while (isEnabled() && !isKilled()) {
                    try {
                        while (!eventQueue.isEmpty()) {
                            Event event = (Event) eventQueue.remove();
                            performEventFiring(event, false);
                        }
                        setWorkerWaiting(true);
                        try {
                            wait(60000);
                        } catch (InterruptedException e) {
                            log.debug("Interuppted the worker thread");
                        } finally {
                            setWorkerWaiting(false);
                        }
                    } catch (Throwable t) {
                        log.error("Failure while attempting to process event queue", t);
                    }
                }
            } catch (Throwable t) {
                // Marking the Worker killed is what lets ensureRunning detect it and start it
                // again.
                log.fatal("Worker died.", t);
                setKilled(true);
            }
        }

        /**
         * Runs on the firing thread. A full queue makes add throw before any wake-up, and that
         * exception reaches the fireEvent caller.
         */
        public void enqueue(Event event) {
            getEventQueue().add(event);
            if (log.isDebugEnabled()) {
                log.debug("Queued event[" + Classes.getClassName(event) + "]");
            }
            if (isWorkerWaiting()) {
                trigger();
            }
        }

        /**
         * Rechecks workerWaiting while holding the monitor that notifyAll requires, so it only
         * wakes a Worker that is actually parked in wait.
         */
        private synchronized void trigger() {
            if (isWorkerWaiting()) {
                notifyAll();
            }
        }

        private Buffer getEventQueue() {
            return eventQueue;
        }

        private void setEventQueue(Buffer eventQueue) {
            this.eventQueue = eventQueue;
        }

        private void setWorkerWaiting(boolean workerWaiting) {
            this.workerWaiting = workerWaiting;
        }

        private boolean isWorkerWaiting() {
            return workerWaiting;
        }

        private boolean isFirstTime() {
            return firstTime;
        }

        private void setFirstTime(boolean firstTime) {
            this.firstTime = firstTime;
        }

        private boolean isKilled() {
            return killed;
        }

        private void setKilled(boolean killed) {
            this.killed = killed;
        }
    }
}
