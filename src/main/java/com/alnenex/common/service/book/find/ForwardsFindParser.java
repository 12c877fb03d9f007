package com.alnenex.common.service.book.find;

import com.alnenex.common.model.book.Pageable;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches for instances of a text value in a textual stream in the forward direction.  
 * All pml that is not text is stripped before the text can be queried for an instance
 * of the defined text value.
 * 
 */
public class ForwardsFindParser extends AbstractFindParser 
{
    private static final Logger log = LoggerFactory.getLogger(ForwardsFindParser.class);
    
    private final int startingPmlOffset;
    
	public ForwardsFindParser(Pageable pageable, int startingPmlOffset, int startingTextOffset, FindParameters findParameters) throws Exception 
    {
        super(pageable, startingTextOffset, findParameters);
        this.startingPmlOffset = startingPmlOffset;
	}
	
    public int find() throws IOException 
    {
        log.info(new StringBuffer("Forward find started, looking for \"").append(getText())
            .append("\" starting at pml offset ").append(getStartingPmlOffset()).toString());

        // Skips ahead so offsets resume at the current position.
        skip(getStartingPmlOffset(), getStartingTextOffset());
        
        return super.find();
    }
    
    private int getStartingPmlOffset()
    {
        return startingPmlOffset;
    }
    
    /**
     * @return true because once we've found the instance we want to stop
     */
    protected boolean isStopParsingAfterFind()
    {
        // Returning true keeps the first match after the start offset.
        return true;
    }
}
