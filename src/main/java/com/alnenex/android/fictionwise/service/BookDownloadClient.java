/*
 * Adapts the shared book download client to the store: the download URL comes from
 * HttpRequests.getStoreUrl(), and both queue checks and new downloads go to the worker returned by
 * AbstractOnlineBookshelfActivity.getWorker(), so isDownloadQueued reports on the same queue that
 * retrieveBook adds to.
 */
package com.alnenex.android.fictionwise.service;

import com.alnenex.android.common.service.book.QueuedBookDownloadingRunnable;
import com.alnenex.android.common.ui.bookshelf.AbstractOnlineBookshelfActivity;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.download.BookDownloadCallback;
import com.alnenex.common.util.HttpRequests;

public class BookDownloadClient extends AbstractBookDownloadClient
{
	@Override
    public String getDownloadUrl(){
		return HttpRequests.getStoreUrl();
	}
	
    public boolean isDownloadQueued(Book downloadBook)
    {
        return AbstractOnlineBookshelfActivity.getWorker().isDownloadQueued(downloadBook);
    }
    
    public void retrieveBook(Book downloadBook, boolean informUserOnError, BookDownloadCallback callback)
    {
        QueuedBookDownloadingRunnable runnable = AbstractOnlineBookshelfActivity.getWorker();
        runnable.queueBookDownload(downloadBook, informUserOnError, callback);
    }
    
    /**
     * Delegates to the inherited two-argument overload, passing true for its flag.
     */
    public String getRequestXml(Book book)
    {
        return getRequestXml(book, true);
    }
}
