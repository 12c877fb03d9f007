package org.obtebex.mobile.util;

/**
 * This encapsulates a boolean condition that must be met for a wait operation to continue.  Commonly,
 * implementations of this interface are inside an object's synchronized block, but this is not strictly
 * necessary.
 */
public interface WaitCondition {

	/**
	 * As long as this method returns <code>true</code>, a WaitCondition should continue to wait.
	 * 
	 * @return <code>true</code> if a WaitCondition should continue to wait, <code>false</code> if the WaitCondition
	 *         should stop waiting and resume its operations.
	 */
	public boolean continueWaiting();
	
}
