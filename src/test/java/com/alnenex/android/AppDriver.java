package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.StartupActivity;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

/**
 * Drives the app in Robolectric as a user would: starts it, follows the screens it opens and reads
 * what they show.
 */
public class AppDriver {

	/**
	 * Starts the app and returns the startup activity. View animations (the reader's page turns)
	 * run as on a device, frame by frame as draw(...) draws the screen; Robolectric's own runner
	 * would end them without telling the view.
	 */
	public static StartupActivity start() {
		ShadowView.setUseRealViewAnimations(true);
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/** First run: starts the app, accepts the EULA through its button, returns the bookshelf. */
	public static OfflineBookshelfActivity startAndAcceptEula() {
		start();
		EulaActivity eula = follow(EulaActivity.class);
		eula.findViewById(R.id.acceptButton).performClick();
		return follow(OfflineBookshelfActivity.class);
	}

	/** The next activity the app started, which must be of the given class; created and resumed. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Like follow, then gives the screen the window focus, as a device does once it shows it (the
	 * reader lays out its pages only then).
	 */
	public static <T extends Activity> T followFocused(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
	}

	public static Intent nextStarted() {
		settle(100);
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app started, left in place. */
	public static Intent peekStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Hands a finished child's result back to the activity that asked for it. */
	public static void returnResult(Activity parent, Activity child) {
		Intent asked = Shadows.shadowOf(parent).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(parent).receiveResult(asked, Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
	}

	/**
	 * Draws a frame of the screen at the current time, as a device does after each layout and
	 * while views animate (the reader counts a page as loaded, and takes the next page turn, only
	 * once it has been drawn and its page-turn animation has ended).
	 */
	public static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		try {
			java.lang.reflect.Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
			attachInfoField.setAccessible(true);
			Object attachInfo = attachInfoField.get(decor);
			if (attachInfo != null) {
				java.lang.reflect.Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
				drawingTime.setAccessible(true);
				drawingTime.setLong(attachInfo, android.os.SystemClock.uptimeMillis());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	/** Lets the main looper and the app's background work run for the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			settle(50);
		}
	}

	/** The folder the bookshelf scans. */
	public static File storageFolder() {
		File folder = new File(EreaderApplications.getApplication().getFileService().getCurrentPath());
		folder.mkdirs();
		return folder;
	}

	/** The texts a screen shows, one per line, list rows and the reader's page lines included. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		describe(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown != null && shown.length() > 0) {
				text.append(shown).append('\n');
			}
		} else if (view instanceof RichContentTextView) {
			text.append(((RichContentTextView) view).getDrawableText().getText()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			text.append("[image]\n");
		} else if (view instanceof AdapterView && view.getWidth() == 0) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				describe(adapter.getView(i, null, (ViewGroup) view), text);
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), text);
			}
		}
	}
}
