/*
 * Persistable annotation on a span of one chapter. It records the start and end positions twice,
 * as text offsets and as pml offsets, plus the note's text. Only the content can change after
 * construction; the chapter index and the four offsets are final.
 */
package com.alnenex.common.model.book;

import org.obtebex.mobile.rt.persistence.Persistable;

public class Note implements Persistable
{
    //the index within the book of the chapter containing this note
    private final int chapterIndex;

    //beginning of the content - relative to the chapter
    private final int startingTextOffset;

    //end of the content - relative to the chapter
    private final int endingTextOffset;

    private final int startingPmlOffset;
    private final int endingPmlOffset;

    //the content of the note itself
    private String content;

    /**
     * Nothing checks that starting offsets precede ending ones or that the text and pml pairs
     * agree, unlike Page's constructor.
     */
    public Note(int chapterIndex, int startingTextOffset, int endingTextOffset, int startingPmlOffset, int endingPmlOffset, String content)
    {
        this.chapterIndex = chapterIndex;

        this.startingTextOffset = startingTextOffset;
        this.endingTextOffset = endingTextOffset;

        this.startingPmlOffset = startingPmlOffset;
        this.endingPmlOffset = endingPmlOffset;

        setContent(content);
    }

    /**
     * Lists only the chapter index and the two text offsets; the pml offsets and content are left
     * out, so two notes that differ only there print alike.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("Note");
        sb.append(new StringBuffer("\n\t chapter index: ").append(getChapterIndex()).toString());
        sb.append(new StringBuffer("\n\t starting offset: ").append(getStartingTextOffset()).toString());
        sb.append(new StringBuffer("\n\t ending offset: ").append(getEndingTextOffset()).toString());
        sb.append("\n");
        return sb.toString();
    }

    public int getStartingTextOffset()
    {
        return startingTextOffset;
    }

    public int getEndingTextOffset()
    {
        return endingTextOffset;
    }

    public String getContent()
    {
        return content;
    }

    /**
     * Public, so a note's content can be edited after creation while its span stays fixed.
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    public int getStartingPmlOffset()
    {
        return startingPmlOffset;
    }

    public int getEndingPmlOffset()
    {
        return endingPmlOffset;
    }
}
