package org.obtebex.mobile.util.text;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Null-safe String helpers.
 */
public class Text {

	private static final char SLASH = '/';

	private static final char BACKSLASH = '\\';

	/**
	 * True for null and for the empty String.
	 */
	public static boolean isNull(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Two nulls are equal; null never equals a String.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * False when either argument is null.
	 */
	public static boolean contains(String string, String part) {
		// An empty part is found in any non-null string.
		return string != null && part != null && string.indexOf(part) != -1;
	}

	/**
	 * True when every character is whitespace; null and "" hold no visible character and count
	 * as whitespace.
	 */
	public static boolean isWhitespace(String string) {
		// "" finds no non-whitespace character, so it yields -1 and counts as whitespace.
		return string == null || indexOfNonWhitespaceCharacter(string) == -1;
	}

	/**
	 * @return the index of the first non-whitespace character, or -1 when there is none.
	 */
	public static int indexOfNonWhitespaceCharacter(String string) {
		// The string must not be null.
		for (int i = 0; i < string.length(); i++) {
			if (!Characters.isWhitespaceCharacter(string.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index of the first whitespace character at or after fromIndex, or -1 when there
	 *         is none.
	 */
	public static int indexOfWhitespaceCharacter(String string, int fromIndex) {
		// A negative fromIndex is read as 0.
		for (int i = Math.max(fromIndex, 0); i < string.length(); i++) {
			if (Characters.isWhitespaceCharacter(string.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isValidCharIndex(String string, int index) {
		return string != null && index >= 0 && index < string.length();
	}

	/**
	 * The platform's line separator, "\n" where the platform names none.
	 */
	public static String lineSeparator() {
		String separator = System.getProperty("line.separator");
		// An empty property also falls back to "\n".
		return isNull(separator) ? "\n" : separator;
	}

	/**
	 * The separator a path uses: '\' for a path holding backslashes and no forward slash,
	 * otherwise '/'.
	 */
	public static char determineSlashChar(String path) {
		// A path that mixes both separators, and a null path, get '/'.
		if (path != null && path.indexOf(BACKSLASH) != -1 && path.indexOf(SLASH) == -1) {
			return BACKSLASH;
		}
		return SLASH;
	}

	/**
	 * Appends the path's own separator when the path does not already end with a slash.
	 */
	public static String guaranteeEndsWithSlash(String path) {
		if (path == null) {
			return null;
		}
		// For "" this is '\0', so "" becomes "/".
		char last = getLastCharacter(path);
		if (last == SLASH || last == BACKSLASH) {
			return path;
		}
		// "C:\dir" becomes "C:\dir\", and "a/b" becomes "a/b/".
		return path + determineSlashChar(path);
	}

	/**
	 * @return the last character, or '\0' for null or "".
	 */
	public static char getLastCharacter(String string) {
		return isNull(string) ? '\0' : string.charAt(string.length() - 1);
	}

	/**
	 * Replaces every occurrence of the literal find text; null input or an empty find text
	 * returns the input unchanged.
	 */
	public static String replaceAll(String string, String find, String replacement) {
		// An empty find would match at start again and again without ever advancing, so it returns
		// early.
		if (string == null || isNull(find)) {
			return string;
		}
		// A null replacement deletes each occurrence.
		if (replacement == null) {
			replacement = "";
		}
		int index = string.indexOf(find);
		if (index == -1) {
			return string;
		}
		StringBuffer buffer = new StringBuffer(string.length());
		int start = 0;
		while (index != -1) {
			buffer.append(string.substring(start, index)).append(replacement);
			// The search resumes after the match, so matches never overlap: "aaa" with find "aa"
			// becomes "Xa".
			start = index + find.length();
			index = string.indexOf(find, start);
		}
		buffer.append(string.substring(start));
		return buffer.toString();
	}

	/**
	 * Splits at every delimiter and keeps empty pieces, so "a,,b," gives "a", "", "b", "".
	 */
	public static String[] split(String string, char delimiter) {
		return split(string, new char[] { delimiter });
	}

	/**
	 * Splits at every character that is one of the delimiters and keeps empty pieces.
	 */
	public static String[] split(String string, char[] delimiters) {
		Vector pieces = new Vector();
		int start = 0;
		// The string must not be null. "" yields a single empty piece, and an empty delimiters
		// array yields the whole string.
		for (int i = 0; i < string.length(); i++) {
			if (isDelimiter(string.charAt(i), delimiters)) {
				pieces.addElement(string.substring(start, i));
				start = i + 1;
			}
		}
		pieces.addElement(string.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	private static boolean isDelimiter(char c, char[] delimiters) {
		for (int i = 0; i < delimiters.length; i++) {
			if (delimiters[i] == c) {
				return true;
			}
		}
		return false;
	}

	public static boolean startsWithIgnoreCase(String string, String prefix) {
		if (string == null || prefix == null) {
			return false;
		}
		// This is false when the prefix is longer than the string; an empty prefix always matches.
		return string.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Keeps only the digits 0-9, so "4111-1111 1111" gives "411111111111"; null gives "".
	 */
	public static String stripNonNumericCharacters(String string) {
		if (string == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c >= '0' && c <= '9') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * The last count characters; a shorter String is returned whole.
	 */
	public static String substringLast(String string, int count) {
		if (string == null || count >= string.length()) {
			return string;
		}
		// A negative count gives "". ("12345678", 4) gives "5678".
		return string.substring(string.length() - Math.max(count, 0));
	}

	/**
	 * Joins the list's elements (as Strings) with the delimiter between them; an empty list gives
	 * "".
	 */
	public static String getXDelimitedString(String delimiter, List list) {
		StringBuffer buffer = new StringBuffer();
		// The list must not be null. A null element is written as "null".
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			buffer.append(iterator.next());
			if (iterator.hasNext()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}
}
