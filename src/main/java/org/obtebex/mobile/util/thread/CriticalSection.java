/*
 * Tracks a reentrant, single-owner hold. The first enter records the calling thread. Later enters
 * must come from that thread and raise a count. Each exit lowers the count and clears the owner at
 * zero. Nothing here waits: a second thread entering gets an exception.
 */
package org.obtebex.mobile.util.thread;

public class CriticalSection {

    private Thread thread;
    private int lockCount;

    private boolean haveLock() {
        Thread currentThread = Thread.currentThread();
        return currentThread.equals(thread);
    }

    public void assertHaveLock() {
        if (!haveLock()) {
            throw new IllegalThreadStateException("Thread does not hold the lock!");
        }
    }

    public void enterCriticalSection() {
        // Any thread may enter while there is no owner; once it is owned, only the owner may
        // re-enter.
        if (thread != null) {
            assertHaveLock();
        }

        lockCount++;
        if (lockCount == 1) {
            thread = Thread.currentThread();
        }
    }

    public void exitCriticalSection() {
        lockCount--;
        if (lockCount == 0) {
            thread = null;
        } else if (lockCount < 0) {
            throw new IllegalThreadStateException("Exiting the critical section without entering enough times!");
        }
    }

}
