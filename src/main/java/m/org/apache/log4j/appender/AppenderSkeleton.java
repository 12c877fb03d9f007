package m.org.apache.log4j.appender;

import m.org.apache.log4j.Layout;
import m.org.apache.log4j.spi.LoggingEvent;

/**
 * Base of the appenders: holds the layout and hands each event to append, one at a time.
 */
public abstract class AppenderSkeleton {

	private Layout layout = new Layout();

	public abstract void activateOptions();

	public abstract void close();

	protected abstract void append(LoggingEvent event);

	public synchronized void doAppend(LoggingEvent event) {
		append(event);
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}
}
