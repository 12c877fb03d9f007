package org.obtebex.mobile.net;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import m.org.apache.log4j.Logger;

import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class HttpResponse {

  // Instantiate a Logger using log4j
  private static final Logger log = Logger.getLogger(HttpResponse.class);

  /**
   * Left at 0 until set, which wasSuccessful treats as a failure.
   */
  private int code; //the HTTP status code
  private byte[] data;
  private String contentType;
  private LinkedList headerList;
  private HttpConnection httpConnection;
  private ExecutionProfile executionProfile;



  public HttpResponse() {
  }

  /**
   * @return the HTTP status code
   */
  public int getCode() {
    return this.code;
  }

  /**
   * @param code the HTTP status code
   */
  public void setCode(final int code) {
    this.code = code;
  }

  /**
   * @return the response message in String format
   */
  public String getValue() {
    return getValue(null);
  }

  /**
   * @return the response message String format, using the specified response encoding
   */
  public String getValue(final String encoding) {
    String value = null;
    byte[] bytes = getData();
    if (bytes == null) {
      return null;
    }
    if (!Text.isNull(encoding)) {
      try {
        value = new String(bytes, encoding);
      } catch (final UnsupportedEncodingException e) {
        log.warn("Encoding[" + encoding + "] not supported", e);
      }
    }
    return (value == null) ? new String(bytes) : value;
  }

  /**
   * @param value the response message
   */
  public void setValue(final String value) {
    if (value == null) {
      setData(null);
    } else {
      // Encodes with the platform default charset, matching the fallback decoding in getValue.
      setData(value.getBytes());
    }
  }

  /**
   * @return Returns the class name and the status code along with the message contents
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName());
    sb.append(" - Code: ");
    sb.append(getCode());
    sb.append(", Value: ");
    sb.append(getValue());
    return sb.toString();
  }

  /**
   * @return Returns true if and only if the response code was between 200-299, otherwise false is returned.
   */
  public boolean wasSuccessful() {
    return wasSuccessful(getCode());
  }

  /**
   * @return Returns true if and only if the response code was between 200-299, otherwise false is returned.
   */
  public static boolean wasSuccessful(final int code) {
    // Half-open range 200..299, so 300 is not a success.
    return code >= 200 && code < 300;
  }


  /**
   * @return Returns the data.
   */
  public byte[] getData() {
    return data;
  }

  /**
   * @param data The data to set.
   */
  public void setData(final byte[] data) {
    this.data = data;
  }

  /**
   * @param contentType The contentType to set.
   */
  public void setContentType(final String contentType) {
    this.contentType = contentType;
  }

  /**
   * @return Returns the contentType.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @return Returns the headerList.
   */
  public LinkedList getHeaderList() {
    return headerList;
  }

  /**
   * @param headerList The headerList to set.
   */
  public void setHeaderList(final LinkedList headerList) {
    this.headerList = headerList;
  }

  /**
   * @return Returns the httpConnection.
   */
  public HttpConnection getHttpConnection() {
    return httpConnection;
  }

  /**
   * @param httpConnection The httpConnection to set.
   */
  public void setHttpConnection(final HttpConnection httpConnection) {
    this.httpConnection = httpConnection;
  }

  /**
   * @return header information
   */
  public String toDebugString() {
    final StringBuffer sf = new StringBuffer(toString());
    sf.append("\n");
    final List hl = getHeaderList();
    if (hl != null && hl.size() > 0) {
      sf.append("-----Headers-----");
      sf.append("\n");
      for (Iterator i = hl.iterator(); i.hasNext(); ) {
        // Header list entries must be Parameter objects, or this cast fails.
        final Parameter p = (Parameter) i.next();
        sf.append("  Header: key = ");
        sf.append(p.getName());
        sf.append(", value = ");
        sf.append(p.getValue());
        sf.append("\n");
      }
    }

    return sf.toString();
  }

  public ExecutionProfile getExecutionProfile() {
    return executionProfile;
  }

  public void setExecutionProfile(final ExecutionProfile executionProfile) {
    this.executionProfile = executionProfile;
  }

  /**
   * Any non-200 code whose body mentions "timed out" or "timeout" in any case counts as a timeout.
   * A 200 response never does, even when its body mentions one.
   */
  public boolean isTimeoutError() {
    if (getCode() != 200) {
      String value = getValue();
      String text = (value == null) ? "" : value.toLowerCase();
      if (Text.contains(text, "timed out")) {
        return true;
      } else {
        if (Text.contains(text, "timeout")) {
          return true;
        } else {
          // not a timeout error
          return false;
        }
      }
    } else {
      // not a timeout error
      return false;
    }
  }

}
