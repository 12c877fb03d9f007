/*
 * Each timer firing only queues a job on the application's thread pool. That job calls doRun()
 * unless cancel() has been called by then.
 */
package org.apache.commons.threadpool;

import java.util.TimerTask;

import org.obtebex.mobile.rt.system.MobileApplication;

public abstract class ThreadPoolDelegatingTimerTask extends TimerTask {

    private boolean cancelled = false;

	public final void run() {
		
		MobileApplication.instance().getApplication().getThreadPool().invokeLater( new Runnable() {
			public void run() {
                if (!isCancelled())
                    doRun();
			}
		});
	}

    /**
     * The flag is set first so that jobs already queued but not yet started skip doRun().
     */
    public boolean cancel() {
        setCancelled(true);
        return super.cancel();
    }

    private void setCancelled( boolean cancelled ) {
        this.cancelled = cancelled;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

	protected abstract void doRun();
}
