/*
 * Wraps a reader and keeps a running count of the characters that have passed through it, so
 * callers can tell their position. Single reads, bulk reads and skips all add to the count. mark
 * saves the count and reset restores it, so the count follows the underlying stream's position.
 * setCount is package-visible so readers in this package can reposition the count themselves.
 */
package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.Reader;

public class CountingReader extends FilteredReader
{
    private int count;
    private int markedCount;

    public CountingReader(Reader in)
    {
        super(in);
    }

    public int read() throws IOException
    {
        int readChar = super.read();

        if (readChar != -1)
        {
            setCount(getCount() + 1);
        }

        return readChar;
    }

    public int read(char[] buffer, int offset, int count) throws IOException
    {
        int readChars = super.read(buffer, offset, count);

        // An end-of-stream result of -1 adds nothing to the count.
        if (readChars != -1)
        {
            setCount(getCount() + readChars);
        }

        return readChars;
    }

    public int read(char[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    public long skip(long n) throws IOException
    {
        // The skipped amount is narrowed to int before it is added to the count.
        int skipped = (int) super.skip(n);
        setCount(getCount() + skipped);
        return skipped;
    }

    public synchronized void mark(int readlimit) throws IOException
    {
        setMarkedCount(getCount());
        super.mark(readlimit);
    }

    public void reset() throws IOException
    {
        // Restoring the saved count keeps characters that are re-read after a reset from being
        // counted twice.
        setCount(getMarkedCount());
        super.reset();
    }

    public int getCount()
    {
        return count;
    }

    void setCount(int characterCount)
    {
        this.count = characterCount;
    }

    private int getMarkedCount()
    {
        return markedCount;
    }

    private void setMarkedCount(int markedCount)
    {
        this.markedCount = markedCount;
    }
}
