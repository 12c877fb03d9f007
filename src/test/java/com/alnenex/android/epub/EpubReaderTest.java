package com.alnenex.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.ui.reader.TableOfContentsActivity;
import com.alnenex.android.common.widgets.richcontent.AbstractReaderView;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.EulaActivity;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookUnlockService;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.util.EpubBooks;
import com.alnenex.common.util.io.Readers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtebex.android.widgets.richcontent.RichContentImageView;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 5: EPUB books on the shelf, in the reader, and the chapter cache the reader reads. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

	static String read(Reader reader, int count) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c; text.length() < count && (c = reader.read()) != -1;) {
			text.append((char) c);
		}
		return text.toString();
	}

	/**
	 * Lets the reader work, drawing its screen as a device does, until the page its location is on
	 * is the page it shows.
	 */
	static ReaderActivity shown(ReaderActivity reader) {
		int[] steady = new int[1];
		AppDriver.waitFor("the current page on screen", () -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			AppDriver.draw(reader);
			AbstractReaderView page = page(reader);
			if (page == null || reader.isWaitingForPage() || reader.getBookViewerHelper().isPageLoading()) {
				return false;
			}
			RichContent expected = reader.getBookViewerHelper().getRichContentForPage(
					reader.getBookViewerHelper().getCurrentPageIndex());
			boolean current = expected != null && page.getHeight() > 0
					&& page.getRichContentViewer() == reader.getRichContentViewer()
					&& expected.getText().equals(page.getRichContentViewer().getContent().getText());
			// Held over two looks, so a page the reader shows twice has come both times.
			steady[0] = current ? steady[0] + 1 : 0;
			return steady[0] >= 2;
		}, 30000);
		return reader;
	}

	static AbstractReaderView page(ReaderActivity reader) {
		ViewGroup body = (ViewGroup) reader.findViewById(R.id.body);
		for (int i = 0; i < body.getChildCount(); i++) {
			View child = body.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup
					&& ((ViewGroup) child).getChildAt(0) instanceof AbstractReaderView) {
				return (AbstractReaderView) ((ViewGroup) child).getChildAt(0);
			}
		}
		return null;
	}

	/** The view on the page showing the given text, or the first image. */
	static View find(View view, String text) {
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

	static void tap(View view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void key(ReaderActivity reader, int keyCode) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		long now = SystemClock.uptimeMillis();
		reader.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		reader.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
		shown(reader);
	}

	static String screen(ReaderActivity reader) {
		return AppDriver.screen(reader).replaceAll("\\s+", " ");
	}

	static FontDescriptor font(ReaderActivity reader, String text) {
		return ((TextualComponentDescriptor) ((RichContentTextView) find(page(reader), text)).getDescriptor()).getFontDescriptor();
	}

	@Test
	public void anEpubOnTheShelfReadsItsChaptersContentsImageAndLink() throws Exception {
		AppDriver.start();
		SampleEpub.write(AppDriver.storageFolder(), "three.epub", "OEBPS");
		SampleEpub.write(AppDriver.storageFolder(), "root.epub", "", "At The Root");
		AppDriver.follow(EulaActivity.class).findViewById(R.id.acceptButton).performClick();
		OfflineBookshelfActivity shelf = AppDriver.follow(OfflineBookshelfActivity.class);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		AppDriver.waitFor("the books on the shelf", () -> list.getAdapter().getCount() == 2, 10000);
		String shelved = AppDriver.screen(shelf);
		assertTrue(shelved, shelved.contains("Three Chapters\nAnn Writer") && shelved.contains("At The Root\nAnn Writer"));
		int row = shelved.indexOf("Three Chapters") < shelved.indexOf("At The Root") ? 0 : 1;

		// The first chapter, with its heading large, emphasis in italics and a class in bold.
		list.performItemClick(null, row, row);
		ReaderActivity reader = shown(AppDriver.followFocused(ReaderActivity.class));
		assertTrue(screen(reader), screen(reader).startsWith("Opening Plain emphasised and loud caf\u00e9 \u2014 \u4e2d."));
		assertTrue(font(reader, "Opening").getSize() > font(reader, "Plain ").getSize());
		assertTrue(font(reader, "emphasised").isItalic() && !font(reader, "Plain ").isItalic());
		assertTrue(font(reader, "loud").isBold());

		// The image shows on the next page and opens in the viewer.
		key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(screen(reader), screen(reader).contains("Jump to the target"));
		tap(find(page(reader), null));
		assertTrue(AppDriver.screen(AppDriver.follow(ImageViewerActivity.class)).contains("[image]"));

		// The link opens the third chapter at its target.
		tap(find(page(reader), "Jump to the target"));
		ReaderActivity linked = shown(AppDriver.followFocused(ReaderActivity.class));
		assertEquals(2, linked.getBookViewerHelper().getBookLocation().getChapterIndex());
		assertTrue(screen(linked), screen(linked).contains("The target paragraph."));

		// The table of contents lists the NCX chapters and jumps to the second.
		Shadows.shadowOf(reader).clickMenuItem(R.id.tableofcontentsmenu);
		TableOfContentsActivity contents = AppDriver.follow(TableOfContentsActivity.class);
		assertEquals("First Chapter\nSecond Chapter\nThird Chapter\n", AppDriver.screen(contents).replace("eReader\n", ""));
		((ListView) contents.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		AppDriver.returnResult(reader, contents);
		shown(reader);
		assertTrue(screen(reader), screen(reader).startsWith("Middle"));

		// Pages turn on into the third chapter and back into the second.
		for (int i = 0; i < 5 && reader.getBookViewerHelper().getBookLocation().getChapterIndex() == 1; i++) {
			key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertTrue(screen(reader), screen(reader).startsWith("Ending"));
		key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(screen(reader), screen(reader).contains("Sentence 2 of chapter two"));

		// The book whose OPF sits at the root of its container opens too.
		list.performItemClick(null, 1 - row, 1 - row);
		ReaderActivity root = shown(AppDriver.followFocused(ReaderActivity.class));
		assertTrue(screen(root), screen(root).startsWith("Opening Plain emphasised"));
	}

	@Test
	public void aChapterIsConvertedOnceIntoItsCacheAndReadAgainFromIt() throws Exception {
		AppDriver.start();
		File file = SampleEpub.write(AppDriver.storageFolder(), "three.epub", "OEBPS");
		Book book = new Book(null, null, null, null, file.getName(), file.length(), null, null, null);
		book.setPath(file.getParent());
		EpubBookEntry entry = (EpubBookEntry) BookUnlockService.unlockAndOpenWithAnyCombination(book);
		String pml = EpubConversionTest.pml(entry.getEpubFile(), 0);
		String text = read(Readers.createReader(new StringReader(pml)), Integer.MAX_VALUE);
		assertTrue(text, text.contains("caf\u00e9 \u2014 \u4e2d."));

		// A second reader opened while the first is part way through reads from the start, and the
		// first goes on where it was.
		Reader first = entry.openChapterReader(0);
		String start = read(first, 300);
		Reader second = entry.openChapterReader(0);
		assertEquals(text, read(second, Integer.MAX_VALUE));
		assertEquals(text, start + read(first, Integer.MAX_VALUE));
		File cache = new File(EpubBooks.getCacheFilename(book, 0));
		assertEquals(pml, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_16BE));

		// Once both are closed the chapter's manager is gone; a new reader reads the cache file
		// again (here marked) and adds nothing to it.
		first.close();
		second.close();
		assertTrue(entry.getChapterContentMangers().isEmpty());
		Files.write(cache.toPath(), pml.replace("Opening", "OPENING").getBytes(StandardCharsets.UTF_16BE));
		Reader again = entry.openChapterReader(0);
		assertEquals(text.replace("Opening", "OPENING"), read(again, Integer.MAX_VALUE));
		again.close();
		assertEquals(pml.length() * 2, cache.length());
	}
}
