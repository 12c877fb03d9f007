package com.alnenex.android.common.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.Activity;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.RichContentObjectFactory;
import org.obtebex.mobile.ResourceManagedApplication;
import org.obtebex.mobile.richcontent.util.RichContentObjectFactories;
import org.obtebex.mobile.rt.system.MobileApplication;
import org.obtebex.mobile.util.Applications;

/**
 * The launcher: creates and registers the application object, has the user accept the EULA once,
 * then loads the application and finishes when it returns.
 */
public abstract class AbstractStartupActivity extends EreaderActivity {

	/**
	 * Request code of the activity loadApplication starts.
	 */
	private static final int STARTUP_ID = 0;
	/**
	 * Request code of the EULA screen; onActivityResult finishes the start for it just as for
	 * STARTUP_ID.
	 */
	private static final int EULA_ID = 1;

	protected abstract EreaderApplication createEreaderApplication();

	protected abstract void loadApplication();

	/**
	 * The activity that shows the EULA; it remembers the acceptance and opens the application, or
	 * just finishes when the user declines.
	 */
	protected abstract Class<? extends Activity> getEulaActivity();

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		Activities.setMainActivity(this);
		// Must run before the EULA check below, which reads the preference service through
		// EreaderApplications; on a first start the application is only set here.
		registerApplication();

		// A recreated activity with saved state starts neither the EULA nor the application again,
		// so neither is opened twice.
		if (savedInstanceState == null) {
			if (EreaderApplications.getApplication().getPreferenceService().isEulaAccepted()) {
				loadApplication();
			} else {
				startActivityForResult(new Intent(this, getEulaActivity()), EULA_ID);
			}
		}
	}

	/**
	 * The application object is made once per process; a later start registers it again.
	 */
	private void registerApplication() {
		EreaderApplication application = EreaderApplications.getApplication();
		if (application == null) {
			application = createEreaderApplication();
		}
		EreaderApplications.setApplication(application);
		Applications.setApplication(application);
		RichContentObjectFactories.setObjectFactory(new RichContentObjectFactory());
		// Only a ResourceManagedApplication is handed to MobileApplication; any other application
		// skips that registration.
		if (application instanceof ResourceManagedApplication) {
			MobileApplication.instance().setApplication((ResourceManagedApplication) application);
		}
	}

	/**
	 * The application and the EULA screen come back here only when they are done (or the EULA is
	 * declined), so the start finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code finishes the start, including a cancel.
		if (requestCode == STARTUP_ID || requestCode == EULA_ID) {
			finish();
		}
	}

	/**
	 * When the start finishes before the screens it opened, the current one takes over as main
	 * activity.
	 */
	@Override
	protected void afterOnDestroy() {
		if (Activities.getMainActivity() == this && !Activities.getActivityStack().isEmpty()) {
			Activities.setMainActivity(Activities.getCurrentActivity());
		}
	}
}
