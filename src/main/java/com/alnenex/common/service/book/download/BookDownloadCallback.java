package com.alnenex.common.service.book.download;

import com.alnenex.common.model.book.Book;

/**
 * The definition of a callback for downloading a book.
 * 
 */
public interface BookDownloadCallback 
{
	
	/**
	 * Called once the book has been downloaded.
	 */
	public void onSuccess(Book book);
	
	/**
	 * Called when the download of the book fails.
	 */
	public void onFailure(Book book);

}
