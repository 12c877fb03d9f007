/*
 * Declares the application-wide accessor contract that reader code uses to reach its shared
 * clients and services, a cover base URL, a thread pool for pagination, and device details. Other
 * code in this document reaches it through EreaderApplications.getApplication(): the bookshelf
 * client builds its version and device strings from it, and Pageable takes the font descriptor
 * from its preference service. Whether each getter returns one shared instance or a new one is
 * left to the implementing class.
 */
package com.alnenex.common;

import com.alnenex.common.service.AbstractBookShelfService;
import com.alnenex.common.service.AbstractDictionaryService;
import com.alnenex.common.service.AbstractEncryptionService;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.service.AbstractNoteService;
import com.alnenex.common.service.AbstractUnlockService;
import com.alnenex.common.service.AlertService;
import com.alnenex.common.service.CompressionService;
import com.alnenex.common.service.DisplayService;
import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.ScreenService;
import com.alnenex.common.service.book.AbstractBookmarkService;
import com.alnenex.common.service.book.AbstractPaginationService;
import com.alnenex.common.service.book.CurrentPositionService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.Application;

public interface EreaderApplication extends Application
{

    //clients
    public abstract AbstractBookshelfClient getBookshelfClient();
    public abstract AbstractBookDownloadClient getBookDownloadClient();

    //services
    public abstract AbstractBookShelfService getBookshelfService();
    public abstract AbstractNoteService getNoteService();
    public abstract AbstractDictionaryService getDictionaryService();
    public abstract CurrentPositionService getCurrentPositionService();
    public abstract AbstractBookmarkService getBookmarkService();
    public abstract AbstractPaginationService getPaginationService();
    public abstract AlertService getAlertService();
    public abstract AbstractFileService getFileService();
    /**
     * Pageable.createNewPaginations reads the current font descriptor from this service once per
     * call and builds every new Pagination with it.
     */
    public abstract PreferenceService getPreferenceService();
    public abstract EreaderObjectFactory getEreaderObjectFactory();
    public abstract DisplayService getDisplayService();
    public abstract AbstractEncryptionService getEncryptionService();
    public abstract CompressionService getCompressionService();
    public abstract ScreenService getScreenService();
    public abstract AbstractUnlockService getUnlockService();

    //application specific urls
    public String getCoverBaseUrl();

    public ThreadPool getPaginationThreadPool();

    //device information
    public String getPlatform();
    /**
     * The bookshelf client appends this after its platform code and one space to form its version
     * string.
     */
    public String getVersion();
    /**
     * The bookshelf client returns this value unchanged as its device information.
     */
    public String getDeviceModel();

}
