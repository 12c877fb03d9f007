package com.alnenex.android.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.util.Map;

import com.alnenex.android.common.service.EreaderObjectFactory;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.testbooks.TestBooks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obtebex.mobile.util.io.IOUtility;

/** Job 5: the converter turns each chapter of an EPUB into the PML the reader paginates. */
public class EpubConversionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String pml(EpubFile epub, int chapter) throws Exception {
		Reader reader = epub.getChapter(chapter).getReader();
		StringBuilder pml = new StringBuilder();
		for (int c = reader.read(); c != -1; c = reader.read()) {
			pml.append((char) c);
		}
		reader.close();
		return pml.toString();
	}

	@Test
	public void chaptersBecomePmlWithHeadingsFormattingEscapesLinksAndImages() throws Exception {
		EpubFile epub = new EreaderObjectFactory().createEpubFile(
				SampleEpub.write(folder.getRoot(), "sub.epub", "OEBPS").getPath());
		assertEquals("Three Chapters", epub.getTitle());
		assertEquals("Ann Writer", epub.getAuthor());
		assertEquals(3, epub.getSpineSize());
		assertEquals("First Chapter", epub.getChapter(0).getLabel());
		assertEquals("Third Chapter", epub.getChapter(2).getLabel());

		String first = pml(epub, 0);
		// The NCX label heads the chapter, then the anchor of its file (the 7th in the container).
		assertTrue(first, first.startsWith("\\C0=\"First Chapter\" \\Q=\"ch6\""));
		assertTrue(first, first.contains("Plain \\iemphasised\\i and \\Bloud\\B caf\\a233 \\a151 \\U4E2D."));
		assertTrue(first, first.contains("\\q=\"#ch8-target\"Jump to the target\\q"));
		assertTrue(first, first.contains("\\m=\"images/pic.png\""));
		assertArrayEquals(TestBooks.png(), IOUtility.getInputStreamAsByteArray(epub.getFile("images/pic.png")));
		// margin: 0 0 0 10% indents by 10%, counted once.
		assertTrue(first, first.contains("\\T=\"10%\"An aside."));
		// An NCX entry pointing into the chapter is written where its anchor is.
		assertTrue(first, first.contains("\\Q=\"ch6-sec\" \\C1=\"A Section\""));
		String second = pml(epub, 1);
		assertTrue(second, second.contains("\\BName\\B \\BSize\\B \nApple Small"));
		assertTrue(pml(epub, 2).contains("\\Q=\"ch8-target\" The target paragraph."));

		// With the OPF at the root of the container, the same chapters come out.
		EpubFile atRoot = new EreaderObjectFactory().createEpubFile(
				SampleEpub.write(folder.getRoot(), "root.epub", "").getPath());
		assertEquals(first, pml(atRoot, 0));
		assertEquals("Second Chapter", atRoot.getChapter(1).getLabel());
		assertArrayEquals(TestBooks.png(), IOUtility.getInputStreamAsByteArray(atRoot.getFile("images/pic.png")));
	}

	@Test
	public void aStyleBlockAfterTheLinkedSheetKeepsTheSheetsRules() throws Exception {
		Map<String, Object> entries = SampleEpub.entries("");
		entries.put("ch2.xhtml", SampleEpub.xhtml("<p><span class=\"loud\">Loud</span> and <span class=\"quiet\">quiet</span>.</p>")
				.replace("</head>", "<style type=\"text/css\">.quiet { font-style: italic; }</style></head>"));
		EpubFile epub = new EreaderObjectFactory().createEpubFile(
				TestBooks.epub(folder.getRoot(), "styled.epub", entries).getPath());

		String second = pml(epub, 1);
		// .loud comes from the linked sheet, .quiet from the block.
		assertTrue(second, second.contains("\\BLoud\\B and \\iquiet\\i."));
	}

	@Test
	public void anAccentedImageNameComesThroughWhole() throws Exception {
		Map<String, Object> entries = SampleEpub.entries("");
		entries.put("images/caf\u00e9.png", TestBooks.png());
		entries.put("ch2.xhtml", SampleEpub.xhtml("<p><img src=\"images/caf\u00e9.png\"/></p>"
				+ "<table><tr><td><img src=\"images/caf\u00e9.png\"/></td></tr></table>"));
		EpubFile epub = new EreaderObjectFactory().createEpubFile(
				TestBooks.epub(folder.getRoot(), "accented.epub", entries).getPath());

		String second = pml(epub, 1);
		assertTrue(second, second.contains("\\m=\"images/caf\u00e9.png\""));
		assertArrayEquals(TestBooks.png(), IOUtility.getInputStreamAsByteArray(epub.getFile("images/caf\u00e9.png")));
		// A table is laid out by a nested converter whose output is read back character by
		// character and escaped again.
		assertTrue(second, second.contains("\\m=\"images/caf\\a233.png\""));
	}
}
