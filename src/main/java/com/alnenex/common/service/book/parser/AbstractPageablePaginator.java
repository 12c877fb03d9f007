/*
 * Turns a pageable book section's marked-up text into pages. paginate reads characters one at a
 * time, sends escape sequences to the formatting parser and plain characters to the inherited
 * handlers, and a RichContentPaginator lays the resulting components out into lines and pages.
 * When a component receives its first visible character, a ComponentMarker holding its offsets and
 * style is stored under the component's index. When the layout reports finished pages, those
 * markers turn each page's first and last lines into a Page with start and end offsets, and
 * markers that are no longer needed are dropped. All pagination state lives in the shared
 * Pagination object, which paginate locks while it works, so a later run can resume from the last
 * saved page.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.model.book.ComponentMarker;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.model.book.PdbPaginationInformation;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.service.book.AbstractPaginationService;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.PaginationInformations;

import java.io.IOException;
import java.util.Vector;

import java.util.Iterator;

import org.apache.harmony.internal.nls.MessageStrings;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.RichContentPaginator;
import org.obtebex.mobile.util.IntHashMap;
import org.obtebex.mobile.util.Vectors;
import org.obtebex.mobile.util.iterator.ReverseVectorIterator;
import org.obtebex.mobile.util.iterator.VectorIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPageablePaginator extends AbstractEBookParser
    implements Paginator {
	
	/**
	 * Page count at the most recent listener notification. Zero means no notification has happened
	 * yet, which lets firePaginationEventIfNecessary notify as soon as a second page exists and
	 * afterwards only every ten pages.
	 */
	private int pageCountWhenLastPaginationEventFired = 0;
	
	/**
	 * Lowest component index whose marker is still kept. cleanupComponentOffsets advances it to
	 * the ending component of the last finished page.
	 */
	private int unpaginatedComponentIndex;
	/**
	 * Markers keyed by component index. Each is added when its component starts and removed once a
	 * finished page has moved past it. getPage reads the markers of each page's first and last
	 * components.
	 */
	private final IntHashMap componentMarkerByComponentIndex = new IntHashMap();
	private final Pageable pageable;
	private final Pagination pagination;

	static Class loggerClass;
	private static final Logger log;
	/**
	 * The superclass receives the entry, an open reader and the page size, and the layout engine
	 * is built with the same size and the pagination's leading. loadTextState runs last because it
	 * reads the pageable through getPageable, so the fields must already be assigned.
	 */
	public AbstractPageablePaginator(Pageable pageable, Pagination pagination)
			throws Throwable {
		super(pageable.getBookEntry(), pageable.openReader(), pagination
				.getWidth(), pagination.getHeight());
		RichContentPaginator richContentPaginator = new RichContentPaginator(
				pagination.getWidth(), pagination.getHeight(),
				getComponentDescriptorFactory());
		richContentPaginator.setLeading(pagination.getLeading());
		setRichComponentHandler(richContentPaginator);
		this.pageable = pageable;
		this.pagination = pagination;
		loadTextState();
	}
	protected int getBufferLimit() {
		return 128;
	}
	public int getPaginationWidth() {
		return getPagination().getWidth();
	}
	public int getPaginationHeight() {
		return getPagination().getHeight();
	}
	/**
	 * Applies only to a PDB chapter. It restores the style the chapter begins with: the chapter's
	 * stored descriptor with the current font family and size imposed on it, plus the chapter's
	 * bold character.
	 */
	private void loadTextState() {
		if (getBookEntry() instanceof PdbBookEntry &&
				getPageable() instanceof ChapterEntry){
			PdbBookEntry bookEntry = (PdbBookEntry)getBookEntry();
			ChapterEntry chapterEntry = (ChapterEntry)getPageable();
			int chapterIndex= chapterEntry.getChapterIndex();
			PdbChapter chapter = (PdbChapter)bookEntry.getPdbPaginationInformation().getChapters().
			elementAt(chapterIndex);
			TextualComponentAttributes textualComponentAttributes =
				new TextualComponentAttributes(
						chapter.getTextualComponentDescriptor()); 
			FontAttributes fontAttributes =
				textualComponentAttributes.getFontAttributes();
			fontAttributes.setFamily(getFontAttributes().getFamily());
			fontAttributes.setSize(getFontAttributes().getSize());
			
			loadTextState(textualComponentAttributes,chapter.getBoldChar());
		}
	}

	public String toString() {
		return "PageablePaginator with " + getPageable() + " and "
				+ getPagination();
	}

	public boolean isPaginationComplete() {
		return getPagination().isPaginationComplete();
	}

	/**
	 * A buffer length of exactly one means the character just handled starts a new text component,
	 * so its marker is stored then. The index is the last laid-out component plus one because the
	 * buffered component has not reached the paginator yet. For example, if the last laid-out
	 * index is 4, the marker goes under 5. The offset is the next character's markup offset minus
	 * one, which is the character just read.
	 */
	protected void handleVisibleCharacter(char currentChar,int tagOffset) {
		super.handleVisibleCharacter(currentChar,tagOffset);
		if (getBuffer().length() == 1) {
			int currentCharacterPmlOffset = getNextCharPmlOffset() - 1;
			int lastPaginatedComponentIndex = getRichContentPaginator()
					.getLastComponentIndex() + 1;

			storeComponentDetails(lastPaginatedComponentIndex,
					currentCharacterPmlOffset,tagOffset);
		}
	}

	private RichContentPaginator getRichContentPaginator() {
		return (RichContentPaginator)getRichComponentHandler();
	}
	/**
	 * paginate compares IOException messages against this value and treats a match as end of input
	 * rather than a failure.
	 */
	public static String BUFFERED_READER_CLOSED_MESSAGE = MessageStrings.K005b;
	/**
	 * Runs paginate and logs any failure instead of rethrowing it. paginate's finally block has
	 * already cleared the paginating flag and saved the results by then.
	 */
	public void run() {
		try {
			paginate();
		} catch (Throwable e) {
            final String message = "An error occurred while paginating "	+ this;
			log.error(message, e);
		}
	}
	
	/**
	 * EPUB books have no table of contents parser, so the paginator of an EPUB chapter maps the
	 * chapter's link anchors (ch<file>-<id>) to their places, as that parser does for PDB books.
	 */
	protected void handleLinkAnchor(String anchor, int textOffset) {
		if (getBookEntry() instanceof EpubBookEntry && getPageable() instanceof ChapterEntry) {
			// The location is the chapter index plus the text offset. put replaces any earlier
			// location for the same anchor before listeners are told.
			BookLocation bookLocation = new BookLocation(((ChapterEntry) getPageable()).getChapterIndex(), textOffset);
			getBookEntry().getPaginationInformation().getLinkAnchors().put(anchor, bookLocation);
			EreaderApplications.getApplication().getPaginationService().fireLinkAnchorFoundEvent(anchor, bookLocation);
		}
	}

	/**
	 * paginate's read loop accepts an IOException carrying BUFFERED_READER_CLOSED_MESSAGE as end
	 * of input, so closing the reader here ends this chapter's pagination.
	 */
	protected void handleChapter(PdbChapter chapter,boolean appendingChapter,int chapterStartPosition){
		// A chapter entry ends where the next chapter begins
		if (getPageable() instanceof ChapterEntry && appendingChapter) {
			closeReader();
		}
	}
	
	/**
	 * Called from paginate's finally block, so it also runs after failures and early returns.
	 * Nothing is saved for the help file or for pageables that are not chapters. A chapter's
	 * pagination is always saved, but its page count is copied into the book's information only
	 * once pagination is complete.
	 */
	private void savePaginationResults() {
      AbstractFileService fileService = EreaderApplications.getApplication().getFileService();
	    if (!fileService.getHelpFileName().equals(getBookEntry().getBook().getFilename()) && getPageable() instanceof ChapterEntry) {
		 
         ChapterEntry chapterEntry = (ChapterEntry) getPageable();
         AbstractPaginationService paginationService = EreaderApplications.getApplication().getPaginationService();
         Pagination pagination = getPagination();
         paginationService.savePagination(chapterEntry, pagination);
         
         if(pagination.isPaginationComplete()){
            PaginationInformation paginationInformation = getBookEntry().getPaginationInformation();
            PaginationInformations.putNumberOfPages(paginationInformation, chapterEntry.getChapterIndex(), pagination);
         }
         paginationService.savePaginationInformation(getBookEntry());
		}
	}
	protected void paginate() throws Throwable {
		log.info("Pagination started for " + this);
		// Locking the shared Pagination serializes paginators working on it. The nested lock on
		// the same object is reentrant and guards the check-and-set of the paginating flag.
		synchronized (getPagination()) {
			try {
				Vector pages = getPages();
				// Even on this return, the finally block runs, so results are saved and the reader
				// is closed.
				if (getPagination().isPaginationComplete()) {
					log.info("Pagination is already complete for " + this
							+ ", " + pages.size() + " pages found.");
					return;
				}
				synchronized (getPagination()) {
					// Returns if another run has set the flag. Otherwise this run claims it.
					if (getPagination().isPaginating()) {
						log.info("A pagination is already in progress for "
								+ this);
						return;
					}
					getPagination().setPaginating(true);
				}
				// Saved pages mean an earlier run stopped part way, so reading restarts at the
				// last saved page.
				if (pages.isEmpty() == false) {
					resumePreviousPagination();
				}
				// An empty reader returns here without marking completion.
				int currentByte = readNextChar();
				if (currentByte == -1) {
                    log.error("An attempt was made to paginate an empty Reader!");
					return;
				}
				while (currentByte != -1) {
					if (isStopParsing()) {
						log.debug("Pagination stopped for " + getPagination());
						performPaginationEventActions();
						return;
					} else {
						char currentChar = (char) currentByte;
						// A backslash starts a code. A backslash followed by p is an explicit page
						// break, and any other code goes to parseFormattingCode.
						if (currentChar == '\\') {
							currentChar = (char) readNextChar();
							if (currentChar == 'p') {
								addPage();
							} else {
								parseFormattingCode(currentChar);
							}
						} else {
							handleCharacter(currentChar);
						}
						
						// A read on the closed reader, for example after handleChapter closes it,
						// ends the loop normally.
						try{
							currentByte = readNextChar();
						} catch (IOException e) {
                            if(e.getMessage().equals(BUFFERED_READER_CLOSED_MESSAGE)){
								currentByte = -1;
                            } else {
								throw e;
                            }
						}
					}
				}
				// The final page break flushes the remaining components into a last page before
				// the footnote and sidebar indexes are built.
				addPage();
                if(getBookEntry() instanceof PdbBookEntry){
                    PdbBookEntry bookEntry = (PdbBookEntry)getBookEntry();
                	indexFootnotes(bookEntry);
                	indexSidebars(bookEntry);
                }
                // Completion is set only after the whole reader has been consumed. Stopping
                // through isStopParsing leaves it unset, so a later run resumes.
                getPagination().setPaginationComplete(true);
                performPaginationEventActions();
			} catch (Throwable t) {
				log.info("Pagination failed for " + this);
				throw t;
			} finally {
				getPagination().setPaginating(false);
                savePaginationResults();
				closeReader();
			}
			log.info("Pagination complete for " + this);
		}
	}
    
    /**
     * Footnote records come in pairs. Every second record from the first footnote record is read
     * as a name, its first three characters and last character are stripped, it is lowercased, and
     * it is mapped to the record that follows it. For example, a first record of 10 with a count
     * of 4 maps the names read from 10 and 12 to 11 and 13.
     */
    private void indexFootnotes(PdbBookEntry bookEntry) throws Exception {
    	log.debug("Indexing footnotes");
       PdbPaginationInformation pdbPaginationInformation = bookEntry.getPdbPaginationInformation();
       BookStatistics bs = bookEntry.getBookStatistics();
       int firstFootnoteRecord = bs.getFirstFootnoteRecord();
       int lastFootnoteRecord = firstFootnoteRecord + bs.getFootnoteRecordCount();

       for(int i= firstFootnoteRecord;i<lastFootnoteRecord;i+=2){
           byte[] footnoteBytes = bookEntry.getPdbFileManager().readRecordData(i);
           String key = new String(footnoteBytes);
           key = key.substring(3,key.length()-1).toLowerCase();
           pdbPaginationInformation.getFootnoteIndexesByName().put(key,new Integer(i+1));
      }
    }
    /**
     * Builds the sidebar index with the same pairing and name trimming as indexFootnotes.
     */
    private void indexSidebars(PdbBookEntry bookEntry) throws Exception {
    	log.debug("Indexing sidebars");
       PdbPaginationInformation pdbPaginationInformation = bookEntry.getPdbPaginationInformation();
       BookStatistics bs = bookEntry.getBookStatistics();
       int firstSidebarRecord = bs.getFirstSidebarRecord();
       int lastSidebarRecord = firstSidebarRecord + bs.getSidebarRecordCount();
       for(int i = firstSidebarRecord;i<lastSidebarRecord;i+=2){
           byte[] sidebarBytes = bookEntry.getPdbFileManager().readRecordData(i);
           String key = new String(sidebarBytes);
           key = key.substring(3,key.length()-1).toLowerCase();
           pdbPaginationInformation.getSidebarIndexesByName().put(key,new Integer(i+1));
      }
    }	
	/**
	 * breakComponents flushes pending components and processes any pages they complete. The layout
	 * then closes the current page, and processPageBreaks stores whatever pages that produced.
	 */
	private void addPage() throws Throwable {
		breakComponents();
		getRichContentPaginator().addPage();
		processPageBreaks();
	}

	/**
	 * Pages must be saved before cleanupComponentOffsets runs, because getPage still needs the
	 * markers being removed. Clearing the list afterward stops the same pages from being saved
	 * twice.
	 */
	private void processPageBreaks() {
		RichContentPaginator paginator = getRichContentPaginator();
		Vector pagesAdded = paginator.getPagesAdded();
		if (pagesAdded.size() > 0) {
			savePageBreaks(pagesAdded);
			firePaginationEventIfNecessary();
			cleanupComponentOffsets(pagesAdded);
			paginator.clearPagesAdded();
		}
	}

	/**
	 * Removes the markers from unpaginatedComponentIndex up to, but not including, the ending
	 * component of the last page's final line. For example, moving from 3 to 7 removes 3 through
	 * 6. The ending marker stays because the next page can begin inside that component. A missing
	 * marker in the range throws, because every component is expected to have one.
	 */
	private void cleanupComponentOffsets(Vector pages) {
		Vector pageLines = (Vector) pages.lastElement();
		if (pageLines.size() > 0) {
			Line line = (Line) pageLines.lastElement();
			int endingComponentIndex = line.getEndingComponentIndex();
			for (int index = getUnpaginatedComponentIndex(); index < endingComponentIndex; index++) {
				ComponentMarker details = (ComponentMarker)getComponentMarkersByComponentIndex().remove(index);
				if (details == null) {
                    throw new IllegalStateException("No offset exists for component index " + index);
				}
			}
			setUnpaginatedComponentIndex(endingComponentIndex);
		}
	}

	/**
	 * After the superclass adds the component, the last component index is the graphical
	 * component's own. Processing page breaks right away saves any pages that adding it completed.
	 */
	protected void addGraphicalComponent(
			GraphicalComponentAttributes graphicalComponentAttributes,int tagOffset) {
		super.addGraphicalComponent(graphicalComponentAttributes,tagOffset);
		int componentIndex = getRichContentPaginator().getLastComponentIndex();
		int currentPmlOffset = getVisibleCharacterCount();
		storeComponentDetails(componentIndex, tagOffset,currentPmlOffset);
		processPageBreaks();
	}

	/**
	 * The last saved page may be only partly filled. Reading therefore skips to that page's start
	 * offsets and restores the style in effect there, and the page is removed so it is laid out
	 * again.
	 */
	private void resumePreviousPagination() throws IOException {
		Page lastPage = (Page) getPages().lastElement();
		int startingPmlOffset = lastPage.getStartingPmlOffset();
        skip(startingPmlOffset,lastPage.getStartingTextOffset());
		loadTextState(lastPage.getTextualComponentDescriptor(),
				lastPage.getBoldChar());
		Vectors.removeLastElement(getPages());
	}

	/**
	 * Markers must not go backwards. If a marker exists at the index before this one, a smaller
	 * offset of either kind throws. When there is no previous marker, because this is the first
	 * component or cleanup removed it, the check is skipped.
	 */
	private void storeComponentDetails(int componentIndex,
			int componentTagOffset,int currentCharacterTextOffset) {
		TextualComponentDescriptor textualComponentDescriptor = getTextualComponentDescriptor();
		ComponentMarker pageComponentMarker = new ComponentMarker(
				componentTagOffset,currentCharacterTextOffset, textualComponentDescriptor);
		ComponentMarker previousComponent = getComponentMarker(componentIndex - 1);
		if (previousComponent != null) {
			if (pageComponentMarker.getTextOffset() < previousComponent.getTextOffset()){
                throw new IllegalStateException("Current Page Componenent Marker's Text Offset is " + pageComponentMarker.getTextOffset() +" which is less than the Previous Page Component Marker's Text Offset of "+previousComponent.getTextOffset());				
			}
			if (pageComponentMarker.getPmlOffset() < previousComponent.getPmlOffset()){
                throw new IllegalStateException("Current Page Componenent Marker's Pml Offset is " + pageComponentMarker.getPmlOffset() +" which is less than the Previous Page Component Marker's Pml Offset of "+previousComponent.getPmlOffset());				
			}
		}
		getComponentMarkersByComponentIndex()
				.put(componentIndex, pageComponentMarker);
	}

	/**
	 * Records the page count after notifying, which is the baseline firePaginationEventIfNecessary
	 * counts from.
	 */
	private void performPaginationEventActions() {
		if (log.isDebugEnabled()) {
        log.debug("Firing pagination event for " + getPageable() + ": "
					+ getPagination() + " pages: " + getPages().size());
		}
		performPaginationUpdatedAction();
		setPageCountWhenLastPaginationEventFired(getPages().size());
	}

	/**
	 * Each element is one finished page's vector of lines, and empty vectors are skipped. The
	 * previous page is the last stored page, or null at the start, and getPage uses it for its
	 * ordering checks.
	 */
	private void savePageBreaks(Vector pages) {
		Iterator pageIterator = new VectorIterator(pages);
		while (pageIterator.hasNext()) {
			Vector page = (Vector) pageIterator.next();
			if (page.size() > 0) {
				Page previousPage = (Page)Vectors.lastElement(getPages());
				Page currentPage = getPage(page, previousPage);
				if (shouldAddPage(currentPage)) {
					optimizePage(currentPage);
					getPages().addElement(currentPage);
				}
			}
		}
	}

	/**
	 * A null page is never added. The first page is stored only if it is not empty, while later
	 * pages are stored even when empty.
	 */
	private boolean shouldAddPage(Page currentPage) {
		return currentPage == null ? false : getPages().size() != 0 ? true
				: !currentPage.isEmpty();
	}
	
	/**
	 * Hook for subclasses, applied to each page just before it is stored. The default does
	 * nothing.
	 */
	protected void optimizePage(Page page){
	}

	/**
	 * A page whose lines are all empty becomes an empty page at the current read position.
	 */
	private Page getPage(Vector page, Page previousPage) {
		Line firstNonEmptyLine = getFirstNonEmptyLine(page);
		return firstNonEmptyLine == null ? createEmptyPageForCurrentLocation()
				: getPage(page, previousPage, firstNonEmptyLine);
	}

	/**
	 * The start is the first component's marker offsets plus how far into that component the first
	 * line begins. For example, marker offsets of 120 and 80 with a line starting 15 characters in
	 * give 135 and 95. The end stays equal to the start unless the last non-empty line's component
	 * has a marker. Starts lower than the previous page's start throw.
	 */
	private Page getPage(Vector page, Page previousPage,
			Line firstNonEmptyLine) {
		int pageStartTextOffset = 0;
		int indexOfFirstComponentOnPage = firstNonEmptyLine
				.getStartingComponentIndex();
		ComponentMarker firstComponentMarker = getComponentMarker(indexOfFirstComponentOnPage);
		int textOffsetIntoFirstComponent = firstNonEmptyLine
				.getStartingComponentTextOffset();
        int pageStartPmlOffset = firstComponentMarker.getPmlOffset() + textOffsetIntoFirstComponent;
		pageStartTextOffset = firstComponentMarker.getTextOffset()+textOffsetIntoFirstComponent;
		int pageEndPmlOffset = pageStartPmlOffset;
		int pageEndTextOffset = pageStartTextOffset;
		Line lastNonEmptyLine = getLastNonEmptyLine(page);
		if (lastNonEmptyLine != null) {
			int indexOfLastComponentOnPage = lastNonEmptyLine
					.getEndingComponentIndex();
			ComponentMarker lastComponentMarker = getComponentMarker(indexOfLastComponentOnPage);
			if (lastComponentMarker != null) {
				int textOffsetIntoLastComponent = lastNonEmptyLine
						.getEndingComponentTextOffset();
				pageEndPmlOffset = getEndingPmlOffset(textOffsetIntoLastComponent, firstNonEmptyLine,
						lastComponentMarker);
				pageEndTextOffset =  lastComponentMarker.getTextOffset()+textOffsetIntoLastComponent;
			} 
		} 
		
        if (previousPage != null) {
            if (pageStartTextOffset < previousPage.getStartingTextOffset()) {
                throw new IllegalStateException("Current Page Text Offset is " + pageStartTextOffset
                        + " which is less than the Previous Page Text Offset of "
                        + previousPage.getStartingTextOffset());
            }
            if (pageStartPmlOffset < previousPage.getStartingPmlOffset()) {
                throw new IllegalStateException("Current Page Pml Offset is " + pageStartPmlOffset
                        + " which is less than the Previous Page Pml Offset of "
                        + previousPage.getStartingPmlOffset());
            }
        }

        Page currentPage = new Page(pageStartPmlOffset,
                    pageEndPmlOffset,pageStartTextOffset,pageEndTextOffset,
                    firstComponentMarker.getTextualComponentDescriptor(),
				    getBoldChar());
		return currentPage;
	}

	/**
	 * When the last line stops part way into its component, the end is that marker's markup offset
	 * plus the distance, so 300 plus 40 gives 340. When the distance is zero, the marker after the
	 * page's first component is used, or the next character's offset if that marker is absent.
	 */
	private int getEndingPmlOffset(int textOffsetIntoLastComponent, Line firstNonEmptyLine,
			ComponentMarker lastComponentMarker) {
		int pageEndPmlOffset;
		int indexOfFirstComponentOnPage = firstNonEmptyLine.getStartingComponentIndex();
		if (textOffsetIntoLastComponent > 0) {
			pageEndPmlOffset = lastComponentMarker.getPmlOffset()
					+ textOffsetIntoLastComponent;
		} else {
			int nextComponentIndex = indexOfFirstComponentOnPage + 1;
			ComponentMarker nextComponentMarker = getComponentMarker(nextComponentIndex);
			pageEndPmlOffset = nextComponentMarker == null ? getNextCharPmlOffset()
					: nextComponentMarker.getPmlOffset();
		}
		return pageEndPmlOffset;
	}

	/**
	 * Start and end are both the next character's markup offset and the current visible character
	 * count.
	 */
	private Page createEmptyPageForCurrentLocation() {
		int pmlOffset = getNextCharPmlOffset();
		int visibleCharacterCount = getVisibleCharacterCount();		
		TextualComponentDescriptor textualComponentDescriptor = getTextualComponentDescriptor();
		Page currentPage = new Page(pmlOffset, pmlOffset, visibleCharacterCount,visibleCharacterCount,
				textualComponentDescriptor, getBoldChar());
		return currentPage;
	}

	private ComponentMarker getComponentMarker(int componentIndex) {
		return (ComponentMarker) getComponentMarkersByComponentIndex()
				.get(componentIndex);
	}

	/**
	 * Scans from the last line backward and returns null when every line is empty.
	 */
	private Line getLastNonEmptyLine(Vector page) {
		Line lastNonEmptyLine = null;
		Iterator pageLineIterator = new ReverseVectorIterator(page);
		while (pageLineIterator.hasNext()) {
			Line line = (Line) pageLineIterator.next();
			if (line.isEmpty() == false) {
				lastNonEmptyLine = line;
				break;
			}
		}
		return lastNonEmptyLine;
	}

	/**
	 * Scans from the first line forward and returns null when every line is empty.
	 */
	private Line getFirstNonEmptyLine(Vector page) {
		Line firstNonEmptyLine = null;
		Iterator pageLineIterator = new VectorIterator(page);
		while (pageLineIterator.hasNext()) {
			Line line = (Line) pageLineIterator.next();
			if (line.isEmpty() == false) {
				firstNonEmptyLine = line;
				break;
			}
		}
		return firstNonEmptyLine;
	}

	/**
	 * The first notification comes once more than one page exists. After that, a notification is
	 * sent when at least ten pages have been added since the last one, so a notification at 2
	 * pages is followed by the next at 12.
	 */
	private void firePaginationEventIfNecessary() {
		Vector pages = getPages();
		if (getPageCountWhenLastPaginationEventFired() == 0
				&& pages.size() > 1) {
			performPaginationEventActions();
		} else if (pages.size() >= getPageCountWhenLastPaginationEventFired()
				+ 10) {
			performPaginationEventActions();
		}
	}
	protected Vector getPages(){
		return getPagination().getPages();
	}
	protected abstract void performPaginationUpdatedAction();

	/**
	 * Processes page breaks immediately so pages completed by breaking components are stored
	 * before more input is read.
	 */
	protected void breakComponents() {
		super.breakComponents();
		processPageBreaks();
	}

	public Pagination getPagination() {
		return pagination;
	}

	private int getUnpaginatedComponentIndex() {
		return unpaginatedComponentIndex;
	}

	private void setUnpaginatedComponentIndex(int paginatedComponentIndex) {
		this.unpaginatedComponentIndex = paginatedComponentIndex;
	}

	private IntHashMap getComponentMarkersByComponentIndex() {
		return componentMarkerByComponentIndex;
	}

	public boolean isPaginating() {
		return getPagination().isPaginating();
	}

	private int getPageCountWhenLastPaginationEventFired() {
		return pageCountWhenLastPaginationEventFired;
	}

	private void setPageCountWhenLastPaginationEventFired(int pageCountWhenLastPaginationEventFired) {
		this.pageCountWhenLastPaginationEventFired = pageCountWhenLastPaginationEventFired;
	}
	private Pageable getPageable() {
		return pageable;
	}
	static {
		Class theClass = AbstractPageablePaginator.loggerClass;
		if (theClass == null) {
			try {
				theClass = Class
						.forName("com.alnenex.common.service.book.parser.AbstractPageablePaginator");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			AbstractPageablePaginator.loggerClass = theClass;
		}
		log = LoggerFactory.getLogger(theClass);
	}


}
