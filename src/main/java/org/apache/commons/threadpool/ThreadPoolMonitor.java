/*
 * Callback through which a pool reports a throwable from a task, along with the reporting class
 * and the task.
 */
package org.apache.commons.threadpool;

public interface ThreadPoolMonitor {

    public void handleThrowable( Class clazz, Runnable runnableThatThrew, Throwable throwable );
}
