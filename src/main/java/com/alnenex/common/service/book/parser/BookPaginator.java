/*
 * Paginates a book's chapters for one pagination key, from the chapter it was built with to the
 * last chapter and then from the first chapter up to that start. For each chapter whose Pagination
 * for the key is incomplete, it gets a pageable paginator from the application's object factory
 * and runs it on the calling thread. stop sets a flag that is checked between chapters and
 * forwards the stop to the paginator now running. At the end, if the book's pagination information
 * reports all chapters complete, the pagination service is notified.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterDetails;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.PaginationInformations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookPaginator implements Paginator
{
    /**
     * Resolved by name in the static initializer and used to create log.
     */
    @SuppressWarnings("unchecked")
    static Class loggerClass;
    private static final Logger log;
    
    private final ChapterDetails chapterDetails;
    private final String paginationKey;
    private final int startingChapterIndex;
    private final int paginationWidth;
    private final int paginationHeight;
    /**
     * True only while run is executing.
     */
    private boolean paginating = false;
    /**
     * Only ever set to true, so once stopped, a later run paginates no chapters.
     */
    private boolean stopped = false;
    /**
     * Replaced under the instance lock, the same lock stop takes when forwarding its request.
     */
    private AbstractPageablePaginator currentPaginator;
    
    public BookPaginator(ChapterEntry chapterEntry, String paginationKey, int paginationWidth, int paginationHeight)
    {
        this.chapterDetails = chapterEntry.getChapterDetails();
        this.paginationKey = paginationKey;
        this.startingChapterIndex = chapterEntry.getChapterIndex();
        this.paginationWidth = paginationWidth;
        this.paginationHeight = paginationHeight;
    }

    public void run()
    {
        setPaginating(true);
        try
        {
            // With 5 chapters and a start of 3, this covers chapters 3 and 4, and the next call
            // covers 0, 1 and 2.
            paginateChapters(getStartingChapterIndex());
            paginateChapters(0, getStartingChapterIndex());
        }
        catch (Throwable t)
        {
            String message = "An error occurred while paginating " + this;
            log.error(message, t);
        }

        // Even after a stop or an error, the service is notified if every chapter's pagination is
        // already complete.
        if (isPaginationComplete())
        {
            String bookKey = Books.getKey(getBookEntry());
            String paginationKey = getPaginationKey();
            EreaderApplications.getApplication().getPaginationService().onPaginationComplete(bookKey, paginationKey);
        }
        setPaginating(false);
    }

    private void paginateChapters(int chapterIndex) throws Throwable
    {
        // The chapter count is read again on every pass through the loop, and a stop is noticed
        // only between chapters.
        while (chapterIndex < getBookEntry().getChapterCount() && !isStopped())
        {
            paginateChapter(chapterIndex);
            chapterIndex++;
        }        
    }

    private void paginateChapters(int startChapterIndex, int endChapterIndex) throws Throwable
    {
        for (int i = startChapterIndex; i < endChapterIndex && !isStopped(); i++)
        {
           paginateChapter(i);
        }        
    }

    private void paginateChapter(int chapterIndex) throws Throwable
    {
        EreaderObjectFactory objectFactory = EreaderApplications.getApplication().getEreaderObjectFactory();
        ChapterEntry chapterEntry = getChapterDetails().getChapterEntry(chapterIndex);
        Pagination pagination = (Pagination) chapterEntry.getPaginations().get(getPaginationKey());
        // Completed chapters are skipped, so a later run only works on unfinished ones.
        if (!pagination.isPaginationComplete())
        {
            AbstractPageablePaginator paginator;
            synchronized(this)
            {
                paginator = objectFactory.createPageablePaginator(chapterEntry, pagination);
                setCurrentPaginator(paginator);
            }
            // Runs outside the lock, so stop can take the lock and reach this paginator while it
            // works.
            paginator.paginate();
        }
    }

    private boolean isStopped()
    {
        return stopped;
    }

    private void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }
    
    /**
     * The flag is set first, so the chapter loop ends after the current chapter, and then the
     * running paginator is told to stop.
     */
    public void stop()
    {
        setStopped(true);
        synchronized(this)
        {
            if (getCurrentPaginator() != null)
            {
                getCurrentPaginator().stop();
            }            
        }
    }

    /**
     * Decided from the book's stored pagination information, its chapter count and this key, not
     * from whether run has finished.
     */
    public boolean isPaginationComplete()
    {
        BookEntry bookEntry = getBookEntry();
        int chapterCount = bookEntry.getChapterCount();
        PaginationInformation paginationInformation = bookEntry.getPaginationInformation();
        String paginationKey = getPaginationKey();
        return PaginationInformations.isPaginationComplete(paginationInformation, chapterCount, paginationKey);
    }

    private BookEntry getBookEntry()
    {
        return getChapterDetails().getBookEntry();
    }

    private int getStartingChapterIndex()
    {
        return startingChapterIndex;
    }

    private AbstractPageablePaginator getCurrentPaginator()
    {
        return currentPaginator;
    }

    private void setCurrentPaginator(AbstractPageablePaginator currentPaginator)
    {
        this.currentPaginator = currentPaginator;
    }

    private ChapterDetails getChapterDetails()
    {
        return chapterDetails;
    }

    private String getPaginationKey()
    {
        return paginationKey;
    }

    private void setPaginating(boolean paginating)
    {
        this.paginating = paginating;
    }

    public boolean isPaginating()
    {
        return paginating;
    }
    
    public int getPaginationWidth()
    {
        return paginationWidth;
    }
    
    public int getPaginationHeight()
    {
        return paginationHeight;
    }
    
    static 
    {
        // Resolves this class by name and turns a ClassNotFoundException into NoClassDefFoundError
        // before creating the logger.
        if (loggerClass == null)
        {
            try
            {
                loggerClass = Class.forName("com.alnenex.common.service.book.parser.BookPaginator");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        log = LoggerFactory.getLogger(loggerClass);
    }
}
