/*
 * Turns PML into plain text: the base parser decides which characters are visible, and this class
 * appends each one in the order reported, so getText returns the text gathered so far.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.Readers;

public class PlainTextPmlParser
    extends AbstractTextOnlyPMLParser
{
    private final StringBuffer buffer = new StringBuffer();

    protected PlainTextPmlParser(final CountingReader reader)
        throws Throwable
    {
        super(reader);
    }

    public PlainTextPmlParser(final String pml)
        throws Throwable
    {
        this(Readers.createStringReader(pml));
    }

    /**
     * The text offset is not needed here, because the order of the calls alone gives the order of
     * the characters.
     */
    @Override
    protected void handleVisibleCharacter(final char c, final int textOffset)
    {
        getBuffer().append(c);
    }

    private StringBuffer getBuffer()
    {
        return buffer;
    }

    public String getText()
    {
        return getBuffer().toString();
    }
}
