/*
 * Contract for sending an HttpRequest and applying cookies to it.
 */
package org.obtebex.mobile.net;

import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public interface HttpSender {

  HttpResponse send(HttpRequest req, ExecutionProfile parent);

  void applyCookies(HttpRequest req);

}
