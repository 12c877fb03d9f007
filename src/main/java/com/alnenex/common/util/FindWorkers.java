package com.alnenex.common.util;

import com.alnenex.common.service.book.find.AbstractFindWorker;

/**
 * Holds the find worker most recently started, so that it can be stopped.
 */
public class FindWorkers {

	/**
	 * It is read and written only through the synchronized accessors, so every thread sees the
	 * latest worker.
	 */
	private static AbstractFindWorker currentFindWorker;

	public static synchronized AbstractFindWorker getCurrentFindWorker() {
		return currentFindWorker;
	}

	public static synchronized void setCurrentFindWorker(AbstractFindWorker findWorker) {
		currentFindWorker = findWorker;
	}
}
