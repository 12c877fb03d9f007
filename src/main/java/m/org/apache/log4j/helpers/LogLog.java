package m.org.apache.log4j.helpers;

/**
 * Reports problems of the logging system itself on standard error, since logging may not work.
 */
public class LogLog {

	private static final String ERROR_PREFIX = "log4j:ERROR ";

	public static void error(String message, Throwable t) {
		System.err.println(ERROR_PREFIX + message);
		if (t != null) {
			// The stack trace goes to standard error as well, after the message.
			t.printStackTrace();
		}
	}
}
