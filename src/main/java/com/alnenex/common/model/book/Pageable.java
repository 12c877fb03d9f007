/*
 * Base for readable book content: it keeps the book entry and a map of paginations keyed by
 * Pagination.getKey, and leaves opening a CountingReader to subclasses. createNewPaginations
 * builds that map from a list of width and height pairs.
 */
package com.alnenex.common.model.book;

import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;

import java.util.Vector;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;

public abstract class Pageable
{
    private BookEntry bookEntry;
    private Map paginations;

    public Pageable(BookEntry bookEntry)
    {
        setBookEntry(bookEntry);
    }

    protected static Map createNewPaginations(Vector paginationDimensions)
    {
        final Map paginations = new HashMap();

        // Read once, so every pagination built by this call uses the same font.
        final FontDescriptor fontDescriptor = EreaderApplications.getApplication().getPreferenceService().getFontDescriptor();

        // Each element must be an int array holding width then height. When several dimensions
        // give an equal key, only the last stays in the map, and an empty vector gives an empty
        // map.
        for(int i = 0; i < paginationDimensions.size(); i++)
        {
            final int[] dimension = (int[]) paginationDimensions.elementAt(i);
            final int width = dimension[0];
            final int height = dimension[1];

            final Pagination pagination = new Pagination(fontDescriptor, width, height);
            final String key = pagination.getKey();

            paginations.put(key, pagination);
        }

        return paginations;
    }

    public Map getPaginations()
    {
        return this.paginations;
    }

    protected void setPaginations(Map paginations)
    {
        this.paginations = paginations;
    }

    public abstract CountingReader openReader() throws Exception;

    public BookEntry getBookEntry()
    {
        return this.bookEntry;
    }

    private void setBookEntry(BookEntry bookEntry)
    {
        this.bookEntry = bookEntry;
    }
}
