/*
 * Android phone runtime built on MobilePhone. Every dial variant funnels into the single-argument
 * dial, and status codes map to fixed "Unknown ..." labels. Call forwarding is not carried out
 * here; it is announced through the shared EventDispatcher as a ToggleForwardingEvent, and
 * listeners act on it.
 */
package org.obtebex.mobile.rt.android.phone;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.event.dispatcher.EventDispatcher;
import org.obtebex.mobile.rt.system.phone.MobilePhone;
import org.obtebex.mobile.rt.system.phone.ToggleForwardingEvent;

public class Phone extends MobilePhone{
	
	private Logger log = Logger.getLogger(Phone.class);
	
	public void dial( String number ) {
		throw new RuntimeException("Not Implemented." );
	}

	/**
	 * The media call parameters and the SIM flag are dropped in these overloads, and so is the
	 * delete flag in dialAndDelete; only the number reaches dial(String).
	 */
	public void dial( String number, Object mediaCallParams ) {
		dial( number );
	}
	
	public void dial( String number, Object mediaCallParams, boolean isSimCall) {
		dial( number );
	}
		
	public void dialAndDelete( String number, boolean deleteLog) {
		dial(number);
	}
	
	/**
	 * No status codes are recognised, so each value becomes a label: status 7 gives "Unknown Call
	 * Error Status:7".
	 */
	public String getCallErrorStatusString(int status) {
		return "Unknown Call Error Status:" + status;
	}

	public String getCallLogStatusString(int status) {
		return "Unknown Call Log Status:" + status;
	}
	
	public String getPhoneCallString(int status) {
		return "Unknown phone call id:" + status;
	}

	/**
	 * The event carries the number with the flag true; cancelForward sends null and false, so
	 * listeners can tell the two apart by the flag.
	 */
	public void forward( String number ) {
		EventDispatcher.instance().fireEvent(new ToggleForwardingEvent(number,true));
	}

	public void cancelForward() {
		EventDispatcher.instance().fireEvent(new ToggleForwardingEvent(null,false));
	}

	/**
	 * Callers get null here, not an empty array, and must check for it before iterating.
	 */
	public Object[] getCallLogs() {
		return null;
	}

}
