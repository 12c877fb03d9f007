/*
 * Holds the search text and three options that the find worker and the parsers read; after
 * construction only startAtCurrentPage can be changed.
 */
package com.alnenex.common.service.book.find;

/**
 * Defines the find parameters that will be used by the {@link AbstractFindParser}.
 * 
 */
public class FindParameters
{
    //indicates if the find function should start at the current page
    private boolean startAtCurrentPage;
    
    /**
     * When false, a stream character also matches if Characters.swapCase of it equals the search
     * character.
     */
    private boolean caseSensative;
    
    /**
     * When true, a match may not begin right after an alphanumeric character and may not be
     * followed by one.
     */
    private boolean matchWholeWordOnly;
    
    /**
     * AbstractFindWorker rejects text that Text.isNull flags, before any search starts.
     */
    private String text;

    public FindParameters(String text, boolean startAtCurrentPage, boolean caseSensative, boolean wholeWord)
    {
        setText(text);
        setStartAtCurrentPage(startAtCurrentPage);
        setCaseSensative(caseSensative);
        setMatchWholeWordOnly(wholeWord);
    }
    
    public String getText() 
    {
        return text;
    }
    
    private void setText(String text) 
    {
        this.text = text;
    }
    
    public boolean isStartAtCurrentPage() 
    {
        return startAtCurrentPage;
    }
    
    public void setStartAtCurrentPage(boolean startAtCurrentPage) 
    {
        this.startAtCurrentPage = startAtCurrentPage;
    }

    public boolean isCaseSensative() 
    {
        return caseSensative;
    }

    private void setCaseSensative(boolean caseSensative) 
    {
        this.caseSensative = caseSensative;
    }

    public boolean isMatchWholeWordOnly() 
    {
        return matchWholeWordOnly;
    }

    private void setMatchWholeWordOnly(boolean matchWholeWordOnly) 
    {
        this.matchWholeWordOnly = matchWholeWordOnly;
    }
}
