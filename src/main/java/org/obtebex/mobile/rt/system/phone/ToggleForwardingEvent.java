package org.obtebex.mobile.rt.system.phone;

import org.obtebex.mobile.event.Event;

/**
 * Asks for call forwarding to be turned on (to a number) or off.
 */
public class ToggleForwardingEvent extends Event {

	private final String number;

	private final boolean forwarding;

	/**
	 * @param number the number to forward to; null when forwarding is being cancelled.
	 * @param forwarding true to turn forwarding on, false to turn it off.
	 */
	public ToggleForwardingEvent(String number, boolean forwarding) {
		// Both values are stored as given; nothing here ties a null number to forwarding being
		// false.
		this.number = number;
		this.forwarding = forwarding;
	}

	/**
	 * @return the number to forward to; null when forwarding is being cancelled.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return true to turn forwarding on, false to turn it off.
	 */
	public boolean isForwarding() {
		return forwarding;
	}
}
