package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Decorator for readers that prevents them from reading past specified limits. A read call will return non-positive
 * values if the specified limit has been reached.
 */
public class BoundedReader extends CountingReader
{
    /**
     * Measured against the inherited count, which starts at zero when this reader is created.
     */
    private int maxLength;

    public BoundedReader(Reader in, int maxLength)
    {
        super(in);
        setMaxLength(maxLength);
    }

    @Override
    public int read() throws IOException
    {
        // Reading stops once the count reaches or passes the limit (for example after a skip).
        return (getCount() >= getMaxLength()) ? -1 : super.read();
    }

    @Override
    public int read(char[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(char[] b, int offset, int length) throws IOException
    {
        // Requests are clipped to the characters remaining, so a 100-char read with 30 left asks
        // the delegate for 30.
        int charactersLeftToRead = getMaxLength() - getCount();
        int i;

        // Returns -1 once the limit is reached even if the delegate still has data.
        if (charactersLeftToRead <= 0)
        {
            i = -1;
        }
        else
        {
            charactersLeftToRead = Math.min(charactersLeftToRead, length);
            i = super.read(b, offset, charactersLeftToRead);
        }

        return i;
    }

    private int getMaxLength()
    {
        return maxLength;
    }

    private void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }
}
