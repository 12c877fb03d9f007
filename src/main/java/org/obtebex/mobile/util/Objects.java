package org.obtebex.mobile.util;

/**
 * Utility for working with Objects and the Java platform APIs.
 */
public class Objects {

	/**
	 * Use this method for safely invoking {@link java.lang.Object#wait()}, in order to protect against
	 * spurious wakeups.
	 * 
	 * @param lock the object to wait on.
	 * @param condition the WaitCondition that must be met in order to wake up.
	 * @param timeout the maximum number of milliseconds to wait.
	 */
	public static void safeWait(final Object lock, final WaitCondition condition, final long timeout) throws InterruptedException {
		// The deadline is fixed once, so each wakeup only waits for the time still left rather
		// than restarting the full timeout.
		final long maxTime = System.currentTimeMillis() + timeout;
		while (condition.continueWaiting()) {
			final long now = System.currentTimeMillis();
			// Once the deadline has passed this throws instead of calling wait, because wait(0)
			// would block with no limit.
			if (now >= maxTime) {
				throw new TimeoutException("A timeout occurred while waiting on the following object: " + lock);
			} else {
				// The caller must hold the monitor of lock, or wait throws
				// IllegalMonitorStateException.
				lock.wait(maxTime - now);
			}
		}
	}
}
