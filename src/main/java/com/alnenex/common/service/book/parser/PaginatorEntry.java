/*
 * Coordinates background pagination for one pageable item. It lazily builds one paginator per
 * stored pagination and queues them on the application's pagination thread pool. For a chapter of
 * a PDB book whose chapter parsing is not yet complete, it also queues a table-of-contents parser.
 * startPagination and stop act as a reference count: each start adds a request, and only the stop
 * that brings the count back to zero stops the parser and every paginator and marks the entry
 * stopped, after which starting again throws. The status queries all read the same lazily built
 * paginator set and parser field.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.EreaderApplications;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import java.util.TimerTask;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.util.timer.Timers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaginatorEntry
{
    /**
     * Delay before paginators sized for other screen dimensions are handed to the pool, so those
     * matching the current screen are queued first.
     */
    private static final long THREE_SECONDS = 3 * 1000;
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Built on first access by getPaginators; stays null if creation threw, and then the status
     * methods report false and stop skips the paginators.
     */
    private Set paginators;
    private Pageable pageable;
    private TableOfContentsParser tableOfContentsParser;
    /**
     * Only ever set to true, so a stopped entry cannot be started again.
     */
    private boolean stopped = false;
    /**
     * Number of startPagination calls not yet matched by a stop; work is shut down only when this
     * returns to zero.
     */
    private int paginationRequestCount = 0;

    public PaginatorEntry(final Pageable pageable)
        throws Throwable
    {
        setPageable(pageable);
    }

    /**
     * Chapters get a BookPaginator built from the chapter and the pagination's key, width and
     * height; any other pageable gets whatever the object factory creates. Only the map's values
     * are used, giving one paginator per entry.
     */
    private Set createPaginators(final Pageable pageable)
        throws Throwable
    {
        final EreaderObjectFactory objectFactory = EreaderApplications.getApplication()
            .getEreaderObjectFactory();
        final Set paginators = new HashSet();
        for ( final Iterator iterator = pageable.getPaginations().entrySet().iterator(); iterator.hasNext(); )
        {
            final Map.Entry entry = (Map.Entry) iterator.next();
            final Pagination pagination = (Pagination) entry.getValue();

            Paginator paginator;
            if ( pageable instanceof ChapterEntry )
            {
                final ChapterEntry chapterEntry = (ChapterEntry) pageable;
                final String paginationKey = pagination.getKey();
                paginator = new BookPaginator(chapterEntry, paginationKey, pagination.getWidth(), pagination
                    .getHeight());
            }
            else
            {
                paginator = objectFactory.createPageablePaginator(pageable, pagination);
            }
            paginators.add(paginator);
        }
        return paginators;
    }

    public Pageable getPageable()
    {
        return pageable;
    }

    private void setPageable(final Pageable pageable)
    {
        this.pageable = pageable;
    }

    /**
     * With two starts followed by one stop the count drops from 2 to 1 and work keeps running; the
     * second stop brings it to 0 and shuts everything down. A stop with the count already at 0
     * changes nothing and only logs an error.
     */
    public void stop()
    {
        if ( getPaginationRequestCount() > 0 )
        {
            setPaginationRequestCount(getPaginationRequestCount() - 1);
            if ( getPaginationRequestCount() == 0 )
            {
                setStopped(true);
                if ( getTableOfContentsParser() != null )
                {
                    getTableOfContentsParser().stop();
                }
                stopAllPaginators();
            }
        }
        else
            log.error(new StringBuffer("Stop was called on ").append(this)
                .append(" but the paginationRequestCount is not > 0.  This should NEVER happen!").toString());
    }

    private void stopAllPaginators()
    {
        if ( getPaginators() != null )
        {
            for ( final Iterator iterator = getPaginators().iterator(); iterator.hasNext(); )
            {
                final Paginator paginator = (Paginator) iterator.next();
                paginator.stop();
            }

        }
    }

    /**
     * Returns false once stopped, whatever the paginators report; otherwise true if at least one
     * paginator says it is paginating.
     */
    public boolean isPaginating()
    {
        if ( !isStopped() && getPaginators() != null )
        {
            for ( final Iterator iterator = getPaginators().iterator(); iterator.hasNext(); )
            {
                final Paginator paginator = (Paginator) iterator.next();
                if ( paginator.isPaginating() )
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * A creation failure is logged and swallowed, leaving the field null, so callers must handle
     * null and the next call tries to create the set again.
     */
    private Set getPaginators()
    {
        if ( paginators == null )
        {
            try
            {
                setPaginators(createPaginators(getPageable()));
            }
            catch ( Throwable throwable )
            {
                log.error("Error creating paginators", throwable);
            }
        }
        return paginators;
    }

    private void setPaginators(final Set paginators)
    {
        this.paginators = paginators;
    }

    /**
     * The count is raised only after the parser and paginators have been queued, so a start that
     * throws while queueing is not counted and needs no matching stop.
     */
    public synchronized void startPagination(final int currentPaginationWidth, final int currentPaginationHeight)
        throws Throwable
    {
        if ( isStopped() )
        {
            throw new IllegalStateException("You cannot start a PaginationWorker once it has been stopped.");
        }

        // The table-of-contents parser runs only for chapters of PDB books, and a parser still
        // held from an earlier start is not duplicated.
        if ( getBookEntry() instanceof PdbBookEntry && getPageable() instanceof ChapterEntry )
        {
            if ( getTableOfContentsParser() != null )
            {
                log.warn("Cannot start a table of contents parser, one is already running.");
            }
            else
            {
                addTableOfConentsParserToThreadPool();
            }
        }

        startAllPaginators(currentPaginationWidth, currentPaginationHeight);
        setPaginationRequestCount(getPaginationRequestCount() + 1);
    }

    /**
     * Nothing is queued if any paginator is still running or all are complete; otherwise every
     * paginator is queued, including those already complete.
     */
    private void startAllPaginators(final int currentPaginationWidth, final int currentPaginationHeight)
        throws Throwable
    {
        if ( isPaginating() )
            log.info(new StringBuffer("A pagination is already running for pageable ").append(getPageable())
                .toString());
        else
        if ( isPaginationComplete() )
            log.info(new StringBuffer("Pagination is already complete for pageable ").append(getPageable())
                .toString());
        else
        {
            log.info(new StringBuffer("Queueing pagination for pageable ").append(getPageable()).toString());
            addPaginationWorkersToThreadPool(currentPaginationWidth, currentPaginationHeight);
        }
    }

    /**
     * Skipped once the book's pagination information says chapter parsing is complete. The field
     * is set before queueing, so a start arriving while the parser waits in the pool sees it as
     * running.
     */
    private void addTableOfConentsParserToThreadPool()
        throws Throwable
    {
        final PdbBookEntry bookEntry = (PdbBookEntry) getBookEntry();
        final PaginationInformation paginationInformation = bookEntry.getPaginationInformation();
        if ( !paginationInformation.isChapterParsingComplete() )
        {
            final TableOfContentsParser parser = new TableOfContentsParser(bookEntry)
            {
                @Override
                public void run()
                {
                    super.run();
                    // Clearing the field when the run returns makes isParsingTableOfContents false
                    // and lets a later start create a new parser.
                    setTableOfContentsParser(null);
                }


            };
            setTableOfContentsParser(parser);
            EreaderApplications.getApplication().getPaginationThreadPool().invokeLater(parser, 1);
        }
    }

    public BookEntry getBookEntry()
    {
        return getPageable().getBookEntry();
    }

    /**
     * For example, with paginations of 320x480 and 480x320 and a current size of 320x480, the
     * first paginator is queued at once and the second only after THREE_SECONDS.
     */
    private void addPaginationWorkersToThreadPool(final int currentPaginationWidth, final int currentPaginationHeight)
        throws Throwable
    {
        final ThreadPool paginationThreadPool = EreaderApplications.getApplication().getPaginationThreadPool();

        for ( final Iterator iterator = getPaginators().iterator(); iterator.hasNext(); )
        {
            final Paginator paginator = (Paginator) iterator.next();
            final int paginationWidth = paginator.getPaginationWidth();
            final int paginationHeight = paginator.getPaginationHeight();
            if ( paginationWidth == currentPaginationWidth && paginationHeight == currentPaginationHeight )
            {
                paginationThreadPool.invokeLater(paginator, 1);
            }
            else
            {
                // Paginations for other screen sizes are queued after a delay
                Timers.schedule(new TimerTask()
                {
                    public void run()
                    {
                        paginationThreadPool.invokeLater(paginator, 1);
                    }
                }, THREE_SECONDS);
            }
        }

    }

    /**
     * True only if the paginator set exists and every paginator reports complete; an empty set
     * counts as complete, while a failed creation counts as not complete.
     */
    public boolean isPaginationComplete()
        throws Throwable
    {
        if ( getPaginators() != null )
        {
            for ( final Iterator iterator = getPaginators().iterator(); iterator.hasNext(); )
            {
                final Paginator paginator = (Paginator) iterator.next();
                if ( !paginator.isPaginationComplete() )
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    public int getPaginationRequestCount()
    {
        return paginationRequestCount;
    }

    private void setPaginationRequestCount(final int paginationRequestCount)
    {
        this.paginationRequestCount = paginationRequestCount;
    }

    private TableOfContentsParser getTableOfContentsParser()
    {
        return tableOfContentsParser;
    }

    private void setTableOfContentsParser(final TableOfContentsParser tableOfContentsParser)
    {
        this.tableOfContentsParser = tableOfContentsParser;
    }

    private boolean isStopped()
    {
        return stopped;
    }

    private void setStopped(final boolean stopped)
    {
        this.stopped = stopped;
    }

    /**
     * True from the moment a parser is queued until its run returns, including the time it waits
     * in the pool.
     */
    public boolean isParsingTableOfContents()
    {
        return getTableOfContentsParser() != null;
    }
}
