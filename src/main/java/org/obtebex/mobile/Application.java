/*
 * Gives callers the shared thread pool and object factory.
 */
package org.obtebex.mobile;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.util.ObjectFactory;

public interface Application {

	ThreadPool getThreadPool();
	ObjectFactory getObjectFactory();
}
