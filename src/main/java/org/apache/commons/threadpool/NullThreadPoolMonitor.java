/*
 * Ignores every reported throwable, so task failures go silently.
 */
package org.apache.commons.threadpool;

public class NullThreadPoolMonitor implements ThreadPoolMonitor {

    public void handleThrowable( Class clazz, Runnable runnableThatThrew, Throwable throwable ) {
    }
}
