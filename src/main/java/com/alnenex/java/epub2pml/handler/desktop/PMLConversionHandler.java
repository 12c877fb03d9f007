package com.alnenex.java.epub2pml.handler.desktop;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps Unicode characters to PML escapes. PML's \a codes are Windows-1252, so the characters
 * that code page puts at 128..159 (dashes, curly quotes, bullet, euro, ...) get their \a code.
 */
public class PMLConversionHandler {

	private static Logger log = Logger.getLogger("com.alnenex.java.epub2pml");

	/**
	 * The map is built once, on first use, under the class lock of getUnicodeMap.
	 */
	private static Map<Integer, String> unicodeMap = null;

	/**
	 * The PML escape for a code point above 255, e.g. "\a151" for an em dash (U+2014), or null
	 * when PML has no code of its own for it.
	 */
	public static String getPMLForUnicode(int codePoint) {
		return getUnicodeMap().get(Integer.valueOf(codePoint));
	}

	private static synchronized Map<Integer, String> getUnicodeMap() {
		if (unicodeMap == null) {
			Map<Integer, String> map = new HashMap<Integer, String>();
			try {
				Charset windows1252 = Charset.forName("windows-1252");
				for (int code = 128; code < 160; code++) {
					String decoded = new String(new byte[] { (byte) code }, windows1252);
					char ch = decoded.charAt(0);
					// Unassigned bytes decode to U+FFFD or to themselves and are skipped.
					if (decoded.length() == 1 && ch > 255 && ch != '\uFFFD') {
						// The map is keyed by the decoded char. For example, byte 151 decodes to
						// U+2014 and maps to "\a151".
						map.put(Integer.valueOf(ch), "\\a" + code);
					}
				}
			} catch (Exception e) {
				// Without this charset the map stays empty, and getPMLForUnicode returns null for
				// every code point.
				log.log(Level.WARNING, "No windows-1252 charset, Unicode is written as \\U codes: " + e.getMessage());
			}
			// The map is stored even when empty, so the charset lookup is not retried on every
			// call.
			unicodeMap = map;
		}
		return unicodeMap;
	}

}
