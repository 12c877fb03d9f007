/*
 * Android global event dispatcher component whose fire, register and remove operations accept
 * their arguments and return without dispatching, storing or removing anything.
 */
package org.obtebex.mobile.rt.android.event;

import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.event.GlobalEvent;
import org.obtebex.mobile.rt.event.MobileGlobalEventDispatcherComponent;

public class GlobalEventDispatcherComponent extends MobileGlobalEventDispatcherComponent {

	/**
	 * An event passed here reaches no listener, whether or not registerListener was called.
	 */
	@Override
	public void fireEvent(GlobalEvent globalEvent) {
		//TODO: implement
	}

	@Override
	public void removeListener(EventListener destinationListener,
			Class eventClass) {
		//TODO: implement
	}

	@Override
	public void registerListener(EventListener destinationListener,
			Class eventClass) {
		//TODO: implement
	}

}
