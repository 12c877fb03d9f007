package org.obtebex.mobile.event;

/**
 * Watchable must be implemented by objects that can be ensured have a running background activity.
 *
 */
public interface Watchable {

    /**
     * Must be cheap and idempotent, since a timer may call it repeatedly.
     */
    void ensureRunning();
}
