/*
 * Captures one logging call: the logger and its name, the priority, the message as text, an
 * optional throwable and the creation time in milliseconds. The thread name and a throwable
 * summary are built on first request and then cached.
 */
package m.org.apache.log4j.spi;

import m.org.apache.log4j.Logger;
import m.org.apache.log4j.Priority;

public class LoggingEvent {
	private String threadName;
	public String throwableStr;
	public transient Logger logger;
	public final String loggerName;
	public transient Priority priority;
	public transient String message;
	public transient Throwable throwable;
	public final long timeStamp;

	private static long startTime = System.currentTimeMillis();

	public LoggingEvent(Logger logger, Priority priority, Object message, Throwable throwable) {
		this.logger = logger;
		this.loggerName = logger.getName();
		this.priority = priority;
		this.message = message.toString();
		this.throwable = throwable;

		this.timeStamp = System.currentTimeMillis();
	}

	public Object getMessage() {
		return message;
	}

	public static long getStartTime() {
		return startTime;
	}

	public String getThreadName() {
		// Records the name of whichever thread first calls this method, which need not be the
		// thread that logged.
		if (threadName == null) threadName = Thread.currentThread().getName();
		return threadName;
	}

	public String getThrowableStr() {
		if (throwable == null) return null;

		if (throwableStr == null) {
			// For example, an IOException with message "x" gives "java.io.IOException. x".
			throwableStr = throwable.getClass().getName();
			if (throwable.getMessage() != null)
				throwableStr += ". " + throwable.getMessage();
		}
		return throwableStr;
	}
}
