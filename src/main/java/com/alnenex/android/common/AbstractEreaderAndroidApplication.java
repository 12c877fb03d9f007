/*
 * Serves as the Android base of the e-reader application, creating each shared service the first
 * time it is asked for and then returning that same instance. The constructor registers the
 * instance with EreaderAndroidApplications, so other code can reach these getters. Four services
 * come from abstract factory methods that a subclass supplies; the rest are built from fixed
 * Android classes in this package. Each getter checks its own field for null, so services are
 * created in whatever order callers first request them, and a service that is never requested is
 * never built.
 */
package com.alnenex.android.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alnenex.android.common.service.DictionaryService;
import com.alnenex.android.common.service.EncryptionService;
import com.alnenex.android.common.service.UnlockService;
import com.alnenex.android.common.service.book.BookmarkService;
import com.alnenex.android.common.service.book.BookshelfService;
import com.alnenex.android.common.service.book.NoteService;
import com.alnenex.android.common.service.book.PaginationService;
import com.alnenex.android.common.util.EreaderAndroidApplications;
import com.alnenex.common.EreaderApplication;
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
import com.alnenex.common.service.book.CurrentPositionService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;

import org.apache.commons.threadpool.DefaultThreadPool;
import org.apache.commons.threadpool.ThreadPool;
import org.apache.http.impl.client.DefaultHttpClient;
import org.obtebex.android.Activity;
import org.obtebex.android.Application;
import org.obtebex.android.util.Activities;
import org.obtebex.mobile.util.ObjectFactory;

