/*
 * A TimerTask whose every run calls ensureRunning on the Watchable given to its constructor, so a
 * Timer can periodically revive a stopped background activity.
 */
package org.obtebex.mobile.event;

import java.util.TimerTask;

public class WatcherTimerTask extends TimerTask {

    private Watchable watchable;

    @SuppressWarnings({"JavaDoc"})
    public WatcherTimerTask(Watchable watchable) {
        setWatchable(watchable);
    }

    public void run() {
        getWatchable().ensureRunning();
    }

    private Watchable getWatchable() {
        return watchable;
    }

    private void setWatchable(Watchable watchable) {
        this.watchable = watchable;
    }
}
