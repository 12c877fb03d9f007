/*
 * Builds the EPUB the EPUB tests share as a map from archive path to content, strings for text and
 * bytes for the image, and writes it through TestBooks.epub. The OPF and everything it lists sit
 * under one folder, or at the root when that folder is empty. The container file points to that
 * folder. Tests can take the map from entries, replace a chapter and write it themselves. The
 * chapters exercise headings, emphasis, a class from the style sheet, accented and non-Latin text,
 * a link to an anchor in the third chapter, an image, a margin, a table and a nested NCX entry.
 */
package com.alnenex.android.epub;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alnenex.testbooks.TestBooks;

/**
 * The EPUB the EPUB tests read: three chapters in a table of contents (NCX), a style sheet, an
 * image, a table and a link to an anchor in another chapter; its OPF sits in the given folder.
 */
class SampleEpub {

	/**
	 * Writes the default entries unchanged and returns the resulting file.
	 */
	static File write(File folder, String filename, String opfFolder) throws IOException {
		return TestBooks.epub(folder, filename, entries(opfFolder));
	}

	static Map<String, Object> entries(String opfFolder) {
		// An empty folder gives root paths; "OEBPS" gives keys such as "OEBPS/content.opf".
		String dir = opfFolder.isEmpty() ? "" : opfFolder + "/";
		// Insertion order is kept; replacing a key with put keeps its original place.
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		// container.xml names the OPF path, so this entry and the OPF key must use the same
		// prefix.
		entries.put("META-INF/container.xml", TestBooks.container(dir + "content.opf"));
		// The spine order c1, c2, c3 gives chapter indices 0 to 2. Manifest hrefs are relative to
		// the OPF, so every file below is keyed with the same prefix.
		entries.put(dir + "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Three Chapters</dc:title>"
				+ "<dc:creator>Ann Writer</dc:creator></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
				+ "<item id=\"pic\" href=\"images/pic.png\" media-type=\"image/png\"/>"
				+ "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
		// "A Section" is nested under the first chapter and points at the anchor sec in ch1.xhtml;
		// the other three entries label the three chapters.
		entries.put(dir + "toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>First Chapter</text></navLabel><content src=\"ch1.xhtml\"/>"
				+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>A Section</text></navLabel><content src=\"ch1.xhtml#sec\"/></navPoint>"
				+ "</navPoint><navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>Second Chapter</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n4\" playOrder=\"4\"><navLabel><text>Third Chapter</text></navLabel><content src=\"ch3.xhtml\"/></navPoint>"
				+ "</navMap></ncx>");
		// .loud makes text bold, and .aside sets a 10% left margin.
		entries.put(dir + "style.css", ".loud { font-weight: bold; }\n.aside { margin: 0 0 0 10%; }\n");
		entries.put(dir + "images/pic.png", TestBooks.png());
		entries.put(dir + "ch1.xhtml", xhtml("<h1>Opening</h1><p>Plain <em>emphasised</em> and <span class=\"loud\">loud</span>"
				+ " caf\u00e9 \u2014 \u4e2d.</p><p><a href=\"ch3.xhtml#target\">Jump to the target</a></p>"
				+ "<p><img src=\"images/pic.png\" alt=\"picture\"/></p><p class=\"aside\">An aside.</p>"
				+ "<h2 id=\"sec\">Section</h2>" + filler("one", 30)));
		entries.put(dir + "ch2.xhtml", xhtml("<h1>Middle</h1><table><tr><th>Name</th><th>Size</th></tr>"
				+ "<tr><td>Apple</td><td>Small</td></tr></table>" + filler("two", 2)));
		// The target paragraph comes after 30 filler paragraphs, at the end of the chapter.
		entries.put(dir + "ch3.xhtml", xhtml("<h1>Ending</h1>" + filler("three", 30) + "<p id=\"target\">The target paragraph.</p>"));
		return entries;
	}

	/**
	 * Numbering starts at 1: filler("two", 2) produces "Sentence 1 of chapter two fills the page."
	 * and then "Sentence 2 …".
	 */
	static String filler(String chapter, int count) {
		StringBuilder filler = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			filler.append("<p>Sentence ").append(i).append(" of chapter ").append(chapter).append(" fills the page.</p>");
		}
		return filler.toString();
	}

	/**
	 * Every chapter links style.css by a relative href, which resolves because the sheet sits in
	 * the same folder as the chapters.
	 */
	static String xhtml(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>" + body + "</body></html>";
	}
}
