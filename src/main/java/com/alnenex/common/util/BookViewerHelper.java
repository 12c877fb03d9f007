/*
 * Decides which page of a book the viewer shows, renders it on a background worker and saves the
 * reading position. A BookLocation (chapter index plus text offset) is mapped to a page of the
 * active Pagination. PageableDetails ties together the current pageable (a chapter entry, or
 * alternate footnote or sidebar PML), its notes and the pagination for the current screen size.
 * loadLocation is the main path: it records the turn direction, swaps the pageable when the
 * chapter changes, and finds the page index. loadPageIndex then shows the page through PageCache,
 * a waiting screen, or nothing. setPaginationDimenstions needs to run before any page loads,
 * because only it creates the chapter details, the first pageable and the pagination.
 */
package com.alnenex.common.util;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.model.EbookContent;
import com.alnenex.common.model.book.AlternateEBookContent;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.model.book.PmlBookLocation;
import com.alnenex.common.model.epub.EpubFile;
import com.alnenex.common.service.AbstractNoteService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.CurrentPositionService;
import com.alnenex.common.service.book.EpubBookEntry;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.book.chapter.ChapterDetails;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.service.book.find.FindParameters;
import com.alnenex.common.service.book.pagination.PaginationManager;
import com.alnenex.common.service.book.parser.RichContentGenerator;
import com.alnenex.common.widgets.EReaderComponentAction;

