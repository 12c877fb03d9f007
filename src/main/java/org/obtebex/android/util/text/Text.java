package org.obtebex.android.util.text;

import java.util.List;
import java.util.Vector;

/**
 * String helpers of the Android widgets.
 */
public class Text {

	/**
	 * True for null or the empty string.
	 */
	public static boolean isNull(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The indexes at which the character occurs, in order.
	 */
	public static List<Integer> getCharacterIndexes(CharSequence text, char character) {
		// An absent character gives an empty list, and null text throws. Example: "a.b.c" with '.'
		// gives [1, 3].
		List<Integer> indexes = new Vector<Integer>();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == character) {
				indexes.add(i);
			}
		}
		return indexes;
	}
}
