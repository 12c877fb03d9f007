package com.alnenex.common.service;

import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.parser.AbstractPageablePaginator;

import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;
import org.obtebex.mobile.util.ObjectFactory;

/**
 * A factory for objects that are eReader-specific.
 * 
 */
public interface EreaderObjectFactory extends ObjectFactory {

	/**
	 * Builds a paginator for one pageable unit using the given pagination, and may throw any
	 * Throwable.
	 */
	public abstract AbstractPageablePaginator createPageablePaginator(Pageable bookChapter, Pagination pagination)
			throws Throwable;

	/**
	 * Builds an image descriptor for an image in the given book that fits the given available width and height.
	 */
	public abstract AbstractImageDescriptor createImageDescriptor(BookEntry bookEntry, ImageAttributes imageInfo,
			int availableWidth, int availableHeight);

	/**
	 * Opens an EPUB file with a security token and a password.
	 */
	public abstract EpubFile createEpubFile(String filePath, String securityToken, String password) throws Exception;

	public abstract EpubFile createEpubFile(String filePath) throws Exception;

}
