/*
 * Chapter contract giving a level, a label and a content Reader.
 */
package com.alnenex.common.model.epub;

import java.io.Reader;

public interface Chapter {

	int getLevel();
	String getLabel();
	Reader getReader() throws Exception;
}
