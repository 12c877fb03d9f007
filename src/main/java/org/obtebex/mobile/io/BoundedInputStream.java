package org.obtebex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

/** An input stream that reports the end of stream once a specific number of bytes
 *  has been read, even if the underlying stream has more data.
 */
public class BoundedInputStream extends CountingInputStream {

    private int maxLength;
    
    public BoundedInputStream(InputStream in, int maxLength) {
        super(in);
        setMaxLength(maxLength);
    }
    
    public BoundedInputStream(InputStream in, int maxLength, boolean closeIn) {
        super(in, closeIn);
        setMaxLength(maxLength);
    }
    
    public int read() throws IOException {
        // Reading stops once the count reaches or passes maxLength (for example after a skip).
        return (getCount() >= getMaxLength()) ? -1 : super.read();
    }
    
    public int read(byte[] ret) throws IOException {
        return read(ret, 0, ret.length);
    }
    
    public int read(byte[] ret, int off, int len) throws IOException {
        // Remaining allowance. The request is cut to it, so the count never goes beyond maxLength
        // through this method.
        int canRead = getMaxLength() - getCount();
        int ret_val;
        if (canRead <= 0) {
            ret_val = -1;
        } else {
            canRead = Math.min(canRead, len);
            ret_val = super.read(ret, off, canRead);
        }
        return ret_val;
    }
    
    private int getMaxLength() {
        return maxLength;
    }

    private void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
