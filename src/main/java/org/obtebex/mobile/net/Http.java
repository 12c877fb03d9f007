/*
 * Static helpers for HTTP work on a Java ME HttpConnection: percent-encoding text, building a
 * query string from a request's parameter table, checking the URL scheme and redirect codes, and
 * finding the session cookie in response headers. The parameter builder reads the request's
 * Hashtable, encodes each name and value as UTF-8 with URLEncoder, and picks '?' or '&' separators
 * from the request URL. A list of parameter names can be passed to hide their values, which
 * getDebugString uses for logging.
 */
package org.obtebex.mobile.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import java.net.URLEncoder;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;

public class Http {

  /**
   * Maps a 4-bit value 0–15 to its uppercase hex character; the static block fills it and
   * encodeURL indexes it.
   */
  private static final char[] hexdigits = new char[16];


  static {
    // Digits fill slots 0–9 and letters A–F fill slots 10–15.
    for (int i = '0', off = 0; i <= '9'; i++, off++)
      hexdigits[off] = (char) i;
    for (int i = 'A', off = 10; i <= 'F'; i++, off++)
      hexdigits[off] = (char) i;
  }


  private Http() {
  }

  /**
   * This method will parse the http headers from the connection object, to retrieve the 'Cookie'
   * header. Only the JSESSIONID cookie parameter returned from the server is stored in memory.
   *
   * @param con
   * @return the String value of the JSESSIONID for the cookie header.
   * @throws IOException
   */
  public String readCookie(final HttpConnection con) throws IOException {
    // Header keys are read by index until getHeaderFieldKey returns null, which means the index is
    // past the last header.
    for (int i = 0; ; i++) {
      String header = con.getHeaderFieldKey(i);
      if (header == null) break;
      if (header.toLowerCase().equals("set-cookie")) {
        header = con.getHeaderField(i);
        // Each Set-Cookie value is split one ';' at a time; the loop ends when no ';' remains,
        // because split then leaves the remainder null.
        while (header != null) {
          String elements[] = split(header, ';');
          // Returns the whole pair, not just the value: "a=1; JSESSIONID=xyz; Path=/" first yields
          // "a=1", then the remainder starts with "JSESSIONID=xyz", which is returned.
          if (elements[0].startsWith("JSESSIONID=")) {
            return elements[0];
          }
          header = elements[1];
        }
      }
    }
    return null;
  }

  /**
   * true if the given HTTP request is using SSL and HTTPS
   *
   * @return true if the given HTTP request is using SSL and HTTPS
   */
  public static boolean isHttpSecure(final HttpRequest request) {
    if (request != null) {
      if (request.getUrl() != null) {
        return request.getUrl().startsWith("https://");
      }
    }

    return false;
  }

  /**
   * true if the status-code is a redirection of any type
   *
   * @return true if the status-code is a redirection of any type
   */
  public static boolean isRedirect(final int status) {
    // Only 301 and 302 match here.
    return status == HttpConnection.HTTP_MOVED_PERM || status == HttpConnection.HTTP_MOVED_TEMP;
  }

  /**
   * Splits at the first c into two trimmed halves; with no c, slot 0 holds the whole trimmed
   * string and slot 1 stays null.
   */
  static String[] split(final String s, final char c) {
    final String result[] = new String[2];
    final int index = s.indexOf(c);

    if (index != -1) {
      result[0] = s.substring(0, index).trim();
      result[1] = s.substring(index + 1).trim();
    } else {
      result[0] = s.trim();
    }
    return result;
  } // split


  /**
   * Letters, digits and . _ - * pass through, a space becomes '+', and any other char is written
   * through the UTF-8 writer with each resulting byte emitted as %XX, so 'é' becomes "%C3%A9".
   */
  public static String encodeURL(final String s) {
    final StringBuffer sbuf = new StringBuffer();
    final ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
    OutputStreamWriter out;
    try {
      out = new OutputStreamWriter(bos, "UTF-8");
    } catch (final UnsupportedEncodingException uee) {
      out = new OutputStreamWriter(bos);
    }
    final int len = s.length();
    for (int i = 0; i < len; i++) {
      final char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z')
          || (c >= 'A' && c <= 'Z')
          || (c >= '0' && c <= '9')
          || (c == '.') || (c == '_')
          || (c == '-') || (c == '*')) {
        sbuf.append(c);
      } else if (c == ' ') {
        sbuf.append('+');
      } else {
        try {
          out.write(c);
          // The flush pushes this char's bytes into bos before they are read, and the reset
          // afterwards clears them for the next char.
          out.flush();
        } catch (final IOException ioe) {
          // If the write fails, the char is dropped from the output.
          bos.reset();
          continue;
        }
        final byte[] ba = bos.toByteArray();
        for (int j = 0; j < ba.length; j++) {
          final byte b = ba[j];
          sbuf.append('%');
          // Bytes are signed, so masking before the shift keeps the index in 0–15; 0xC3 gives C
          // and then 3.
          sbuf.append(hexdigits[(b & 0xf0) >> 4]);
          sbuf.append(hexdigits[b & 0x0f]);
        }
        bos.reset();
      }
    }
    IOUtility.safeClose(bos);
    return sbuf.toString();
  }


  public static String getParameters(final HttpRequest request) throws UnsupportedEncodingException {
    return getParameters(request, true);
  }

  public static String getParameters(final HttpRequest request, final boolean prependAmersand) throws UnsupportedEncodingException {
    return getParameters(request, prependAmersand, null);
  }

  public static String getParameters(final HttpRequest request, final boolean prependAmersand, final Vector encodeAsSecurity) throws UnsupportedEncodingException { //<-- pack up list of parameters
    String responseURL = "";
    if (request.getParameters() != null && request.getParameters().size() > 0) {
      final Enumeration enumz = request.getParameters().keys();
      int count = 0;

      while (enumz.hasMoreElements()) {
        count++;
        final String parameter = (String) enumz.nextElement();
        final String encodedParameter = URLEncoder.encode(parameter, "UTF-8");
        String encodedValue;
        if (!request.getParameters().get(parameter).getClass().isArray()) {
          encodedValue = URLEncoder.encode((String) request.getParameters().get(parameter), "UTF-8");
        } else {
          encodedValue = "";
          final String[] values = (String[]) request.getParameters().get(parameter);
          for (int a = 0; a < values.length; a++) {
            // The first array value gets its name from the append below, and later values carry
            // their own, so ["a","b"] for tag gives "tag=a&tag=b".
            if (a != 0) {
              encodedValue += encodedParameter + "=";
            }
            encodedValue += URLEncoder.encode(values[a], "UTF-8");
            if ((a + 1) != values.length) {
              encodedValue += "&";
            }
          }
        }

        // Only the first parameter may skip its separator, when prependAmersand is false; it gets
        // '?' unless the URL already has one.
        if ((count > 1) || prependAmersand) {
          if ((count > 1) || Text.contains(request.getUrl(), "?")) {
            responseURL += "&";
          } else {
            responseURL += "?";
          }
        }
        // Listed names appear as "name[redacted]", with no '=' and no value.
        if ((encodeAsSecurity != null) && (encodeAsSecurity.contains(parameter))) {
          final String description = encodedParameter + "[redacted]";
          responseURL += description;
        } else {
          responseURL += encodedParameter + "=" + encodedValue;
        }
      }
    }
    return responseURL;
  }

}
