package com.alnenex.common.service.book.shelf;

import com.alnenex.common.net.AuthenticationResponseCallback;
import com.alnenex.common.net.BookshelfDownloadCallback;
import com.alnenex.common.service.AbstractEreaderService;
import com.alnenex.common.service.PreferenceService;

import java.util.Vector;

/**
 * Client of the store's bookshelf web service: logs in, pages the user's bookshelf and queues
 * purchases for download.
 */
public abstract class AbstractBookshelfClient extends AbstractEreaderService
{
	/**
	 * Identifies this client's platform and version to the store.
	 */
	public abstract String getClientVersion();

	/**
	 * Identifies the device to the store.
	 */
	public abstract String getDeviceInfo();

	public abstract boolean downloadRecentPurchases(Vector onlineBooks);

	/**
	 * Logs in with the credentials stored in the preferences.
	 */
	public void authenticate(AuthenticationResponseCallback callback)
	{
		PreferenceService preferenceService = getApplication().getPreferenceService();
		// Without stored credentials the callback fails at once and nothing is sent to the store.
		if (!preferenceService.areCredentialsStored())
		{
			callback.onFailure("Please log in to the bookstore first.");
			return;
		}
		// Continues with the stored address and password through the abstract authenticate.
		authenticate(preferenceService.getUsername(), preferenceService.getPassword(), callback);
	}

	public abstract void authenticate(String emailAddress, String password, AuthenticationResponseCallback callback);

	public abstract void createAccount(String emailAddress, String password, String firstName, String lastName, String securityQuestionId, String securityAnswer);

	public abstract void handleAuthenticationResponse(String loginResponse, AuthenticationResponseCallback callback);

	public abstract void handleBookshelfResponse(String bookshelfResponse, BookshelfDownloadCallback bookshelfCallback);

	/**
	 * The parsed response reports the page it holds in its first, total and size fields.
	 */
	public abstract void retrieveBookList(int startingIndex, int pageSize, BookshelfDownloadCallback bookshelfCallback);
}
