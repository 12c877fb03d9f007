/*
 * Looks up a book's cover image: for a downloaded Pdb book it builds an entry, reads its header
 * and asks the entry for the image stored under a fixed file name. In every other case, and on any
 * failure, it returns null.
 */
package com.alnenex.common.util;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookHeaderService;
import com.alnenex.common.service.book.PdbBookEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Images extends org.obtebex.mobile.util.Images {

	public static final int COVER_IMAGE_THUMB_WIDTH = 40;
	public static final int COVER_IMAGE_THUMB_HEIGHT = 70;
	public static final int IMAGE_METADATA_LENGTH = 62;

	private static final Logger log = LoggerFactory.getLogger( Images.class );

	private static final String PDB_COVER_IMAGE_FILENAME = "cover.png";

	public static byte[] getCoverImageData( Book book ) {
		byte data[] = null;
		// Books that are not downloaded or not Pdb books skip the lookup and get null.
		if ( book.isDownloaded() && Books.isPdbBook( book ) != false ) {

			log.info( "Getting cover image for " + book.getTitle() );
			try {
				PdbBookEntry pdbBookEntry = new PdbBookEntry( book );
				// The header is read into the entry before getImageData is called on that same
				// entry.
				BookHeaderService.readHeader( pdbBookEntry );
				data = pdbBookEntry.getImageData( PDB_COVER_IMAGE_FILENAME );
			} catch ( Throwable e ) {
				data = null;
				log.warn( book.getTitle() + " either has no cover image or there was an error when retreiving it." );
			}
		}
		return data;
	}
}
