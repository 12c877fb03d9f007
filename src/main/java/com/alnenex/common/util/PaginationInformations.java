/*
 * Caches page counts per chapter inside a PaginationInformation, grouped by pagination key, and
 * answers how far pagination has got. Each key maps to an IntIntMap from chapter index to page
 * count; putNumberOfPages fills it and the query methods read it. Every lookup goes through
 * getChapterLengthsByChapterIndex, which creates and stores an empty map for an unknown key, so
 * even read-only calls can add entries to the table.
 */
package com.alnenex.common.util;

import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.util.Applications;
import org.obtebex.mobile.util.IntIntMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaginationInformations {

	private static final Logger log = LoggerFactory.getLogger( PaginationInformations.class );

	public PaginationInformations() {
		// A static class.
	}

	public static void putNumberOfPages( PaginationInformation pi, int chapterIndex,
			Pagination pagination ) {
		String paginationKey = pagination.getKey();
		// Only a complete pagination has its page count stored; otherwise the call just logs an
		// error and caches nothing.
		if ( pagination.isPaginationComplete() ) {
			int numberOfPages = pagination.getPages().size();
			IntIntMap lengths = getChapterLengthsByChapterIndex( pi, paginationKey );
			int previousNumberOfPages = lengths.get( chapterIndex );
			// A value of -1 is treated as no earlier entry; a different earlier count is logged
			// and then overwritten.
			if ( previousNumberOfPages != -1 && previousNumberOfPages != numberOfPages ) {
				log.error( "There was a previous number of pages cached for the chapter index "
						+ chapterIndex + "and pagination key \"" + paginationKey + "\".  Overwriting "
						+ previousNumberOfPages + " with " + numberOfPages + "." );
			}
			lengths.put( chapterIndex, numberOfPages );
		} else {
			log.error( "Pagination is not complete for the chapter index " + chapterIndex
					+ "and pagination key \"" + paginationKey
					+ "\".  Cannot cache the number of pages for this chapter yet!" );
		}
	}

	private static IntIntMap getChapterLengthsByChapterIndex( PaginationInformation pi,
			String paginationKey ) {
		PersistableTable chapterLengthsByKey = pi.getChapterLengthsByPaginationKey();
		IntIntMap chapterLengthsByChapterIndex = (IntIntMap) chapterLengthsByKey.get( paginationKey );
		// On first use of a key an empty map is created and put into the table, so later puts on
		// the returned map are kept.
		if ( chapterLengthsByChapterIndex == null ) {
			chapterLengthsByChapterIndex = Applications.getApplication().getObjectFactory()
					.createIntIntMap();
			chapterLengthsByKey.put( paginationKey, chapterLengthsByChapterIndex );
		}
		return chapterLengthsByChapterIndex;
	}

	public static int getNumberOfPages( PaginationInformation pi, String paginationKey,
			int chapterIndex ) {
		IntIntMap chapterLengthsByChapterIndex = getChapterLengthsByChapterIndex( pi, paginationKey );
		return chapterLengthsByChapterIndex.get( chapterIndex );
	}

	public static int getNumberOfChaptersPaginated( PaginationInformation pi, String paginationKey ) {
		IntIntMap chapterLengthsByChapterIndex = getChapterLengthsByChapterIndex( pi, paginationKey );
		return chapterLengthsByChapterIndex.size();
	}

	/**
	 * Compares the number of chapters with a cached count against the spine count: 12 spines with
	 * 12 cached chapters gives true, with 11 it gives false.
	 */
	public static boolean isPaginationComplete( PaginationInformation pi, int numberOfInfoSpines,
			String paginationKey ) {
		int number = getNumberOfChaptersPaginated( pi, paginationKey );
		return number == numberOfInfoSpines;
	}

	private static boolean isChapterPaginated( IntIntMap chapterLengthsByChapterIndex, int chapterIndex ) {
		return chapterLengthsByChapterIndex.containsKey( chapterIndex );
	}

	public static boolean isChapterPaginated( PaginationInformation pi, int chapterIndex,
			String paginationKey ) {
		IntIntMap chapterLengthsByChapterIndex = getChapterLengthsByChapterIndex( pi, paginationKey );
		return isChapterPaginated( chapterLengthsByChapterIndex, chapterIndex );
	}

	/**
	 * Returns true for chapterIndex 0 or below without touching the table; for 3 it checks
	 * chapters 0, 1 and 2 and stops at the first one with no cached count.
	 */
	public static boolean arePreviousChaptersPaginated( PaginationInformation pi, int chapterIndex,
			String paginationKey ) {
		boolean allChaptersArePaginated = true;
		if ( chapterIndex > 0 ) {
			IntIntMap chapterLengthsByChapterIndex = getChapterLengthsByChapterIndex( pi,
					paginationKey );

			/*
			 * Chapters are indexed from 0, so the chapters before chapterIndex
			 * are 0 through chapterIndex - 1.
			 */
			for ( int i = 0; i < chapterIndex; i++ ) {
				allChaptersArePaginated = isChapterPaginated( chapterLengthsByChapterIndex, i );
				if ( allChaptersArePaginated == false ) {
					break;
				}
			}
		}
		return allChaptersArePaginated;
	}
}
