/*
 * Runs one text search over a book as a Runnable and reports the outcome through abstract
 * callbacks. run() either searches a single Pageable or, when that pageable is a ChapterEntry,
 * walks chapter indices in the search direction, creating a ForwardsFindParser or
 * BackwardsFindParser for each chapter until one returns an offset. The stopped flag and
 * currentParser are shared with stop(), which another thread may call, and the parser is created
 * under the instance lock so stop() can reach the one in progress. Only the worker's own pageable,
 * matched by reference and only when startAtCurrentPage is set, resumes from the stored starting
 * offsets; other chapters are searched from their start.
 */
package com.alnenex.common.service.book.find;

import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterDetails;
import com.alnenex.common.service.book.chapter.ChapterEntry;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.obtebex.mobile.richcontent.model.RichComponentHandler;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract, asynchronous worker that searches for text in a book.
 * 
 */
public abstract class AbstractFindWorker implements Runnable 
{
    private static final Logger log = LoggerFactory.getLogger(AbstractFindWorker.class);

    //forward search direction (increasing text offsets)
    public final static byte FIND_DIRECTION_FORWARDS = 0;
    
    //backward search direction (decreasing text offsets)
    public final static byte FIND_DIRECTION_BACKWARDS = 1;
    
    /**
     * Where the search resumes inside the current pageable. The PML offset is used only by forward
     * searches, and both offsets are ignored unless shouldStartFromCurrentOffset returns true.
     */
    private final int startingPmlOffset;
    private final int startingTextOffset;
    /**
     * Either FIND_DIRECTION_FORWARDS or FIND_DIRECTION_BACKWARDS; isSearchingForwards treats any
     * other value as backwards.
     */
    private final byte findDirection;
    private final Pageable currentPageable;

    /**
     * Set by stop() and checked before each chapter in findInChapters, so a stop takes effect at
     * the next chapter boundary even when no parser is running yet.
     */
    private boolean stopped = false;
    
    private FindParameters findParameters;

    //The current parser may be null.
    private AbstractFindParser currentParser;


    /**
     * Throws when Text.isNull flags the search text, so a worker is never built without something
     * to look for.
     */
    protected AbstractFindWorker(Pageable currentPageable, int startingPmlOffset, int startingTextOffset, FindParameters findParameters, byte findDirection)
    {
        this.startingPmlOffset = startingPmlOffset;
        this.startingTextOffset = startingTextOffset;
        this.currentPageable = currentPageable;
        this.findDirection = findDirection;

        setFindParameters(findParameters);
        
        if(Text.isNull(getFindParameters().getText()))
        {
            throw new IllegalArgumentException("Cannot search for an empty string!");
        }
    }
    
    ////////////////////
    //Abstract methods
    ////////////////////
    
    protected abstract void fireFindStartedEvent();
    
    /**
     * Called by run() when no chapter or pageable yields a match, when a stop ends the search
     * first, and after any Throwable thrown during the search.
     */
    protected abstract void performTextNotFoundAction();
    
    protected abstract void performTextFoundAction(BookLocation bookLocation);

    protected abstract void fireInformUser(String string);
    
    protected FindParameters getFindParameters() 
    {
		return findParameters;
	}
    
    protected String getText()
    {
        return getFindParameters().getText();
    }
    
    private void setFindParameters(FindParameters findParameters) 
    {
		this.findParameters = findParameters;
	}
    
    ////////////////////
    //State Machine Functions - i.e. start() and stop()
    ////////////////////
    
