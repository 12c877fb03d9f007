package org.obtebex.mobile.util.thread;

import m.java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.threadpool.ThreadPool;

/**
 * This class allows you to run runnables in serial using a thread pool. This is
 * helpful when you want runnables to run on one thread but you only want that
 * thread allocated when your runnables are actually being run. This class is
 * <b>not</b> lock free as a synchronized queue is used.
 */
public class ThreadPoolSerialRunner {

    private final ThreadPool threadPool;
    private Queue runnableQueue;
    private boolean running = false;
    private final Integer threadPriority;

    public ThreadPoolSerialRunner(ThreadPool threadPool, Integer threadPriority) {
        this.threadPool = threadPool;
        this.threadPriority = threadPriority;
    }

    public ThreadPoolSerialRunner(ThreadPool poolSupplier) {
        this(poolSupplier, null);
    }

    public ThreadPoolSerialRunner(ThreadPool poolSupplier, int threadPriority) {
        this(poolSupplier, new Integer(threadPriority));
    }

    /**
     * If you're thread pool supplier has spare serial threads this runnable
     * will execute as soon as it gets it's turn. Depending on it's execution
     * time all runnables invoked later may have to wait as a result.
     *
     * @param r the runnable to queue
     */
    public void invokeLater(Runnable r) {
        // The queue is synchronized on its own, so adding happens outside this lock; the lock
        // below only decides whether a new pool task is needed.
        Queue queue = getRunnableQueue();
        queue.add(r);

        synchronized (this) {
            // Only when no task is draining is a new task submitted. Two callers racing here may
            // both submit, and the task's own running check discards the extra one.
            if (!isRunning()) {
                ThreadPool threadPool = getThreadPool();
                if (getThreadPriority() == null) {
                    threadPool.invokeLater(new ThreadPoolSerialRunnable());
                } else {
                    int priority = getThreadPriority().intValue();
                    // A priority is passed only when one was given at construction; otherwise the
                    // pool's default is used.
                    threadPool.invokeLater(new ThreadPoolSerialRunnable(), priority);
                }
            }
        }
    }

    private ThreadPool getThreadPool() {
        return threadPool;
    }

    private synchronized Queue getRunnableQueue() {
        // Created lazily on first use by either the caller or the pool task.
        if (runnableQueue == null) {
            // Create our synchronized queue.
            runnableQueue = Collections.synchronizedQueue(new LinkedList());
        }
        return runnableQueue;
    }

    private boolean isRunning() {
        return running;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    private Integer getThreadPriority() {
        return threadPriority;
    }

    /**
     * Pool task that drains the shared queue on one thread at a time, so queued runnables never
     * run concurrently with each other.
     */
    private class ThreadPoolSerialRunnable implements Runnable {

        public void run() {
            Queue queue = getRunnableQueue();
            // Claiming the running flag under the same lock as invokeLater ensures at most one
            // drainer at a time.
            synchronized (ThreadPoolSerialRunner.this) {
                if (isRunning()) {
                    // If this runner is already running on a thread we shouldn't
                    // start another concurrent one.
                    return;
                }
                // We're going to run now, but need to leave a note about it.......
                setRunning(true);
            }
            /*
             * We have to keep checking the queue for new items. This keeps the runnable running and
             * prevents us from having to go back and get another thread when we know will be
             * running.
             */
            while (isRunning()) {
                // Runs each runnable on this pool thread in order. A runnable that throws ends the
                // loop and clears running, so a later invokeLater call submits a new task.
                try {
                    runAll(queue);
                } catch (RuntimeException e) {
                    synchronized (ThreadPoolSerialRunner.this) {
                        setRunning(false);
                    }
                    throw e;
                }
                /*
                 * The queue was drained, but other threads may have added items meanwhile. Checking
                 * under the lock guarantees that anything invoked later is either picked up here or
                 * starts a new runnable.
                 */
                synchronized (ThreadPoolSerialRunner.this) {
                    // Stopping here only while holding the lock is what makes the handoff safe: an
                    // invokeLater that adds after this check sees running false and submits a new
                    // task.
                    if (queue.isEmpty()) {
                        /*
                         * Nothing new arrived while we hold the lock, so stop. The next call to
                         * invoke later will start things back up.
                         */
                        setRunning(false);
                    }
                }
            }
        }

        private void runAll(Queue queue) {
            while (!queue.isEmpty()) {
                Runnable next = (Runnable) queue.remove();
                next.run();
            }
        }

    }

}
