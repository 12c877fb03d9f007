package com.alnenex.java.epub2pml.parser;

import com.alnenex.java.epub2pml.io.PMLBufferWriter;
import com.alnenex.java.epub2pml.model.Chapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the navMap of an NCX table of contents into chapters (level, label, src) and into the PML
 * chapter headings the converter writes, keyed by src (href, with its #fragment if any).
 */
public class NCXParser {

	// PML reads one digit for the chapter level
	private static final int MAX_LEVEL = 9;

	private Map<String, String> chapterMap = new HashMap<String, String>();
	private Map<String, Chapter> chapterObjMap = new HashMap<String, Chapter>();
	/**
	 * The chapters list keeps every entry, while the two maps keep only the first entry for each
	 * key.
	 */
	private Vector<Chapter> chapters = new Vector<Chapter>();
	private Set<String> ignore;

	/**
	 * A navPoint being read; it is added once its label and src are known, before its children.
	 */
	private static class NavPoint {
		String label;
		String src;
		boolean added = false;
	}

	/**
	 * Entries whose label, trimmed and in lower case, is in ignore get no PML heading; they stay
	 * in the chapter list.
	 */
	public NCXParser(InputStream in, Set<String> ignore) throws Exception {
		this.ignore = ignore;
		Stack<NavPoint> navPoints = new Stack<NavPoint>();
		boolean inNavMap = false;
		boolean inNavLabel = false;
		try {
			XmlPullParser parser = OPFParser.newParser(in);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("navMap".equalsIgnoreCase(name)) {
						inNavMap = true;
					} else if (inNavMap && "navPoint".equalsIgnoreCase(name)) {
						if (!navPoints.empty()) {
							// A parent's label and src come before its first child, so the parent
							// is added here to keep it ahead of its children. The level is the
							// stack depth minus one, so top-level entries are level 0.
							addChapter(navPoints.peek(), navPoints.size() - 1);
						}
						navPoints.push(new NavPoint());
					} else if (!navPoints.empty() && "navLabel".equalsIgnoreCase(name)) {
						inNavLabel = true;
					} else if (inNavLabel && "text".equalsIgnoreCase(name) && navPoints.peek().label == null) {
						// nextText leaves the parser on the end tag of the text. Runs of
						// whitespace collapse to one space.
						navPoints.peek().label = parser.nextText().replaceAll("\\s+", " ").trim();
					} else if (!navPoints.empty() && "content".equalsIgnoreCase(name) && navPoints.peek().src == null) {
						navPoints.peek().src = parser.getAttributeValue(null, "src");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("navMap".equalsIgnoreCase(name)) {
						inNavMap = false;
					} else if (inNavMap && "navPoint".equalsIgnoreCase(name) && !navPoints.empty()) {
						// This adds a navPoint that has no children, or one whose src came only
						// after its first child.
						addChapter(navPoints.peek(), navPoints.size() - 1);
						navPoints.pop();
					} else if ("navLabel".equalsIgnoreCase(name)) {
						inNavLabel = false;
					}
				}
				eventType = parser.next();
			}
		} finally {
			// The stream is closed here even on error, so callers must not read from it again.
			in.close();
		}
	}

	private void addChapter(NavPoint navPoint, int level) {
		// A navPoint without a src is never listed, and one that was already added is not added
		// twice.
		if (navPoint.added || navPoint.src == null) {
			return;
		}
		navPoint.added = true;
		String label = navPoint.label == null ? "" : navPoint.label;
		Chapter chapter = new Chapter(level, label, navPoint.src);
		chapters.add(chapter);

		// Spine items are linked by their plain href, so the first entry for a file stands for it.
		String href = navPoint.src;
		if (href.indexOf('#') > -1) {
			href = href.substring(0, href.indexOf('#'));
		}
		if (!chapterObjMap.containsKey(href)) {
			chapterObjMap.put(href, chapter);
		}

		// The ignore set must hold lower-case labels to match. The label was already trimmed when
		// it was read.
		if (!chapterMap.containsKey(navPoint.src) && (ignore == null || !ignore.contains(label.toLowerCase()))) {
			// The level is capped at 9, so level 11 with the label "Notes" gives \C9="Notes".
			chapterMap.put(navPoint.src, "\\C" + Math.min(level, MAX_LEVEL) + "=\"" + encode(label) + "\"");
		}
	}

	/**
	 * A quoted PML value ends at the next quote and cannot hold a backslash escape of its own, so
	 * those are replaced; other characters take the same PML escapes as the text.
	 */
	private String encode(String label) {
		PMLBufferWriter writer = new PMLBufferWriter(true);
		writer.writeEncodedPML(label.replace('"', '\'').replace('\\', '/'));
		return writer.getBuffer().toString();
	}

	/**
	 * src (href[#id]) to the PML heading for it, e.g. \C0="Chapter 1".
	 */
	public Map<String, String> getChapterMap() {
		return chapterMap;
	}

	/**
	 * href (without #id) to the first chapter pointing into that file.
	 */
	public Map<String, Chapter> getChapterObjMap() {
		return chapterObjMap;
	}

	/**
	 * All entries of the navMap in reading order.
	 */
	public Vector<Chapter> getChapters() {
		return chapters;
	}

}
