/*
 * Builds small XML strings by hand: one element with escaped text, optionally with one escaped
 * attribute, a document with a declaration, and a helper that strips such a declaration.
 */
package org.obtebex.mobile.util.xml;

import org.apache.commons.lang.StringEscapeUtils;
import org.obtebex.mobile.util.text.Text;

public class XmlStrings {

    public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    public static String getElementString(String tagName, String element) {
        StringBuffer tag = new StringBuffer();

        tag.append("<").append(tagName);

        // Content that Text.isNull reports gives a self-closing tag. Otherwise the text is
        // escaped, so ("a", "x<y") yields <a>x&lt;y</a>. The tag name is appended unescaped.
        if (Text.isNull(element)) {
            tag.append("/>");
        } else {

            element = StringEscapeUtils.escapeXml( element );

            tag.append(">").append(element).append("</").append(tagName).append(">");
        }

        return tag.toString();
    }

    public static String getElementWithAttrString(String tagName, String attrName, String attrVal, String element) {
        StringBuffer tag = new StringBuffer();

        // Only the attribute value is escaped, and the attribute is written even when the element
        // is self-closing.
        tag.append("<").append(tagName).append(" ").append(attrName).append("=\"").append(StringEscapeUtils.escapeXml(attrVal)).append("\"");

        if (Text.isNull(element)) {
            tag.append("/>");
        } else {

            element = StringEscapeUtils.escapeXml( element );

            tag.append(">").append(element).append("</").append(tagName).append(">");
        }

        return tag.toString();
    }

    public static String newElementInstance(String tagName, String element) {
        StringBuffer tag = new StringBuffer();

        tag.append("<?xml version = '1.0'?>\n");
        tag.append(getElementString(tagName, element));

        return tag.toString();
    }

    public static String removeXMLDeclaration(String xml) {
        String val = "";
        if (!Text.isNull(xml)) {

            // Drops everything through the first ?>, so "<?xml version = '1.0'?>\n<a/>" becomes
            // "\n<a/>" with its newline kept. Input without ?> is returned whole, and input that
            // Text.isNull reports gives an empty string.
            int tagStart = xml.indexOf("?>");

            if (tagStart == -1) {
                val = xml;
            } else {
                val = xml.substring(tagStart + 2, xml.length());
            }
        }

        return val;
    }
}