import java.util.Vector;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.util.Selection;
import org.obtebex.mobile.rt.alert.MobileAlert;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookViewerHelper {
	private static final Logger log = LoggerFactory.getLogger(BookViewerHelper.class);
	/**
	 * Number of leading characters skipped in an EPUB link anchor before its file number; the file
	 * number is read from index 2 onward.
	 */
	private static final int CHAPTER_INDEX_START = 2;
	/**
	 * Values of pageTurnDirection; -1 means the offset did not move.
	 */
	public static final int TURN_TO_PREVIOUS_PAGE = 0;
	public static final int TURN_TO_NEXT_PAGE = 1;
	/**
	 * Set by each non-null loadLocation from the old and new locations, and starts at -1 before
	 * any load.
	 */
	private int pageTurnDirection = -1;
	/**
	 * Set true when a page display starts; this class resets it to false only when caching that
	 * page fails.
	 */
	private boolean pageLoading;
	private boolean waitingForPage;
	private BookViewer bookViewer;
	private BookLocation bookLocation;
	private FindParameters lastFindParameters;
	/**
	 * Start of the last find hit; find next and find previous start from it, and
	 * SelectFoundTextAction selects the text there.
	 */
	private BookLocation lastFoundTextStartingLocation;
	private ChapterDetails chapterDetails;
	private BookEntry bookEntry;
	/**
	 * Non-null means this helper shows one piece of alternate PML instead of chapters. That turns
	 * off position saving and crossing into other chapters.
	 */
	private final String alternateContent;
	private PageableDetails pageableDetails;
	private final PageCache pageCache = new PageCache();
	/**
	 * While non-null, loadPageIndex shows the waiting screen instead of any page, until
	 * onLinkAnchorFound receives the same anchor.
	 */
	private String linkAnchorToDisplay;
	/**
	 * One-shot action handed to the viewer with the next displayed content, then cleared.
	 */
	private Runnable postDisplayContentRunnable;
	
	/**
	 * Passes a null location, so the start point comes from the saved position or the book's
	 * start.
	 */
	public BookViewerHelper(BookEntry bookEntry, BookViewer renderer, String alternateContent) {
		this(bookEntry, renderer, alternateContent, null);
	}

	/**
	 * The book entry must be set before initCurrentLocation, which looks up the saved position for
	 * it. The empty PageableDetails leaves the pagination null until setPaginationDimenstions
	 * runs. Since no details existed before it, setting it saves no notes.
	 */
	public BookViewerHelper(BookEntry bookEntry, BookViewer renderer, String alternateContent, BookLocation currentLocation) {
		setBookEntry(bookEntry);
		setBookViewer(renderer);
		this.alternateContent = alternateContent;
		setPageableDetails(new PageableDetails(null, null));
		initCurrentLocation(currentLocation);
	}
	
	/**
	 * True from the moment a page is asked for until it is handed to the viewer, so a pagination
	 * update loads it again: the waiting text may not be on screen yet, and a resumed pagination
	 * takes its last page out while it makes it anew.
	 */
	public synchronized boolean isWaitingForPage() {
		return waitingForPage;
	}

	private synchronized void setWaitingForPage(boolean waitingForPage) {
		this.waitingForPage = waitingForPage;
	}
	
	/**
	 * Looks up the page again under whichever pagination is now current, for example after the
	 * screen size changed.
	 */
	public void reload() {
		loadLocation(getBookLocation());
	}

	/**
	 * Adds the page counts of every earlier chapter to the 1-based page in this chapter. For
	 * example, chapters 0 and 1 with 12 and 8 pages and a location on page index 2 of chapter 2
	 * give 12 + 8 + 3 = 23. It returns -1 when there is no location or an earlier chapter is not
	 * yet paginated under the current key.
	 */
	public int getPageNumberInBook() {			
		BookLocation bookLocation = getBookLocation();
		if(bookLocation == null) {
			return -1;
		}
		
		BookEntry bookEntry = getBookEntry();
		PaginationInformation paginationInformation = bookEntry.getPaginationInformation();
		int chapterIndex = bookLocation.getChapterIndex();
		Pagination pagination = getPagination();
		// The key ties the stored page counts to the current width and height, so counts made for
		// another size are not mixed in.
		String paginationKey = pagination.getKey();
		
		if(PaginationInformations.arePreviousChaptersPaginated(paginationInformation, chapterIndex, paginationKey)) {
			int pageNumber = addAllPageCounts(paginationInformation, paginationKey, chapterIndex);
			return pageNumber + getPageNumberInChapter();
		}
		
		return -1;
	}
	
	/**
	 * Returns -1 unless chapter parsing is complete and every chapter has been paginated under the
	 * current key.
	 */
	public int getTotalNumberOfPages() {
		int pageCount = -1;
		BookEntry bookEntry = getBookEntry();
		PaginationInformation paginationInformation = bookEntry.getPaginationInformation();
		boolean chapterParsingComplete = paginationInformation.isChapterParsingComplete();
		if(chapterParsingComplete) {
			Pagination pagination = getPagination();
			String paginationKey = pagination.getKey();
			int chapterCount = bookEntry.getChapterCount();
			int paginationCount = PaginationInformations.getNumberOfChaptersPaginated(paginationInformation, paginationKey);
			if(paginationCount == chapterCount)
			{
				pageCount = addAllPageCounts(paginationInformation, paginationKey, chapterCount);
			}
		}
		return pageCount;
	}

	/**
	 * Sums the counts of chapters 0 to chapterCount - 1, stopping at the first chapter without a
	 * stored count and returning -1. A chapterCount of 0 returns 0.
	 */
	private int addAllPageCounts(
			PaginationInformation paginationInformation, String paginationKey,
			int chapterCount) {
		int pageCount = 0;
		for (int chapterIndex = 0; chapterIndex < chapterCount; chapterIndex++) {
			int pagesInChapter = PaginationInformations.getNumberOfPages(paginationInformation, paginationKey, chapterIndex);
			if(pagesInChapter == -1) {
				log.error("Pagination had completed for all chapters, but the number of pages has not been cached for chapter index " + chapterIndex);
				pageCount = -1;
				break;
			}
			pageCount += pagesInChapter;
		}
		return pageCount;
	}

	/**
	 * On the first page (index 0) or an unknown page (-1), it moves to the previous chapter's last
	 * page. It does nothing on chapter 0 or in alternate content. Otherwise it loads the starting
	 * offset of the page before the current one.
	 */
	public void loadPreviousPage() {
		int pageIndex = getCurrentPageIndex();
		int chapterIndex = getBookLocation().getChapterIndex();
		if (pageIndex <= 0) {
			if (!isDisplayingAlternateContent()) {
				int previousChapterIndex = chapterIndex - 1;
				if (previousChapterIndex >= 0) {
					try {
						// - Use the last page of the chapter. 
						// - Setting the text offset to an extremely large number
						//   will always pick the last page of the chapter
						BookLocation bookLocation = new BookLocation (previousChapterIndex, Integer.MAX_VALUE);
						loadLocation(bookLocation);
						// The focus direction is set after the load: -1 here, 1 in loadNextPage.
						getBookViewer().setInitialFocusDirection(-1);
					} catch (Throwable e) {
						log.error("Error getting PML string from ChapterReader.", e);
    					inform(e.getMessage());
					}
				}
			}
		}
		else if (pageIndex > 0) {
			int previousPageIndex = pageIndex - 1;
			Page previousPage = (Page) getPages().elementAt(previousPageIndex);
			int startingTextOffsetInPageOfPreviousPage = previousPage.getStartingTextOffset();
			BookLocation bookLocation = new BookLocation(chapterIndex, startingTextOffsetInPageOfPreviousPage);
			loadLocation(bookLocation);
			getBookViewer().setInitialFocusDirection(-1);
		}
	}

	private void inform(String message) {
		getBookViewer().inform(message);
	}

	/**
	 * At the end of the book getNextPageLocation returns null, and loadLocation ignores null, so
	 * the page stays; the focus direction is still set.
	 */
	public void loadNextPage() {
		BookLocation nextPageLocation = getNextPageLocation(getBookEntry(), getBookLocation(), getPagination());
		
		loadLocation(nextPageLocation);
		getBookViewer().setInitialFocusDirection(1);
	}

	public boolean isDisplayingAlternateContent() {
		return getAlternateContent() != null;
	}

	/**
	 * The chapter is compared first, then the offset. Moving from (3, 500) to (3, 1200) is a
	 * next-page turn, moving to (2, anything) is a previous-page turn, and the same offset gives
	 * -1. A null location changes nothing.
	 */
	public void loadLocation(BookLocation location) {
		log.info("Loading " + location);
		if (location != null) {
			BookLocation previousLocation = getBookLocation();
			if (previousLocation == null) {
				log.error("The book does not have any idea where it's coming from. The previous book location is null.");
			}
			int previousChapterIndex = previousLocation.getChapterIndex();
			int newChapterIndex = location.getChapterIndex();
			if (previousChapterIndex == newChapterIndex) {
				int previousTextOffset = previousLocation.getTextOffset();
				int newTextOffset = location.getTextOffset();
				if (newTextOffset > previousTextOffset) {
					setPageTurnDirection(TURN_TO_NEXT_PAGE);
				} else if (newTextOffset < previousTextOffset) {
					setPageTurnDirection(TURN_TO_PREVIOUS_PAGE);
				} else {
					setPageTurnDirection(-1);					
				}
			} else if (newChapterIndex > previousChapterIndex) {
				setPageTurnDirection(TURN_TO_NEXT_PAGE);
			} else {
				setPageTurnDirection(TURN_TO_PREVIOUS_PAGE);
			}
			// The location is stored before the page lookup, because getCurrentPageIndex and the
			// cache worker's display check both read it.
			setBookLocation(location);
			int chapterIndex = location.getChapterIndex();
			// The pageable is swapped only when the chapter differs; within one chapter the
			// pagination and its progress are kept.
			updatePageableIfNecessary(chapterIndex);
			Pagination pagination = getPagination();
			int textOffset = location.getTextOffset();
			int pageIndex = Paginations.getPageIndexForTextOffset(pagination, textOffset);
			// -1 means the offset is not in any page paginated so far.
			if (pageIndex == -1) {				
				BookLocation bookLocation = getBookLocation();
				BookLocation correctedLocation = getCorrectedBookLocation(pagination, bookLocation);
				if (correctedLocation == null) {
					loadPageIndex(-1);
				} else {
					// Recurses with offset 0 of the next chapter, which also recomputes the turn
					// direction and swaps the pageable.
					loadLocation(correctedLocation);
				}
			} else {
				loadPageIndex(pageIndex);
			}
		}
		
	}

	/**
	 * The pageable is swapped first so getPage reads the target chapter's pages. The page index is
	 * turned into its starting offset so the main loadLocation path records the direction and
	 * saves the position. The index must be in range for that chapter.
	 */
	public void loadLocation(int chapterIndex, int pageIndex) {       
		updatePageableIfNecessary(chapterIndex);
		Page page = getPage(pageIndex);
		int textOffset = page.getStartingTextOffset();
		loadLocation(new BookLocation(chapterIndex, textOffset));
	}
	
	/**
	 * Returns null while the pagination is still running or has no pages, so the caller shows the
	 * waiting screen instead of skipping ahead.
	 */
	private BookLocation getCorrectedBookLocation(Pagination pagination, BookLocation location) {
    	PersistableVector paginationPages = pagination.getPages();
    	if(!pagination.isPaginationComplete() || paginationPages.isEmpty()) {
    		return null;
    	}
    	
    	return getClosestBookLocation(paginationPages, location);
	}
    
	/**
	 * The only correction is past the end of a finished chapter. For example, offset 9000 in
	 * chapter 4 of 10, where the last page ends at 8500, gives (5, 0). Inside the range, or in the
	 * last chapter, it returns null.
	 */
	private BookLocation getClosestBookLocation(PersistableVector paginationPages, BookLocation location) {
		int textOffset = location.getTextOffset();
		int chapterIndex = location.getChapterIndex();
    	Page lastPage = (Page) paginationPages.lastElement();
    	int lastEndingOffset = lastPage.getEndingTextOffset();
    	if(textOffset > lastEndingOffset) {
    		int chapterCount = getBookEntry().getChapterCount();
    		int nextChapterIndex = chapterIndex + 1;
    		if(nextChapterIndex < chapterCount) {
    			return new BookLocation(nextChapterIndex, 0);
    		}
    	}
    	return null;
    }

	public boolean isValidPageIndex(int pageIndexToDisplay)
    {
    	boolean isValidPageIndex = pageIndexToDisplay >= 0 && pageIndexToDisplay < getPages().size();
		return isValidPageIndex;
    }
    
	/**
	 * Synchronized, and does nothing while the viewer auto-scrolls. waitingForPage is set before
	 * any branch; only displayContent clears it. A pending link anchor takes priority over any
	 * page index.
	 */
	public synchronized void loadPageIndex(int pageIndexToDisplay) {
		BookViewer bookViewer = getBookViewer();
		if(!bookViewer.isAutoScrolling()) {
			String linkAnchorToDisplay = getLinkAnchorToDisplay();
			setWaitingForPage(true);
			if(linkAnchorToDisplay != null) {
				log.info("Waiting for the link anchor \"" + linkAnchorToDisplay + "\" to become available, displaying waiting for page......."); 
				bookViewer.displayWaitingForPage();
			}
			else if (isValidPageIndex(pageIndexToDisplay)) {
				displayPageIndex(pageIndexToDisplay);
			}
			else if (pageIndexToDisplay == -1 && getPagination().isPaginationComplete() && isValidPageIndex(getCurrentPageIndex())) {
				// The -1 was looked up before the pagination's last pages came; now it is complete,
				// the location's page is there.
				displayPageIndex(getCurrentPageIndex());
			}
			else {
				// Once pagination is complete a missing page will never come, so the viewer is
				// blanked; otherwise it waits for more pages.
				if(getPagination().isPaginationComplete()) {
					log.info("Pagination is complete, but page index " + pageIndexToDisplay + " is not available.  Displaying nothing.");
					bookViewer.displayNothing();
				}
				else {
					if(pageIndexToDisplay == -1) {
						log.warn("Page index is set to -1, displaying waiting for page.....");
					}
					else {
						// Log messages use 1-based page numbers.
						int pageNumber = (pageIndexToDisplay + 1);
						log.warn("Page " + pageNumber + " has not been paginated yet, displaying waiting for page.....");
					}
					bookViewer.displayWaitingForPage();
				}
				// Only these branches refresh the progress bar here; when a page is shown,
				// displayContent refreshes it.
				bookViewer.updateProgressBar();
			}
		}
	}

	/**
	 * The location is first moved into the page so the saved position and the current page agree.
	 * For example, offset 4000 with page 7 covering 3500 to 3990 becomes (chapter, 3500). The page
	 * is requested at priority 10, against 1 for the next-page prefetch. It is shown now if
	 * already rendered; otherwise the worker shows it when done.
	 */
	private void displayPageIndex(int pageIndexToDisplay) {
		updateBookLocationIfNecessary(pageIndexToDisplay);
		setPageLoading(true);
		try {
			// - Cache the page that we are going to display
			// - Uses a higher thread priority than the caching
			//   of the next page
			// Under the cache's lock, so a worker that just finished cannot put its next-page
			// worker in place before the content is read.
			RichContent richContent;
			synchronized (getPageCache()) {
				getPageCache().cachePage(pageIndexToDisplay, 10);
				richContent = getPageCache().getCurrentPageCacheWorker().getCachedContent();
			}
			// - Display the content if the RichContent has already been cached.
			//   If it has not been cached yet, the PageCacheWorker will call displayContent after
			//   it has been generated
			if (richContent != null) {
				displayContent(richContent);
			}
		}
		catch (Throwable e) {
			int pageIndex = pageIndexToDisplay + 1;
			String message = "Error caching content for page" + pageIndex;
			log.debug(message, e);
    		getBookViewer().inform(message);
			displayNothing();
			setPageLoading(false);
		}
		saveCurrentPosition();
	}

	private void displayNothing() {
		getBookViewer().displayNothing();
	}
	
	/**
	 * Returns true when the pagination is complete, or when the offset lies strictly before the
	 * end of the last paginated page. With a last page ending at 5200, 5199 gives true and 5200
	 * false; with no pages it gives false.
	 */
	public boolean isPaginated(int offset) {
		boolean isPaginated;
		Pagination pagination = getPagination();
		if(pagination.isPaginationComplete()) {
			isPaginated = true;
		}
		else {
			if(getPages().size() > 0) {
				Page lastPage = (Page) getPages().lastElement();
				if(offset < lastPage.getEndingTextOffset()) {
					isPaginated = true;
				}
				else {
					isPaginated = false;
				}
			}
			else {
				isPaginated = false;
			}
			
		}
		return isPaginated;
	}

	/**
	 * Runs on the caller's thread or on a cache worker's thread. The one-shot action is taken and
	 * cleared first so it runs with this display only. After the display the next page is
	 * prefetched, which makes the prefetch worker the current one.
	 */
	private void displayContent(RichContent richContent) {
		Runnable postDisplayRunnable = getPostDisplayContentRunnable();
		setPostDisplayContentRunnable(null);
		setWaitingForPage(false);
		getBookViewer().displayContent(richContent, postDisplayRunnable);
		getBookViewer().updateProgressBar();
		int nextPageIndex = getCurrentPageIndex() + 1;
		if (isValidPageIndex(nextPageIndex)) {
			getPageCache().cachePage(nextPageIndex);
		}
	}
	
	/**
	 * Reads whichever worker is current, which after a display may already be the next-page
	 * prefetch.
	 */
	public RichContent getCachedContentFromPageCacheWorker() {
		return getPageCache().getCurrentPageCacheWorker().getCachedContent();
	}

	private void updateBookLocationIfNecessary(int newPageIndex) {
		Page currentPage = getPage(newPageIndex);
		int offset = getBookLocation().getTextOffset();
		if(!Paginations.isOffsetInPage(offset, currentPage)) {
			int chapterIndex = getBookLocation().getChapterIndex();
			setBookLocation(new BookLocation(chapterIndex, currentPage.getStartingTextOffset()));
		}
	}

	/**
	 * Returns null when no pagination has been chosen yet.
	 */
	Vector getPages() {
		return getPagination() == null ? null : getPagination().getPages();
	}

	/**
	 * Returns null for -1; any other index must be in range, or Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Page getPage(int pageIndexToDisplay) {
		Page currentPage = null;
		if(pageIndexToDisplay != -1) {
			Vector pages = getPages();
			currentPage = (Page) pages.elementAt(pageIndexToDisplay);
		}
		return currentPage;
	}

	/**
	 * Returns -1 when there is no location or its offset is in no paginated page.
	 */
	public int getCurrentPageIndex() {
		if (getBookLocation() == null) {
			return -1;
		}
		Pagination pagination = getPagination();
		int pageIndex = Paginations.getPageIndexForTextOffset(pagination, getBookLocation().getTextOffset());
		return pageIndex;
	}

	/**
	 * The location passed in wins, then the saved position for this book, then the start of
	 * chapter 0.
	 */
	private void initCurrentLocation(BookLocation currentLocation) {
		if (currentLocation == null) {
			currentLocation = getApplication().getCurrentPositionService().getCurrentPosition(getBookEntry());
			if (currentLocation == null) {
				currentLocation = new BookLocation(0, 0);
			}
		}
		setBookLocation(currentLocation);
	}

	/**
	 * Not done for alternate content, so viewing a footnote or sidebar does not overwrite the
	 * book's saved position.
	 */
	private void saveCurrentPosition() {
		if (!isDisplayingAlternateContent()) {
			CurrentPositionService currentPositionService = getApplication().getCurrentPositionService();
			currentPositionService.setCurrentPosition(getBookEntry(), getBookLocation());
		}
	}

	/**
	 * The new pageable's pagination is chosen for the current width and height, so a pagination
	 * must already exist.
	 */
	private void updatePageableIfNecessary(int chapterIndex) {
		if (!isPageableUpToDate(chapterIndex)) {
			Pagination currentPagination = getPagination();
			int width = currentPagination.getWidth();
			int height = currentPagination.getHeight();
			updatePageable(chapterIndex, width, height);
			updatePagination(width, height);
		}
	}

	/**
	 * A pageable that is not a ChapterEntry, such as alternate content, is never replaced because
	 * of a chapter change; a null pageable is always out of date.
	 */
	private boolean isPageableUpToDate(int chapterIndex) {
		boolean upToDate;
		if (getPageable() == null) {
			upToDate = false;
		} else if (getPageable() instanceof ChapterEntry) {
			ChapterEntry chapterEntry = (ChapterEntry) getPageable();
			int pageableChapterIndex = chapterEntry.getChapterIndex();
			if (pageableChapterIndex != chapterIndex) {
				upToDate = false;
			} else {
				upToDate = true;
			}
		} else {
			upToDate = true;
		}
		return upToDate;
	}

	/**
	 * The pagination is found by the key of its dimensions among the pageable's paginations. If
	 * none exists, the old one is kept. It is replaced only when a different instance is found.
	 */
	private void updatePagination(int width, int height) {
		String key = Paginations.getKey(width, height);
		Pagination pagination = (Pagination) getPageable().getPaginations().get(key);
		if (pagination == null) {
			log.warn("A Pagination is not available for dimenstions " + width + "x" + height + ".  NOT updating the Pagination.  This should ONLY happen when the VirtualKeyboard is displayed on Blackberry.");
		} else {
			Pagination currentPagination = getPagination();
			if (currentPagination != pagination) {
				log.info("Loading pagination with dimensions: " + width + 'x' + height);
				setPagination(pagination);
			}
		}
	}

	private EreaderApplication getApplication() {
		return EreaderApplications.getApplication();
	}

	/**
	 * Every running pagination is stopped before the switch, and the new pageable's paginations
	 * are started at the given size. The new details start with a null pagination, so callers
	 * follow this with updatePagination.
	 */
	private void updatePageable(int chapterIndex, int currentPaginationWidth, int currentPaginationHeight) {
		PaginationManager.stopAllPaginations();
		Pageable pageable;
		Object notes;
		if (!isDisplayingAlternateContent()) {
			pageable = getChapterDetails().getChapterEntry(chapterIndex);
			AbstractNoteService noteService = getApplication().getNoteService();
			notes = noteService.getNotes(getBookEntry(), chapterIndex);
		} else {
			Vector paginationDimensions = getChapterDetails().getPaginationDimensions();
			pageable = new AlternateEBookContent(getBookEntry(), getAlternateContent(), paginationDimensions);
			notes = null;
		}
		setPageableDetails(new PageableDetails(pageable, notes));
		PaginationManager.startPaginations(getPageable(), currentPaginationWidth, currentPaginationHeight);
	}

	/**
	 * The pagination area is the display minus the reserved space; for example, 480x800 with 0
	 * width and 100 height reserved gives 480x700. Chapter details and the first pageable are
	 * built only once, while paginations restart on every call. A reload is scheduled only when
	 * the pagination object actually changed.
	 */
	public void setPaginationDimenstions(int[] displayDimensions, int widthNotAvailableForPagination, int heightNotAvailableForPagination) {
		log.info("Setting pagination dimensions for usedHeight " + heightNotAvailableForPagination + " and usedWidth " + widthNotAvailableForPagination);
		int screenWidth = displayDimensions[0];
		int screenHeight = displayDimensions[1];
		int currentPaginationWidth = screenWidth - widthNotAvailableForPagination;
		int currentPaginationHeight = screenHeight - heightNotAvailableForPagination;

		if (getChapterDetails() == null) {
			log.info("Initializing ChapterDetails.....");
			ChapterDetails details = getBookEntry().getChapterDetails(displayDimensions, widthNotAvailableForPagination, heightNotAvailableForPagination);
			setChapterDetails(details);
		}
		if (getPageable() == null) {
			log.info("Initializing Pageable.....");
			int chapterIndex = getBookLocation().getChapterIndex();
			updatePageable(chapterIndex, currentPaginationWidth, currentPaginationHeight);
		} else {
			PaginationManager.stopAllPaginations();
			PaginationManager.startPaginations(getPageable(), currentPaginationWidth, currentPaginationHeight);
		}

		if (getPagination() == null || getPagination().getWidth() != currentPaginationWidth || getPagination().getHeight() != currentPaginationHeight) {
			log.info("This is the first time this screen has been laid out, or the display dimensions have changed.  Updating the pagination and reloading the content. " + "Pagination Width: " + currentPaginationWidth + ", Pagination Height: " + currentPaginationHeight + ", Height not available for pagination: " + heightNotAvailableForPagination + ", Width not available for pagination: " + widthNotAvailableForPagination);
			Pagination oldPagination = getPagination();
			updatePagination(currentPaginationWidth, currentPaginationHeight);
			if (oldPagination != getPagination()) {
				scheduleReload();
			}
		}
		log.info("Finished setting pagination dimensions for usedHeight " + heightNotAvailableForPagination + " and usedWidth " + widthNotAvailableForPagination);
	}

	/**
	 * The reload runs later on the application thread pool instead of inside this call.
	 */
	private void scheduleReload() {
		getApplication().getThreadPool().invokeLater(new Runnable() {
					public void run() {
						reload();
					}
				});
	}

	/**
	 * Creates and returns a BookLocation object representing the location of
	 * the start of the next page. If the current location is on the
	 * last page of its Chapter and pagination is complete, the returned
	 * BookLocation will be the start of the next Chapter. Returns null if
	 * there is no next page available.
	 * 
	 * @return BookLocation
	 */
	public BookLocation getNextPageLocation(BookEntry bookEntry, BookLocation currentLocation, Pagination pagination) {
		BookLocation nextPageLocation = null;
		int textOffset = currentLocation.getTextOffset();
		int pageIndex = Paginations.getPageIndexForTextOffset(pagination, textOffset);
		int lastPageIndex = pagination.getPages().size() - 1;
		int chapterIndex = currentLocation.getChapterIndex();
		// For example, with pages 0 to 4, page 4 of chapter 2 in a six-chapter book gives (3, 0)
		// once pagination is complete, and null before.
		if (pageIndex == lastPageIndex) {
			if (pagination.isPaginationComplete()) {
				if(!isDisplayingAlternateContent()) {
					int chapterCount = bookEntry.getChapterCount();
					if (chapterCount != -1) {
						int nextChapterIndex = chapterIndex + 1;
						if (nextChapterIndex < chapterCount) {
							nextPageLocation = new BookLocation(nextChapterIndex, 0);
						}
					}
				}
			}
		} else if (pageIndex < lastPageIndex) {
			int nextPageIndex = pageIndex + 1;
			Page nextPage = (Page) pagination.getPages().elementAt(nextPageIndex);
			int startingTextOffset = nextPage.getStartingTextOffset();
			nextPageLocation = new BookLocation(chapterIndex, startingTextOffset);
		}

		return nextPageLocation;
	}

	public BookLocation getBookLocation() {
		return bookLocation;
	}

	private void setBookLocation(BookLocation currentLocation) {
		this.bookLocation = currentLocation;
	}
	
	/**
	 * 1-based; 0 when the current page is unknown.
	 */
	public int getPageNumberInChapter() {
		return getCurrentPageIndex() + 1;
	}

	public boolean isPageLoading() {
		return pageLoading;
	}

	public void setPageLoading(boolean pageLoading) {
		this.pageLoading = pageLoading;
	}

	public BookEntry getBookEntry() {
		return bookEntry;
	}

	private void setBookEntry(BookEntry bookEntry) {
		this.bookEntry = bookEntry;
	}

	public String getAlternateContent() {
		return alternateContent;
	}

	private ChapterDetails getChapterDetails() {
		return chapterDetails;
	}

	private void setChapterDetails(ChapterDetails chapterDetails) {
		this.chapterDetails = chapterDetails;
	}

	public FindParameters getLastFindParameters() {
		return lastFindParameters;
	}

	public void setLastFindParameters(FindParameters lastFindParameters) {
		this.lastFindParameters = lastFindParameters;
	}

	public BookLocation getLastFoundTextStartingLocation() {
		return lastFoundTextStartingLocation;
	}

	private void setLastFoundTextStartingLocation(BookLocation lastFoundTextStartingLocation) {
		this.lastFoundTextStartingLocation = lastFoundTextStartingLocation;
	}

	private BookViewer getBookViewer() {
		return bookViewer;
	}

	private void setBookViewer(BookViewer bookViewer) {
		this.bookViewer = bookViewer;
	}

	private PageableDetails getPageableDetails() {
		return pageableDetails;
	}

	/**
	 * The outgoing pageable's notes are saved before the details are replaced.
	 */
	private void setPageableDetails(PageableDetails pageableDetails) {
		if (getPageableDetails() != null) {
			AbstractNoteService noteService = getApplication().getNoteService();
			noteService.saveNotes(getPageable(), getNotes());
		}
		this.pageableDetails = pageableDetails;
	}
	
	public Object getNotes() {
		return getPageableDetails().getNotes();
	}
	
	public Pageable getPageable() {
		return getPageableDetails().getPageable();
	}
	
	public Pagination getPagination() {
		return getPageableDetails().getPagination();
	}

	private void setPagination(Pagination pagination) {
		getPageableDetails().setPagination(pagination);
	}

	private PageCache getPageCache() {
		return pageCache;
	}
	
	/**
	 * Pageable and notes are fixed together; the pagination is chosen later by screen size, so
	 * each new pageable starts with none.
	 */
	private class PageableDetails {
		private final Pageable pageable;
		private final Object notes;
		private Pagination pagination;
		
		private PageableDetails(Pageable pageable, Object notes) {
			this.pageable = pageable;
			this.notes = notes;
		}
		
		private Pageable getPageable() {
			return pageable;
		}
		
		private Pagination getPagination() {
			return pagination;
		}
		
		private void setPagination(Pagination pagination) {
			this.pagination = pagination;
		}
		
		private Object getNotes() {
			return notes;
		}
	}
	
	/**
	 * Run after the page containing a find hit is shown. It selects only when the hit is on the
	 * displayed chapter and page, and converts the chapter offset to a page offset. For example, a
	 * hit at 1250 on a page starting at 1200 with a 5-character search selects 50 to 55.
	 */
	private class SelectFoundTextAction implements Runnable {
		public void run() {
			boolean error = true;
			BookLocation foundTextStartingLocation = getLastFoundTextStartingLocation();
			int foundChapterIndex = foundTextStartingLocation.getChapterIndex();
			BookLocation currentBookLocation = getBookLocation();
			int currentChapterIndex = currentBookLocation.getChapterIndex();
			if(currentChapterIndex == foundChapterIndex) {
				int startingTextOffsetInChapter = foundTextStartingLocation.getTextOffset();
				int foundPageIndex = Paginations.getPageIndexForTextOffset(getPagination(), startingTextOffsetInChapter);
				int currentPageIndex = getCurrentPageIndex();
				if(foundPageIndex == currentPageIndex) {
					Page page = getPage(foundPageIndex);
					int pageStartingTextOffsetInChapter = page.getStartingTextOffset();	
					int startingTextOffsetInPage = startingTextOffsetInChapter - pageStartingTextOffsetInChapter;
					int lastFoundLength = getLastFindParameters().getText().length();
					int endingTextOffsetInPage = startingTextOffsetInPage + lastFoundLength;
					
					Selection selection = getBookViewer().getRichContentViewer().getSelection();
					selection.updateSelectionIndices(startingTextOffsetInPage, endingTextOffsetInPage);
					error = false;
				}
			}
			
			if(error) {
				log.error("An attempt was made to select found text at " + foundTextStartingLocation + ", but " + currentBookLocation + " is currently being displayed and the found location is not on that page.");
			}
		}
	}
	
	/**
	 * The hit and the action are stored before the load so the display that follows picks them up.
	 */
	public void performFoundTextAction(BookLocation location) {
		this.setLastFoundTextStartingLocation(location);
		setPostDisplayContentRunnable(new SelectFoundTextAction());
		loadLocation(location);
	}
	
	public int getPmlOffsetInChapterForTextOffsetInChapter(int textOffsetInChapter) {
		int textOffsetInPage = getTextOffsetInPageForTextOffsetInChapter(textOffsetInChapter);
		int pmlOffsetInChapter = getPmlOffsetInChapterForTextOffsetInPage(textOffsetInPage);
		return pmlOffsetInChapter;
	}
	
	/**
	 * The page-relative PML offset is shifted by the page's starting PML offset; for example, 40
	 * on a page starting at PML 1000 gives 1040.
	 */
	public int getPmlOffsetInChapterForTextOffsetInPage(int textOffsetInPage) {
		int pmlOffsetInPage = getPmlOffsetInPageForTextOffsetInPage(textOffsetInPage);
		return pmlOffsetInPage + getCurrentPage().getStartingPmlOffset();
	}

	public int getTextOffsetInPageForTextOffsetInChapter(int textOffsetInChapter) {
		Page currentPage = getCurrentPage();
		int textOffsetInPage = textOffsetInChapter - currentPage.getStartingTextOffset();
		return textOffsetInPage;
	}

	public Page getCurrentPage() {
		Page currentPage = Paginations.getPageForTextOffset(getPagination(), getBookLocation().getTextOffset());
		return currentPage;
	}

	/**
	 * An offset equal to the page text length has no entry in the per-character table, so the
	 * page's PML span is used. For example, a 300-character page spanning PML 1000 to 1450 gives
	 * 450.
	 */
	public int getPmlOffsetInPageForTextOffsetInPage(int textOffsetInPage) {
		int pmlOffsetInPage;
		if(textOffsetInPage == getEbookContent().getText().length()) {
			Page currentPage = getCurrentPage();
			pmlOffsetInPage = currentPage.getEndingPmlOffset() - currentPage.getStartingPmlOffset(); 
		}
		else {
			pmlOffsetInPage = getEbookContent().getCharacterPmlOffsets().get(textOffsetInPage);
		}
		return pmlOffsetInPage;
	}

	/**
	 * Starts one character after the last hit so the same hit is not found again.
	 */
	public PmlBookLocation getFindNextStartingLocation() {
		BookLocation lastFoundTextStartingLocation = getLastFoundTextStartingLocation();
		int desiredStartingTextOffset = lastFoundTextStartingLocation.getTextOffset() + 1;
		return getFindStartingLocation(desiredStartingTextOffset);
	}

	/**
	 * Clamps the start to the current page: at or past its end gives the end, at or before its
	 * start gives the start, and between them the PML offset is mapped. The chapter comes from the
	 * last hit, not from the current location.
	 */
	private PmlBookLocation getFindStartingLocation(int desiredStartingTextOffset) {
		BookLocation lastFoundTextStartingLocation = getLastFoundTextStartingLocation();
		
		
		Page currentPage = getCurrentPage();
		int startingTextOffset;
		int startingPmlOffset;
		if(desiredStartingTextOffset >= currentPage.getEndingTextOffset()) {
			//If the desired offset is at or past the end of 
			//the page, then use the last character on the page.
			startingTextOffset = currentPage.getEndingTextOffset();
			startingPmlOffset = currentPage.getEndingPmlOffset();
		}
		else if(desiredStartingTextOffset <= currentPage.getStartingTextOffset()) {
			//If the desired offset is at or before the start of 
			//the page, then use the first character on the page.
			startingTextOffset = currentPage.getStartingTextOffset();
			startingPmlOffset = currentPage.getStartingPmlOffset();
		}
		else {
			startingTextOffset = desiredStartingTextOffset;
			startingPmlOffset = getPmlOffsetInChapterForTextOffsetInChapter(startingTextOffset);
		}
		
		PmlBookLocation pmlBookLocation = new PmlBookLocation(lastFoundTextStartingLocation.getChapterIndex(), startingTextOffset, startingPmlOffset);
		return pmlBookLocation;
	}
	
	/**
	 * Starts at the last hit itself.
	 */
	public PmlBookLocation getFindPreviousStartingLocation() {
		BookLocation lastFoundTextStartingLocation = getLastFoundTextStartingLocation();
		int startingTextOffset = lastFoundTextStartingLocation.getTextOffset();
		return getFindStartingLocation(startingTextOffset);
	}
	
	/**
	 * Requires the viewer's content to be an EbookContent.
	 */
	private EbookContent getEbookContent() {
		return (EbookContent) getBookViewer().getRichContentViewer().getContent();
	}

	/**
	 * Type 0 is an internal link, 1 a footnote, 2 a sidebar and 3 an image. Any failure is shown
	 * as an alert, and the method returns true in every case.
	 */
	public boolean performCookieAction(ComponentAction componentAction) {
		EReaderComponentAction cookie = (EReaderComponentAction) componentAction;
		try {
			if (cookie.getType() == 0) {
				String linkAnchor = componentAction.getValue();
				displayLinkDestination(linkAnchor);
			} else if (cookie.getType() == 1) {
				log.debug("Internal footnote link to : " + cookie.getValue());
				String footnoteText = PdbBooks.getFootnote((PdbBookEntry)getBookEntry(), cookie.getValue());
				displayAlternateContent(footnoteText);
			} else if (cookie.getType() == 2) {
				log.debug("Internal sidebar link to : " + cookie.getValue());
				String sidebarText = PdbBooks.getSidebar((PdbBookEntry) getBookEntry(), cookie.getValue());
				displayAlternateContent(sidebarText);
			}else if (cookie.getType() == 3) {
				String imageFilename = cookie.getValue();
				log.debug("Image cookie: " + imageFilename);
				getApplication().getScreenService().openImageViewer(getBookEntry(), imageFilename);
			} else {
				log.debug("Unsupported cookie type: " + cookie.getType() + ", value: " + cookie.getValue());
			}
		} catch (Throwable e) {
			log.error("", e);
			String message = "Error processing cookie w/ value: " + cookie.getValue();
			if(e.getMessage() != null) {
				message += "\n" + e.getMessage();
			}
			MobileAlert.instance().inform(message);
		}
		return true;
	}

	/**
	 * When Text.isNull reports no PML, the user is told the link is not ready; otherwise a viewer
	 * is opened for the PML.
	 */
	private void displayAlternateContent(String pml) {
		if(Text.isNull(pml)) {
			inform("This link is not available.  It will become available when pagination has completed.");
		}
		else {
			getApplication().getScreenService().openBookViewer(getBookEntry(), pml);
		}
	}

	/**
	 * EPUB books resolve the file number first; other books look up the anchor directly.
	 */
	private void displayLinkDestination(String linkAnchor) {
		log.debug("Following internal link to : " + linkAnchor);
		if (getBookEntry() instanceof EpubBookEntry) {
			displayEpubLinkDestination(linkAnchor);
		} else {
			displayPdbLinkDestination(linkAnchor);
		}
	}

	private void displayEpubLinkDestination(String linkAnchor) {
		String fileStr;
		String linkAnchorValue;

		// The anchor is read as two prefix characters, then a file number, then optionally "-" and
		// an inner anchor. A link to a whole file loads its chapter; one with an inner anchor is
		// followed like a PML anchor, under its whole name as the chapter's \Q holds it.
		int dashIndex = linkAnchor.indexOf("-");
		// For an anchor whose text from index 2 is "12-n1", the file string is "12" and the inner
		// anchor "n1"; without a dash the whole remainder is the file string.
		if (dashIndex == -1) {
			fileStr = linkAnchor.substring(BookViewerHelper.CHAPTER_INDEX_START);
			linkAnchorValue = null;
		} else {
			fileStr = linkAnchor.substring(BookViewerHelper.CHAPTER_INDEX_START, dashIndex);
			linkAnchorValue = linkAnchor.substring(dashIndex + 1);
		}

		// Integer.parseInt throws NumberFormatException on a non-numeric file string, which
		// performCookieAction catches and reports.
		int chapterIndex = getChapterIndex(fileStr);
		if (chapterIndex == -1) {
			String message = "This link is invalid.  Please report this problem.";
			inform(message);
			log.error(message + "Link anchor: " + linkAnchor);
		} else if (linkAnchorValue != null) {
			displayPdbLinkDestination(linkAnchor);
		} else {
			BookLocation location = new BookLocation(chapterIndex, 0);
			loadLocation(location);
		}
	}

	/**
	 * Goes from file number to filename to OPF item index; the caller treats -1 as an invalid
	 * link.
	 */
	private int getChapterIndex(String fileStr) {
		int fileIndex = Integer.parseInt(fileStr);

		EpubBookEntry epubBookEntry = (EpubBookEntry) getBookEntry();
		EpubFile epubFile = epubBookEntry.getEpubFile();
		String filename = epubFile.getFilename(fileIndex);
		int chapterIndex = epubFile.getOPFItemIndexForFilename(filename);
		
		return chapterIndex;
	}

	/**
	 * Anchors already found by pagination open at their stored location; unknown ones are handed
	 * to the screen service by name.
	 */
	private void displayPdbLinkDestination(String linkAnchor) {

		PaginationInformation paginationInformation = getBookEntry().getPaginationInformation();
		BookLocation bookLocation = (BookLocation) paginationInformation.getLinkAnchors().get(linkAnchor);
		if (bookLocation == null) {
			getApplication().getScreenService().openBookViewerForLinkAnchor(getBookEntry(), linkAnchor);
		} else {
			getApplication().getScreenService().openBookViewer(getBookEntry(), bookLocation);
		}
	}
	
	/**
	 * The anchor is stored before the listener is added, so a find reported right away still
	 * matches; while it is set, loadPageIndex shows the waiting screen.
	 */
	public void waitForLinkAnchor(String linkAnchor) {
		setLinkAnchorToDisplay(linkAnchor);
		getBookViewer().addLinkAnchorFoundListener();
	}

	/**
	 * Other anchors are ignored. The pending anchor is cleared before loading so loadPageIndex
	 * shows the page instead of the waiting screen.
	 */
	public void onLinkAnchorFound(String linkAnchor, BookLocation bookLocation) {
		String linkAnchorToDisplay = getLinkAnchorToDisplay();
		if(linkAnchor.equals(linkAnchorToDisplay)) {
			setLinkAnchorToDisplay(null);
			loadLocation(bookLocation);
		}
	}
	
	/**
	 * Stops only the current worker.
	 */
	public void stopCaching() {
		getPageCache().stopCaching();
	}

	public String getLinkAnchorToDisplay() {
		return linkAnchorToDisplay;
	}

	private void setLinkAnchorToDisplay(String linkAnchorToDisplay) {
		this.linkAnchorToDisplay = linkAnchorToDisplay;
	}

	private Runnable getPostDisplayContentRunnable() {
		return postDisplayContentRunnable;
	}

	private void setPostDisplayContentRunnable(Runnable postDisplayContentRunnable) {
		this.postDisplayContentRunnable = postDisplayContentRunnable;
	}

	public void setPageTurnDirection(int pageTurnDirection) {
		this.pageTurnDirection = pageTurnDirection;
	}

	public int getPageTurnDirection() {
		return pageTurnDirection;
	}

	/**
	 * Renders any page on the caller's thread, outside the cache and its current worker, and
	 * returns null on failure.
	 */
	public RichContent getRichContentForPage(int pageIndex) {
		RichContent richContent = null;
		try {
			RichContentGenerator richContentGenerator = getPageCache().createRichContentGenerator(pageIndex);
			richContent = richContentGenerator.generateRichContent();
		} catch (Throwable e) {
			log.error("Error: Error in creating a rich content generator for page index " + pageIndex, e);
		}
		return richContent;
	}

	/**
	 * Holds at most one current worker; a request for another chapter, page or pagination key
	 * stops it and replaces it. Methods lock on the PageCache instance.
	 */
	public class PageCache {
		private PageCacheWorker currentPageCacheWorker;

		public void cachePage(int pageIndex) {
			cachePage(pageIndex, 1);
		}

		/**
		 * An identical worker that is still live is reused and no new work starts. The chapter
		 * comes from the current location at the time of the request.
		 */
		public synchronized void cachePage(int pageIndex, int priority) {
			if (getCurrentPageCacheWorker() != null) {
				int currentChapterIndex = getBookLocation().getChapterIndex();
				String currentPaginationKey = getPagination().getKey();
				boolean sameRunnable = doesCurrentRunnableMatch(currentChapterIndex, pageIndex, currentPaginationKey);
				if (sameRunnable) {
					return;
				} else {
					stopCaching();
				}
			}
			setCurrentPageCacheWorker(new PageCacheWorker(getBookLocation().getChapterIndex(), pageIndex));
			EreaderApplications.getApplication().getThreadPool().invokeLater(getCurrentPageCacheWorker(), priority);
		}

		private boolean doesCurrentRunnableMatch(int currentChapterIndex, int pageIndex, String currentPaginationKey) {
			if (getCurrentPageCacheWorker() != null) {
				int chapterIndex = getCurrentPageCacheWorker().getChapterIndex();
				int workerPageIndex = getCurrentPageCacheWorker().getPageIndex();
				String paginationKey = getCurrentPageCacheWorker().getPaginationKey();
				// A stopped or failed worker brings no content, so it is not reused.
				boolean sameRunnable = chapterIndex == currentChapterIndex && workerPageIndex == pageIndex && paginationKey.equals(currentPaginationKey)
						&& !getCurrentPageCacheWorker().isStopParsing();
				if (sameRunnable) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Renders the page's PML at the current pagination size, starting from the text state
		 * stored with the page (descriptor and bold character).
		 */
		private RichContentGenerator createRichContentGenerator(Page page) throws Throwable {
			String pml = Paginations.getPml(getPageable(), page);
			return createRichContentGenerator(page, pml);
		}

		private RichContentGenerator createRichContentGenerator(Page page, String pml) throws Throwable {
			RichContentGenerator richContentGenerator = new RichContentGenerator(getBookEntry(), pml, getPagination().getWidth(), getPagination().getHeight());
			richContentGenerator.loadTextState(page.getTextualComponentDescriptor(), page.getBoldChar());
			return richContentGenerator;
		}

		private RichContentGenerator createRichContentGenerator(int pageIndex) throws Throwable {
			Page page = getPage(pageIndex);
			RichContentGenerator richContentGenerator = createRichContentGenerator(page);
			// Every page but index 0 is flagged as coming after non-whitespace content that has
			// already been parsed.
			if (pageIndex != 0) {
				richContentGenerator.setNonWhitespaceContentParsed(true);
			}
			return richContentGenerator;
		}

		
		private PageCacheWorker getCurrentPageCacheWorker() {
			return currentPageCacheWorker;
		}

		private void setCurrentPageCacheWorker(PageCacheWorker currentPageCacheRunnable) {
			this.currentPageCacheWorker = currentPageCacheRunnable;
		}

		public synchronized void stopCaching() {
			if (getCurrentPageCacheWorker() != null) {
				getCurrentPageCacheWorker().stop();
			} 
		}

		/**
		 * Records the chapter, page and pagination key when it is created, then renders on the
		 * thread pool. The stop flag and the generator are guarded by the worker's own lock.
		 */
		public class PageCacheWorker implements Runnable {
			private final int chapterIndex;
			private final int pageIndex;
			private final String paginationKey;
			private RichContentGenerator richContentGenerator;
			private boolean stopParsing;
			private RichContent cachedContent;

			public PageCacheWorker(int chapterIndex, int pageIndex) {
				this.chapterIndex = chapterIndex;
				this.pageIndex = pageIndex;
				// The key is taken at creation, so a later size change makes this worker no longer
				// match.
				this.paginationKey = getPagination().getKey();
			}

			public void run() {
				try {
					int pageNumber = getPageIndex() + 1;
					log.info("Caching page number " + pageNumber);
					cacheContent();

					log.info("Finished caching page for index: " + getPageIndex());
				} catch (Throwable e) {
					log.error("Error caching page for index " + getPageIndex(), e);
					// A failed worker is marked stopped so cachePage will not reuse it.
					stop();
				}
			}

			private void cacheContent() throws Throwable {
				// The check and the generator's creation share one lock with stop(): either the
				// stop prevents the generator from being created, or stop() sees the generator and
				// stops it.
				synchronized (this) {
					if (isStopParsing()) {
						return;
					}
					setRichContentGenerator(createRichContentGenerator(getPageIndex()));
				}
				RichContent richContent = getRichContentGenerator().generateRichContent();
				if (richContent != null) {
					setCachedContent(richContent);
					
					// Shows the content only if it is still the requested page, because the user
					// may have moved on while it was rendering.
					if (getBookLocation().getChapterIndex() == getChapterIndex() && getCurrentPageIndex() == getPageIndex()) {
						displayContent(richContent);
					}					
				}
			}

			private int getPageIndex() {
				return pageIndex;
			}

			private String getPaginationKey() {
				return paginationKey;
			}

			private RichContent getCachedContent() {
				return cachedContent;
			}

			private void setCachedContent(RichContent cachedContent) {
				this.cachedContent = cachedContent;
			}

			private int getChapterIndex() {
				return chapterIndex;
			}

			private RichContentGenerator getRichContentGenerator() {
				return richContentGenerator;
			}

			private void setRichContentGenerator(RichContentGenerator richContentGenerator) {
				this.richContentGenerator = richContentGenerator;
			}

			private boolean isStopParsing() {
				return stopParsing;
			}

			private void setStopParsing(boolean stopParsing) {
				this.stopParsing = stopParsing;
			}

			/**
			 * Sets the flag first, then stops a generator that is already running.
			 */
			public synchronized void stop() {
				setStopParsing(true);
				if (getRichContentGenerator() != null) {
					getRichContentGenerator().stop();
				}
			}
		}
	}
}
