/*
 * Android log appender whose activation, append and guid setter have empty bodies, so every event
 * passed to append is dropped.
 */
package org.obtebex.mobile.rt.android.logging;

import m.org.apache.log4j.spi.LoggingEvent;

import org.obtebex.mobile.rt.logging.MobileEventLogAppender;

public class EventLogAppender extends MobileEventLogAppender {

	public void activateOptions() {

	}

	protected void append(LoggingEvent event) {

	}

	public void setGuid(long logGuid) {

	}

}
