package com.alnenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.widgets.richcontent.AbstractReaderView;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.android.fictionwise.ui.SplashActivity;
import com.alnenex.android.fictionwise.ui.StartupActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.BookViewerHelper;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.widgets.richcontent.RichContentImageView;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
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
		// This must be set before the activity is built so that its views animate for real.
		ShadowView.setUseRealViewAnimations(true);
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/** First run: starts the app, accepts the EULA through its button, returns the bookshelf. */
	public static OfflineBookshelfActivity startAndAcceptEula() {
		start();
		return acceptEula();
	}

	/** First run, the app started: accepts the EULA through its button, returns the bookshelf. */
	public static OfflineBookshelfActivity acceptEula() {
		// This only works if the EULA is the next started screen, so call it right after start().
		EulaActivity eula = follow(EulaActivity.class);
		eula.findViewById(R.id.acceptButton).performClick();
		return follow(OfflineBookshelfActivity.class);
	}

	/**
	 * First run with books written to the storage folder after start(): accepts the EULA, passes the
	 * splash and waits until the bookshelf lists the given number of books; returns the bookshelf.
	 */
	public static OfflineBookshelfActivity shelfWithBooks(int count) {
		OfflineBookshelfActivity shelf = acceptEula();
		// Taking the splash intent here keeps it from being found by later nextStarted calls.
		follow(SplashActivity.class);
		ListView books = (ListView) shelf.findViewById(R.id.book_list);
		// The adapter is read again on each check, since the shelf fills while the loop waits.
		waitFor("the books on the shelf", () -> books.getAdapter().getCount() == count, 20000);
		return shelf;
	}

	/** The position of the book with the title on the shelf. */
	public static int indexOf(ListView books, String title) {
		for (int i = 0; i < books.getAdapter().getCount(); i++) {
			if (title.equals(((Book) books.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		// Failing with the title makes a missing book show up in the test report.
		throw new AssertionError(title + " is not on the shelf");
	}

	/** Taps the book with the title on the shelf. */
	public static void tap(ListView books, String title) {
		int position = indexOf(books, title);
		// No row view is passed, and the id is the same as the position.
		books.performItemClick(null, position, position);
	}

	/**
	 * The reader screen the app started (passing the splash), shown with the window focus; the
	 * controller takes it through its life.
	 */
	public static ActivityController<ReaderActivity> openReader() {
		Intent intent = nextStarted();
		// Skips every screen that is not the reader; nextStarted returns null once the queue is
		// empty, which ends the loop.
		while (intent != null && !ReaderActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = nextStarted(); // the splash
		}
		assertNotNull("no reader was started", intent);
		return Robolectric.buildActivity(ReaderActivity.class, intent).setup().windowFocusChanged(true);
	}

	/** The app's launcher entries as the host finds them: its MAIN/LAUNCHER activities. */
	public static List<ResolveInfo> launcherEntries() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
	}

	/** Starts the screen from its launcher entry, as the host does; created and resumed. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
		for (ResolveInfo entry : launcherEntries()) {
			if (type.getName().equals(entry.activityInfo.name)) {
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
				ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
				// This lets work posted during setup run before the controller is returned.
				settle(50);
				return controller;
			}
		}
		throw new AssertionError(type.getName() + " has no launcher entry");
	}

	/** Types the URL into the Enter URL dialog on screen; returns the dialog. */
	public static Dialog enterUrl(String url) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the URL dialog shows", dialog.isShowing());
		((EditText) dialog.findViewById(CommonR.id.enterUrlEditText)).setText(url);
		return dialog;
	}

	/** The next activity the app started, which must be of the given class; created and resumed. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull("no screen was started", intent);
		// The class name must match exactly, so a subclass of the expected screen fails.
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
		// Settling first lets screens started from posted work reach the queue.
		// getNextStartedActivity then takes the intent out of it, unlike peekStarted.
		settle(100);
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app started, left in place. */
	public static Intent peekStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Hands a finished child's result back to the activity that asked for it. */
	public static void returnResult(Activity parent, Activity child) {
		// The parent must have started the child for a result, or there is no pending intent to
		// answer.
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
			// Setting the drawing time by reflection makes animations step to the test clock that
			// advanceBy moves. It throws IllegalStateException if these private fields are absent.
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
		// Bitmap.createBitmap rejects a zero size, so a view not yet laid out still draws into
		// 1x1.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	/** Lets the main looper and the app's background work run for the given time. */
	public static void settle(long millis) {
		// This uses wall time, not the shadow clock, so the app's background threads get real time
		// to run.
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs work posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before the time, so a timeout of 0 still allows one check.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			settle(50);
		}
	}

	/** Waits until the screen shows the text. */
	public static void waitForText(Activity activity, String text) {
		waitFor("\"" + text + "\" on screen", () -> screen(activity).contains(text), 20000);
	}

	/**
	 * Lets the reader work, drawing its screen frame by frame as a device does, until it shows its
	 * current page (the page its location is on, as the reader makes it) and takes input again.
	 */
	public static ReaderActivity shown(ReaderActivity reader) {
		// An array because the lambda can only capture an effectively final local; any miss resets
		// the count.
		int[] steady = new int[1];
		waitFor("the current page on screen", () -> {
			// Each look moves the clock 100 ms, so page-turn animations advance between draws.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			draw(reader);
			BookViewerHelper helper = reader.getBookViewerHelper();
			AbstractReaderView view = page(reader);
			if (view == null || reader.isWaitingForPage() || helper.isPageLoading()) {
				return false;
			}
			RichContent expected = helper.getRichContentForPage(helper.getCurrentPageIndex());
			boolean current = expected != null && view.getHeight() > 0
					&& view.getRichContentViewer() == reader.getRichContentViewer()
					&& expected.getText().equals(view.getRichContentViewer().getContent().getText());
			// Held over two looks, so a page the reader shows twice has come both times.
			steady[0] = current ? steady[0] + 1 : 0;
			return steady[0] >= 2;
		}, 30000);
		return reader;
	}

	/** The page view on screen. */
	public static AbstractReaderView page(ReaderActivity reader) {
		ViewGroup body = (ViewGroup) reader.findViewById(R.id.body);
		for (int i = 0; i < body.getChildCount(); i++) {
			View child = body.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup
					&& ((ViewGroup) child).getChildAt(0) instanceof AbstractReaderView) {
				// This is the first visible group whose first child is a reader view; null when
				// none is shown yet.
				return (AbstractReaderView) ((ViewGroup) child).getChildAt(0);
			}
		}
		return null;
	}

	/** The text view showing the text, or (text null) the first image, on the page. */
	public static View find(View view, String text) {
		// Text must match the whole drawn text; the search is depth-first, so the first match in
		// tree order wins.
		if (text == null ? view instanceof RichContentImageView : view instanceof RichContentTextView
				&& ((RichContentTextView) view).getDrawableText().getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A key press, a second after the last one (the reader drops presses within 400 ms). */
	public static void key(ReaderActivity reader, int keyCode) {
		// One second clears the 400 ms window for dropped presses.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The key press takes the window out of touch mode, as a device does.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		long now = SystemClock.uptimeMillis();
		reader.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		// The up event comes 50 ms after the down.
		reader.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
		shown(reader);
	}

	/** A finger down and up on the view at fractions of its size, moved dx pixels on the way. */
	public static void touch(View view, float fx, float fy, float dx) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		// fx and fy of 0.5 aim at the centre of the view.
		float x = view.getWidth() * fx;
		float y = view.getHeight() * fy;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0) {
			// A move halfway at +10 ms before the up at +20 ms; it is left out when dx is 0.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** The options menu as the user opens it: created and prepared. */
	public static RoboMenu optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Prepare runs after create, as Android does when it shows the menu.
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Opens the menu, checks the item is offered and chooses it. */
	public static void chooseMenuItem(Activity activity, int itemId) {
		MenuItem item = optionsMenu(activity).findItem(itemId);
		assertTrue(item.getTitle() + " is offered", item.isVisible());
		activity.onOptionsItemSelected(item);
		settle(100);
	}

	/** Picks the options menu item with the given title. */
	public static void menuItem(Activity activity, String title) {
		// Unlike optionsMenu, onPrepareOptionsMenu is not called, so visibility set there is not
		// applied.
		Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// contentEquals because titles are CharSequences, not always Strings.
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** A long-press menu item on the list row at the position. */
	public static RoboMenuItem rowItem(ListView list, int id, int position) {
		AdapterView.AdapterContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(list, position, position);
		// The context-menu handler reads the row through getMenuInfo; the row's id is the same as
		// its position.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return menuInfo;
			}
		};
	}

	/** Picks the item with the given title in the context menu that a long press opened. */
	public static void contextMenu(String title) {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched by their toString.
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				settle(100);
				return;
			}
		}
		throw new AssertionError("no " + title + " in the context menu");
	}

	/** Prints a view tree (for debugging a screen). */
	public static void dump(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view instanceof RichContentTextView ? " '" + ((RichContentTextView) view).getDrawableText().getText() + "'" : ""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			dump(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	/** The folder the bookshelf scans. */
	public static File storageFolder() {
		File folder = new File(EreaderApplications.getApplication().getFileService().getCurrentPath());
		// Creating the folder lets tests write books into it before the shelf scans; an existing
		// folder is left as it is.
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
		// INVISIBLE and GONE views are skipped together with their whole subtree.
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
