/*
 * Pairs a Runnable with the priority a worker should run it at. The one-argument constructor
 * stores -1. DefaultThreadPool applies only values above zero, so -1 leaves the worker's priority
 * unchanged.
 */
package org.apache.commons.threadpool;

public class ThreadPoolEntry {

    private Runnable runnable;
    private int threadPriority;

    public ThreadPoolEntry( Runnable runnable ) {
        this( runnable, -1 );
    }

    public ThreadPoolEntry( Runnable runnable, int threadPriority ) {
        this.setRunnable( runnable );
        this.setThreadPriority( threadPriority );
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable( Runnable runnable ) {
        this.runnable = runnable;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority( int threadPriority ) {
        this.threadPriority = threadPriority;
    }
}
