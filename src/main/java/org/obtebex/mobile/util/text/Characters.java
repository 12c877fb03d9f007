package org.obtebex.mobile.util.text;

/**
 * Character classification and conversion helpers.
 */
public class Characters {

	/**
	 * Unicode values of the Windows-1252 bytes 0x80-0x9F; 0 marks the five undefined bytes, which
	 * are passed through unchanged.
	 */
	private static final char[] WINDOWS_1252_HIGH = {
		'\u20AC', 0, '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021',
		'\u02C6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017D', 0,
		0, '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
		'\u02DC', '\u2122', '\u0161', '\u203A', '\u0153', 0, '\u017E', '\u0178'
	};

	/**
	 * Spaces, tabs and line breaks; the no-break space is not a break point and does not count.
	 */
	public static boolean isWhitespaceCharacter(char c) {
		return Character.isWhitespace(c);
	}

	public static boolean isAlphabetic(char c) {
		return Character.isLetter(c);
	}

	public static boolean isAlphanumeric(char c) {
		return Character.isLetterOrDigit(c);
	}

	/**
	 * Upper case becomes lower case and lower case becomes upper case; other characters are
	 * returned unchanged.
	 */
	public static char swapCase(char c) {
		if (Character.isUpperCase(c)) {
			return Character.toLowerCase(c);
		}
		if (Character.isLowerCase(c)) {
			return Character.toUpperCase(c);
		}
		return c;
	}

	/**
	 * Maps a Windows-1252 code (0-255) to its Unicode character; only 0x80-0x9F differ from
	 * Latin-1.
	 */
	public static char fromWindows1252ToUnicode(char c) {
		if (c >= 0x80 && c <= 0x9F) {
			// The table index is c - 0x80, so the 32 entries cover 0x80 to 0x9F.
			char unicode = WINDOWS_1252_HIGH[c - 0x80];
			if (unicode != 0) {
				return unicode;
			}
		}
		// Chars outside 0x80-0x9F, including those above 0xFF, are returned as they are.
		return c;
	}

	/**
	 * Control characters other than tab, line feed and carriage return cannot be drawn and become
	 * a space; Windows-1252 codes left in the C1 range are mapped to Unicode first.
	 */
	public static char getDisplayableCharacter(char c) {
		// Mapping comes first, so 0x80 becomes the euro sign instead of a space. The five
		// undefined codes stay in the C1 range and are then replaced.
		char displayable = fromWindows1252ToUnicode(c);
		if (displayable == '\t' || displayable == '\n' || displayable == '\r') {
			return displayable;
		}
		// isISOControl covers 0x00-0x1F and 0x7F-0x9F.
		if (Character.isISOControl(displayable)) {
			return ' ';
		}
		return displayable;
	}
}
