/*
 * A pageable book whose content is a string held in memory. At construction it builds one
 * pagination for each requested width and height. It keeps that map in its own field, and its
 * overridden getter and setter use that field instead of the base class's.
 */
package com.alnenex.common.model.book;

import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.Readers;

import java.util.Vector;

import java.util.Map;

public class AlternateEBookContent extends Pageable
{
    private static final int EXCERPT_LIMIT = 30;

    private final String text;
    private Map paginations;

    public AlternateEBookContent(BookEntry bookEntry, String text, Vector paginationDimensions)
    {
        super(bookEntry);
        setPaginations(Pageable.createNewPaginations(paginationDimensions));

        this.text = text;
    }

    public String getString()
    {
        return text;
    }

    @Override
    public CountingReader openReader()
    {
        return Readers.createStringReader(getString());
    }

    @Override
    public Map getPaginations()
    {
        return this.paginations;
    }

    @Override
    public void setPaginations(Map paginations)
    {
        this.paginations = paginations;
    }

    @Override
    public String toString()
    {
        String excerpt;
        final String fullContent = getString();
        // Caps the excerpt at 30 characters: a 45-character text shows its first 30, and a
        // 12-character text shows in full.
        if(fullContent.length() > EXCERPT_LIMIT)
        {
            excerpt = fullContent.substring(0, EXCERPT_LIMIT);
        }
        else
        {
            excerpt = fullContent;
        }

        return new StringBuffer().append(getBookEntry()).append(", alternate content: ").append(excerpt).toString();
    }
}
