/*
 * Abstract base holding two lazily created persistable tables, link anchors and chapter lengths by
 * pagination key, while subclasses report whether chapter parsing has finished.
 */
package com.alnenex.common.model.book;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.rt.persistence.Persistable;

public abstract class PaginationInformation implements Persistable {

	private PersistableTable linkAnchors;
	private PersistableTable chapterLengthsByPaginationKey;

	public PersistableTable getLinkAnchors() {
		
		// Created on first access, so the getter never returns null and repeated calls share one
		// table.
		if (linkAnchors == null) 
			linkAnchors = new PersistableTable();
		
		return linkAnchors;
	}

	public PersistableTable getChapterLengthsByPaginationKey() {
		
		if (chapterLengthsByPaginationKey == null)
			chapterLengthsByPaginationKey = new PersistableTable();
		
		return chapterLengthsByPaginationKey;
	}
	
	public abstract boolean isChapterParsingComplete();
}
