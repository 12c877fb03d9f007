package com.alnenex.android.common.ui.reader.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.CommonR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the HTML screens open by intent, ask for a URL and load what is typed in. */
@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {

	@Test
	public void bothScreensLoadTheTypedUrlAndCancelLeavesThemEmpty() throws IOException {
		AppDriver.startAndAcceptEula();
		File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		try (FileWriter writer = new FileWriter(page)) {
			writer.write("<html><body><p>Hello</p></body></html>");
		}
		String url = "file://" + page.getAbsolutePath();

		HtmlReaderActivity reader = open(HtmlReaderActivity.class).get();
		assertTrue(reader.getWebView().isAttachedToWindow());
		enterUrl(url).findViewById(CommonR.id.okButton).performClick();
		assertEquals(url, lastLoadedUrl(reader.getWebView()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		WebViewBitmapActivity bitmap = open(WebViewBitmapActivity.class).get();
		enterUrl(url).findViewById(CommonR.id.okButton).performClick();
		assertEquals(url, lastLoadedUrl(bitmap.getWebView()));

		ActivityController<HtmlReaderActivity> cancelled = open(HtmlReaderActivity.class);
		enterUrl(url).findViewById(CommonR.id.cancelButton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(lastLoadedUrl(cancelled.get().getWebView()));
		// Leaving the reader drops its page bitmap without harm.
		cancelled.pause().stop().destroy();
	}

	@Test
	public void menuReopensTheDialogAndEmptyOrEnterKeyEntriesAreForwarded() {
		AppDriver.startAndAcceptEula();
		WebViewBitmapActivity bitmap = open(WebViewBitmapActivity.class).get();
		enterUrl("").findViewById(CommonR.id.okButton).performClick();
		// An empty entry is handed to the web view unchanged.
		assertEquals("", lastLoadedUrl(bitmap.getWebView()));

		RoboMenu menu = new RoboMenu(bitmap);
		bitmap.onCreateOptionsMenu(menu);
		bitmap.onOptionsItemSelected(menu.findMenuItem("Enter URL"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText edit = (EditText) dialog.findViewById(CommonR.id.enterUrlEditText);
		edit.setText("file:///nowhere.html");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("file:///nowhere.html", lastLoadedUrl(bitmap.getWebView()));
		assertFalse(dialog.isShowing());
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		AppDriver.settle(50);
		return controller;
	}

	private static Dialog enterUrl(String url) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the URL dialog shows", dialog.isShowing());
		((EditText) dialog.findViewById(CommonR.id.enterUrlEditText)).setText(url);
		return dialog;
	}

	private static String lastLoadedUrl(WebView webView) {
		return Shadows.shadowOf(webView).getLastLoadedUrl();
	}
}