public abstract class AbstractEreaderAndroidApplication extends
		Application implements EreaderApplication
{
	/**
	 * Each of these fields caches the value returned by its getter; null means the service has not
	 * been created yet.
	 */
	private AbstractBookshelfClient bookshelfClient;
	private AbstractBookDownloadClient bookDownloadClient;
	private ScreenService screenService;
	private AbstractFileService fileService;
	private ThreadPool paginationThreadPool;
	private AbstractEncryptionService encryptionService;
	private EreaderObjectFactory ereaderObjectFactory;
	private PreferenceService preferenceService;
	private AbstractUnlockService unlockService;
	private AbstractBookmarkService bookMarkService;
	private CurrentPositionService currentPositionService;
	private PaginationService paginationService;
	private AbstractNoteService noteService;
	private AbstractDictionaryService dictionaryService;
	private DisplayService displayService;
	private AlertService alertService;
	private CompressionService compressionService;

	/**
	 * Registration happens in the base constructor, so the object is published before any subclass
	 * constructor body has run and before any service exists.
	 */
	public AbstractEreaderAndroidApplication()
	{
		EreaderAndroidApplications.setApplication(this);
	}

	/**
	 * Subclasses provide these four objects; each hook runs only when its getter finds the cached
	 * field null, which is normally once.
	 */
	protected abstract AbstractBookshelfClient createBookshelfClient();
	

	protected abstract AbstractBookDownloadClient createBookDownloadClient();

	protected abstract ScreenService createScreenService();

	protected abstract AbstractFileService createFileService();
	

	/**
	 * If the factory returns null, the field stays null and the next call runs
	 * createBookshelfClient again rather than caching the null.
	 */
	public AbstractBookshelfClient getBookshelfClient()
	{
		if (bookshelfClient == null)
			bookshelfClient = createBookshelfClient();
		
		return bookshelfClient;
	}
	
	public AbstractBookDownloadClient getBookDownloadClient()
	{
		if (bookDownloadClient == null)
			bookDownloadClient = createBookDownloadClient();
		
		return bookDownloadClient;
	}

	
	public ScreenService getScreenService()
	{
		if (screenService == null)
			screenService = createScreenService();
		
		return screenService;
	}
	
	public AbstractFileService getFileService()
	{
		if (fileService == null)
			fileService = createFileService();
		
		return fileService;
	}
	
	/**
	 * The pool is created with a size of three on first use and shared by every caller, so all
	 * pagination work draws on the same three slots.
	 */
	public ThreadPool getPaginationThreadPool()
	{
		if (paginationThreadPool == null)
			paginationThreadPool= new DefaultThreadPool(3);
		
		return paginationThreadPool;
		
	}
	
	private DefaultHttpClient httpClient;
	
	/**
	 * Creation goes through the private setter, so the setter is the only place the cached client
	 * is assigned.
	 */
	public DefaultHttpClient getHttpClient()
	{
		if(httpClient == null)
			setHttpClient(new DefaultHttpClient());
		
		return httpClient;
	}
	
	private void setHttpClient(DefaultHttpClient httpClient)
	{
		this.httpClient = httpClient;
	}
	

	
	private AbstractBookShelfService bookShelfService;
	
	/**
	 * Unlike the four abstract hooks, this getter and the ones after it pick a concrete class
	 * directly, so a subclass must override the getter itself to change it.
	 */
	public AbstractBookShelfService getBookshelfService()
	{
		if (bookShelfService == null)
			bookShelfService = new BookshelfService();

		return bookShelfService;
	}

	

	/**
	 * The fully qualified name is needed because the imported CompressionService type has the same
	 * simple name. Display, preference, object-factory, current-position and alert services follow
	 * the same pattern.
	 */
	public CompressionService getCompressionService()
	{
		if (compressionService == null)
			compressionService = new com.alnenex.android.common.service.CompressionService();
		
		return compressionService;
	}

	public DisplayService getDisplayService() 
	{
		if(displayService == null)
			displayService = new com.alnenex.android.common.service.DisplayService();
		
		return displayService;
	}

	public AbstractEncryptionService getEncryptionService() 
	{
		if(encryptionService == null)
			encryptionService = new EncryptionService();
		
		return encryptionService;
	}

	public EreaderObjectFactory getEreaderObjectFactory()
	{
		if (ereaderObjectFactory == null)
			ereaderObjectFactory = new com.alnenex.android.common.service.EreaderObjectFactory();
		
		return ereaderObjectFactory;
	}
	
	/**
	 * Delegating here means getObjectFactory and getEreaderObjectFactory always hand out one
	 * shared factory instance.
	 */
	public ObjectFactory getObjectFactory()
	{
		return getEreaderObjectFactory();
	}

	public PreferenceService getPreferenceService() 
	{
		if(preferenceService == null)
			preferenceService = new com.alnenex.android.common.service.PreferenceService();
		
		return preferenceService;
	}

	
	public AbstractUnlockService getUnlockService() 
	{
		if(unlockService == null)
			unlockService = new UnlockService();
		
		return unlockService;
	}

	/**
	 * This method needs a main activity to be registered with Activities, since it reads package
	 * information through that activity. A NameNotFoundException for the app's own package is
	 * rethrown unchecked, so callers never have to handle it.
	 */
	public String getVersion() 
	{
        Activity activity = Activities.getMainActivity();
        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );

            return packageInfo.versionName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            throw new IllegalStateException( "Error getting application version", e );
        }
	}

	/**
	 * The model comes from the device's build properties and is read on each call, never cached.
	 */
	public String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	/**
	 * The platform name is a fixed literal, not a value read from the device.
	 */
	public String getPlatform()
	{
		return "android";
	}


	/**
	 * These getters implement EreaderApplication methods and cache their results in the same way
	 * as the getters above.
	 */
	@Override
	public AbstractBookmarkService getBookmarkService()
	{
		if(bookMarkService == null)
			bookMarkService = new BookmarkService();
		
		return bookMarkService;
	}

	@Override
	public CurrentPositionService getCurrentPositionService()
	{
		if(currentPositionService == null)
			currentPositionService = new com.alnenex.android.common.service.book.CurrentPositionService();
		
		return currentPositionService;
	}


	@Override
	public PaginationService getPaginationService()
	{
		if(paginationService == null)
			paginationService = new PaginationService();
		
		return paginationService;
	}

	@Override
	public AbstractNoteService getNoteService()
	{
		if(noteService == null)
			noteService = new NoteService();
		
		return noteService;
	}
	
	@Override
	public AbstractDictionaryService getDictionaryService(){
		if(dictionaryService == null)
			dictionaryService = new DictionaryService();
		return dictionaryService;
	}
	
	@Override
	public AlertService getAlertService(){
		if (alertService == null){
			alertService = new com.alnenex.android.common.service.AlertService();
		}
		return alertService;
	}

    

}
