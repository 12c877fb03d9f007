/*
 * Adapts log4j-style calls to an slf4j logger: each wrapper holds one slf4j logger obtained for a
 * class, and each logging method converts its message object with String.valueOf before passing it
 * on, so a null message is logged as the text null and any other object through its toString.
 */
package m.org.apache.log4j;

import org.slf4j.LoggerFactory;

/**
 * The log4j Logger calls of the J2ME code, passed on to slf4j. Fatal messages are logged as
 * errors, the highest slf4j level.
 */
public class Logger {

	private final org.slf4j.Logger delegate;

	private Logger(org.slf4j.Logger delegate) {
		this.delegate = delegate;
	}

	/**
	 * Each call builds a new wrapper around the logger that the slf4j factory returns for the
	 * class.
	 */
	public static Logger getLogger(Class clazz) {
		return new Logger(LoggerFactory.getLogger(clazz));
	}

	public String getName() {
		return delegate.getName();
	}

	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return delegate.isInfoEnabled();
	}

	public void debug(Object message) {
		delegate.debug(String.valueOf(message));
	}

	public void debug(Object message, Throwable t) {
		delegate.debug(String.valueOf(message), t);
	}

	public void info(Object message) {
		delegate.info(String.valueOf(message));
	}

	public void info(Object message, Throwable t) {
		delegate.info(String.valueOf(message), t);
	}

	public void warn(Object message) {
		delegate.warn(String.valueOf(message));
	}

	public void warn(Object message, Throwable t) {
		delegate.warn(String.valueOf(message), t);
	}

	public void error(Object message) {
		delegate.error(String.valueOf(message));
	}

	public void error(Object message, Throwable t) {
		delegate.error(String.valueOf(message), t);
	}

	public void fatal(Object message, Throwable t) {
		delegate.error(String.valueOf(message), t);
	}
}
