package org.apache.commons.threadpool;

/**
 * A Runnable that remembers the thread currently executing it, so that
 * the thread can be queried or interrupted while onRun() is in progress.
 */
public abstract class ThreadRunnable implements Runnable {

    private Thread currentThread;

    public final void run() {

        try {

            // Set before onRun and cleared in finally, so this is null whenever no run is in
            // progress, even after onRun throws.
            currentThread = Thread.currentThread();

            onRun();
        }
        finally {
            currentThread = null;
        }
    }

    public final Thread currentThread() {
        return currentThread;
    }

    public final boolean isAlive() {
        return currentThread != null && currentThread.isAlive();
    }

    public final void interrupt() {

        if ( currentThread == null ) {
            // Interrupting when nothing is running is an error, not a silent no-op.
            throw new IllegalThreadStateException();
        }

        currentThread.interrupt();
    }

    protected abstract void onRun();
}
