/*
 * Requests the full list of books pending download and hands the outcome to a
 * DownloadPendingBooksRunnable.PendingBookListCallback. onRun() posts the request with the given
 * credentials and parses a 200 reply; a parsed list goes to setPendingBookList, while a server
 * error or an exception sets only an error message. Whatever happened, processPendingBooks() is
 * then called once on this worker, so the callback's count decides which message the user sees.
 */
package com.alnenex.android.fictionwise.service;

import com.alnenex.android.common.service.auth.CredentialedWebServiceRunnable;
import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.shelf.BookshelfResponseParser;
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
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Sends the request to the server to get a list of all the books pending download
 */
public class PendingDownloadsRequestRunnable extends CredentialedWebServiceRunnable
{
    private static final Logger log = LoggerFactory.getLogger(PendingDownloadsRequestRunnable.class);
    
    /**
     * Must be set before onRun, since onRun dereferences it on every path; the constructor sets
     * it.
     */
    private DownloadPendingBooksRunnable.PendingBookListCallback pendingBookListCallback;
    
    public PendingDownloadsRequestRunnable(String username, String password, 
            AbstractHttpClient httpClient, DownloadPendingBooksRunnable.PendingBookListCallback pendingBookListCallback )
    {
        super(username, password, httpClient);
        
        setPendingBookListCallback( pendingBookListCallback );
    }
    
    @Override
    protected void onRun()
    {
        try
        {            
            String username = getUsername();
            String password = getPassword();
            HttpPost httpPost = new HttpPost( new URI(HttpRequests.getStoreUrl()) );
                
            // Offset 0 and a size of Integer.MAX_VALUE ask for every pending book in one reply
            // rather than a page.
            String postData = HttpRequests.getPendingDownloadsRequestXml(0, Integer.MAX_VALUE, username, password );
            StringEntity entity = new StringEntity(postData);
            httpPost.setEntity(entity);
            
            HttpResponse response = getHttpClient().execute(httpPost);
            // A non-OK status sets neither list nor message, so the callback keeps its
            // FAILED_LOGIN count and reports an error with an empty message.
            if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();
                String responseStr = IOUtility.getInputStreamAsString(inputStream);
                log.debug( responseStr );
                
                BookshelfResponse br = BookshelfResponseParser.parseResponse( responseStr );
                if ( br.isError() )
                {
                    log.error( "Server returned failure: " + br.getMessage() );
                    getPendingBookListCallback().setErrorMessage(br.getMessage());
                }
                else
                {
                    Vector<Book>  pendingBooks = getBooks(br);
                	getPendingBookListCallback().setPendingBookList(pendingBooks);                                    
                }
            }
        }
        catch( Throwable t)
        {        
            log.error("Exception while retreiving pending downloads.",t );   
            // t.toString() gives the exception class name along with its message, so the toast
            // shows something even when the message is null.
            getPendingBookListCallback().setErrorMessage(t.toString());
        }
        // Placed after the try/catch so it runs on success, server error, non-OK status and
        // exception alike.
        getPendingBookListCallback().processPendingBooks();
    }
    
    private Vector<Book>  getBooks( BookshelfResponse br )
    {
        Vector<Book>  pendingBooks = br.getBooks();
        return pendingBooks;
    }
    
    public void setPendingBookListCallback( DownloadPendingBooksRunnable.PendingBookListCallback pendingBookListCallback ){ this.pendingBookListCallback = pendingBookListCallback; }
    
    public DownloadPendingBooksRunnable.PendingBookListCallback getPendingBookListCallback(){ return this.pendingBookListCallback; }
}
