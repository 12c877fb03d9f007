/*
 * Logs each reported throwable at error level under a logger for the given class, naming the
 * runnable and the throwable.
 */
package org.apache.commons.threadpool;

import m.org.apache.log4j.Logger;

public class LoggingThreadPoolMonitor implements ThreadPoolMonitor {


    public void handleThrowable( Class clazz, Runnable runnableThatThrew, Throwable throwable ) {
        Logger logger = Logger.getLogger(clazz);
        logger.error("Caught: " + throwable + " in runnable " + runnableThatThrew, throwable );
    }
}