    public void stop() 
    {
        // The flag is set before the lock is taken, so findInChapters stops moving to new chapters
        // even while this thread waits for the lock.
        setStopped(true);
        
        synchronized (this)
        {
            //synchronized with findInPageable so that a parser being
            //created concurrently is seen here.
            if(getCurrentParser() != null)
            {
                getCurrentParser().stop();
            }
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() 
    {
        // Fired outside the try block, so an exception thrown here leaves run() without calling
        // either result action.
        fireFindStartedEvent();

        try
        {
            BookLocation bookLocation;
            
            // Chapter results carry the real chapter index; the plain-pageable branch below always
            // reports chapter 0.
            if(getCurrentPageable() instanceof ChapterEntry)
            {
                ChapterEntry currentChapter = (ChapterEntry) getCurrentPageable();

                List chapterIndicesToSearch = getChapterIndicesToSearch(currentChapter);

                bookLocation = findInChapters(currentChapter.getChapterDetails(), chapterIndicesToSearch);
            }
            else
            {
                int foundTextOffset = findInPageable(getCurrentPageable());
                if(foundTextOffset == -1)
                {
                    bookLocation = null;
                }
                else
                {
                    bookLocation = new BookLocation(0, foundTextOffset);
                }
            }
            
            if(bookLocation == null)
            {
                performTextNotFoundAction();
            }
            else
            {
                performTextFoundAction(bookLocation);
            }
        }
        catch(Throwable t)
        {
            // Catching Throwable keeps errors from parsing, or from performTextFoundAction itself,
            // inside the worker thread; the outcome is then reported as not found.
            String errorMsg = "An error occurred while searching the book.";
            log.error(errorMsg, t);
            performTextNotFoundAction();
        }
    }

    /**
     * Creates a list of chapter indices to search.
     * @param currentChapter the current chapter.
     * @return an list of chapter indices as <code>Integers</code>.
     */
    private List getChapterIndicesToSearch(ChapterEntry currentChapter)
    {
        final int chapterCount = getBookEntry().getChapterCount();
        
        int startingChapterIndex;
        
        // Example with 5 chapters and current chapter 2: forwards from the current page gives [2,
        // 3, 4] and backwards gives [2, 1, 0]; without startAtCurrentPage, a backward search
        // starts at 4 and gives [4, 3, 2, 1, 0].
        if(getFindParameters().isStartAtCurrentPage())
        {
            //we want to search the current chapter first.
            startingChapterIndex = currentChapter.getChapterIndex();
        }
        else
        {
            //start searching from the beginning or end of the book (as defined
            //by the direction of the search.
            startingChapterIndex = isSearchingForwards() ? 0 : chapterCount - 1;
        }
        
        return getChapterIndicesToSearch(startingChapterIndex, chapterCount);
    }

    /**
     * Gets the book entry that the worker is searching.
     */
    private BookEntry getBookEntry()
    {
        return getCurrentPageable().getBookEntry();
    }

    private List getChapterIndicesToSearch(int startingIndex, int chapterCount)
    {
        // Holds Integers in visiting order. A chapterCount of 0 yields an empty list in both
        // directions (backwards starts at -1), and run() then reports not found.
        List chapterIndices = new Vector();
        if(isSearchingForwards())
        {
            for(int chapterIndex = startingIndex; chapterIndex < chapterCount; chapterIndex++)
            {
                chapterIndices.add(new Integer(chapterIndex));
            }
        }
        else
        {
            for(int chapterIndex = startingIndex; chapterIndex >= 0; chapterIndex--)
            {
                chapterIndices.add(new Integer(chapterIndex));
            }
        }
        
        return chapterIndices;
    }
    
    private BookLocation findInChapters(ChapterDetails chapterDetails, List chapterIndicesToSearch) throws Throwable
    {
        Iterator iterator = chapterIndicesToSearch.iterator();
        
        BookLocation bookLocation = null; 
        
        // A stop during a chapter ends that chapter's parser early; any offset it had already
        // recorded is still returned, and the loop then exits.
        while (iterator.hasNext() && !isStopped()) 
        {
            int chapterIndex = ((Integer) iterator.next()).intValue();
            ChapterEntry chapter = chapterDetails.getChapterEntry(chapterIndex);
            
            int offset = findInPageable(chapter);
            
            // The first chapter in visiting order that has a hit wins, so the chapters after it
            // are not parsed.
            if(offset != -1)
            {
                bookLocation = new BookLocation(chapterIndex, offset);
                break;
            }
        }
        
        return bookLocation;
    }
    
    private int findInPageable(Pageable pageable) throws Throwable
    {
        log.info(new StringBuffer("Searching ").append(pageable).toString());

        final AbstractFindParser findParser;
        // Creating and publishing the parser share the lock with stop(), while find() below runs
        // outside it, so stop() can take the lock and halt the parser mid-parse.
        synchronized (this) 
        {
            findParser = createFindParser(pageable, getFindParameters());
            setCurrentParser(findParser);
        }
        
        int foundTextOffset = findParser.find();
        log.info(new StringBuffer("Finished searching ").append(pageable)
            .append(", foundTextOffset: ").append(foundTextOffset).toString());
        return foundTextOffset;
    }
    
    private AbstractFindParser createFindParser(Pageable pageable, FindParameters parameters) throws Throwable
    {
        final AbstractFindParser parser;
        // Forward parsers skip to the PML and text offsets before matching, so a match is found
        // only at or after the stored position.
        if(isSearchingForwards())
        {
            int startingTextOffset;
            final int startingPmlOffset;
            if(shouldStartFromCurrentOffset(pageable))
            {
                startingPmlOffset = getStartingPmlOffset();
                startingTextOffset = getStartingTextOffset();
            }
            else
            {
                startingPmlOffset = 0;
                startingTextOffset = 0;
            }

            parser = new ForwardsFindParser(pageable, startingPmlOffset, startingTextOffset, parameters);
        }
        else
        {
            int startingTextOffset;

            // Backward parsers read from the start and keep the last match that ends before
            // startingTextOffset plus the text length. Integer.MAX_VALUE asks for a whole-chapter
            // search, and BackwardsFindParser keeps it as the limit instead of adding to it and
            // overflowing.
            if(shouldStartFromCurrentOffset(pageable))
            {
                startingTextOffset = getStartingTextOffset();
            } 
            else
            {
                //search the whole pageable, starting from its end.
                startingTextOffset = Integer.MAX_VALUE;
            }

            parser = new BackwardsFindParser(pageable, startingTextOffset, parameters);
        }
        
        return parser;
    }
    
    private boolean isSearchingForwards()
    {
        return getFindDirection() == FIND_DIRECTION_FORWARDS;
    }

    /**
     * True only when startAtCurrentPage is set and the pageable is either not a chapter or the
     * very object the worker was created with, compared by reference; any other chapter is
     * searched from its beginning.
     */
    private boolean shouldStartFromCurrentOffset(Pageable currentPageable)
    {
        if(getFindParameters().isStartAtCurrentPage())
        {
            if(!(currentPageable instanceof ChapterEntry))
            {
                return true;
            }
            else if(currentPageable == getCurrentPageable())
            {
                return true;
            }
        }
        return false;
    }
    
    ////////////////////
    //Getters/Setters
    ////////////////////
    
    private boolean isStopped() 
    {
        return stopped;
    }
    
    private void setStopped(boolean stopped) 
    {
        this.stopped = stopped;
    }

    private AbstractFindParser getCurrentParser() 
    {
        return currentParser;
    }

    private void setCurrentParser(AbstractFindParser currentParser) 
    {
        this.currentParser = currentParser;
    }

    private int getStartingPmlOffset()
    {
        return startingPmlOffset;
    }

    private Pageable getCurrentPageable()
    {
        return currentPageable;
    }

    private byte getFindDirection()
    {
        return findDirection;
    }

    protected RichComponentHandler getRichComponentHandler()
    {
        //returns null by default (overridden in implementation subclasses)
        return null;
    }
    
    private int getStartingTextOffset() 
    {
        return startingTextOffset;
    }
}
