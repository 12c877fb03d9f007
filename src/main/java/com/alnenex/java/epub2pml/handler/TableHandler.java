package com.alnenex.java.epub2pml.handler;

import com.alnenex.java.epub2pml.model.EPUBFile;

/**
 * Turns the tables of a book into PML. Set on an EPUBFile, it is given each table's markup;
 * without one the converter lays the table out as text (XHTMLHandler.renderTableAsText).
 */
public interface TableHandler {

	/**
	 * The PML for table, the markup of one table element, or null to write nothing; handler is
	 * the chapter's converter, whose renderTableAsText writes a text layout.
	 */
	public String getPMLForTableTag(String table, EPUBFile file, XHTMLHandler handler) throws Exception;

}
