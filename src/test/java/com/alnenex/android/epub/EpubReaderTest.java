package com.alnenex.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.view.KeyEvent;
import android.widget.ListView;

import com.alnenex.android.AppDriver;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.ui.reader.TableOfContentsActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.ui.OfflineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookUnlockService;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.util.EpubBooks;
import com.alnenex.common.util.io.Readers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtebex.android.widgets.richcontent.RichContentTextView;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 5: EPUB books on the shelf, in the reader, and the chapter cache the reader reads. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

	/**
	 * Reads at most count characters, stopping early at the end; Integer.MAX_VALUE reads
	 * everything.
	 */
	static String read(Reader reader, int count) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c; text.length() < count && (c = reader.read()) != -1;) {
			text.append((char) c);
		}
		return text.toString();
	}

	static String screen(ReaderActivity reader) {
		// Runs of white space are folded to one space, so the page's line breaks don't affect
		// startsWith and contains.
		return AppDriver.screen(reader).replaceAll("\\s+", " ");
	}

	/**
	 * The found view must be a RichContentTextView with a textual descriptor, or the casts fail.
	 */
	static FontDescriptor font(ReaderActivity reader, String text) {
		return ((TextualComponentDescriptor) ((RichContentTextView) AppDriver.find(AppDriver.page(reader), text))
				.getDescriptor()).getFontDescriptor();
	}

	@Test
	public void anEpubOnTheShelfReadsItsChaptersContentsImageAndLink() throws Exception {
		AppDriver.start();
		SampleEpub.write(AppDriver.storageFolder(), "three.epub", "OEBPS");
		OfflineBookshelfActivity shelf = AppDriver.shelfWithBooks(1);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		// Title and author show on two lines of the shelf row.
		assertTrue(AppDriver.screen(shelf), AppDriver.screen(shelf).contains("Three Chapters\nAnn Writer"));

		// The first chapter, with its heading large, emphasis in italics and a class in bold.
		list.performItemClick(null, 0, 0);
		ReaderActivity reader = AppDriver.shown(AppDriver.followFocused(ReaderActivity.class));
		assertTrue(screen(reader), screen(reader).startsWith("Opening Plain emphasised and loud caf\u00e9 \u2014 \u4e2d."));
		assertTrue(font(reader, "Opening").getSize() > font(reader, "Plain ").getSize());
		assertTrue(font(reader, "emphasised").isItalic() && !font(reader, "Plain ").isItalic());
		assertTrue(font(reader, "loud").isBold());

		// The image shows on the next page and opens in the viewer.
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(screen(reader), screen(reader).contains("Jump to the target"));
		// A null text finds the image on the page rather than a text.
		AppDriver.touch(AppDriver.find(AppDriver.page(reader), null), 0.5f, 0.5f, 0);
		assertTrue(AppDriver.screen(AppDriver.follow(ImageViewerActivity.class)).contains("[image]"));

		// The link opens the third chapter at its target.
		AppDriver.touch(AppDriver.find(AppDriver.page(reader), "Jump to the target"), 0.5f, 0.5f, 0);
		ReaderActivity linked = AppDriver.shown(AppDriver.followFocused(ReaderActivity.class));
		// Chapter indexes count from 0, so 2 is the third chapter.
		assertEquals(2, linked.getBookViewerHelper().getBookLocation().getChapterIndex());
		assertTrue(screen(linked), screen(linked).contains("The target paragraph."));

		// The table of contents lists the NCX chapters and jumps to the second.
		Shadows.shadowOf(reader).clickMenuItem(R.id.tableofcontentsmenu);
		TableOfContentsActivity contents = AppDriver.follow(TableOfContentsActivity.class);
		// The title line is dropped so only the contents rows are compared.
		assertEquals("First Chapter\nSecond Chapter\nThird Chapter\n", AppDriver.screen(contents).replace("eReader\n", ""));
		((ListView) contents.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// The contents screen's result goes back to the reader, which then shows the picked
		// chapter.
		AppDriver.returnResult(reader, contents);
		AppDriver.shown(reader);
		assertTrue(screen(reader), screen(reader).startsWith("Middle"));

		// Pages turn on into the third chapter and back into the second.
		for (int i = 0; i < 5 && reader.getBookViewerHelper().getBookLocation().getChapterIndex() == 1; i++) {
			AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertTrue(screen(reader), screen(reader).startsWith("Ending"));
		AppDriver.key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
		// One page back lands on the last page of chapter two, which ends with its second and last
		// sentence.
		assertTrue(screen(reader), screen(reader).contains("Sentence 2 of chapter two"));
	}

	@Test
	public void aChapterIsConvertedOnceIntoItsCacheAndReadAgainFromIt() throws Exception {
		AppDriver.start();
		File file = SampleEpub.write(AppDriver.storageFolder(), "three.epub", "OEBPS");
		// Only the file name and length are set; the folder is set separately as the path.
		Book book = new Book(null, null, null, null, file.getName(), file.length(), null, null, null);
		book.setPath(file.getParent());
		EpubBookEntry entry = (EpubBookEntry) BookUnlockService.unlockAndOpenWithAnyCombination(book);
		String pml = EpubConversionTest.pml(entry.getEpubFile(), 0);
		// The plain text the PML reads as, used to check what the chapter readers return.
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
		// The cache holds the PML as UTF-16BE, two bytes a character.
		assertEquals(pml, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_16BE));

		// Once both are closed the chapter's manager is gone; a new reader reads the cache file
		// again (here marked) and adds nothing to it.
		first.close();
		second.close();
		assertTrue(entry.getChapterContentMangers().isEmpty());
		// The mark keeps the length the same ("Opening" and "OPENING" are both 7 characters), so
		// the size check below still applies.
		Files.write(cache.toPath(), pml.replace("Opening", "OPENING").getBytes(StandardCharsets.UTF_16BE));
		Reader again = entry.openChapterReader(0);
		assertEquals(text.replace("Opening", "OPENING"), read(again, Integer.MAX_VALUE));
		again.close();
		// Still exactly the PML at two bytes a character: for example, 1000 characters give 2000
		// bytes, so the reopened reader appended nothing.
		assertEquals(pml.length() * 2, cache.length());
	}
}
