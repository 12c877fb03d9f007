/*
 * Accepts Runnables to run later, optionally at a given thread priority.
 */
package org.apache.commons.threadpool;

public interface ThreadPool {
    public void invokeLater( Runnable runnable );
    public void invokeLater( Runnable runnable, int priority );
}
