/*
 * Looks up the account's books marked as pending download and queues those not yet on the device,
 * across several thread-pool tasks. run() needs stored credentials and hands a
 * PendingBookListCallback to a PendingDownloadsRequestRunnable, which fills the callback with the
 * book list or an error and then calls processPendingBooks(). That method reports the count and
 * queues each pending book that is neither downloaded nor already queued, giving each a
 * PendingBookDownloadCallback. When one of those downloads succeeds, a
 * ClearPendingBookRequestRunnable posts the book's item id so the server clears its pending mark.
 */
package com.alnenex.android.fictionwise.service;

import com.alnenex.android.common.service.auth.CredentialedWebServiceRunnable;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.download.BookDownloadCallback;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.HttpRequests;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.Toasts;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *Use this to spawn a new Downloading procedure to Download pending books
 */
public class DownloadPendingBooksRunnable implements Runnable
{
    private static final Logger log = LoggerFactory.getLogger(DownloadPendingBooksRunnable.class);
    
    // The number is in milliseconds (e.g. 5000 = 5 seconds)
    private static final int DURATION = 4000;
    
    /**
     * With no stored credentials nothing happens, not even a toast, since the username and
     * password are what the pending-list request sends.
     */
    public void run()
    {
        final PreferenceService ps = EreaderApplications.getApplication().getPreferenceService();
        // User must be logged in to do this
        if ( ps.areCredentialsStored() )
        {
            // Callback that receives the pending book list and queues each pending book for download
            PendingBookListCallback theCallback = new PendingBookListCallback();

            PendingDownloadsRequestRunnable pendingDownloadsRequestThread = new PendingDownloadsRequestRunnable(
                    ps.getUsername(), ps.getPassword(), new DefaultHttpClient(), theCallback );
            
            // invokeLater only queues the request, so the toast below appears before the list is
            // known; the result toasts come later from processPendingBooks.
            EreaderApplications.getApplication().getThreadPool().invokeLater(pendingDownloadsRequestThread);
          
            Toasts.showNotification( "Checking for pending downloads.....", DURATION );
        }
    }
    
    /* Reacts to the outcome of a pending book download */
    private class PendingBookDownloadCallback implements BookDownloadCallback
    {
        /**
         * Only reports the failure; no clear request is sent, so the book's pending mark is not
         * cleared.
         */
        public void onFailure(Book attemptedDownloadBook)
        {
            Toasts.showNotification( "An error ocurred while downloading " + attemptedDownloadBook.getTitle(), DURATION );
        }
        
        /**
         * Credentials are read again from preferences at success time, not captured when the check
         * started.
         */
        public void onSuccess(Book downloadedBook)
        {
            PreferenceService ps = EreaderApplications.getApplication().getPreferenceService();
            // After book is downloaded, the pending bit needs to be cleared
            EreaderApplications.getApplication().getThreadPool().invokeLater(
                new ClearPendingBookRequestRunnable(
                        ps.getUsername(), ps.getPassword(), 
                        new DefaultHttpClient(), downloadedBook.getItemId()));
        }
    }
    
    /*
     * Sends an XML request to the server to clear the pending bit for the specified book -ID
     */
    public class ClearPendingBookRequestRunnable extends CredentialedWebServiceRunnable
    {
        private String bookId;
        
        public ClearPendingBookRequestRunnable(String username, String password, AbstractHttpClient httpClient, String bookId )
        {
            super(username, password, httpClient);
            setBookId( bookId );
        }
        
        /**
         * A non-OK reply is ignored and any exception is only logged, so the user is not told when
         * the pending mark stays set.
         */
        @Override
        protected void onRun()
        {
            try
            {                
                String username = getUsername();
                String password = getPassword();
                HttpPost httpPost = new HttpPost( new URI(HttpRequests.getStoreUrl()) );
                    
                String postData = HttpRequests.getClearPendingDownloadRequestXml( username, password, getBookId() );
                StringEntity entity = new StringEntity(postData);
                httpPost.setEntity(entity);
                
                HttpResponse response = getHttpClient().execute(httpPost);
                if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
                {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    String responseStr = IOUtility.getInputStreamAsString(inputStream);
                    // The reply body is read only to be logged at debug level; nothing in it is
                    // checked.
                    log.debug( responseStr );                
                }
            }
            catch( Throwable t)
            {                
                log.error("Exception while retreiving pending downloads.",t );     
            }
        }
        
