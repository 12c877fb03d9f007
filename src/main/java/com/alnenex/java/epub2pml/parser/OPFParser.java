package com.alnenex.java.epub2pml.parser;

import com.alnenex.java.epub2pml.model.OPFItem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an OPF package file: the title, author and publisher from its metadata, the manifest
 * (id to item), the spine in reading order and the item the spine names as its NCX table of
 * contents.
 */
public class OPFParser {

	private static Logger log = Logger.getLogger("com.alnenex.java.epub2pml");
	private static final String RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";

	/**
	 * Holds only the keys title, author and publisher, each at most once, with a non-empty value.
	 */
	private Map<String, String> metadata = new HashMap<String, String>();
	/**
	 * Keeps manifest order, which decides which NCX item the fallback search finds first. A
	 * repeated id replaces the earlier item but keeps its place.
	 */
	private Map<String, OPFItem> manifest = new LinkedHashMap<String, OPFItem>();
	private Vector<OPFItem> spine = new Vector<OPFItem>();
	private OPFItem toc = null;

	public OPFParser(InputStream in) throws Exception {
		// Idrefs are resolved only after the whole file is read, so the spine may come before or
		// after the manifest.
		Vector<String> idrefs = new Vector<String>();
		String tocId = null;
		try {
			XmlPullParser parser = newParser(in);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Local names, so dc:title, opf:item and unprefixed forms read alike; OEB 1
					// files capitalise them (dc:Title).
					String name = parser.getName().toLowerCase();
					if ("title".equals(name) || "creator".equals(name) || "publisher".equals(name)) {
						String role = getAttribute(parser, "role");
						// Reads up to the element's end tag. Runs of whitespace become one space,
						// so "  Moby\n  Dick " gives "Moby Dick".
						String text = parser.nextText().replaceAll("\\s+", " ").trim();
						String key = "creator".equals(name) ? "author" : name;
						// The first title and publisher win; the first creator whose role is the
						// author (or has no role) is the author.
						if (text.length() > 0 && !metadata.containsKey(key) && (role == null || "aut".equalsIgnoreCase(role))) {
							metadata.put(key, text);
						}
					} else if ("item".equals(name)) {
						String id = getAttribute(parser, "id");
						String href = getAttribute(parser, "href");
						// Items without an id or href are skipped, so they can be neither spine
						// entries nor fallbacks.
						if (id != null && href != null) {
							OPFItem item = new OPFItem(href, getAttribute(parser, "media-type"), id, getAttribute(parser, "fallback"));
							manifest.put(item.getId(), item);
						}
					} else if ("spine".equals(name)) {
						tocId = getAttribute(parser, "toc");
					} else if ("itemref".equals(name)) {
						String idref = getAttribute(parser, "idref");
						if (idref != null) {
							idrefs.add(idref);
						}
					}
				}
				eventType = parser.next();
			}
		} finally {
			// Closes the caller's stream even when parsing throws.
			in.close();
		}

		for (String idref : idrefs) {
			OPFItem item = manifest.get(idref);
			// A spine item in a type the converter cannot read is replaced by its fallback; the
			// count stops a fallback cycle.
			for (int i = 0; i < manifest.size() && item != null && !isContentDocument(item) && manifest.containsKey(item.getFallback()); i++) {
				item = manifest.get(item.getFallback());
			}
			if (item == null) {
				log.log(Level.WARNING, "Spine item " + idref + " is not in the manifest");
			} else {
				spine.add(item);
			}
		}

		if (tocId != null) {
			toc = manifest.get(tocId);
		}
		// Used when the spine has no toc attribute or it names no manifest item: the first
		// NCX-typed item in manifest order.
		if (toc == null) {
			for (OPFItem item : manifest.values()) {
				if ("application/x-dtbncx+xml".equals(item.getMediaType())) {
					toc = item;
					break;
				}
			}
		}
	}

	/** A parser of the input with local names (namespaces processed) and relaxed; NCXParser reads with it too. */
	static XmlPullParser newParser(InputStream in) throws Exception {
		XmlPullParser parser = new KXmlParser();
		// With namespaces processed, getName returns the local name without its prefix.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// Relaxed mode accepts markup that a strict XML parser rejects.
		parser.setFeature(RELAXED, true);
		// A null encoding lets the parser work it out from the document itself.
		parser.setInput(in, null);
		return parser;
	}

	/**
	 * Attributes are looked up by local name, with or without a namespace (opf:role and role).
	 */
	private String getAttribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			// Case-insensitive, and the first matching attribute wins.
			if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	private boolean isContentDocument(OPFItem item) {
		String type = item.getMediaType().toLowerCase();
		// "html" covers both text/html and application/xhtml+xml.
		return type.indexOf("html") > -1 || type.startsWith("text/x-oeb") || "application/x-dtbook+xml".equals(type);
	}

	/**
	 * Keys title, author and publisher; a key is absent when the OPF has no such entry.
	 */
	public Map<String, String> getMetadata() {
		return metadata;
	}

	public Map<String, OPFItem> getManifest() {
		return manifest;
	}

	public Vector<OPFItem> getSpine() {
		return spine;
	}

	/**
	 * The NCX item, or null when the OPF names none.
	 */
	public OPFItem getToc() {
		return toc;
	}

}
