package xmlrpc;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.obtebex.mobile.util.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads XML-RPC values from a pull parser. Values map to Integer (i4, int), Boolean,
 * String, java.util.Date (dateTime.iso8601, taken as UTC), byte[] (base64), Hashtable (struct)
 * and Vector (array); subclasses add types by overriding parseType.
 */
public class XmlRpcParserME {

	protected XmlPullParser parser;

	public XmlRpcParserME(XmlPullParser parser) {
		this.parser = parser;
	}

	/**
	 * Reads a value element, positioned on its start tag, and leaves the parser on its end tag.
	 * A value without a type element is a string.
	 */
	protected Object parseValue() throws IOException, XmlPullParserException {
		// Text before a type element is gathered too. It becomes the string value only when no
		// type element follows; otherwise it is dropped.
		parser.require(XmlPullParser.START_TAG, null, "value");
		Object value;
		int event = parser.next();
		StringBuffer text = new StringBuffer();
		while (event == XmlPullParser.TEXT) {
			text.append(parser.getText());
			event = parser.next();
		}
		if (event == XmlPullParser.START_TAG) {
			value = parseType(parser.getName());
			// This moves from the type's end tag to the value's end tag; nextTag skips whitespace
			// and throws on other text.
			parser.nextTag();
		} else {
			// An empty <value></value> gives "".
			value = text.toString();
		}
		parser.require(XmlPullParser.END_TAG, null, "value");
		return value;
	}

	/**
	 * Reads the type element the parser is on and leaves the parser on its end tag.
	 */
	protected Object parseType(String typeString) throws IOException, XmlPullParserException {
		if (typeString.equals("i4") || typeString.equals("int")) {
			// Bad digits throw NumberFormatException, not IOException.
			return Integer.valueOf(parser.nextText().trim());
		}
		if (typeString.equals("boolean")) {
			// Only "1" is true; "true" and "0" both give false.
			return Boolean.valueOf("1".equals(parser.nextText().trim()));
		}
		if (typeString.equals("string")) {
			// The string is not trimmed, so its whitespace is kept.
			return parser.nextText();
		}
		if (typeString.equals("dateTime.iso8601")) {
			return parseDate(parser.nextText().trim());
		}
		if (typeString.equals("base64")) {
			// getBytes uses the platform charset, which is enough for Base64's ASCII alphabet.
			return Base64.decode(parser.nextText().trim().getBytes());
		}
		if (typeString.equals("struct")) {
			return parseStruct();
		}
		if (typeString.equals("array")) {
			return parseArray();
		}
		throw new IOException("Unsupported XML-RPC type: " + typeString);
	}

	private Hashtable parseStruct() throws IOException, XmlPullParserException {
		Hashtable struct = new Hashtable();
		// An empty struct returns at once, because the first nextTag lands on the struct end tag.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "member");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "name");
			String name = parser.nextText();
			parser.nextTag();
			Object value = parseValue();
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, "member");
			// When a name repeats, the later member replaces the earlier one.
			struct.put(name, value);
		}
		parser.require(XmlPullParser.END_TAG, null, "struct");
		return struct;
	}

	private Vector parseArray() throws IOException, XmlPullParserException {
		Vector array = new Vector();
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "data");
		// An empty data element gives an empty Vector.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			array.addElement(parseValue());
		}
		parser.require(XmlPullParser.END_TAG, null, "data");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "array");
		return array;
	}

	/**
	 * Parses yyyyMMddTHH:mm:ss (dashes in the date are allowed).
	 */
	private Object parseDate(String text) throws IOException {
		// The dashes at positions 4 and 7 are removed so that the fixed offsets below work on both
		// forms.
		String compact = text.length() > 8 && text.charAt(4) == '-' ? text.substring(0, 4) + text.substring(5, 7) + text.substring(8) : text;
		try {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// clear zeroes the milliseconds and any fields not set below; otherwise they would
			// come from the current time.
			calendar.clear();
			calendar.set(Calendar.YEAR, Integer.parseInt(compact.substring(0, 4)));
			// Calendar months start at 0.
			calendar.set(Calendar.MONTH, Integer.parseInt(compact.substring(4, 6)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(compact.substring(6, 8)));
			// Fields are read by position: characters 8, 11 and 14 are skipped, not checked.
			// Anything after position 17 is ignored.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(compact.substring(9, 11)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(compact.substring(12, 14)));
			calendar.set(Calendar.SECOND, Integer.parseInt(compact.substring(15, 17)));
			return calendar.getTime();
		} catch (RuntimeException e) {
			throw new IOException("Invalid XML-RPC date: " + text);
		}
	}
}
