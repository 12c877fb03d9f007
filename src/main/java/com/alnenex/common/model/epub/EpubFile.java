/*
 * Read access to an EPUB: chapters by spine index, files by name, lock state, author and title.
 */
package com.alnenex.common.model.epub;

import java.io.IOException;
import java.io.InputStream;

public interface EpubFile {

	Chapter getChapter(int index);
	int getSpineSize();
	int getOPFItemIndexForFilename(String filename);
	String getFilename(int index);
	InputStream getFile(String filename) throws IOException;
	boolean isLocked();
	
	String getAuthor();
	String getTitle();
}
