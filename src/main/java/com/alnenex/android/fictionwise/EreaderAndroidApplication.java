/*
 * Application class that supplies the concrete file, screen, download and bookshelf services
 * through the base class's factory methods, along with the base location for cover images.
 */
package com.alnenex.android.fictionwise;

import com.alnenex.android.common.AbstractEreaderAndroidApplication;
import com.alnenex.android.fictionwise.service.BookDownloadClient;
import com.alnenex.android.fictionwise.service.BookshelfClient;
import com.alnenex.android.fictionwise.service.FWScreenService;
import com.alnenex.android.fictionwise.service.FileService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;

public class EreaderAndroidApplication extends AbstractEreaderAndroidApplication {

	@Override
	protected FileService createFileService() {
		return new FileService();
	}

	@Override
	protected FWScreenService createScreenService() {
		return new FWScreenService();
	}
	
	@Override
	protected AbstractBookDownloadClient createBookDownloadClient() {
		return new BookDownloadClient();
	}
	
	@Override
	public String getCoverBaseUrl() {
		// When the system property ereader.cover.url is set, it overrides the built-in default
		// cover location.
		return System.getProperty("ereader.cover.url", "http://www.covers.example/");
	}
	
	@Override
	protected AbstractBookshelfClient createBookshelfClient() {
		return new BookshelfClient();
	}
	
}
