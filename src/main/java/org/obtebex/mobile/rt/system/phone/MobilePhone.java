/*
 * Declares the device phone operations with no behaviour of its own: dialling, integer status
 * codes turned into text, switching call forwarding on and off, and reading the call log.
 */
package org.obtebex.mobile.rt.system.phone;

/**
 * Abstract facade for the device's phone: dialling, call forwarding and call logs.
 */
public abstract class MobilePhone {

	public abstract void dial(String number);

	/**
	 * Each dial overload adds one argument to the previous one; mediaCallParams is typed Object.
	 */
	public abstract void dial(String number, Object mediaCallParams);

	public abstract void dial(String number, Object mediaCallParams, boolean isSimCall);

	public abstract void dialAndDelete(String number, boolean deleteLog);

	public abstract String getCallErrorStatusString(int status);

	public abstract String getCallLogStatusString(int status);

	public abstract String getPhoneCallString(int status);

	public abstract void forward(String number);

	public abstract void cancelForward();

	public abstract Object[] getCallLogs();
}
