/*
 * Decodes a byte stream one byte per character, mapping each byte through
 * Characters.fromWindows1252ToUnicode, so the character count always equals the byte count. The
 * single-character and bulk reads both pull bytes one at a time from the stream, and closing the
 * reader closes the stream.
 */
package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.obtebex.mobile.util.text.Characters;

/**
 * The Windows1252ToUnicodeReader class decodes Windows 1252 character bytes into Unicode characters.
 */
public class Windows1252ToUnicodeReader extends Reader
{
    private InputStream inputStream;

    public Windows1252ToUnicodeReader(InputStream in)
    {
        setInputStream(in);
    }

    public int read() throws IOException
    {
        int c = getInputStream().read();
        if (c != -1)
        {
            c = Characters.fromWindows1252ToUnicode((char) c);
        }
        return c;
    }

    public boolean ready() throws IOException
    {
        // Always reports true without checking the stream.
        return true;
    }

    private InputStream getInputStream()
    {
        return inputStream;
    }

    private void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public void close() throws IOException
    {
        getInputStream().close();
    }

    public int read(char[] buf) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    public int read(char[] characterData, int startingOffset, int count) throws IOException
    {
        int data;
        char c;
        int offset;

        InputStream inputStream = getInputStream();
        int endingOffset = startingOffset + count;

        // Bytes are pulled one at a time until the requested count is filled or the stream ends.
        for (offset = startingOffset; offset < endingOffset; offset++)
        {
            data = inputStream.read();

            if (data == -1)
            {
                break;
            }

            c = Characters.fromWindows1252ToUnicode((char) data);

            characterData[offset] = c;
        }

        int bytesRead = offset - startingOffset;

        // A partial fill returns the number of characters stored, so with 3 bytes left and a
        // request for 8 this returns 3 and the next call returns -1. A request for zero characters
        // also returns -1.
        return bytesRead == 0 ? -1 : bytesRead;
    }
}
