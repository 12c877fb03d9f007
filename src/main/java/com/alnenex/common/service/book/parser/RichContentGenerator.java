/*
 * Parses one string of PML into an EbookContent laid out for a given width. The content object
 * serves both as the rich component handler and as the source of component descriptors.
 * generateRichContent reads until end of input, passing each backslash's following character to
 * formatting-code parsing and every other character to normal handling, then breaks components and
 * asks for display information. For every visible character it also records the PML offset the
 * character came from.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.EbookContent;
import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.io.Readers;

public class RichContentGenerator
    extends AbstractEBookParser
{
    private final int pmlLength;

    public RichContentGenerator(final BookEntry bookEntry, final String pml, final int availableWidth,
        final int availableHeight)
        throws Throwable
    {
        super(bookEntry, Readers.createStringReader(pml), availableWidth, availableHeight);
        this.pmlLength = pml.length();
        // The content is sized by the PML length, which also serves as the buffer limit.
        final EbookContent ebookContent = new EbookContent(getPmlLength());
        setRichComponentHandler(ebookContent);
        setComponentDescriptorFactory(ebookContent.getComponentDescriptorFactory());

    }

    protected int getBufferLimit()
    {
        return getPmlLength();
    }

    public EbookContent generateRichContent()
        throws Throwable
    {
        for ( int currentChar = readNextChar(); currentChar != -1; currentChar = readNextChar() )
        {
            if ( isStopParsing() )
            {
                // A stopped parse yields null rather than partial content.
                return null;
            }

            if ( currentChar == '\\' )
            {
                final char nextChar = (char) readNextChar();
                parseFormattingCode(nextChar);
                continue;
            }
            handleCharacter((char) currentChar);
        }

        breakComponents();
        cacheDisplayInformation();
        return getEbookContent();
    }

    private void cacheDisplayInformation()
        throws Throwable
    {
        // The returned value is discarded; the call is made only for its effect on the content
        // object.
        getEbookContent().getDisplayInformation(getAvailableWidth());
    }

    protected void handleVisibleCharacter(final char c, final int textOffset)
    {
        super.handleVisibleCharacter(c, textOffset);
        // Subtracting one from the offset of the next character to be read gives this character's
        // own offset, so a character read from PML index 5 is recorded as 5.
        final int pmlOffset = getNextCharPmlOffset() - 1;
        getEbookContent().getCharacterPmlOffsets().add(pmlOffset);
    }

    private EbookContent getEbookContent()
    {
        return (EbookContent) getRichComponentHandler();
    }

    /**
     * Chapter markers produce nothing in generated content.
     */
    protected void handleChapter(final PdbChapter chapter, final boolean nonWhitespaceContentParsedBeforeChapter,
        final int chapterTextOffset)
    {
    }

    private int getPmlLength()
    {
        return pmlLength;
    }
}
