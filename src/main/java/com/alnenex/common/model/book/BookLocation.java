package com.alnenex.common.model.book;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * Position in a book as a chapter index plus a text offset inside that chapter.
 */
public class BookLocation implements Persistable
{
    // The value the class had before hashCode was added, so stored locations still read back.
    private static final long serialVersionUID = -7341353215234743298L;

    //the index within the book of the chapter containing this location
    private final int chapterIndex;

    //the textual offset within the chapter
    private final int textOffset;

    public BookLocation(int chapterIndex, int textOffset)
    {
        this.chapterIndex = chapterIndex;
        this.textOffset = textOffset;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    @Override
    public boolean equals(Object bookLocationObject)
    {
        // Equality compares the toString forms, so two locations are equal exactly when chapter
        // index and text offset both match.
        if(bookLocationObject instanceof BookLocation)
        {
            return this.toString().equals(bookLocationObject.toString());
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return 31 * chapterIndex + textOffset;
    }

    /**
     * The format "BookLocation: chapter,offset" is what equals relies on; changing it changes
     * equality.
     */
    @Override
    public String toString()
    {
        return new StringBuffer("BookLocation: ").append(getChapterIndex()).append(",").append(getTextOffset()).toString();
    }

    public int getTextOffset()
    {
        return this.textOffset;
    }
}
