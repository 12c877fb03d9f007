package com.alnenex.common.model.book;

import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.Paginations;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * Pagination for one set of render dimensions, font and leading. Pages are persisted; the key
 * combines font descriptor key, width, height and leading, so a change to any of them needs a
 * different Pagination.
 */
public class Pagination implements Persistable {

	// Made with the object: the paginator and the reader ask for it at once from two threads, and
	// two lists made lazily would lose the pages added to the first.
	private PersistableVector pages = new PersistableVector();
	private boolean paginationComplete = false;
	private boolean paginating = false;
	private final int width;
	private final int height;
	private final int leading;
	private final String fontDescriptorKey;
	private final String paginationKey;

	/**
	 * Constructs the Pagination passing in the dimensions of the pagination. 
	 * The dimensions are the width and height of the area to render the text on.
	 * 
	 * @param fontDescriptor The font descriptor used for rendering.
	 * @param width The width for rendering. 
	 * @param height The height for rendering.
	 */
	public Pagination(final FontDescriptor fontDescriptor, final int width, final int height) {
		
		// Only zero is rejected, so negative dimensions pass this check despite the message.
		if (width == 0 || height == 0)
			throw new IllegalArgumentException("The dimensions for pagination must be greater than 0.  Dimension passed in: " + width + "x" + height);
		
		this.width = width;
		this.height = height;
		
		final PreferenceService preferenceService = EreaderApplications.getApplication().getPreferenceService();
		// Leading is captured once at construction; a later preference change does not alter this
		// pagination or its key.
		leading = preferenceService.getLeadingValue();
		
		fontDescriptorKey = fontDescriptor.getKey();
		// The key is computed once from final fields, so it stays stable for the object's
		// lifetime.
		paginationKey = Paginations.getKey(getFontDescriptorKey(), getWidth(), getHeight(), getLeading());
	}

	public PersistableVector getPages() {
		
		// Created lazily, so a persisted instance with a null vector still returns a usable list.
		if (pages == null)
			pages = new PersistableVector();
		
		return pages;
	}

	public String getKey() {
		return paginationKey;
	}
	
	/**
	 * String representation of this Pagination.
	 */
	public String toString() {
		return new StringBuffer("Pagination with dimensions ").append(getWidth()).append('x').append(getHeight()).toString();
	}

	/**
	 * If true, the pagination process has completed for a particular chapter
	 * and dimensions.  Other threads should not initiate pagination.
	 *  
	 * @return boolean If pagination has completed.
	 */
	public boolean isPaginationComplete() {
		return paginationComplete;
	}

	/**
	 * Mark this as having completed pagination.
	 *  
	 * @param paginationComplete If pagination has completed.
	 */
	public void setPaginationComplete(boolean paginationComplete) {
		// The complete and paginating flags are plain fields with no synchronization; callers
		// coordinating threads must order access themselves.
		this.paginationComplete = paginationComplete;
	}

	/**
	 * If true, the pagination process is in progress for a particular chapter
	 * and dimensions.  Other threads should not interrupt the current pagination.
	 * 
	 * @return boolean If pagination is being performed.
	 */
	public boolean isPaginating() {
		return paginating;
	}

	/**
	 * Set whether the pagination build is in progress. 
	 * 
	 * @param paginating If pagination is being performed.
	 */
	public void setPaginating(boolean paginating) {
		this.paginating = paginating;
	}

	/**
	 * Pagination height. 
	 * 
	 * @return int Pagination height. 
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Pagination width.
	 * 
	 * @return int The pagination width.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Pagination font descriptor key.
	 * 
	 * @return String The font descriptor key
	 */
	public String getFontDescriptorKey() {
		return fontDescriptorKey;
	}
	
	/**
	 * Pagination leading.
	 * 
	 * @return int The pagination leading
	 */
	public int getLeading() {
		return leading;
	}
}
