/*
 * Holds the pagination state of a PDB book: a chapter vector, tables mapping footnote, sidebar and
 * image names to indexes, an int-to-int map of text record character offsets, and a
 * chapter-parsing flag. Every container is created once in the constructor and handed out live by
 * its getter, so callers fill it in place.
 */
package com.alnenex.common.model.book;

import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.util.EreaderApplications;

import java.util.Hashtable;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.IntIntMap;

public class PdbPaginationInformation extends PaginationInformation implements Persistable {

	private final PersistableVector chapters;
	private boolean chapterParsingComplete = false;
	private final PersistableTable footnoteIndexesByName;
	private final PersistableTable imageIndexesByFilename;
	private final IntIntMap textRecordCharOffsets;
	private final PersistableTable sidebarIndexesByName;

	public PdbPaginationInformation() {
		
		chapters= new PersistableVector();
		
		// The map comes from the running application's object factory, so construction needs the
		// application to be set up first.
		EreaderObjectFactory objectFactory = EreaderApplications.getApplication().getEreaderObjectFactory();
		textRecordCharOffsets = objectFactory.createIntIntMap();
		imageIndexesByFilename = new PersistableTable();
		footnoteIndexesByName = new PersistableTable();
		sidebarIndexesByName = new PersistableTable();
	}

	public PersistableVector getChapters() {
		return chapters;
	}

	/**
	 * Declared as Hashtable, which compiles because PersistableTable is a Hashtable subtype; the
	 * caller receives the live table.
	 */
	public Hashtable getImageIndexesByFilename() {
		return imageIndexesByFilename;
	}

	public Hashtable getFootnoteIndexesByName() {
		return footnoteIndexesByName;
	}

	public Hashtable getSidebarIndexesByName() {
		return sidebarIndexesByName;
	}

	public IntIntMap getTextRecordCharOffsets() {
		return textRecordCharOffsets;
	}

	public boolean isChapterParsingComplete() {
		return chapterParsingComplete;
	}

	public void setChapterParsingComplete(boolean chapterParsingComplete) {
		this.chapterParsingComplete = chapterParsingComplete;
	}
}
