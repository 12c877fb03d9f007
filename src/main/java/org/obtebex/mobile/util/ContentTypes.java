package org.obtebex.mobile.util;

/**
 * MIME content type names.
 */
public class ContentTypes {

	public static final String TEXT_XML = "text/xml";
}
