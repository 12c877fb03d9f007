/*
 * Base for clients that download a book from a remote service. Subclasses supply the download URL,
 * the request XML and the asynchronous three-argument retrieveBook. This class builds the request
 * XML with the stored credentials and turns a failed response into a message. The two-argument
 * retrieveBook forwards to the abstract form with no callback, and parseDownloadErrorResponse
 * takes the status code and the response stream of a download.
 */
package com.alnenex.common.service.book.download;

import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractEreaderService;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.shelf.BookshelfResponseParser;
import com.alnenex.common.util.HttpRequests;

import java.io.InputStream;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBookDownloadClient extends AbstractEreaderService
{

	/**
	 * Error messages longer than this many characters are logged in truncated form and are not
	 * added to the returned message.
	 */
	private static final int RESPONSE_MESSAGE_LIMIT = 10000;

	public static final String BOOK_KEY = "locker item";

	public static final String INFORM_USER = "inform user";

    private static final Logger log = LoggerFactory.getLogger(AbstractBookDownloadClient.class);

    public abstract String getDownloadUrl();

    public abstract boolean isDownloadQueued(Book book);

    public abstract String getRequestXml(Book book);

    /**
     * Passes a null callback, so each implementation of the three-argument form must accept null
     * and then skip the callback.
     */
    public void retrieveBook(Book book, boolean informUser)
    {
        retrieveBook(book, informUser, null /* don't care about the callback */);
    }
    
    public abstract void retrieveBook(Book book, boolean informUser, BookDownloadCallback callback);

    /**
     * Builds the request from the book's offer id and the username and password held by the
     * application's PreferenceService; overrideClientRegistration goes to HttpRequests unchanged.
     */
    protected String getRequestXml(Book book, boolean overrideClientRegistration) {
        PreferenceService preferenceService = getApplication().getPreferenceService();
        String requestXml = HttpRequests.getBookDownloadRequestXml(book.getOfferId(),
                preferenceService.getUsername(), preferenceService.getPassword(),
                overrideClientRegistration);
        if(log.isDebugEnabled())
        {
            //the request contains the user's credentials, so only the offer is logged
            log.debug(new StringBuffer("Created book download request for offer ").append(book.getOfferId()).toString());
        }
        return requestXml;
    }
    
    public String parseDownloadErrorResponse(String defaultMessage, int statusCode, InputStream responseStream)
    {
        // Status 200 returns defaultMessage untouched. For any other status the body is read in
        // full and parsed, and a short error message is appended, so "Download failed" becomes
        // "Download failed: <message>".
        String errorMessage = defaultMessage;
        if (statusCode != 200)
        {
            try
            {
                String response = IOUtility.getInputStreamAsString(responseStream);

                BookshelfResponse bookshelfResponse = BookshelfResponseParser.parseResponse(response);
                if(bookshelfResponse.isError())
                {
                    // A message over the limit is logged as its first 10000 characters and is not
                    // appended, so the caller gets defaultMessage alone.
                    if(bookshelfResponse.getMessage().length() > RESPONSE_MESSAGE_LIMIT)
                    {
                        String truncatedMessage = bookshelfResponse.getMessage().substring(0, RESPONSE_MESSAGE_LIMIT);
                        log.error(new StringBuffer("An unusually large error response was received.  Printing the first ")
                                .append(RESPONSE_MESSAGE_LIMIT).append(" characters: ").append(truncatedMessage).toString());
                    }
                    else
                    {
                        errorMessage += ": " + bookshelfResponse.getMessage();
                    }
                }
                else
                {
                    log.warn("The BookDownloadCallback failed, but the BookshelfResponseParser did not parse an error response!");
                }
            }
            catch(Throwable t)
            {
                // Any Throwable from reading or parsing is logged and swallowed, and
                // defaultMessage is returned.
                log.error("Error parsing download error response", t);
            }
        }
        return errorMessage;
    }
}
