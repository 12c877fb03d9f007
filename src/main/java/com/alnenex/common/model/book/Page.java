/*
 * Persistable span of book content measured two ways, as pml offsets and as text offsets, plus a
 * textual component descriptor and a bold character. The constructor rejects reversed spans, and
 * afterwards every field is fixed except the bold character.
 */
package com.alnenex.common.model.book;

import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;

public class Page implements Persistable
{

    private final int startingPmlOffset;
    private final int endingPmlOffset;

    private final int startingTextOffset;
    private final int endingTextOffset;

    private final TextualComponentDescriptor textualComponentDescriptor;

    private char boldChar;

    public Page(int startingPmlOffset, int endingPmlOffset, int startingTextOffset, int endingTextOffset,
                TextualComponentDescriptor tcd, char boldChar)
    {
		// Equal start and end are allowed. A start of 10 with an end of 5 throws "The starting
		// text offset (10) is after the ending text offset (5)". The text pair is checked first,
		// so when both pairs are reversed only the text message appears.
		if(startingTextOffset > endingTextOffset)
		{
			throw new IllegalStateException(new StringBuffer("The starting text offset (").append(startingTextOffset).append(") is after the ending text offset (").append(endingTextOffset).append(")").toString());
		}

		if(startingPmlOffset > endingPmlOffset)
		{
			throw new IllegalStateException(new StringBuffer("The starting pml offset (").append(startingPmlOffset).append(") is after the ending pml offset (").append(endingPmlOffset).append(")").toString());
		}

		this.startingPmlOffset = startingPmlOffset;
        this.endingPmlOffset = endingPmlOffset;

		this.startingTextOffset = startingTextOffset;
		this.endingTextOffset = endingTextOffset;

        this.textualComponentDescriptor = tcd;
        setBoldChar(boldChar);
    }

    public TextualComponentDescriptor getTextualComponentDescriptor()
    {
        return this.textualComponentDescriptor;
    }

    public int getStartingPmlOffset()
    {
        return startingPmlOffset;
    }

    public int getEndingPmlOffset()
    {
        return endingPmlOffset;
    }

    /**
     * Emptiness looks only at the pml offsets, so a page with equal pml offsets counts as empty
     * whatever its text offsets are.
     */
    public boolean isEmpty()
    {
        return getStartingPmlOffset() == getEndingPmlOffset();
    }

    public int getStartingTextOffset()
    {
        return this.startingTextOffset;
    }

    public int getEndingTextOffset()
    {
        return this.endingTextOffset;
    }

    public void setBoldChar(char boldChar)
    {
        this.boldChar = boldChar;
    }
    
    public char getBoldChar()
    {
        return boldChar;
    }
}
