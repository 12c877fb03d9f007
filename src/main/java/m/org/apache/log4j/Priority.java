/*
 * Fixed logging levels, each pairing a numeric level, rising with severity from DEBUG 10000 to
 * FATAL 50000, with the name that toString returns and Layout prints.
 */
package m.org.apache.log4j;

/**
 * The level of a logging event.
 */
public class Priority {

	public static final Priority DEBUG = new Priority(10000, "DEBUG");
	public static final Priority INFO = new Priority(20000, "INFO");
	public static final Priority WARN = new Priority(30000, "WARN");
	public static final Priority ERROR = new Priority(40000, "ERROR");
	public static final Priority FATAL = new Priority(50000, "FATAL");

	private final int level;

	private final String name;

	protected Priority(int level, String name) {
		this.level = level;
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
