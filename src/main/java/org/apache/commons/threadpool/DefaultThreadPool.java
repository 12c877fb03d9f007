/*
 * Runs queued Runnables on worker threads started in the constructor. invokeLater wraps each task
 * in a ThreadPoolEntry on a shared MultithreadedQueue. Each Worker repeatedly removes an entry and
 * runs it at the entry's priority if that is above zero. It then restores its own priority and
 * hands any Throwable to the ThreadPoolMonitor, so the worker keeps going. stop() only sets a flag
 * that workers read before taking their next entry, so a task already running is not interrupted.
 */
package org.apache.commons.threadpool;

/**
 * This class represents a group of Threads that will be used to
 * consume and process Runnable objects that get executed later.
 *
 * Currently this class is setup to handle Runnable objects in first-in-first-out (FIFO)
 * pattern.
 *
 * Currently the ThreadPool object has to be correctly constructed or it won't function.
 *
 */
public class DefaultThreadPool implements ThreadPool {

    private MultithreadedQueue multithreadedQueue;
    private ThreadPoolMonitor threadPoolMonitor;
	private boolean stopped;


    /**
     * numberOfThreadsToCreate should be at least 1.
     */
    public DefaultThreadPool( ThreadPoolMonitor monitor, int numberOfThreadsToCreate, int priority ) {
        this.multithreadedQueue = new MultithreadedQueue();

		stopped = false;

        // Set before the workers start, since Thread.start makes earlier writes visible to the new
        // threads.
        setThreadPoolMonitor( monitor );

        // A count of zero or less starts no worker, and queued tasks then never run.
        for ( int i = 0; i < numberOfThreadsToCreate; i++ ) {
            startThread( priority );
        }
    }

    public DefaultThreadPool( ThreadPoolMonitor monitor, int numberOfThreadsToCreate ) {
        this(monitor, numberOfThreadsToCreate, Thread.NORM_PRIORITY );
    }

    public DefaultThreadPool() {
        this(new LoggingThreadPoolMonitor(), 1);
    }

    public DefaultThreadPool( int numberOfThreadsToCreate ) {
        this(new LoggingThreadPoolMonitor(), numberOfThreadsToCreate);
    }

    public DefaultThreadPool( int numberOfThreadsToCreate, int priority ) {
        this(new LoggingThreadPoolMonitor(), numberOfThreadsToCreate, priority);
    }

    private Thread startThread( int priority ) {
        Thread newThread = new Thread( new Worker() );
        newThread.setPriority( priority );
        newThread.start();

        return newThread;
    }

	public void stop() {
		setStopped(true);
	}

    /**
     * Counts entries still queued; tasks a worker has already taken are not included.
     */
    public int getRunnableCount() {
        return getMultithreadedQueue().size();
    }

    public void invokeLater( Runnable runnable ) {
        getMultithreadedQueue().add( new ThreadPoolEntry( runnable ) );
    }

    public void invokeLater( Runnable runnable, int priority ) {
        getMultithreadedQueue().add( new ThreadPoolEntry( runnable, priority ) );
    }

    private MultithreadedQueue getMultithreadedQueue() {
        return multithreadedQueue;
    }

    private ThreadPoolMonitor getThreadPoolMonitor() {
        return threadPoolMonitor;
    }

    private void setStopped( boolean stopped ) {
        this.stopped = stopped;
    }

    private boolean isStopped() {
        return stopped;
    }

    private void setThreadPoolMonitor( ThreadPoolMonitor threadPoolMonitor ) {
        this.threadPoolMonitor = threadPoolMonitor;
    }

    private class Worker implements Runnable {
        public void run() {

            while( !isStopped() ) {

                // Saved for each task so the finally block can put the worker back after an entry
                // changes its priority.
                int currentPriority = Thread.currentThread().getPriority();

                ThreadPoolEntry entry = (ThreadPoolEntry) getMultithreadedQueue().remove();

                // A null from remove() just sends the loop back to recheck the stop flag.
                if ( entry != null ) {

                    Runnable runnable = entry.getRunnable();

                    try {

                        // An entry priority outside Thread's allowed range makes setPriority
                        // throw, so the task is reported to the monitor without running.
                        if ( entry.getThreadPriority() > 0 ) {
                            Thread.currentThread().setPriority( entry.getThreadPriority() );
                        }
                        runnable.run();
                    }
                    catch (Throwable throwable) {
                        getThreadPoolMonitor().handleThrowable( this.getClass(), runnable, throwable );
                    }
                    finally {
                        if ( entry.getThreadPriority() > 0 ) {
                            Thread.currentThread().setPriority( currentPriority );
                        }
                    }
                }
            }
        }
    }
}
