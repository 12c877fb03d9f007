package com.alnenex.common.service.book.find;

import com.alnenex.common.model.book.Pageable;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches for instances of a text value in a textual stream in the backward direction.  
 * All pml that is not text is stripped before the text can be queried for an instance
 * of the defined text value.
 * 
 */
public class BackwardsFindParser extends AbstractFindParser 
{
    private static final Logger log = LoggerFactory.getLogger(BackwardsFindParser.class);
    
    /**
     * Offsets at or beyond this stop the parse; adding the text length lets a match starting just
     * before the start offset still complete. With start 100 and text "cat" the limit is 103.
     */
    private final int textOffsetLimit;

    public BackwardsFindParser(Pageable pageable, int startingTextOffset, FindParameters findParameters) throws Throwable 
    {
        super(pageable, startingTextOffset, findParameters);
        
        if(startingTextOffset == Integer.MAX_VALUE)
        {
            //adding the text length would overflow the integer, so the
            //limit is kept at the integer max value.
            textOffsetLimit = Integer.MAX_VALUE;
        }
        else
        {
            // Could overflow only for starting offsets near Integer.MAX_VALUE.
            textOffsetLimit = findParameters.getText().length() + startingTextOffset;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int find() throws IOException 
    {
        log.info(new StringBuffer("Backward find started, looking for \"").append(getText())
            .append("\" starting at text offset ").append(getStartingTextOffset()).toString());
        
        return super.find();
    }
    
    protected void handleVisibleCharacter(char c, int textOffset)
    {
        //stop looking once we've passed the text offset limit.
        int textOffsetLimit = getTextOffsetLimit();
        // Stopping here means a match ending exactly at the limit is never confirmed, since
        // confirmation needs the following character.
        if(textOffset >= textOffsetLimit)
        {
            stop();
        }
        else
        {
            super.handleVisibleCharacter(c, textOffset);
        }
    }

    /**
     * A match ending on the last character counts only if it ends before the limit, as one
     * confirmed by a following character would.
     */
    protected void performParsingCompleteAction()
    {
        if(getVisibleCharacterCount() < getTextOffsetLimit())
        {
            super.performParsingCompleteAction();
        }
    }

    private int getTextOffsetLimit()
    {
        return textOffsetLimit;
    }

    protected boolean isStopParsingAfterFind()
    {
        //keep parsing after a find so the last instance before the limit is kept
        return false;
    }
}
