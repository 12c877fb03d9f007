/*
 * Holds the XmlPull feature identifier for enabling relaxed parsing mode.
 */
package org.obtebex.mobile;

public class XmlPullParsers {
	
	public static final String FEATURE_RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";

}
