package com.alnenex.common.net;

import com.alnenex.common.model.BookshelfResponse;

/**
 * The download outcome is reported through onSuccess with a parsed response, or through onFailure
 * with a message.
 */
public interface BookshelfDownloadCallback {

	/**
	 * Called after the bookshelf has been successfully downloaded and parsed.
	 * @param bookshelfResponse The response built from the data returned from the
	 * server.
	 */
	public void onSuccess(BookshelfResponse bookshelfResponse);

	/**
	 * Called if any errors occur while downloading the bookshelf.
	 * @param errorMessage The message from the error.
	 */
	public void onFailure(String errorMessage);
}
