/*
 * Fetches one page of the online bookshelf with the given credentials and reports the outcome to
 * the screen. onRun() posts a bookshelf request for the page starting at startIndex, parses the
 * reply, copies local file paths onto books already on the device, keeps the parsed response for
 * the bookshelf screen and saves the credentials. Success goes to the Handler when one was given,
 * otherwise to a broadcast; failures show a dialog, message the Handler if present and always
 * broadcast.
 */
package com.alnenex.android.fictionwise.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alnenex.android.common.service.auth.CredentialedWebServiceRunnable;
import com.alnenex.android.common.service.book.BookshelfService;
import com.alnenex.android.common.ui.bookshelf.AbstractOnlineBookshelfActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.shelf.BookshelfResponseParser;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.HttpRequests;
import com.alnenex.common.util.OnlineBookshelves;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Vector;

import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.obtebex.android.AlertDialogs;
import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.iterator.VectorIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineBookshelfRequestRunnable extends CredentialedWebServiceRunnable {

	private static final Logger log = LoggerFactory.getLogger(OnlineBookshelfRequestRunnable.class);
	
	/**
	 * Handler message codes for the outcome of the whole page request, not only the login: a
	 * parse, network or server error also sends FAILED_LOGIN_CODE.
	 */
	public static final int FAILED_LOGIN_CODE = 0;
	public static final int SUCCESS_LOGIN_CODE = 1;
	
	private Context context;
	private Handler handler;
	private int startIndex;
	
	/**
	 * handler may be null; it decides whether success is reported by message or by broadcast.
	 */
	public OnlineBookshelfRequestRunnable( Context context, String username, String password, AbstractHttpClient httpClient, int startIndex, Handler handler ){
		super(username, password, httpClient);
		setContext(context);
		setStartIndex(startIndex);
		setHandler( handler );
	}
	
	/**
	 * Broadcasts ONLINEBOOKSHELF_ACTION with status and message extras through the stored Context.
	 */
	private void broadcastUi( String mesaage, String status ){
		Intent intent = new Intent(Intents.ONLINEBOOKSHELF_ACTION);
		intent.putExtra(Intents.STATUS, status);
		intent.putExtra(Intents.MESSAGE, mesaage);		
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastUiSuccess( String mesaage ){
		broadcastUi( mesaage, Intents.SUCCESS );
	}
	
	private void onFailure( String mesaage ){
		AlertDialogs.inform(mesaage);
		if( getHandler() != null )
			getHandler().sendEmptyMessage(FAILED_LOGIN_CODE);
		// Unlike success, failure both messages the Handler and broadcasts, with status
		// "M.processing" and a fixed text.
		broadcastUi("Error downloading bookshelf", "M.processing");
	}

	@Override
	public void onRun() {	
		try
		{  			
			String username = getUsername();
			String password = getPassword();
			
			HttpPost httpPost = new HttpPost( new URI( HttpRequests.getStoreUrl() ) );
			// The page size is fixed at OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE; startIndex
			// sets the offset of the page.
			String postData = HttpRequests.getBookshelfRequestXml(getStartIndex(), OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE, username, password);
			StringEntity entity = new StringEntity(postData);
			httpPost.setEntity(entity);
			
			HttpResponse response = getHttpClient().execute(httpPost);
			if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				String responseStr = IOUtility.getInputStreamAsString(inputStream);
			
                BookshelfResponse br = BookshelfResponseParser.parseResponse( responseStr );
				if ( br.isError() ){
					onFailure( br.getMessage() );
					log.error( "Server returned failure: " + br.getMessage() );
				}
				else
				{
					Vector<Book> onlineBooks = getBooks(br);
                    setExistingFilepathOnBooks(onlineBooks);
                    // keep the response for the bookshelf screen to render from
					AbstractOnlineBookshelfActivity.setLastBookshelfResponse( br );
					// Credentials are saved only after the server returns a non-error bookshelf,
					// so a login the server accepted is what gets stored.
					EreaderApplications.getApplication().getPreferenceService().saveCredentials(username, password);
					
					// Exactly one success signal is sent: the broadcast when no Handler was given,
					// otherwise the SUCCESS_LOGIN_CODE message.
					if( getHandler() == null )
						broadcastUiSuccess("Page loaded successfully");
					else{
						onSuccess();
					}
				}
			}
			else
			{
				// Reading the reply frees the client's connection for a retry.
				EntityUtils.consume(response.getEntity());
				// Example: a 503 reply with reason Service Unavailable produces "The bookstore
				// answered 503 Service Unavailable".
				onFailure("The bookstore answered " + response.getStatusLine().getStatusCode() + " "
						+ response.getStatusLine().getReasonPhrase());
			}
		}
		catch ( Throwable t )
		{		
			// t.getMessage() can be null for some exceptions, and that value is passed to the
			// dialog as is.
			onFailure(t.getMessage());
			log.error("Exception while downloading Bookshelf", t);
		}
	}
	
	/**
	 * Called only when getHandler() is non-null, which keeps the dereference here valid.
	 */
	private void onSuccess(){
		getHandler().sendEmptyMessage(SUCCESS_LOGIN_CODE);
	}
	
	private Vector<Book> getBooks( BookshelfResponse br ){
		Vector<Book> onlineBooks = br.getBooks();
		return onlineBooks;
	}
	
	/**
	 * For each online book, looks up the local bookshelf by Books.getKey and, on a match, copies
	 * the local path onto the online book; unmatched books keep whatever path they came with.
	 */
	@SuppressWarnings("unchecked")
	private void setExistingFilepathOnBooks(Vector onlineBooks){
		BookshelfService bookShelfService = (BookshelfService) EreaderApplications.getApplication().getBookshelfService();
		Iterator books = new VectorIterator( onlineBooks );
		for (; books.hasNext();){
			Book onlineBook = (Book) books.next();
			log.info("Found online book: " + onlineBook.getFilename() );
			String key = Books.getKey(onlineBook);
			Book offlineBook = bookShelfService.getBook(key);
			if ( offlineBook != null)	{
				onlineBook.setPath(offlineBook.getPath());
			}
		
		}
	}

	private Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private int getStartIndex() {
		return startIndex;
	}

	private void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	private void setHandler(Handler handler){ this.handler = handler; }
	
	private Handler getHandler(){ return this.handler; }
}
