/*
 * Wraps a stream and stops it for good after the first read that returns fewer bytes than asked
 * for. From then on every read returns -1 without touching the wrapped stream.
 */
package org.obtebex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;

public class StopAfterShortReadInputStream extends ProxyInputStream {

	private boolean finished = false;

	public StopAfterShortReadInputStream(InputStream proxy) {
		super(proxy);
	}

	
	public int read() throws IOException {
		int ret_val = -1;
			
		if(!finished) {
			ret_val = super.read();
			// Only -1 stops the stream; a 0 byte is a full one-byte read and is returned to the
			// caller.
			if(ret_val < 0) {
				finished = true;
			}
		}

		return ret_val;
	}
	
	  public int read(byte[] b, int off, int len) throws IOException {
		  int ret_val = -1;
		  if(!finished) {
			  ret_val =  super.read(b, off, len);
			  // Example: asking for 512 and getting 300 returns the 300, and later calls return
			  // -1; a -1 result is also less than len and ends the stream.
			  if(ret_val < len) {
					finished = true;
				}
		  }
          return ret_val;
      }

	  public int read(byte[] b) throws IOException {
		  int ret_val = -1;
		  if(!finished) {
			  int expectedCount = b.length;
			  ret_val = super.read(b);
			  if(ret_val < expectedCount) {
					finished = true;
				}
		  }
		  return ret_val;
	  }

}
