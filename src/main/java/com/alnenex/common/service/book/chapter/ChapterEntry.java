/*
 * Represents one chapter of a book as something that can be paged, opens its text through the book
 * entry, and holds a map of paginations keyed by dimension. When its details ask it to update, it
 * keeps its current map if that map already has the first requested dimension. Otherwise it loads
 * every dimension from the pagination service's database, and only if that fails does it ask for
 * new paginations.
 */
package com.alnenex.common.service.book.chapter;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.Paginations;
import com.alnenex.common.util.io.CountingReader;

import java.util.Vector;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.mobile.util.java.Classes;

public class ChapterEntry extends Pageable {
	private int chapterIndex;
	private ChapterDetails chapterDetails;

	/**
	 * Package-private, so ChapterDetails creates these and caches one per chapter index.
	 */
	ChapterEntry(ChapterDetails chapterDetails, int chapterIndex) {
		super(chapterDetails.getBookEntry());

		setChapterDetails(chapterDetails);
		setChapterIndex(chapterIndex);
	}

	public CountingReader openReader() throws Exception {
		return getBookEntry().openChapterReader( getChapterIndex() );
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	private void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String toString() {
		return new StringBuffer().append(Classes.getSimpleName(this)).append(" and ").append(getBookEntry()).append(" and chapter index ").append(getChapterIndex()).toString();
	}

	void updatePaginations(Vector paginationDimensions) {
		Map newPaginations = reusePaginationsIfPossible(paginationDimensions);

		if(newPaginations == null) {
			//Check the database in case some paginations are stored already
			newPaginations = getPaginationsFromDatabase(paginationDimensions);
		}//end if

		if(newPaginations == null) {
			//Now we need to create the paginations
			newPaginations = createNewPaginations(paginationDimensions);
		}//end if

		setPaginations(newPaginations);
	}

	/**
	 * All or nothing: with dimensions A and B, if A is stored but B is not, the partial map is
	 * dropped and null is returned, so new paginations get created. An empty dimension list yields
	 * an empty, non-null map.
	 */
	private Map getPaginationsFromDatabase(Vector paginationDimensions) {
		Map newPaginations = new HashMap();

		for(int i = 0; i < paginationDimensions.size(); i++) {
			int[] entry = (int[])paginationDimensions.elementAt(i);
			int width = entry[0];
			int height = entry[1];

			Pagination pagination = getApplication().getPaginationService().getPaginationFromDatabase(this, width, height);

			if(pagination == null) {
				newPaginations = null;

				break;
			} else {
				newPaginations.put(pagination.getKey(), pagination);
			}//end if..else...
		}//end for..

		return newPaginations;
	}

	private EreaderApplication getApplication() {
		return EreaderApplications.getApplication();
	}

	private Map reusePaginationsIfPossible(Vector paginationDimensions) {
		Map newPaginations = null;

		if(getPaginations() != null) {
			// Only the first dimension is checked, so the whole current map is kept even when
			// later dimensions are missing from it; firstElement throws if the Vector is empty.
			int[] firstEntry = (int[])paginationDimensions.firstElement();
			int width = firstEntry[0];
			int height = firstEntry[1];

			String key = Paginations.getKey(width, height);

			if(getPaginations().containsKey(key)) {
				newPaginations = getPaginations();
			}//end if
		}//end if

		return newPaginations;
	}

	public ChapterDetails getChapterDetails() {
		return chapterDetails;
	}

	private void setChapterDetails(ChapterDetails chapterDetails) {
		this.chapterDetails = chapterDetails;
	}
}
