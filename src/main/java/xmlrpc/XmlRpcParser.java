/*
 * Extends XmlRpcParserME so that XML-RPC double values are read; other type names go to the
 * inherited parseType.
 */
package xmlrpc;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlRpcParser extends XmlRpcParserME {

	public XmlRpcParser(XmlPullParser parser) {
		super(parser);
	}

	/* Adds support for the double type */
	protected Object parseType(String typeString) throws IOException, XmlPullParserException {
		// The element's text goes to Double.parseDouble, which throws NumberFormatException on
		// non-numeric text.
		if (typeString.equals("double")) {
			return new Double(Double.parseDouble(parser.nextText()));
		}
		return super.parseType(typeString);
	}
}
