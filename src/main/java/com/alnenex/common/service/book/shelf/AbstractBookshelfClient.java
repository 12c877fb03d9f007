package com.alnenex.common.service.book.shelf;

import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.net.AuthenticationResponseCallback;
import com.alnenex.common.net.BookshelfDownloadCallback;
import com.alnenex.common.service.AbstractEreaderService;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.util.HttpRequests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the store's bookshelf web service: logs in, pages the user's bookshelf and queues
 * purchases for download. Calls that take a callback run on the application's thread pool.
 */
public abstract class AbstractBookshelfClient extends AbstractEreaderService
{
	private static final Logger logger = LoggerFactory.getLogger(AbstractBookshelfClient.class);

	/**
	 * Milliseconds allowed for connecting to the store and for each read.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Identifies this client's platform and version to the store.
	 */
	public abstract String getClientVersion();

	/**
	 * Identifies the device to the store.
	 */
	public abstract String getDeviceInfo();

	/**
	 * Queues for download every book of the list that is neither on the device nor queued already.
	 * @return true when at least one book was queued.
	 */
	public boolean downloadRecentPurchases(Vector onlineBooks)
	{
		boolean queued = false;
		AbstractBookDownloadClient bookDownloadClient = getApplication().getBookDownloadClient();
		for (int i = 0; i < onlineBooks.size(); i++)
		{
			Book book = (Book) onlineBooks.elementAt(i);
			if (!book.isDownloaded() && !bookDownloadClient.isDownloadQueued(book))
			{
				logger.info("Queueing recent purchase " + book.getTitle());
				bookDownloadClient.retrieveBook(book, true);
				queued = true;
			}
		}
		return queued;
	}

	/**
	 * Logs in with the credentials stored in the preferences.
	 */
	public void authenticate(AuthenticationResponseCallback callback)
	{
		PreferenceService preferenceService = getApplication().getPreferenceService();
		if (!preferenceService.areCredentialsStored())
		{
			callback.onFailure("Please log in to the bookstore first.");
			return;
		}
		authenticate(preferenceService.getUsername(), preferenceService.getPassword(), callback);
	}

	/**
	 * Logs in by asking for the first bookshelf entry; the store refuses wrong credentials. On
	 * success the credentials are stored for the later requests.
	 */
	public void authenticate(final String emailAddress, final String password, final AuthenticationResponseCallback callback)
	{
		getApplication().getThreadPool().invokeLater(new Runnable() {
			public void run() {
				try
				{
					String response = postRequest(HttpRequests.getBookshelfRequestXml(0, 1, emailAddress, password));
					handleAuthenticationResponse(response, new AuthenticationResponseCallback() {
						public void onSuccess() {
							getApplication().getPreferenceService().saveCredentials(emailAddress, password);
							callback.onSuccess();
						}

						public void onFailure(String errorMessage) {
							callback.onFailure(errorMessage);
						}
					});
				}
				catch (Throwable t)
				{
					logger.error("Error authenticating", t);
					callback.onFailure("Unable to reach the bookstore: " + t.getMessage());
				}
			}
		});
	}

	/**
	 * Opens a new store account and, once the store accepts it, stores its credentials.
	 * @throws IllegalStateException when the store refuses the account or cannot be reached.
	 */
	public void createAccount(String emailAddress, String password, String firstName, String lastName, String securityQuestionId, String securityAnswer)
	{
		BookshelfResponse bookshelfResponse;
		try
		{
			String response = postRequest(HttpRequests.getCreateAccountRequestXml(emailAddress, password, firstName, lastName,
					securityQuestionId, securityAnswer));
			bookshelfResponse = BookshelfResponseParser.parseResponse(response);
		}
		catch (Throwable t)
		{
			logger.error("Error creating account", t);
			throw new IllegalStateException("Unable to create the account: " + t.getMessage());
		}
		if (bookshelfResponse.isError())
		{
			throw new IllegalStateException(bookshelfResponse.getMessage());
		}
		getApplication().getPreferenceService().saveCredentials(emailAddress, password);
	}

	/**
	 * Reports a login reply: an error response or an unreadable reply fails with its message.
	 */
	public void handleAuthenticationResponse(String loginResponse, AuthenticationResponseCallback callback)
	{
		BookshelfResponse bookshelfResponse;
		try
		{
			bookshelfResponse = BookshelfResponseParser.parseResponse(loginResponse);
		}
		catch (Throwable t)
		{
			logger.error("Unreadable login response", t);
			callback.onFailure("Unreadable response from the bookstore");
			return;
		}
		if (bookshelfResponse.isError())
		{
			callback.onFailure(bookshelfResponse.getMessage());
		}
		else
		{
			callback.onSuccess();
		}
	}

	/**
	 * Reports a bookshelf reply: the parsed page, or the error's message.
	 */
	public void handleBookshelfResponse(String bookshelfResponse, BookshelfDownloadCallback bookshelfCallback)
	{
		BookshelfResponse response;
		try
		{
			response = BookshelfResponseParser.parseResponse(bookshelfResponse);
		}
		catch (Throwable t)
		{
			logger.error("Unreadable bookshelf response", t);
			bookshelfCallback.onFailure("Unreadable response from the bookstore");
			return;
		}
		if (response.isError())
		{
			bookshelfCallback.onFailure(response.getMessage());
		}
		else
		{
			bookshelfCallback.onSuccess(response);
		}
	}

	/**
	 * Fetches pageSize books of the user's bookshelf from startingIndex with the stored
	 * credentials.
	 */
	public void retrieveBookList(final int startingIndex, final int pageSize, final BookshelfDownloadCallback bookshelfCallback)
	{
		getApplication().getThreadPool().invokeLater(new Runnable() {
			public void run() {
				try
				{
					PreferenceService preferenceService = getApplication().getPreferenceService();
					String response = postRequest(HttpRequests.getBookshelfRequestXml(startingIndex, pageSize,
							preferenceService.getUsername(), preferenceService.getPassword()));
					handleBookshelfResponse(response, bookshelfCallback);
				}
				catch (Throwable t)
				{
					logger.error("Error retrieving the book list", t);
					bookshelfCallback.onFailure("Unable to reach the bookstore: " + t.getMessage());
				}
			}
		});
	}

	/**
	 * Posts the request XML to the store and returns the reply's body, error replies included.
	 */
	protected String postRequest(String requestXml) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(HttpRequests.getStoreUrl()).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			OutputStream outputStream = connection.getOutputStream();
			try
			{
				outputStream.write(requestXml.getBytes("ISO-8859-1"));
			}
			finally
			{
				IOUtility.safeClose(outputStream);
			}
			int statusCode = connection.getResponseCode();
			InputStream inputStream = statusCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			if (inputStream == null)
			{
				throw new IOException("The bookstore answered " + statusCode + " without a body");
			}
			try
			{
				return IOUtility.getInputStreamAsString(inputStream);
			}
			finally
			{
				IOUtility.safeClose(inputStream);
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
