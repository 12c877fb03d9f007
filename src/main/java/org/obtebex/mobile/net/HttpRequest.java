package org.obtebex.mobile.net;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.text.Text;

/**
 * Base for a request description that a sender reads. Subclasses supply getMethod, and setChunk
 * and getDebugString compare its result by reference against "GET" and "POST" literals.
 */
public abstract class HttpRequest implements Persistable {

  public final static int CONNECTION_TYPE_KEEP_ALIVE = 1;
  public final static int CONNECTION_TYPE_CLOSE = 2;
  public final static int CONNECTION_TYPE_NONE = 3;

  private int requestThreadPriority = Thread.NORM_PRIORITY;
  private String url, password, username, authToken;
  private Hashtable parameters;
  /**
   * -1 means no timeout was set; getDebugString omits the timeout in that case.
   */
  private int timeout = -1;
  private Hashtable headers;
  private boolean returnHttpUnauthorizedCode;
  public final static int CHUNK_NONE = 0;
  public final static int CHUNK_SEND = 1;
  public final static int CHUNK_RESPONSE = 2;
  public final static int CHUNK_ALL = 3;
  private int networkPath = -1;
  private int networkPathBehavior = 1;
  private int chunkType = CHUNK_NONE;
  private boolean useCookies = false;
  private boolean returnConnection = false;
  private boolean followRedirects = true;
  private int connectionType = CONNECTION_TYPE_CLOSE;
  /**
   * Accepted values are not checked here; setReadWriteType stores any int.
   */
  private int readWriteType = 3;
  private boolean retryHttpUnauthorizedCode;
  private Vector logSecurityFilteredParameters;

  /**
   * Both tables start empty, so addParameter and addHeader work right away on a new request.
   */
  public HttpRequest() {
    setParameters(new Hashtable());
    setHeaders(new Hashtable());
  }

  protected HttpRequest(final String url) {
    this();
    setUrl(url);
  }

  /**
   * @return String url
   */
  public String getUrl() {
    return this.url;
  }

  /**
   * Drops parameters, headers and credentials. Afterwards addParameter and addHeader throw
   * NullPointerException, while getPrintableParameters returns "" and Http.getParameters returns
   * "".
   */
  public void compactForHistoricalReasons() {
    setParameters(null);
    setPassword(null);
    setAuthToken(null);
    setHeaders(null);
  }

  /**
   * @return String method
   */
  public abstract String getMethod();

  public void setUrl(final String url) {
    this.url = url;
  }

  /**
   * @return Hashtable parameters
   */
  public Hashtable getParameters() {
    return this.parameters;
  }

  /**
   * A null value is stored as "" because Hashtable rejects null values.
   */
  public void addParameter(final String key, final String value) {
    String val = value;
    if (val == null) val = "";
    getParameters().put(key, val);
  }

  /**
   * A null array is stored as an empty array, which Http.getParameters encodes as "key=".
   */
  public void addParameter(final String key, final String[] value) {
    String[] val = value;
    if (val == null) val = new String[0];
    getParameters().put(key, val);
  }

  /**
   * @return Hashtable headers
   */
  public Hashtable getHeaders() {
    return this.headers;
  }

  public void addHeader(final String key, final String value) {
    getHeaders().put(key, value);
  }

  private void setParameters(final Hashtable parameters) {
    this.parameters = parameters;
  }

  /**
   * @return String password
   */
  public String getPassword() {
    return this.password;
  }

