package org.obtebex.mobile;

import java.io.InputStream;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.event.dispatcher.EventDispatcherConfiguration;

/**
 * The contract a platform application supplies for resources, lifecycle and event dispatch.
 */
public interface ResourceManagedApplication {
	
	/**
	 * Convenience method for accessing a thread pool that will facilitate certain operations (such as Event dispatching).
	 * @return The ThreadPool to use.
	 */
	public ThreadPool getThreadPool();
	
	/**
	 * Retrieve a resource file from the platform's resources.
	 * 
	 * @param resourceName The name of the resource to retrieve, including its extension. (i.e. a.file)
	 */
	public InputStream getResourceAsStream(String resourceName);
	
	/**
	 * Resets the application to it's initial state.  This includes attempting to clear all memory and reset all state.
	 */
	public void reset();
	
	/**
	 * Exit the application.
	 */
	public void exit();
	
	/**
	 * Retrieve the EventDispatcherConfiguration from the application.
	 */
	public EventDispatcherConfiguration getEventDispatcherConfiguration();
}
