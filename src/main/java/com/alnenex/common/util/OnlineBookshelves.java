/*
 * Holds a page-size constant and one shared serial runner for image downloads, built over the
 * application's thread pool on the first call and reused afterwards.
 */
package com.alnenex.common.util;

import org.obtebex.mobile.util.thread.ThreadPoolSerialRunner;

public class OnlineBookshelves {
    
    private static ThreadPoolSerialRunner imageDownloadSerialRunner;
    
    public static final int NUMBER_OF_BOOKS_PER_PAGE = 20;

    public static ThreadPoolSerialRunner getImageDownloadSerialRunner()
    {
	if (imageDownloadSerialRunner == null)
	{
	    imageDownloadSerialRunner = new ThreadPoolSerialRunner(EreaderApplications.getApplication().getThreadPool());
	}
	return imageDownloadSerialRunner;
    }

}