  /**
   * @return String username
   */
  public String getUsername() {
    return this.username;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  /**
   * @return Returns the timeout.
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * @param timeout The timeout to set.
   */
  public void setTimeout(final int timeout) {
    this.timeout = timeout;
  }

  /**
   * @return String these parameters as a printable string.
   */
  public String getPrintableParameters() {
    final StringBuffer responseURL = new StringBuffer();
    if (getParameters() != null) {
      for (Enumeration enumz = getParameters().keys(); enumz.hasMoreElements(); ) {
        final String parameter = (String) enumz.nextElement();
        // Parameters registered in getLogSecurityFilteredParameters are masked so their values do
        // not reach logs.
        if (getLogSecurityFilteredParameters().contains(parameter)) {
          responseURL.append(parameter + ":[redacted]");
        } else if (!getParameters().get(parameter).getClass().isArray()) {
          responseURL.append(parameter + ":" + getParameters().get(parameter));
        } else {
          responseURL.append(parameter);
          responseURL.append(":");
          final String[] values = (String[]) getParameters().get(parameter);
          for (int a = 0; a < values.length; a++) {
            responseURL.append(values[a]);
            if ((a + 1) != values.length) {
              responseURL.append(", ");
            }
          }
        }
        if (enumz.hasMoreElements()) {
          responseURL.append(", ");
        }
      }
    }
    return responseURL.toString();
  }

  /**
   * @return Returns the authToken.
   */
  public String getAuthToken() {
    return authToken;
  }

  /**
   * @param authToken The authToken to set.
   */
  public void setAuthToken(final String authToken) {
    this.authToken = authToken;
  }

  /**
   * @return Returns if data, response, or both are chunked.
   */
  public boolean isChunk() {
    return getChunkType() != CHUNK_NONE;
  }

  /**
   * The chunk direction follows the method: POST chunks the body sent, anything else chunks the
   * response. Since the check is a reference comparison, a "POST" string that is not the same
   * instance as the literal gets CHUNK_RESPONSE.
   */
  public void setChunk(final boolean chunk) {
    if (!chunk) {
      setChunkType(CHUNK_NONE);
    } else if (getMethod() == "POST") {
      setChunkType(CHUNK_SEND);
    } else {
      setChunkType(CHUNK_RESPONSE);
    }
  }

  public void setHeaders(final Hashtable headers) {
    this.headers = headers;
  }

  /**
   * @return whether parameters are contained within the url.
   */
  public boolean isParametersInURL() {
    // Subclasses may override this; the base class always reports parameters as belonging in the
    // URL.
    return true;
  }

  /**
   * @return Returns the returnHttpUnauthorizedCode.
   */
  public boolean isReturnHttpUnauthorizedCode() {
    return returnHttpUnauthorizedCode;
  }

  /**
   * @param returnHttpUnauthorizedCode The returnHttpUnauthorizedCode to set.
   */
  public void setReturnHttpUnauthorizedCode(final boolean returnHttpUnauthorizedCode) {
    this.returnHttpUnauthorizedCode = returnHttpUnauthorizedCode;
  }

  /**
   * @param chunkType The chunkType to set.
   */
  public void setChunkType(final int chunkType) {
    this.chunkType = chunkType;
  }

  /**
   * @return Returns the chunkType. Values can be: CHUNK_NONE (no chunking), CHUNK_SEND, CHUNK_RESPONSE, CHUNK_ALL.
   */
  public int getChunkType() {
    return chunkType;
  }

  /**
   * @return Returns the useClientCookie.
   */
  public boolean isUseCookies() {
    return useCookies;
  }

  /**
   * @param useClientCookie The useClientCookie to set.
   */
  public void setUseCookies(final boolean useClientCookie) {
    this.useCookies = useClientCookie;
  }

  /**
   * @return Returns the returnConnection.
   */
  public boolean isReturnConnection() {
    return returnConnection;
  }

  /**
   * @param returnConnection The returnConnection to set.
   */
  public void setReturnConnection(final boolean returnConnection) {
    this.returnConnection = returnConnection;
  }

  /**
   * @return Returns the networkPath.
   */
  public int getNetworkPath() {
    return networkPath;
  }

  /**
   * @param networkPath The networkPath to set.
   */
  public void setNetworkPath(final int networkPath) {
    //TODO: Add check for valid values.
    this.networkPath = networkPath;
  }

  /**
   * @return Returns the networkPathBehavior.
   */
  public int getNetworkPathBehavior() {
    return networkPathBehavior;
  }

  /**
   * @param networkPathBehavior The networkPathBehavior to set.
   */
  public void setNetworkPathBehavior(final int networkPathBehavior) {
    //TODO: Add check for valid values.
    this.networkPathBehavior = networkPathBehavior;
  }

  /**
   * @return Returns the connectionType.
   */
  public int getConnectionType() {
    return connectionType;
  }

  /**
   * @param connectionType The connectionType to set. Values can be: CONNECTION_TYPE_KEEP_ALIVE, CONNECTION_TYPE_CLOSE, CONNECTION_TYPE_NONE.
   */
  public void setConnectionType(final int connectionType) {
    //TODO: Add check for valid values.
    this.connectionType = connectionType;
  }

  /**
   * Created lazily so callers can add names without a null check; it is never null after the first
   * call.
   */
  public Vector getLogSecurityFilteredParameters() {
    if (logSecurityFilteredParameters == null) {
      logSecurityFilteredParameters = new Vector();
    }
    return logSecurityFilteredParameters;
  }


  /**
   * GET requests show their query string with filtered values masked, and POST requests show the
   * printable parameter list instead. The password and auth token are never included.
   */
  public String getDebugString() {
    StringBuffer returnString = new StringBuffer();
    String getParameters = "";
    if (getMethod() == "GET") {
      try {
        getParameters = Http.getParameters(this, true, getLogSecurityFilteredParameters());
      } catch (UnsupportedEncodingException e) {
        returnString.append("Warning: Error formatting get parameters: ");
        if (e.getMessage() != null) returnString.append(e.getMessage());
        returnString.append("\n");
      }
    }
    returnString.append("URL: " + getUrl() + getParameters + ", ");
    returnString.append("Method: " + getMethod() + ", ");
    returnString.append("Chunk: " + isChunk() + ", ");
    if (getMethod() == "POST") {
      returnString.append("Post Parameters:      " + getPrintableParameters());
    }
    if (getTimeout() != -1) {
      returnString.append(", Timeout: " + getTimeout());
    }
    if (!Text.isNull(getUsername())) {
      returnString.append(", Username: " + getUsername());
    }
    return returnString.toString();
  }

  /**
   * @return Returns the readWriteType.
   */
  public int getReadWriteType() {
    return readWriteType;
  }

  /**
   * @param readWriteType The readWriteType to set.
   */
  public void setReadWriteType(final int readWriteType) {
    //TODO: Check value
    this.readWriteType = readWriteType;
  }

  public void setFollowRedirects(final boolean followRedirects) {
    this.followRedirects = followRedirects;
  }

  public boolean isFollowRedirects() {
    return followRedirects;
  }

  public int getRequestThreadPriority() {
    return requestThreadPriority;
  }

  public void setRequestThreadPriority(final int requestThreadPriority) {
    this.requestThreadPriority = requestThreadPriority;
  }

  public void setRetryHttpUnauthorizedCode(final boolean retryHttpUnauthorizedCode) {
    this.retryHttpUnauthorizedCode = retryHttpUnauthorizedCode;
  }

  public boolean isRetryHttpUnauthorizedCode() {
    return retryHttpUnauthorizedCode;
  }
}
