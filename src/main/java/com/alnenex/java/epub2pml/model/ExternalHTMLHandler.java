/*
 * Maps an href to PML text or to a stream of rendered data.
 */
package com.alnenex.java.epub2pml.model;

import java.io.IOException;
import java.io.InputStream;

public interface ExternalHTMLHandler {

	public String getPmlForHtml(String href) throws IOException;

	public InputStream getRenderedDataForHtml(String href) throws IOException;
	
}
