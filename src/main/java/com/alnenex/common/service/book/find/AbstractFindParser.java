package com.alnenex.common.service.book.find;

import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.service.book.parser.AbstractTextOnlyPMLParser;

import java.io.IOException;

import org.obtebex.mobile.util.text.Characters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a pageable and determines if a particular text value exists 
 *  in the parsed data.
 * 
 */
public abstract class AbstractFindParser extends AbstractTextOnlyPMLParser
{
    private static final Logger log = LoggerFactory.getLogger(AbstractFindParser.class);

    //starting text offset that was provided at instantiation.
    private final int startingTextOffset;
    
    /**
     * Number of characters of the text matched so far; equals the text length once the whole text
     * has matched.
     */
    private int findIndex;
    /**
     * Stays -1 until a full match is recorded; find() returns this value.
     */
    private int lastFoundTextOffset = -1;
    /**
     * Offset of the first character of the current candidate match, kept until that match
     * completes or is superseded.
     */
    private int partialFoundTextOffset = -1;
    /**
     * Previous visible character, used to tell whether a candidate match starts in the middle of a
     * word.
     */
    private char lastCharacter;
    private final FindParameters findParameters;
    
	public AbstractFindParser(Pageable pageable, int startingTextOffset, FindParameters findParameters) throws Exception 
    {
		super(pageable.openReader());
    
        this.findParameters = findParameters;
        this.startingTextOffset = startingTextOffset;
	}
	
    /**
     * Finds the text in the parsed stream.
     * @throws IOException if an error occurs.
     * @return the text offset relative to the provided pageable 
     *  or -1 if the text isn't found.
     */
    public int find() throws IOException
    {
        // Parses the whole stream unless a subclass stops it early.
        run();
        
        int lastFoundTextOffset = getLastFoundTextOffset();
        
        if(lastFoundTextOffset == -1)
        {
            log.info(new StringBuffer("Text not found: ").append(getText()).toString());
        }
        else
        {
            log.info(new StringBuffer("Text \"").append(getText())
                    .append("\" found at text offset: ").append(lastFoundTextOffset).toString());
        }
        return lastFoundTextOffset;
    }
    
    private boolean isMatchingCharacter(char findCharacter, char streamCharacter)
    {
        // With whole-word matching, a match may not begin right after a letter or digit.
        if(getFindParameters().isMatchWholeWordOnly() && getFindIndex() == 0 && Characters.isAlphanumeric(getLastCharacter()))
        {
            //when only finding whole words we don't match against the first character in a word.
            return false;
        }
        if(findCharacter == streamCharacter)
        {
            //the characters always match!
            return true;
        }
        if(getFindParameters().isCaseSensative())
        {
            //characters must match exactly.
            return false;
        }
        
        //when finding case in-sensative searches we will compare the case swapped version of the charaters.
        return findCharacter == Characters.swapCase(streamCharacter);
    }
    
    protected String getText()
    {
        return getFindParameters().getText();
    }
    
    /**
     * Indicates whether or not all of the characters defined in the text have been found.
     * @return true if the text was found.
     */
    private boolean isTextFound()
    {
        //find index is incremented after each character match,
        //therefore we need all the characters in the text to be matched, before the
        //find index matches the length of the text.
        return getFindIndex() == getText().length();
    }

    private FindParameters getFindParameters()
    {
        return findParameters;
    }

    ////////////////////
    //Overrides
    ////////////////////
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleVisibleCharacter(char streamCharacter, int textOffset) 
    {
        // Runs before matching the current character; a match ending on the last character of
        // the stream is recorded when parsing completes.
        if(isTextFound())
        {
            // A letter or digit right after the match means it is part of a longer word.
            if(getFindParameters().isMatchWholeWordOnly() && Characters.isAlphanumeric(streamCharacter))
            {
                //the match continues into a longer word, so it isn't a whole word.  Reset
                //the find index and continue on.
                setFindIndex(0);
            }
            else
            {
                //the whole text was matched, so record where it started.
                performFoundTextAction(getPartialFoundTextOffset());
                // When parsing continues, the current character is still tested as the possible
                // start of a new match.
                if(isStopParsingAfterFind())
                {
                    stop();
                    return;
                }
            }
        }
        
        //gets the next position to search for in the Parseable's stream.
        char findCharacter = getText().charAt(getFindIndex());
        
        if(isMatchingCharacter(findCharacter, streamCharacter))
        {
            //the current character is a match!
            if(getFindIndex() == 0)
            {
                //If we're at the first character that is matched, then set its text offset.
                //At this point we don't know if the match will succeed however, so we don't set
                //the lastFoundTextOffset.
                setPartialFoundTextOffset(textOffset);
            }
            
            //Increment the current find index.  If we've matched all the characters,
            //then we've found the text and it will be recorded the next time through.
            setFindIndex(getFindIndex() + 1);
        }
        else if(getFindIndex() > 0)
        {
            //no match, so start again from the first character of the text, trying the current
            //character as its start.
            setFindIndex(0);
            handleVisibleCharacter(streamCharacter, textOffset);
            return;
        }
        
        setLastCharacter(streamCharacter);
    }
    
    /**
     * Actions to perform when the text is found.
     * @param foundTextOffset may be different then the text offset parameter if 
     *  an item is inlined in the text.
     */
    private void performFoundTextAction(int foundTextOffset) 
    {
        setLastFoundTextOffset(foundTextOffset);
        setFindIndex(0);
    }

    ////////////////////
    //PML Action Methods
    ////////////////////
    
    /**
     * Records a match that ends on the last character of the stream.
     */
    @Override
    protected void performParsingCompleteAction() 
    {
        if(isTextFound())
        {
            performFoundTextAction(getPartialFoundTextOffset());
        }
    }
    
    protected void handleChapterXTag(int indentLevel)
    {
        //does nothing, but may be overridden in subclasses
    }
    
    /**
     * true stops at the first match; false keeps the last match found.
     */
    protected abstract boolean isStopParsingAfterFind();

    ////////////////////
    //Getters/Setters
    ////////////////////
    
    private int getPartialFoundTextOffset() 
    {
        return partialFoundTextOffset;
    }
    
    private void setPartialFoundTextOffset(int lastPartialFoundTextOffset)
    {
        this.partialFoundTextOffset = lastPartialFoundTextOffset;
    }
    
    private int getFindIndex()
    {
        return findIndex;
    }
    
    private char getLastCharacter() 
    {
    	return lastCharacter;
    }
    
    private void setLastCharacter(char lastCharacter) 
    {
    	this.lastCharacter = lastCharacter;
    }
    
    private void setFindIndex(int findIndex) 
    {
    	this.findIndex = findIndex;
    }
    
    protected int getStartingTextOffset()
    {
        return startingTextOffset;
    }
    
    private int getLastFoundTextOffset()
    {
        return lastFoundTextOffset;
    }
    
    private void setLastFoundTextOffset(int lastFoundTextOffset) 
    {
        this.lastFoundTextOffset = lastFoundTextOffset;
    }
}
