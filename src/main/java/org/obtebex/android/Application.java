package org.obtebex.android;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Vector;

import org.apache.commons.threadpool.DefaultThreadPool;
import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.android.util.Activities;
import org.obtebex.mobile.ResourceManagedApplication;
import org.obtebex.mobile.event.dispatcher.EventDispatcherConfiguration;
import org.obtebex.mobile.rt.MobileInitialization;

/**
 * Base of the Android application object: supplies the shared thread pool for background work and
 * the platform services the mobile framework asks of a running application.
 */
public abstract class Application implements org.obtebex.mobile.Application, ResourceManagedApplication {

	/**
	 * Enough workers that a long download does not hold up cover loading or searching.
	 */
	private static final int NUMBER_OF_THREADS = 4;

	/**
	 * Read and written only inside the synchronized getter.
	 */
	private ThreadPool threadPool;
	private EventDispatcherConfiguration eventDispatcherConfiguration;

	/**
	 * Created on first use; every caller gets the same pool.
	 */
	public synchronized ThreadPool getThreadPool() {
		if (threadPool == null) {
			threadPool = new DefaultThreadPool(NUMBER_OF_THREADS);
		}
		return threadPool;
	}

	/**
	 * A raw resource named like the file without its extension ("a.file" is raw/a), else the file
	 * from the class path; null when neither exists.
	 */
	public InputStream getResourceAsStream(String resourceName) {
		// Example: "/a.file" and "a.file" both give the raw name "a". The leading slash is put
		// back for the class path lookup.
		String name = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
		int extensionIndex = name.lastIndexOf('.');
		// The index must be above 0, so a name that starts with its only dot, such as ".file", is
		// kept whole.
		String rawName = extensionIndex > 0 ? name.substring(0, extensionIndex) : name;

		android.app.Activity activity = Activities.getCurrentActivity();
		Resources resources = activity.getResources();
		// getIdentifier returns 0 when there is no such raw resource.
		int id = resources.getIdentifier(rawName, "raw", activity.getPackageName());
		if (id != 0) {
			return resources.openRawResource(id);
		}
		return getClass().getResourceAsStream("/" + name);
	}

	/**
	 * Drops the singletons the mobile framework keeps.
	 */
	public void reset() {
		MobileInitialization.instance().reset();
	}

	/**
	 * Finishes every activity that is still open.
	 */
	public void exit() {
		// Iterates a copy, because finished activities are taken off the stack when they are
		// destroyed.
		for (Activity activity : new Vector<Activity>(Activities.getActivityStack())) {
			activity.finish();
		}
	}

	/**
	 * Events are dispatched by the dispatcher's own threads, not by this application's pool.
	 */
	public synchronized EventDispatcherConfiguration getEventDispatcherConfiguration() {
		if (eventDispatcherConfiguration == null) {
			eventDispatcherConfiguration = new EventDispatcherConfiguration(
					EventDispatcherConfiguration.INSTANCE_TYPE_PROCESS);
		}
		return eventDispatcherConfiguration;
	}
}
