package org.obtebex.android.util.text;

import java.util.Iterator;
import java.util.Map;

import org.obtebex.mobile.util.text.Text;

/**
 * Contains utility operations for formatting text.
 */
public class Formatter extends org.obtebex.mobile.util.text.Formatter {

	/**
	 * Constructs a display String for the map.
	 * 
	 * @param map the map
	 * @return a String with the map's contents
	 *@see #toDisplayString(Map, String)
	 */
	public static String toDisplayString(final Map map) {
		return toDisplayString(map, "\t");
	}

	/**
	 * Constructs a display String for the map.
	 * 
	 * @param map		the map
	 * @param indention indentation to prepend before every line
	 * @return a String with the map's contents
	 */
	public static String toDisplayString(final Map map, final String indention) {
		String text;
		if (map == null) {
			text = "map == null";
		} else {
			final StringBuffer buff = new StringBuffer(1024);
			// Each line is prefixed with the caller's indentation; nested entries get one extra
			// tab so they sit beneath "Contents:".
			buff.append(indention + "Type: " + map.getClass().getName() + Text.lineSeparator());
			buff.append(indention + "Size: " + map.size() + Text.lineSeparator());
			buff.append(indention + "Contents: ");
			// An empty map prints "(empty)" on the same line as "Contents:" instead of starting a
			// new line.
			if (map.size() == 0) {
				buff.append("(empty)");
			} else {
				String moreIndention = indention + "\t";
				for (Iterator i = map.keySet().iterator(); i.hasNext();) {
					buff.append(Text.lineSeparator());
					Object key = i.next();
					Object value = map.get(key);
					// A null key is allowed in some maps, so it is guarded before measuring its
					// length; string concatenation prints it as "null".
					String k = (key != null) ? key.toString() : null;
					// Keys of 13 or more characters skip the extra tab; shorter keys get one so
					// values roughly line up in a column.
					if ((k != null) && (k.length() >= 13)) { // Hack to move the colon next to the word for proper indentation
						buff.append(moreIndention + key + ": " + value);
					} else {
						// Hack to add an extra tab in order to line map up properly
						buff.append(moreIndention + key + ": " + "\t" + value); 
					}
				}
			}
			// The output always ends with a line separator, so several blocks can be appended one
			// after another.
			buff.append(Text.lineSeparator());
			text = buff.toString();
		}
		return text;
	}
}