        private void setBookId(String bookId)
        {
            this.bookId = bookId;
        }
        
        private String getBookId(){ return this.bookId; }   
    }
    
    /*
     * Handles the callback after books is retrieved from the server
     */
    public class PendingBookListCallback
    {
        /**
         * Sentinel count meaning no list arrived; it stays in place whenever setPendingBookList is
         * never called, whether after a server error, an exception or a non-OK status.
         */
        private static final int FAILED_LOGIN = -1;
        
        private Vector<Book> pendingBookList;
        private int pendingBookListCount = FAILED_LOGIN;
        /**
         * Starts empty, so a non-OK status, which sets no message, yields the error toast with
         * nothing after the colon.
         */
        private String errorMessage = "";
        
        /**
         * The only setter of the count, so count and list change together; after this call the
         * count is the list size and no longer FAILED_LOGIN.
         */
        public void setPendingBookList( Vector<Book>  pendingBookList )
        {
            this.pendingBookList = pendingBookList;
            this.pendingBookListCount = pendingBookList.size();
        }
        
        public int getPendingBookListCount()
        {
            return this.pendingBookListCount;
        }
        
        public Vector<Book>  getPendingBookList()
        {
            return this.pendingBookList;
        }
        
        public void setErrorMessage( String errorMessage )
        {
            this.errorMessage = errorMessage;
        }
        
        private String getErrorMessage()
        {
            return this.errorMessage;
        }
        
        /**
         * Chooses one of three cases by the count: FAILED_LOGIN gives the error toast, 0 gives the
         * no-books toast, and a positive count gives the summary toast plus queuing.
         */
        public void processPendingBooks()
        {
            if( getPendingBookListCount() == FAILED_LOGIN )
                Toasts.showNotification( "An error occurred while downloading the list of pending books: " + getErrorMessage(), 
                        DURATION );
            else if( getPendingBookListCount() == 0 )
                Toasts.showNotification( "There are no pending books to download.", DURATION );
            else if( getPendingBookListCount() > 0 )
            {
                String verbBe = "There ";
                String verbPlural = "";
                Vector<Book>  pendingBookList = getPendingBookList();
                
                // Example: 1 book gives "There is 1 book pending for download." and 3 books give
                // "There are 3 books pending for download."; the count includes books already
                // downloaded, which the loop below skips.
                if( pendingBookList.size() == 1 )
                { 
                    verbBe += "is"; 
                    verbPlural = ""; 
                }
                else
                { 
                    verbBe += "are"; 
                    verbPlural = "s"; 
                }
                
                verbBe = verbBe + " " + pendingBookList.size() + " book";
                Toasts.showNotification( verbBe + verbPlural + " pending for download.", DURATION );
                
                AbstractBookDownloadClient bookDownloadClient = EreaderApplications.getApplication().getBookDownloadClient();
                for( int i = 0 ; i < pendingBookList.size(); i++ )
                {                                        
                    // Only queue if the user doesn't already have this book
                    if( !pendingBookList.elementAt(i).isDownloaded() )
                    { 
                        // Checking the queue first keeps the same book from being queued twice
                        // when the check runs again before an earlier download finishes; a book
                        // already queued gets one dialog per book instead.
                        if( !bookDownloadClient.isDownloadQueued( pendingBookList.elementAt( i ) ) ) 
                        {
                            // false is passed as informUserOnError, so the user learns of a failed
                            // download through the toast in PendingBookDownloadCallback.
                            bookDownloadClient.retrieveBook( pendingBookList.elementAt( i ), false, 
                                    new PendingBookDownloadCallback() );
                            Toasts.showNotification( "Queued " + pendingBookList.elementAt( i ).getTitle() +
                                    " for download.", DURATION ); 
                        }
                        else
                           AlertDialogs.inform( "Book already queued for download" );
                    }
                }
            }
        }
    }
}
