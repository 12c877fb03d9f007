/*
 * Checks the two HTML screens after the EULA has been accepted. It confirms that each is a
 * launcher entry under its label, that typing a URL into a screen's dialog loads exactly that text
 * into its web view, and that cancelling loads nothing. It also checks that the menu reopens the
 * dialog and that the Enter key submits it. Loads are read from the Robolectric web view shadow,
 * which records the last URL requested.
 */
package com.alnenex.android.common.ui.reader.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.CommonR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the HTML screens open from their launcher entries, ask for a URL and load what is typed in. */
@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {

	@Test
	public void bothScreensAreLauncherEntriesThatLoadTheTypedUrlAndCancelLeavesThemEmpty() throws IOException {
		AppDriver.startAndAcceptEula();
		Map<String, String> labels = new HashMap<String, String>();
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// Maps activity class name to label, so each screen can be looked up by its class below.
		for (ResolveInfo entry : AppDriver.launcherEntries()) {
			labels.put(entry.activityInfo.name, entry.loadLabel(packageManager).toString());
		}
		assertEquals("HTML Reader", labels.get(HtmlReaderActivity.class.getName()));
		assertEquals("Web View Bitmap", labels.get(WebViewBitmapActivity.class.getName()));

		File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		try (FileWriter writer = new FileWriter(page)) {
			writer.write("<html><body><p>Hello</p></body></html>");
		}
		String url = "file://" + page.getAbsolutePath();

		HtmlReaderActivity reader = AppDriver.launch(HtmlReaderActivity.class).get();
		assertTrue(reader.getWebView().isAttachedToWindow());
		// OK loads the typed text unchanged, and the dialog closes.
		AppDriver.enterUrl(url).findViewById(CommonR.id.okButton).performClick();
		assertEquals(url, lastLoadedUrl(reader.getWebView()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		WebViewBitmapActivity bitmap = AppDriver.launch(WebViewBitmapActivity.class).get();
		AppDriver.enterUrl(url).findViewById(CommonR.id.okButton).performClick();
		assertEquals(url, lastLoadedUrl(bitmap.getWebView()));

		// Kept as a controller so the screen can be taken through pause, stop and destroy at the
		// end.
		ActivityController<HtmlReaderActivity> cancelled = AppDriver.launch(HtmlReaderActivity.class);
		AppDriver.enterUrl(url).findViewById(CommonR.id.cancelButton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancelling closes the dialog without a load, so the shadow still reports null.
		assertNull(lastLoadedUrl(cancelled.get().getWebView()));
		// Leaving the reader drops its page bitmap without harm.
		cancelled.pause().stop().destroy();
	}

	@Test
	public void menuReopensTheDialogAndEmptyOrEnterKeyEntriesAreForwarded() {
		AppDriver.startAndAcceptEula();
		WebViewBitmapActivity bitmap = AppDriver.launch(WebViewBitmapActivity.class).get();
		// The empty string goes through as it is, not replaced or refused.
		AppDriver.enterUrl("").findViewById(CommonR.id.okButton).performClick();
		// An empty entry is handed to the web view unchanged.
		assertEquals("", lastLoadedUrl(bitmap.getWebView()));

		RoboMenu menu = new RoboMenu(bitmap);
		bitmap.onCreateOptionsMenu(menu);
		// The menu item is found by its title, and selecting it shows the URL dialog again.
		bitmap.onOptionsItemSelected(menu.findMenuItem("Enter URL"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText edit = (EditText) dialog.findViewById(CommonR.id.enterUrlEditText);
		edit.setText("file:///nowhere.html");
		// A key-down of Enter on the edit field acts like OK: it loads the text and closes the
		// dialog.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("file:///nowhere.html", lastLoadedUrl(bitmap.getWebView()));
		assertFalse(dialog.isShowing());
	}

	private static String lastLoadedUrl(WebView webView) {
		return Shadows.shadowOf(webView).getLastLoadedUrl();
	}
}
