package org.apache.commons.threadpool;

import java.util.LinkedList;

/**
 * A FIFO queue shared by producer threads and the pool's worker threads. remove() blocks while
 * the queue is empty, but only for a bounded time, so a worker regularly gets the chance to see
 * that its pool was stopped.
 */
public class MultithreadedQueue {

	/**
	 * How long remove() waits for an element before it gives up and returns null.
	 */
	private static final long REMOVE_TIMEOUT_MILLIS = 1000L;

	private final LinkedList list = new LinkedList();

	public synchronized void add(Object object) {
		list.addLast(object);
		// One waiter is woken because exactly one element was added.
		notify();
	}

	/**
	 * Takes the oldest element, waiting up to a second for one to arrive; returns null when none
	 * arrives in time or the waiting thread is interrupted.
	 */
	public synchronized Object remove() {
		// A fixed deadline keeps spurious wakeups or losing an element to another thread from
		// restarting the full second.
		long deadline = System.currentTimeMillis() + REMOVE_TIMEOUT_MILLIS;
		while (list.isEmpty()) {
			long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0) {
				return null;
			}
			try {
				wait(remaining);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the caller can still see it after getting
				// null.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return list.removeFirst();
	}

	public synchronized int size() {
		return list.size();
	}
}
