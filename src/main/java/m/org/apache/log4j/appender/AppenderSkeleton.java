package m.org.apache.log4j.appender;

import m.org.apache.log4j.Layout;
import m.org.apache.log4j.spi.LoggingEvent;

/**
 * Base of the appenders: holds the layout; each subclass appends the events.
 */
public abstract class AppenderSkeleton {

	/**
	 * Every appender starts with its own default Layout.
	 */
	private Layout layout = new Layout();

	public abstract void activateOptions();

	public abstract void close();

	protected abstract void append(LoggingEvent event);

	public Layout getLayout() {
		return layout;
	}
}
