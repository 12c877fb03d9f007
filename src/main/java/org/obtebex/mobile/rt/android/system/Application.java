/*
 * Android application runtime on MobileApplication. It holds the ResourceManagedApplication that
 * is registered through setApplication. That registered object decides the module name reported by
 * getModuleName, with this runtime's own class name as the fallback until something is registered.
 */
package org.obtebex.mobile.rt.android.system;

import org.obtebex.mobile.ResourceManagedApplication;
import org.obtebex.mobile.rt.system.MobileApplication;
import org.obtebex.mobile.util.Version;

public class Application extends MobileApplication {
	/**
	 * Stays null until setApplication is called; getModuleName checks for that null and does not
	 * dereference it.
	 */
	private ResourceManagedApplication resourceBasedApplication;

	public ResourceManagedApplication getApplication() {
		return resourceBasedApplication;
	}

	/**
	 * Registering a different application later replaces the earlier one, and the module name
	 * changes with it.
	 */
	public void setApplication(ResourceManagedApplication resourceBasedApplication) {
		this.resourceBasedApplication = resourceBasedApplication;
	}

	@Override
	public int getProcessId() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Object getDescriptor() {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * The class name of the registered application, which names the module for guids; this
	 * runtime's class name until an application is registered.
	 */
	@Override
	public String getModuleName() {
		ResourceManagedApplication application = getApplication();
		return application != null ? application.getClass().getName() : getClass().getName();
	}

	@Override
	public String getName() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Version getVersion() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean isAutoRunOnStartup() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean isForeground() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean isSystemModule() {
		throw new RuntimeException("Not implemented");
	}

}
