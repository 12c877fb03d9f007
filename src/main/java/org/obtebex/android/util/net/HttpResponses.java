package org.obtebex.android.util.net;

import org.apache.http.HttpResponse;

/**
 * Helpers for HTTP responses.
 */
public class HttpResponses {

	/**
	 * True for a 2xx status.
	 */
	public static boolean isSuccess(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// Example: 204 is a success; 301 and 404 are not.
		return statusCode >= 200 && statusCode < 300;
	}
}
