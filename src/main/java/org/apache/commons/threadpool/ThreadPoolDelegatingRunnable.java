/*
 * run() does no work itself; it queues onRun() on the application's shared thread pool, so
 * subclass work runs on a pool thread.
 */
package org.apache.commons.threadpool;

import org.obtebex.mobile.rt.system.MobileApplication;

public abstract class ThreadPoolDelegatingRunnable implements Runnable {

	public final void run() {
		
		MobileApplication.instance().getApplication().getThreadPool().invokeLater( new Runnable() {
			public void run() {
				onRun();
			}
		});
	}

	protected abstract void onRun();
}
