package com.alnenex.common.util;

import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;

import java.io.UnsupportedEncodingException;

import org.obtebex.mobile.util.xml.XmlStrings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the request XML posted to the store's web service and recognises its error replies.
 */
public class HttpRequests {

	private static final Logger log = LoggerFactory.getLogger(HttpRequests.class);

	/**
	 * System property naming the store's web service URL; the store's own address is the default.
	 */
	public static final String STORE_URL_PROPERTY = "ereader.store.url";

	public static final String DEFAULT_STORE_URL = "https://secure.bookstore.example/ota";

	// Element names shared by the requests and the responses.
	public static final String REQUEST = "request";
	public static final String RESPONSE = "response";
	public static final String ACTION = "action";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String CLIENT = "client";
	public static final String DEVICE = "device";
	public static final String START = "start";
	public static final String SIZE = "size";
	public static final String OFFER = "offer";
	public static final String ITEM = "item";
	public static final String OVERRIDE = "override";

	// Actions the store understands.
	public static final String ACTION_BOOKSHELF = "bookshelf";
	public static final String ACTION_PENDING = "pending";
	public static final String ACTION_CLEAR_PENDING = "clear-pending";
	public static final String ACTION_DOWNLOAD = "download";

	/**
	 * Type of a response that reports an error.
	 */
	public static final String TYPE_ERROR = "error";

	private HttpRequests() {
	}

	/**
	 * The one place the store URL is read: the system property when set, else the store's address.
	 */
	public static String getStoreUrl() {
		// The property is read on every call, so a change made at run time applies to the next
		// request.
		return System.getProperty(STORE_URL_PROPERTY, DEFAULT_STORE_URL);
	}

	/**
	 * One page of the user's bookshelf, starting at book index start.
	 */
	public static String getBookshelfRequestXml(int start, int size, String user, String pass) {
		return getPagedRequestXml(ACTION_BOOKSHELF, start, size, user, pass);
	}

	/**
	 * One page of the user's purchases still waiting to be downloaded.
	 */
	public static String getPendingDownloadsRequestXml(int start, int size, String user, String pass) {
		return getPagedRequestXml(ACTION_PENDING, start, size, user, pass);
	}

	/**
	 * Tells the store that the pending purchase itemId has been downloaded.
	 */
	public static String getClearPendingDownloadRequestXml(String user, String pass, String itemId) {
		StringBuffer body = getRequestBody(ACTION_CLEAR_PENDING, user, pass);
		body.append(XmlStrings.getElementString(ITEM, itemId));
		return getRequestXml(body);
	}

	/**
	 * Asks for the file of the book sold under offerId; override lets the download register this
	 * client in place of the one registered before.
	 */
	public static String getBookDownloadRequestXml(String offerId, String user, String pass, boolean override) {
		StringBuffer body = getRequestBody(ACTION_DOWNLOAD, user, pass);
		body.append(XmlStrings.getElementString(OFFER, offerId));
		// The override flag is written as "true" or "false".
		body.append(XmlStrings.getElementString(OVERRIDE, String.valueOf(override)));
		return getRequestXml(body);
	}

	/**
	 * True when the first bytes of a download reply are the store's error response rather than a
	 * book file. Bytes past the end of a short read are zero and are ignored.
	 */
	public static boolean isErroredBookDownloadResponse(byte[] responseStart) {
		int length = 0;
		// The length stops at the first zero byte, so anything after a zero byte inside the reply
		// is not examined.
		while (length < responseStart.length && responseStart[length] != 0) {
			length++;
		}
		String text;
		try {
			// ISO-8859-1 maps each byte to one char and Java always supports it, so decoding
			// cannot fail on any byte sequence.
			text = new String(responseStart, 0, length, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// Trimming before and after removing the declaration lets the check below see the first
		// tag.
		text = XmlStrings.removeXMLDeclaration(text.trim()).trim();
		// A reply counts as an error only if it has both the response root and a type element
		// holding error, as getElementString writes it. Any other start is treated as a book file.
		boolean errored = text.startsWith("<" + RESPONSE) && text.indexOf(XmlStrings.getElementString("type", TYPE_ERROR)) != -1;
		if (errored) {
			log.warn("The book download returned an error response");
		}
		return errored;
	}

	private static String getPagedRequestXml(String action, int start, int size, String user, String pass) {
		StringBuffer body = getRequestBody(action, user, pass);
		body.append(XmlStrings.getElementString(START, String.valueOf(start)));
		body.append(XmlStrings.getElementString(SIZE, String.valueOf(size)));
		return getRequestXml(body);
	}

	/**
	 * The action, the credentials and the client's identity.
	 */
	private static StringBuffer getRequestBody(String action, String user, String pass) {
		StringBuffer body = new StringBuffer();
		// The elements are written in this order: action, user, password, client, device.
		body.append(XmlStrings.getElementString(ACTION, action));
		body.append(XmlStrings.getElementString(USER, user));
		body.append(XmlStrings.getElementString(PASSWORD, pass));
		// A null application fails here, so the application must be registered before any request
		// is built.
		AbstractBookshelfClient client = EreaderApplications.getApplication().getBookshelfClient();
		body.append(XmlStrings.getElementString(CLIENT, client.getClientVersion()));
		body.append(XmlStrings.getElementString(DEVICE, client.getDeviceInfo()));
		return body;
	}

	private static String getRequestXml(StringBuffer body) {
		// The output of getElementString goes inside the request root exactly as it is.
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(REQUEST).append(">")
				.append(body).append("</").append(REQUEST).append(">").toString();
	}
}
