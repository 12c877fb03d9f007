package org.obtebex.android.widgets;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.TimerTask;

import org.obtebex.android.Activity;
import org.obtebex.mobile.util.timer.Timers;

/**
 * Shows one centered image full-screen and finishes itself after getDuration() milliseconds.
 */
public abstract class AbstractSplashActivity extends Activity {

	@Override
	protected void afterOnCreate(final Bundle savedInstanceState) {

		final ImageView logo = new ImageView(this);
		logo.setImageResource(getDrawableID());
		logo.setScaleType(ImageView.ScaleType.CENTER);

		this.setContentView(logo);

		// Now schedule task to finish the activity.
		// Note anonymous inner classes don't save memory since they create an outer class reference
		final TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				finish();
			}
		};
		// finish() runs on the timer's thread, not the UI thread.
		Timers.schedule(tt, getDuration());
	}

	/**
	 * Splash time in milliseconds; subclasses override to change it.
	 */
	protected long getDuration() {
		return 2000;
	}
	
	protected abstract int getDrawableID();
}
