package m.org.apache.log4j;

import m.org.apache.log4j.spi.LoggingEvent;

/**
 * Turns a logging event into one line of text: "priority logger - message" and a line feed.
 * Subclasses may format differently.
 */
public class Layout {

	public String format(LoggingEvent event) {
		StringBuffer buffer = new StringBuffer();
		// A null priority is left out. A full line reads "WARN name - text" followed by a line
		// feed.
		if (event.priority != null) {
			buffer.append(event.priority).append(' ');
		}
		buffer.append(event.loggerName).append(" - ").append(event.getMessage()).append('\n');
		return buffer.toString();
	}
}
