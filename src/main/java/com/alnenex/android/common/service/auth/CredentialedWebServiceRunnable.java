package com.alnenex.android.common.service.auth;

import org.apache.commons.threadpool.ThreadRunnable;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * A pool runnable that calls the store's web service with a user's credentials through the given
 * HTTP client.
 */
public abstract class CredentialedWebServiceRunnable extends ThreadRunnable {

	private String username;
	private String password;
	private final AbstractHttpClient httpClient;

	/**
	 * The HTTP client is fixed for the life of the runnable, while the setters can replace the
	 * username and password after construction.
	 */
	public CredentialedWebServiceRunnable(String username, String password, AbstractHttpClient httpClient) {
		this.username = username;
		this.password = password;
		this.httpClient = httpClient;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public AbstractHttpClient getHttpClient() {
		return httpClient;
	}
}
