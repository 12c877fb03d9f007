package m.java.util;

import java.util.AbstractQueue;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Queue;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Collection helpers that the J2ME class library lacks.
 */
public class Collections {

	/**
	 * Returns a queue whose operations lock on the returned queue. As with
	 * java.util.Collections.synchronizedCollection, iterating needs the caller to hold that lock.
	 */
	public static Queue synchronizedQueue(Queue queue) {
		// The wrapper locks on itself, not on the queue passed in.
		return new SynchronizedQueue(queue);
	}

	/**
	 * Adds every element of the Vector to the TreeSet, in Vector order.
	 */
	public static void copyInto(Vector vector, TreeSet set) {
		// A TreeSet drops duplicates, and elements that are not mutually comparable throw
		// ClassCastException.
		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			set.add(e.nextElement());
		}
	}

	/**
	 * Appends every element of the TreeSet to the Vector, in the set's sort order.
	 */
	public static void copyInto(TreeSet set, Vector vector) {
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			vector.addElement(iterator.next());
		}
	}

	/**
	 * AbstractQueue builds add, remove() and addAll on the locked methods. addAll locks once per
	 * element, not for the whole call.
	 */
	private static class SynchronizedQueue extends AbstractQueue {

		private final Queue queue;

		SynchronizedQueue(Queue queue) {
			if (queue == null) {
				throw new NullPointerException();
			}
			this.queue = queue;
		}

		public synchronized boolean offer(Object element) {
			return queue.offer(element);
		}

		public synchronized Object poll() {
			return queue.poll();
		}

		public synchronized Object peek() {
			return queue.peek();
		}

		public synchronized int size() {
			return queue.size();
		}

		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}

		public synchronized boolean contains(Object element) {
			return queue.contains(element);
		}

		public synchronized boolean remove(Object element) {
			return queue.remove(element);
		}

		public synchronized void clear() {
			queue.clear();
		}

		public synchronized Object[] toArray() {
			return queue.toArray();
		}

		public synchronized Object[] toArray(Object[] array) {
			return queue.toArray(array);
		}

		public synchronized String toString() {
			return queue.toString();
		}

		/**
		 * Not synchronized; a caller iterating must hold the wrapper's lock itself.
		 */
		public Iterator iterator() {
			return queue.iterator();
		}
	}
}
