/*
 * Scans a PDB book's PML and records its chapters and link anchors into the book's pagination
 * information, building the table of contents incrementally. A book with no chapters yet starts
 * with an implicit "Cover" chapter, while one with chapters resumes from the last chapter's PML
 * offset and saved text state. Each new chapter and each anchor is stored and announced through
 * the pagination service. Reaching the service's chapter limit stops parsing and marks chapter
 * parsing complete. Images, horizontal rules and component breaking do nothing here, since only
 * structure is recorded.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.service.book.AbstractPaginationService;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;

import org.obtebex.mobile.persistence.PersistableVector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableOfContentsParser
    extends AbstractFormattedTextPmlParser
{
    private static final String COVER_CHAPTER_TITLE = "Cover";
    private static final Logger log = LoggerFactory.getLogger(TableOfContentsParser.class);

    /**
     * The same vector held by the book's pagination information, so additions here become visible
     * to other readers of it as they are made.
     */
    private final PersistableVector chapters;
    /**
     * Text offset where the most recent chapter starts; link anchors are stored relative to it.
     */
    private int currentChapterTextOffset;
    private PdbBookEntry bookEntry;

    public TableOfContentsParser(final PdbBookEntry entry)
        throws IOException
    {
        super(Readers.createEbookReader(entry));
        setBookEntry(entry);
        chapters = getBookEntry().getPdbPaginationInformation().getChapters();
        setIgnoreInvisibleText(false);

        if ( getChapters().isEmpty() )
        {
            // Gives text before the first explicit chapter a chapter to belong to; handleChapter
            // may later replace it.
            final PdbChapter chapter = createChapter(COVER_CHAPTER_TITLE, 0, 0);
            getChapters().addElement(chapter);
        }
        else
        {
            // Resume parsing from the last chapter found
            final PdbChapter chapter = (PdbChapter) getChapters().lastElement();
            final int textOffset = 0;
            skip(chapter.getPmlOffset(), textOffset);
            loadTextState(chapter.getTextualComponentDescriptor(), chapter.getBoldChar());
        }
    }

    /**
     * A chapter equal to the last one is ignored. While only the cover exists, a chapter with no
     * non-whitespace content before it replaces the cover, keeping the cover's textual descriptor.
     * If content did come before it and the new chapter is titled "Cover" in any case, it is
     * dropped so the book does not gain a second cover.
     */
    protected void handleChapter(PdbChapter chapter, final boolean nonWhitespaceContentParsedBeforeChapter,
        final int chapterStartTextOffset)
    {
        if ( !isChapterAlreadyAdded(chapter) )
        {
            final PersistableVector chapters = getChapters();
            boolean replacingCover = false;
            if ( chapters.size() == 1 )
            {
                if ( !nonWhitespaceContentParsedBeforeChapter )
                {
                    final PdbChapter implicitChapter = (PdbChapter) chapters.firstElement();
                    replacingCover = true;
                    chapter = new PdbChapter(chapter.getTitle(), chapter.getIndentation(), 0, implicitChapter
                        .getTextualComponentDescriptor(), getBoldChar());
                }
                else
                if ( COVER_CHAPTER_TITLE.equalsIgnoreCase(chapter.getTitle()) )
                {
                    return;
                }
            }

            log.info(new StringBuffer("Found chapter: ").append(chapter).toString());
            // Replaced in place, so a reader on another thread never finds the book without a
            // chapter.
            if ( replacingCover )
            {
                chapters.setElementAt(chapter, 0);
            }
            else
            {
                chapters.addElement(chapter);
            }
            // Anchors found from here on are measured from this chapter's start.
            setCurrentChapterTextOffset(chapterStartTextOffset);
            final AbstractPaginationService paginationService = EreaderApplications.getApplication()
                .getPaginationService();
            // The chapter that reaches the limit is still kept and announced: with a limit of 100,
            // the 100th chapter is added, parsing stops, and the event then fires with index 99.
            if ( chapters.size() >= paginationService.getMaximumNumberOfChapters() )
            {
                log.warn(new StringBuffer("Chapter limit reached.  Number of chapters: ").append(chapters.size())
                    .toString());
                stop();
                performParsingCompleteAction();
            }

            // Index of the chapter just added, or 0 when the cover was replaced.
            paginationService.fireChapterFoundEvent(chapters.size() - 1);
        }
    }

    /**
     * Only the last chapter is compared, so a repeat of the most recent chapter, such as one met
     * again after resuming at its offset, is dropped.
     */
    private boolean isChapterAlreadyAdded(final PdbChapter chapter)
    {
        if ( getChapters().size() > 0 )
        {
            final PdbChapter lastChapter = (PdbChapter) getChapters().lastElement();
            if ( chapter.equals(lastChapter) )
            {
                return true;
            }
        }
        return false;
    }

    private PersistableVector getChapters()
    {
        return chapters;
    }

    /**
     * Once the completed flag is saved, PaginatorEntry no longer queues a parser for this book.
     */
    protected void performParsingCompleteAction()
    {
        getBookEntry().getPdbPaginationInformation().setChapterParsingComplete(true);
        EreaderApplications.getApplication().getPaginationService().savePaginationInformation(getBookEntry());
        log.info("Table of contents parsing complete");
    }

    private PdbBookEntry getBookEntry()
    {
        return bookEntry;
    }

    private void setBookEntry(final PdbBookEntry entry)
    {
        bookEntry = entry;
    }

    /**
     * Maps the anchor to the latest chapter found and to an offset within it: an anchor at text
     * offset 1500, while the current chapter began at 1200, maps to the last chapter index with
     * offset 300.
     */
    protected void handleLinkAnchor(final String anchor, final int textOffset)
    {
        final int chapterIndex = getCurrentChapterIndex();
        final int textOffsetInChapter = textOffset - getCurrentChapterTextOffset();
        final BookLocation bookLocation = getLinkDestination(chapterIndex, textOffsetInChapter);
        if ( log.isDebugEnabled() )
            log.debug(new StringBuffer("Mapping link anchor with key \"").append(anchor).append("\" to ").append(
                bookLocation).toString());
        final PaginationInformation paginationInformation = getBookEntry().getPaginationInformation();
        paginationInformation.getLinkAnchors().put(anchor, bookLocation);
        final AbstractPaginationService service = EreaderApplications.getApplication().getPaginationService();
        service.fireLinkAnchorFoundEvent(anchor, bookLocation);
    }

    private int getCurrentChapterIndex()
    {
        final int lastChapterIndex = getChapters().size() - 1;
        return lastChapterIndex;
    }

    private BookLocation getLinkDestination(final int chapterIndex, final int textOffset)
    {
        return new BookLocation(chapterIndex, textOffset);
    }

    /**
     * Images are not needed to find chapters or anchors.
     */
    protected void addImage(final String filename, final int positionBeforeImage)
        throws Throwable
    {
    }

    /**
     * No components are built, so there is nothing to break.
     */
    protected void breakComponents()
    {
    }

    protected void addHorizontalRule(final double percent, final int positionBeforeRule)
        throws Throwable
    {
    }

    private int getCurrentChapterTextOffset()
    {
        return currentChapterTextOffset;
    }

    private void setCurrentChapterTextOffset(final int currentChapterTextOffset)
    {
        this.currentChapterTextOffset = currentChapterTextOffset;
    }
}
