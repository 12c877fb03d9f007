/*
 * Keeps log entries in one in-memory field: persisting replaces the reference, loading returns it
 * (null before the first persist), and initializing creates a fresh MeLogEntries.
 */
package org.obtebex.mobile.rt.android.logging;

import org.obtebex.mobile.rt.logging.LogEntries;
import org.obtebex.mobile.rt.logging.MobileMemoryLogAppender;

public class MemoryLogAppender extends MobileMemoryLogAppender {

	private LogEntries logEntries;

	protected void persistLogEntries(LogEntries toPersist) {
		this.logEntries = toPersist;
	}

	protected LogEntries loadLogEntries() {
		return logEntries;
	}

	protected LogEntries initializeLogEntries() {
		return new MeLogEntries();
	}

}
