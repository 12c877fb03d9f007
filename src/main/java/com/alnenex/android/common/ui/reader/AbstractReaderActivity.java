/*
 * Runs the paged book reader screen. A BookViewerHelper owned by the activity decides which page
 * to show and calls back through displayContent, displayWaitingForPage and displayNothing, which
 * swap page bodies in a ViewSwitcher on the UI thread. Taps, flings, keys and progress bar touches
 * become page loads on the helper, while menus add bookmarks, notes and highlights, start searches
 * and open dialogs. Intent listeners registered at creation react to pagination, chapter and link
 * anchor events on the application thread pool. An auto scroll mode replaces the switcher's
 * content with a scroll view of stacked pages, which a self-rescheduling timer task moves one
 * pixel per tick.
 */
package com.alnenex.android.common.ui.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.intent.DefinitionActivityIntent;
import com.alnenex.android.common.service.book.BookshelfService;
import com.alnenex.android.common.service.book.NoteService;
import com.alnenex.android.common.service.book.find.FindWorker;
import com.alnenex.android.common.test.TestEpubLibrary;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.ui.FindDialog;
import com.alnenex.android.common.ui.GotoPageDialog;
import com.alnenex.android.common.ui.PreferenceActivity;
import com.alnenex.android.common.ui.SaveImageActivity;
import com.alnenex.android.common.ui.reader.dialog.AutoScrollSpeedDialog;
import com.alnenex.android.common.util.EbookContentViews;
import com.alnenex.android.common.util.Intents;
import com.alnenex.android.common.widgets.progressbar.PageNumberDrawable;
import com.alnenex.android.common.widgets.progressbar.PageNumbered;
import com.alnenex.android.common.widgets.richcontent.AbstractReaderView;
import com.alnenex.android.common.widgets.richcontent.EbookContentTextView;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PmlBookLocation;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.AbstractBookmarkService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.service.book.find.FindParameters;
import com.alnenex.common.service.book.pagination.PaginationManager;
import com.alnenex.common.util.BookViewer;
import com.alnenex.common.util.BookViewerHelper;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.PaginationInformations;
import com.alnenex.common.util.Paginations;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

import org.obtebex.android.AlertDialogs;
import org.obtebex.android.Menus;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.ResourceUtility;
import org.obtebex.android.util.ViewCache;
import org.obtebex.android.util.intent.IntentListener;
import org.obtebex.android.util.intent.ObjectExtraMap;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.widgets.ProgressBar;
import org.obtebex.android.widgets.richcontent.RichContentImageView;
import org.obtebex.android.widgets.richcontent.RichContentView;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.RichContentViewer;
import org.obtebex.mobile.richcontent.util.Selection;
import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.timer.Timers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply displayGoToPageMenuItem and may override isDisplayTitle,
 * getRemoveBookmarksTitle, getAlternateContent, initializeBookViewerHelper, initializeProgressBar
 * and setPaginationDimensions.
 */
public abstract class AbstractReaderActivity extends EreaderActivity implements BookViewer {
  /**
   * Length in milliseconds of each slide used for an animated page turn; both lazily built slide
   * animations use it.
   */
  private static final int PAGE_TURN_ANIMATION_DURATION = 750;

  /**
   * Shared static logger, assigned in afterOnCreate rather than where it is declared.
   */
  private static Logger log;

  /**
   * Timer delays in milliseconds between auto scroll ticks: 70 is the slowest rate and 10 the
   * fastest, and setScrollSpeed maps a speed of 0 to 100 onto this range.
   */
  private static int MAXIMUM_AUTO_SCROLL_REFRESH_RATE = 70;
  private static int MINIMUM_AUTO_SCROLL_REFRESH_RATE = 10;
  private static int MAXIMUM_SCROLL_SPEED = 100;

  /**
   * Scales the curve in setScrollSpeed so that speed 100 lands exactly on the fastest rate: 100 /
   * ((10 - 70) * (10 - 70)) = 100 / 3600, about 0.0278.
   */
  private static double QUADRATIC_MULTIPLIER = (double) MAXIMUM_SCROLL_SPEED /
    ((MINIMUM_AUTO_SCROLL_REFRESH_RATE - MAXIMUM_AUTO_SCROLL_REFRESH_RATE) *
     (MINIMUM_AUTO_SCROLL_REFRESH_RATE - MAXIMUM_AUTO_SCROLL_REFRESH_RATE));

  /**
   * Size of the switcher area less the body padding, measured in onWindowFocusChanged. Both stay 0
   * until the window first gains focus, and they are used to lay out reader views and to derive
   * pagination padding.
   */
  private int availableHeight;
  private int availableWidth;
  /**
   * Owns the paging state (current location, pages, notes, find parameters) and calls back into
   * this activity to display pages; created in initializeBookViewerHelper.
   */
  private BookViewerHelper bookViewerHelper;

  /**
   * The body most recently added to the switcher; each displayContent and displayWaitingForPage
   * call replaces it, so an older body is reachable only through the switcher.
   */
  private MyContentBodyView contentBody;

  private GestureDetector gestureDetector;

  /**
   * stores when a key down event is last handled. Key down events arriving
   * within 400 ms of the last handled one are ignored.
   */
  private long lastUsedKeyDownEventTime;

  /** The reader */
  private AbstractReaderView readerView;
  
  /** True if the views are animatin a page turn */
  private boolean animatingPageTurn = false;
  
  /** Animation for sliding pages left to right */
  private Animation slideFromLeftToRight = null;

  /** Animation for sliding pages right to left */
  private Animation slideFromRightToLeft = null;
  
  /**
   * Created on first use; holds bitmaps of the outgoing and incoming bodies during an animated
   * turn and is cleared when the animation ends.
   */
  private ViewCache viewCache;
  
  /**
   * A single placeholder text created on first use and reused by every waiting body, so it must be
   * detached from its previous body before it is added to a new one.
   */
  private TextView waitingForPage;

  /**
   * One listener shared by every reader view, so all touches feed the same gesture detector.
   */
  private View.OnTouchListener readerOnTouchListener = null;

  /**
   * While true, displayContent ignores new content, unused keys are returned as unhandled,
   * trackball events are consumed, the options menu shows only the auto scroll group, and each
   * timer tick schedules the next.
   */
  private boolean autoScrolling = false;

  /**
   * Delay in milliseconds between auto scroll ticks. It is 110 until setScrollSpeed is called,
   * which then stores a value between 10 and 70.
   */
  private long scrollingDuration = 110L;
  
  /**
   * Sets up the screen in an order the later steps depend on: the layout first so view lookups by
   * id work, then the intent listeners and gesture detector, the helper built from intent extras,
   * the progress bar that reads the book entry, the orientation preference, and finally the first,
   * empty body in the switcher.
   */
  @Override
  protected void afterOnCreate(final Bundle savedInstanceState) {
    super.afterOnCreate(savedInstanceState);

    setContentView(CommonR.layout.readerlayout_common);

    if(!isDisplayTitle()) {
      getTitleView().setVisibility(View.GONE);
    }

    // Each listener passes its work to the application thread pool; see the listener classes near
    // the end.
    this.addIntentListener(Intents.PAGINATION_UPDATED, new PaginationUpdatedIntentListener());
    this.addIntentListener(Intents.LINK_ANCHOR_FOUND, new LinkAnchorFoundIntentListener());
    this.addIntentListener(Intents.CHAPTER_FOUND, new ChapterFoundIntentListener());
    this.addIntentListener(Intents.SHOW_CONTEXT_MENU, new ShowContextMenuIntentListener());

    this.setGestureDetector(new GestureDetector(new MyGestureListener()));

    log = LoggerFactory.getLogger(AbstractReaderActivity.class);

    initializeBookViewerHelper();

	initializeProgressBar();
	
	final String preferredScreenOrientation = this.getPreferenceService().getScreenOrientation();

	// Only the values portrait and landscape, compared ignoring case, fix the orientation; any
	// other value leaves the requested orientation as it is.
	if(preferredScreenOrientation.equalsIgnoreCase("portrait"))
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	else if(preferredScreenOrientation.equalsIgnoreCase("landscape"))
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

    initializeBody();
  }
  
  /**
   * Forward-turn slide: the outgoing page moves from its place to one full width of itself to the
   * left, with no vertical movement, over 750 ms.
   */
  private Animation createSlideFromRightToLeft() {
    final Animation result = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
    result.setDuration(PAGE_TURN_ANIMATION_DURATION);
    return result;
  }
  
  /**
   * Backward-turn slide: the outgoing page moves one full width of itself to the right over 750
   * ms.
   */
  private Animation createSlideFromLeftToRight() {
    final Animation result = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
    result.setDuration(PAGE_TURN_ANIMATION_DURATION);
    return result;
  }
  
  /**
   * @return true if the book title should be displayed in the view
   */
  protected boolean isDisplayTitle() {
    // Override this method if you wish to display the titel view
    return false;
  }

  protected TextView getTitleView() {
    return (TextView) getView(CommonR.id.title);
  }

  /**
   * Installs a first body with no children. The first displayContent finds this empty body and
   * clears the switcher instead of animating away from it.
   */
  private void initializeBody() {
    getViewSwitcher().setBackgroundColor(this.getBackgroundColor());

    this.setContentBody(new MyContentBodyView(Activities.getCurrentActivity()));
    getViewSwitcher().addView(this.getContentBody());
  }
  
  /**
   * Builds the helper from the book entry, the optional alternate content and the starting
   * location carried by the intent. When a link anchor extra is present, the helper is told to
   * wait for that anchor before it shows the page.
   */
  protected void initializeBookViewerHelper() {
    final String alternateContent = getAlternateContent();
    final BookEntry bookEntry = this.getBookEntry();
    final BookLocation startingBookLocation = getStartingBookLocation();
    this.setBookViewerHelper(new BookViewerHelper(bookEntry, this, alternateContent, startingBookLocation));
    final String startingLinkAnchor = getIntent().getStringExtra(Intents.LINK_ANCHOR);
    if(!Text.isNull(startingLinkAnchor)) {
      getBookViewerHelper().waitForLinkAnchor(startingLinkAnchor);
    }
  }

  /**
   * The default reads the ALTERNATE_CONTENT string from the intent extras; if that key is absent,
   * the result is null.
   */
  protected String getAlternateContent() {
    final String alternateContent = this.getIntent().getExtras().getString(Intents.ALTERNATE_CONTENT);
    return alternateContent;
  }
  

  /**
   * Stops the helper's background caching before the activity finishes.
   */
  @Override
  protected void beforeFinish() {
    getBookViewerHelper().stopCaching();
  }

  @Override
  public void addLinkAnchorFoundListener() {
    
  }

  public BookLocation getBookLocation() {
    return this.getBookViewerHelper().getBookLocation();
  }

  /**
   * Add or remove a bookmark for the current book location.
   */
  private void toggleBookmark() {
    // isCurrentPageBookmarked reports false while the placeholder is shown, so toggling on a
    // waiting page adds a bookmark for the helper's location.
    if (isCurrentPageBookmarked()) {
      removeBookMarkForCurrentPage();
    } else {
      addBookmarkForCurrentPage();
    }
  }

  private boolean isPageLoading() {
    return getBookViewerHelper().isPageLoading();
  }

  private void loadNextPage() {
    getBookViewerHelper().loadNextPage();
  }
  
  /**
   * Stores the selection as a Note in the helper's note set and reloads the page so the new region
   * is drawn. A note the set already contains is reported to the user instead of being added.
   */
  private void addHightlight() throws IllegalAccessException {
    final Note note = createNoteForSelection();
    if (getNotes().contains(note)) {
      this.inform("This text is already highlighted.");
    } else {
      getNotes().add(note);
      this.reloadContent();
    }
  }

  private void reloadContent() {
    getBookViewerHelper().reload();
  }

  /**
   * @throws IllegalAccessException if the current pageable is not a chapter
   */
  private Note createNoteForSelection() throws IllegalAccessException {
    final Selection selection = getReaderView().getSelection();
    final BookViewerHelper bookViewerHelper = getBookViewerHelper();
    final Page currentPage = bookViewerHelper.getCurrentPage();
    final int startingTextOffsetInPage = selection.getSelectionStart();
    final int endingTextOffsetInPage = selection.getSelectionEnd();
    // Selection offsets are relative to the page, so adding the page's starting text offset gives
    // book-level offsets. For example, a page starting at 1000 with a selection from 10 to 25
    // yields 1010 to 1025.
    final int startingTextOffset = currentPage.getStartingTextOffset() + startingTextOffsetInPage;
    final int endingTextOffset = currentPage.getStartingTextOffset() + endingTextOffsetInPage;

    // The helper derives the PML offsets from the page-relative offsets, not from the shifted ones
    // above.
    final int startingPmlOffset = bookViewerHelper.getPmlOffsetInChapterForTextOffsetInPage(startingTextOffsetInPage);
    final int endingPmlOffset = bookViewerHelper.getPmlOffsetInChapterForTextOffsetInPage(endingTextOffsetInPage);
    
    // FIXME: We need to generalize this so we can add notes/highlights to sidebars and footnotes
    final ChapterEntry chapterEntry = getChapterEntry();
    // The offsets are computed first, but a pageable that is not a ChapterEntry ends here with an
    // exception, which handleContextMenuItem shows to the user.
    if(chapterEntry == null) {
      throw new IllegalAccessException("You cannot add notes/highlights to footnotes or sidebars.");
    }
    final Note note = new Note(chapterEntry.getChapterIndex(), startingTextOffset, endingTextOffset, startingPmlOffset, endingPmlOffset, "");
    return note;
  }

  /**
   * Returns null for any pageable other than a ChapterEntry.
   */
  private ChapterEntry getChapterEntry() {
    final ChapterEntry chapterEntry = this.getPageable() instanceof ChapterEntry ? (ChapterEntry) this.getPageable() : null;
    return chapterEntry;
  }

  /**
   * Follows the same path as addHightlight, then opens NoteActivity with the book entry and the
   * new note as object extras. The note is created with empty text.
   */
  private void addNote() throws IllegalAccessException {
    final Note note = createNoteForSelection();

    if (getNotes().contains(note)) {
      this.inform("There is already a note for this text.");
    } else {
      getNotes().add(note);
      this.reloadContent();
      
      final Intent intent = new Intent(this, NoteActivity.class);
      Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, getBookEntry());
      Intents.putObjectExtra(intent, Intents.NOTE, note);
      startActivity(intent);
    }
    
  }

  @Override
  public void inform(final String message) {
    AlertDialogs.inform(message);
  }

  /**
   * Layers the page number drawable over the progress resource so the bar shows position text,
   * paints the bar with the preferred background colour and attaches the touch-to-jump handler.
   */
  protected void initializeProgressBar() {
    final ProgressBar progressBar = this.getProgressBar();
    final PreferenceService preferenceService = getPreferenceService();
	progressBar.setBackgroundColor(preferenceService.getBackgroundColor());

	final PageNumberDrawable pageNumber = new MyPageNumberDrawable(progressBar, new MyPageNumbered(), this);
	final Drawable resourceDrawable = ResourceUtility.getResources().getDrawable(CommonR.drawable.light_horizontal_progress);
	final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { resourceDrawable, pageNumber });
	progressBar.setProgressDrawable(layerDrawable);

    setOnProgressTouchListener(progressBar);    
  }

  private void setOnProgressTouchListener(final ProgressBar progressBar) {
    // Dictionaries get no touch handler, so touching their progress bar does not move the reader.
    if(!Books.isDictionary(getBookEntry())) {
      progressBar.setOnProgressTouchListener(new ProgressBar.OnProgressTouchListener() {
        @Override
        public void onProgressBarTouched(final View v, final int progress) {
          // A total of -1 means the helper has no book-wide page count yet, so the touch can only
          // select a chapter; otherwise it selects a page.
          final int numberOfPages = getBookViewerHelper().getTotalNumberOfPages();
        
          if(numberOfPages == -1) {
            final int chapterCount = getBookEntry().getChapterCount();
            // The bar is split into equal slices, one per chapter. With max 100 and 4 chapters
            // each slice is 25; progress 60 passes the totals 25 and 50 and stops at 75, which
            // selects chapter 2.
            final int chapterSize = progressBar.getMax() / chapterCount;
            int newChapterIndex = 0;
            int currentSize = 0;
            for(int i = 0; i < chapterCount; i++) {
              currentSize += chapterSize;
              if(currentSize > progress) {
                newChapterIndex = i;
                // Setting i to chapterCount ends the loop at the first slice that passes the touch
                // point.
                i = chapterCount;
              }
            }
        
            getBookViewerHelper().loadLocation(new BookLocation(newChapterIndex, 0));
          } else {

            // Scales the touch to a book page number: 200 pages at progress 30 of max 100 gives
            // 60. Integer division rounds down, so touches near the start give 0, which is then
            // raised to 1.
            int newPageNumber = numberOfPages * progress / progressBar.getMax();
        
            // Page numbers start with 1, not 0
            if (newPageNumber == 0) {
              newPageNumber = 1;
            }
        
            int chapterIndex = getBookLocation().getChapterIndex();
            final int pageNumberInChapter = getBookViewerHelper().getPageNumberInChapter();
            final int pageNumberInBook = getBookViewerHelper().getPageNumberInBook();
        
            // The first book-wide page number of the current chapter: book page 45 that is page 5
            // of its chapter gives 41. The loop then walks chapter by chapter. It subtracts the
            // previous chapter's page count when the target lies before, and adds the current
            // chapter's count when the target lies past it.
            int currentPageNumber = pageNumberInBook - pageNumberInChapter + 1;
        
            boolean foundChapter = false;
        
            do {
              final boolean chapterPaginated = PaginationInformations.isChapterPaginated(getBookEntry().getPaginationInformation(), chapterIndex, getPagination().getKey());
              final int currentNumberPages = PaginationInformations.getNumberOfPages(getBookEntry().getPaginationInformation(), getPagination().getKey(), chapterIndex);
        
              if (newPageNumber < currentPageNumber) {
                chapterIndex--;
                currentPageNumber -= PaginationInformations.getNumberOfPages(getBookEntry().getPaginationInformation(), getPagination().getKey(), chapterIndex);
              } else if (newPageNumber < (currentPageNumber + currentNumberPages)) {
                foundChapter = true;
                
                // For a paginated chapter the page within it is the difference: target 60 in a
                // chapter that starts at book page 41 passes 19. An unpaginated chapter is opened
                // at its start.
                if(chapterPaginated) {
                  getBookViewerHelper().loadLocation(chapterIndex, newPageNumber - currentPageNumber);
                } else {
                  getBookViewerHelper().loadLocation(new BookLocation(chapterIndex, 0));
                  
                }
                
              } else {
                chapterIndex++;
                currentPageNumber += currentNumberPages;
              }
            } while (foundChapter == false);
          }
        }
      });
    }
  }

  private ProgressBar getProgressBar() {
    final ProgressBar progressBar = (ProgressBar) getView(CommonR.id.progress);
    return progressBar;
  }

  private PreferenceService getPreferenceService() {
    return EreaderApplications.getApplication().getPreferenceService();
  }

  /**
   * Context menu choices and unmatched options menu items both go through handleContextMenuItem.
   */
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    return handleContextMenuItem(item.getItemId());
  }

  /**
   * @param itemId
   * @return true if the item was handled
   */
  private boolean handleContextMenuItem(int itemId) {
    // Returns true for each recognized item id and false otherwise. An IllegalAccessException from
    // building a note is logged and shown as a message, and the item then counts as not handled.
    try {
      if (itemId == CommonR.id.copy) {
        final ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        final Selection selection = getSelection();
        clipboard.setText(selection.getSelectedText());
      } else if(itemId == CommonR.id.highlight) {
        addHightlight();
      } else if (itemId == CommonR.id.addNote) {
        addNote();
      } else if (itemId == CommonR.id.lookUp) {
        lookUpSelection();
      } else if(itemId == CommonR.id.googleSearch) {
        googleSearchSelection();
      } else if(itemId == CommonR.id.save_image) {
        saveImage();
      } else if(itemId == CommonR.id.share_image) {
        shareImage();
      } else {
        return false;
      }

      return true;
    }catch(IllegalAccessException e) {
      log.error("", e);
      inform(e.getMessage());
    }
    return false;
  }

  /**
   * Starts the activity's search with the selected text as the initial query, without preselecting
   * it, as a global search.
   */
  private void googleSearchSelection() {
    final Selection selection = getReaderView().getSelection();
    startSearch(selection.getSelectedText(), false, null, true);
  }
  
  /**
   * Writes the image bytes to a fixed file in external storage and offers that file through an
   * ACTION_SEND chooser as a file URI; read and write errors are logged and shown to the user. It
   * expects the reader's last touched view to be a RichContentImageView, whose descriptor names
   * the image file inside the book.
   */
  private void shareImage() {

    String filename = Environment.getExternalStorageDirectory() + "/temp_share_image.jpg";
    final View selectedView = getReaderView().getLastTouchedView();
    final RichContentImageView image = (RichContentImageView) selectedView;
    try {
      byte[] imageData = this.getBookEntry().getImageData(image.getImageDescriptor().getFilename());
      log.info("Saving image to " + filename);
      EreaderApplications.getApplication().getFileService().writeFile(filename, imageData);
      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("image/jpg");
      emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + filename));
      startActivity(Intent.createChooser(emailIntent, "Email"));
    } catch(IOException e) {
      log.error("", e);
      AlertDialogs.inform("Error reading image for sharing: " + e.toString());
    }
  }

  /**
   * Passes the bytes of the last touched image to SaveImageActivity as an object extra; read
   * errors are only logged.
   */
  private void saveImage() {

    Intent intent = new Intent(this, SaveImageActivity.class);
    final View selectedView = getReaderView().getLastTouchedView();
    final RichContentImageView image = (RichContentImageView) selectedView;
    try {
      byte[] imageData = this.getBookEntry().getImageData(image.getImageDescriptor().getFilename());
      Intents.putObjectExtra(intent, Intents.IMAGE_DATA, imageData);

      startActivity(intent);
    } catch(IOException e) {
      log.error("", e);
    }    
  }
  
  private Selection getSelection() {
    return getReaderView().getRichContentViewer().getSelection();
  }

  /**
   * Looks up the selected text in the dictionary that was opened most recently; if none is on
   * record, the user is told to open one first.
   */
  private void lookUpSelection() {
    final Selection selection = this.getSelection();
    final String selectedWord = selection.getSelectedText();

    final BookEntry lastDictionary = EreaderApplications.getApplication().getDictionaryService().getLastDictionary(); 
    if(lastDictionary == null) {
      this.inform("You have not yet opened a reference book. Please open one in order to look up words.");
    } else {
      final Intent intent = new DefinitionActivityIntent(this, lastDictionary, selectedWord);
      startActivity(intent);
    }
  }

  /**
   * While auto scrolling, trackball events are reported as consumed; otherwise returning false
   * leaves them to other handlers.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent event) {
      return isAutoScrolling();
  }

  /**
   * Keys are first offered to the superclass. Unused keys are ignored while auto scrolling or
   * while a page loads. A press within 400 ms of the last accepted one is also dropped: with the
   * last accepted at 1000 ms, a press at 1300 is ignored and one at 1401 is handled. Right, space
   * and down go forward; left and up go back.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
      final long currentOnKeyDownTime = event.getDownTime();
      boolean used = super.onKeyDown(keyCode, event);

      if (used == false)
      {
          if (isAutoScrolling() == true) {
              return false;
          }

          if (isPageLoading() != true)
          {
              if (currentOnKeyDownTime > (getLastUsedKeyDownEventTime() + 400L))
              {
                  setLastUsedKeyDownEventTime(currentOnKeyDownTime);

                  if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_SPACE)
                  {
                      loadNextPage();
                      used = true;
                  }
                  else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                  {
                      loadPreviousPage();
                      used = true;
                  }
                  else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                  {
                      loadNextPage();
                      used = true;
                  }
                  else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                  {
                      loadPreviousPage();
                      used = true;
                  }
              }
          }
      }

      return used;
  }

  /**
   * The centre key toggles the bookmark when it is released, unless the superclass used the key or
   * auto scroll is on.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean used = super.onKeyUp(keyCode, event);

      if (used == false) {
          if(isAutoScrolling() == true) {
              return false;
          }

          if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
              toggleBookmark();
              used = true;
          }
      }

      return used;
  }

  private void loadPreviousPage() {
          getBookViewerHelper().loadPreviousPage();
  }
  
  /**
   * Returns null while the helper has no pagination.
   */
  private Vector<Page> getPages() {
    return getPagination() == null ? null : getPagination().getPages();
  }

  /**
   * Refreshesh the current view with a rerender
   */
  public void refresh() {
    // Loads the helper's current location again, which renders that page anew.
    loadLocation(getBookLocation());
  }

  private void loadLocation(final BookLocation bookLocation) {
    getBookViewerHelper().loadLocation(bookLocation);
  }

  /**
   * The update runs on the UI thread, since the pagination listener calls this from the thread
   * pool. Alternate content uses its own page fraction: index 4 of 10 pages gives 0.5, and a bar
   * max of 1000 gives position 500. Books use the helper's overall percentage. An invalid page
   * index leaves the position unchanged, but the bar is still redrawn.
   */
  @Override
  public void updateProgressBar() {
    runOnUiThread(new Runnable() {
      public void run() {
        final ProgressBar progressBar = getProgressBar();

        final int selectedPage = getBookViewerHelper().getCurrentPageIndex();
        if(getBookViewerHelper().isValidPageIndex(selectedPage)) {
          double decimalPercentage;
          if(isDisplayingAlternateContent()) {
            decimalPercentage = (selectedPage + 1) / (double) getPages().size();
          } else {
            decimalPercentage = Books.getProgressPercentage(getBookViewerHelper());
          }
          int progressBarPosition = (int) (progressBar.getMax() * decimalPercentage);
          progressBar.setProgress(progressBarPosition);
        }
        progressBar.invalidate();
      }
    });
  }
  
  
  /**
   * Prepares the outgoing body for an animated turn. It marks the body so dispatchDraw adds the
   * edge line, caches its bitmap so the slide moves a snapshot, and invalidates the 3 pixel strip
   * on the turning side. It then returns the matching slide, built once and reused. Any direction
   * other than next or previous returns null, meaning no out animation.
   */
  private Animation prepareSlideOutAnimation(int direction, MyContentBodyView contentBody) {
    // Note: This is a crude page-turn graphic effect, drawn from a cached bitmap of the page.

    // keeps the old view drawn while it is being animated away
    contentBody.setRemovingFromStack(true);
    
    final ViewCache viewCache = getViewCache();
    viewCache.cache(contentBody);
    
    // repaint the side of the page we're turning
    Animation result = null;
    if(direction == BookViewerHelper.TURN_TO_NEXT_PAGE) {
      // turning forward
      final Rect rect = new Rect((int)(contentBody.getWidth() - MyContentBodyView.PAGE_BORDER_SIZE), 0, contentBody.getWidth(), contentBody.getHeight());

      contentBody.invalidate(rect);
      
      if(getSlideFromRightToLeft() == null) {
        setSlideFromRightToLeft(createSlideFromRightToLeft());
      }
      result = getSlideFromRightToLeft();
    }
    else if(direction == BookViewerHelper.TURN_TO_PREVIOUS_PAGE) {
      // turning backward
      final Rect rect = new Rect(0, 0, (int) MyContentBodyView.PAGE_BORDER_SIZE, contentBody.getHeight());

      contentBody.invalidate(rect);

      if(getSlideFromLeftToRight() == null) {
        setSlideFromLeftToRight(createSlideFromLeftToRight());
      }
      result = getSlideFromLeftToRight();
    }


    return result;
  }
  
  /**
   * Created on first use and then shared, so all reader views feed one GestureDetector.
   */
  private View.OnTouchListener getReaderOnTouchListener() {
    if(readerOnTouchListener == null) {
      readerOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          return getGestureDetector().onTouchEvent(event);
        }
      };
    }
    return readerOnTouchListener;
  }
  
  /**
   * Ignored while auto scrolling, so the scroll view is not replaced. On the UI thread it wraps a
   * new reader view in a new body and adds that body to the switcher. The previous body is then
   * shown away, with an optional slide, and removed, so the switcher never exceeds the two
   * children a ViewSwitcher accepts. renderedRunnable, if given, runs last on the UI thread.
   */
  @Override
  public void displayContent(final RichContent richContent, final Runnable renderedRunnable) {
    if (isAutoScrolling()) { return; }

    runOnUiThread(new Runnable() {
      public void run() {
    	  final ViewSwitcher vs = getViewSwitcher();
	      final MyContentBodyView oldContentBody = getContentBody();
	      // An empty old body, such as the one from initializeBody, means the switcher is cleared,
	      // so the new body becomes its only child and no switch happens.
	      if(oldContentBody.getChildCount() == 0) {
	        vs.removeAllViews();
	      }
	
	      final int availableWidth = getAvailableWidth();
	      final int availableHeight = getAvailableHeight();
	      final MyReaderView mrv = new MyReaderView(richContent, availableWidth);
	      setReaderView(mrv);

	      mrv.setOnTouchListener(getReaderOnTouchListener());
	
	      setContentBody(new MyContentBodyView(Activities.getCurrentActivity()));
	
	      final MyContentBodyView newContentBody = getContentBody();
	      newContentBody.addView(mrv);
	      
	      vs.addView(newContentBody);
	      
	      if(vs.getChildCount() > 1) {
	        // if there are two children, then a view is being switched
	        // (the current book view itself will be a view)
	        vs.setOutAnimation(null); 
	        // No animation when the old body only showed the waiting text or the page is shown
	        // again without a turn (-1). animatingPageTurn keeps the page marked as loading until
	        // the animation ends.
	        if(isPageTurnAnimationsEnabled() && getBookViewerHelper().getPageTurnDirection() != -1 && !oldContentBody.isWaitingForPageView()) {
	          // The incoming body is cached as well, so during the slide both bodies draw from
	          // bitmaps rather than from their children.
	          setAnimatingPageTurn(true);
	          final ViewCache viewCache = getViewCache();
	          viewCache.cache(newContentBody);
	          vs.setOutAnimation(prepareSlideOutAnimation(getBookViewerHelper().getPageTurnDirection(), oldContentBody));
	        }
	        vs.showNext();
	     
	        // now remove the old view
	        vs.removeView(oldContentBody);
	      }
	      
	      // Focus moves to the new reader view so key and trackball input reach it.
	      mrv.requestFocus();
	      
	      if(log.isDebugEnabled()) {
	    	log.debug("Added rich content view  Available width and height: " + availableWidth + " x " + availableHeight);
	      }
	
	
	      if(renderedRunnable != null) {
	        renderedRunnable.run();
	      }
      }
    });

  }

  private void setAvailableWidth(int width) {
    this.availableWidth = width;
  }

  private int getAvailableWidth() {
    return availableWidth;
  }

  protected ViewSwitcher getViewSwitcher() {
    final ViewSwitcher readerBody = (ViewSwitcher) getView(CommonR.id.body);
    return readerBody;
  }

  @Override
  public RichContentViewer getRichContentViewer() {
    final RichContentView richContentView = getReaderView();
    return richContentView.getRichContentViewer();
  }

  private boolean isDisplayingAlternateContent() {
    return getBookViewerHelper().isDisplayingAlternateContent();
  }

  /**
   * True when the current body's first child is the placeholder text; an empty body yields a null
   * child and therefore false.
   */
  @Override
  public boolean isWaitingForPage() {
    ViewGroup contentBody = getContentBody();
    final View child = contentBody.getChildAt(0);
    return child == getWaitingForPageView();
  }
  
  /**
   * Inflates the text selection items together with the reader options so the selection actions
   * can also be chosen from the options menu; onPrepareOptionsMenu decides which items are
   * visible.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = new MenuInflater(this);
    inflater.inflate(CommonR.menu.ebook_content_context_common, menu);
    inflater.inflate(CommonR.menu.reader_options_common, menu);
    
    menu.findItem(CommonR.id.removeBookmarkMenuItem).setTitle(getRemoveBookmarksTitle());
    addPmlDumpMenuItem(menu, getBookEntry());
    
    return super.onCreateOptionsMenu(menu);
  }

  protected String getRemoveBookmarksTitle() {
    return "Remove Bookmark";
  }

  
  private void drawnLineVsPreDrawnLineCheck() {
    final Vector<Line> lines = getRichContentViewer().getDisplayInformation().getLines();
    final int size = lines.size();
    final int lastChildIndex = getReaderView().getChildCount();  
    
    if(size != lastChildIndex) return;
    
    // check the line heights
    for(int i = 0; i < size; i++) {
      final Line line = lines.get(i);
      log.error("Error in line height: Pre-Drawing line height is " + line.getHeight() + " while the drawn line height is " + getReaderView().getChildAt(i) + ". Is this acceptable for your leading value?");
    }    
  }

  /**
   * While auto scrolling only the auto scroll group is visible. Otherwise that group is hidden,
   * and the visibility of the remaining items is set from the current reader state.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if(isAutoScrolling()) {
      Menus.showGroupAndHideOthers(menu, CommonR.id.autoScrollGroup);
    } else {
      Menus.hideGroupAndShowOthers(menu, CommonR.id.autoScrollGroup);
      
      prepareTextSelectionMenuItems(menu);
      prepareFindNext(menu);
      prepareBookmarkMenuItems(menu);
      prepareSelectionMenuItems(menu);
      prepareGoToPageMenuItem(menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  private void prepareGoToPageMenuItem(Menu menu) {
    MenuItem goToPageMenuItem = menu.findItem(CommonR.id.gotoPageMenuItem);
    if(!displayGoToPageMenuItem())  {
      goToPageMenuItem.setVisible(false);
    }
  }

  /**
   * The five selection actions are shown only when the reader is in trackball select mode with a
   * selection in progress. They are hidden otherwise, including before any reader view exists.
   */
  private void prepareTextSelectionMenuItems(Menu menu) {
    final Set<MenuItem> textSelectionMenuItems = new HashSet<MenuItem>();
    textSelectionMenuItems.add(menu.findItem(CommonR.id.lookUp));
    textSelectionMenuItems.add(menu.findItem(CommonR.id.googleSearch));
    textSelectionMenuItems.add(menu.findItem(CommonR.id.highlight));
    textSelectionMenuItems.add(menu.findItem(CommonR.id.addNote));
    textSelectionMenuItems.add(menu.findItem(CommonR.id.copy));
    
    if(getReaderView() != null && getReaderView().isTrackballSelectModeEnabled() && getReaderView().isSelecting()) {
      for (final MenuItem currentMenuItem : textSelectionMenuItems) {
        currentMenuItem.setVisible(true);
      }
    } else {
      for (final MenuItem currentMenuItem : textSelectionMenuItems) {
        currentMenuItem.setVisible(false);
      }
    }

  }

  /**
   * Select text shows when select mode is off and cancel shows when it is on; start selection
   * shows only in select mode before a selection begins.
   */
  private void prepareSelectionMenuItems(Menu menu) {
    final MenuItem selectText = menu.findItem(CommonR.id.selectText);
    final MenuItem startSelection = menu.findItem(CommonR.id.startSelection);
    final MenuItem cancelSelection = menu.findItem(CommonR.id.cancelSelection);
    
    if(getReaderView() != null && getReaderView().isTrackballSelectModeEnabled()) {
      selectText.setVisible(false);
      cancelSelection.setVisible(true);
    } else {
      selectText.setVisible(true);
      cancelSelection.setVisible(false);
    }
    
    if(getReaderView() != null && getReaderView().isTrackballSelectModeEnabled() && !getReaderView().isSelecting()) {
      startSelection.setVisible(true);
    } else {
      startSelection.setVisible(false);
    }
  }

  private void prepareBookmarkMenuItems(Menu menu) {
    final MenuItem addBookmarkMenuItem = menu.findItem(CommonR.id.addBookmarkMenuItem);
    final MenuItem removeBookmarkMenuItem = menu.findItem(CommonR.id.removeBookmarkMenuItem);

    if (isCurrentPageBookmarked()) {
      addBookmarkMenuItem.setVisible(false);
      removeBookmarkMenuItem.setVisible(true);
    } else {
      addBookmarkMenuItem.setVisible(true);
      removeBookmarkMenuItem.setVisible(false);
    }
  }

  /**
   * Reports false while the placeholder is displayed; otherwise asks the bookmark service about
   * the current chapter index and page.
   */
  public boolean isCurrentPageBookmarked() {
    boolean result = false;
    if(isWaitingForPage()) {
      result = false;
    } else {
      final AbstractBookmarkService bookmarkService = EreaderApplications.getApplication().getBookmarkService();
      final int chapterIndex = this.getBookLocation().getChapterIndex();
      result = bookmarkService.isPageBookmarked(getBookEntry(), chapterIndex, getCurrentPage());
    }
    return result;
  }

  private Page getCurrentPage() {
    return getBookViewerHelper().getCurrentPage();
  }
  
  /**
   * The real view sizes are known only once the window has focus. The usable size is the switcher
   * size less the body's padding: a 480 pixel wide switcher with 10 pixels of padding on each side
   * gives 460. Pagination is set up from these values each time focus is gained.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);

      if(hasFocus) {
          MyContentBodyView bodyView = getContentBody();
          setAvailableWidth(getViewSwitcher().getWidth() - bodyView.getPaddingLeft() - bodyView.getPaddingRight());
          setAvailableHeight(getViewSwitcher().getHeight() - bodyView.getPaddingTop() - bodyView.getPaddingBottom());
          
          // The available width and height are only known here, so pagination is prepared here.
          preparePagination();
      }
  }

  /**
   * Converts the usable area into padding against the full screen, e.g. screen width 480 and
   * usable width 460 give a width padding of 20. Both paddings go to the helper together with the
   * screen dimensions.
   */
  private void preparePagination() {
    final int availableWidth = getAvailableWidth();
    final int availableHeight = getAvailableHeight();
    final int[] screenDimensions = Activities.getScreenDimensions(this);
    final int screenWidth = Activities.getScreenWidth(this);
    int widthPadding = screenWidth - availableWidth;
    
    final int screenHeight = Activities.getScreenHeight(this);
    final int heightPadding = screenHeight - availableHeight;
    
    setPaginationDimensions(screenDimensions, widthPadding, heightPadding);
  }

  /**
   * Kept as a separate overridable step so subclasses can change how the dimensions reach the
   * helper.
   */
  protected void setPaginationDimensions(int[] screenDimensions, int widthPadding, int heightPadding) {
    getBookViewerHelper().setPaginationDimenstions(screenDimensions, widthPadding, heightPadding);
  }

  private void setAvailableHeight(int height) {
    this.availableHeight = height;
  }

  private int getAvailableHeight() {
    return availableHeight;
  }
  
  
  /**
   * Leaving the screen turns auto scroll off, dismisses its speed dialog and stops every
   * pagination. The pending timer task then finds the flag cleared on its next tick and restores
   * the paged view.
   */
  @Override
  protected void beforeOnPause() {
    if(isAutoScrolling()) {
        setAutoScrolling(false);
        safelyDismissDialog(CommonR.id.adjustScrollSpeed);
    }
    PaginationManager.stopAllPaginations();
  }

  /**
   * Notes added during the session are saved for the current pageable when the activity is
   * destroyed.
   */
  @Override
  protected void beforeOnDestroy() {
    final NoteService noteService = (NoteService) EreaderApplications.getApplication().getNoteService();
    noteService.saveNotes(this.getPageable(), getNotes());
  }

  /**
   * Find next and find previous are shown only after a find has stored parameters in the helper.
   */
  private void prepareFindNext(final Menu menu) {
    final Set<MenuItem> findMenuItems = new HashSet<MenuItem>();
    findMenuItems.add(menu.findItem(CommonR.id.findNextMenuItem));
    findMenuItems.add(menu.findItem(CommonR.id.findPreviousMenuItem));

    final boolean visible = hasFindOccurred(findMenuItems);
    for (final MenuItem currentMenuItem : findMenuItems) {
      currentMenuItem.setVisible(visible);
    }
  }
  
  /**
   * @return true if a find has been done before
   */
  private boolean hasFindOccurred(final Set<MenuItem> findMenuItems) {
    return getLastFindParameters() != null;
  }

  /**
   * Each recognized id returns true. Unrecognized ids are tried as context menu items and then
   * passed to the superclass. Font, table of contents, bookmarks, notes and preferences are
   * started for a result, which onActivityResult handles.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int itemId = item.getItemId();

    if (itemId == CommonR.id.deleteBookMenuItem) {
      // After the user confirms, the reader finishes and paginations stop before the book is
      // removed from the bookshelf; a key error is logged and shown.
      AlertDialogs.ask(this, "Are you sure you want to delete this book?", new Runnable() {
        public void run() {
          finish();
          PaginationManager.stopAllPaginations();
          BookshelfService bookshelfService = (BookshelfService) EreaderApplications.getApplication().getBookshelfService();
          try {
            bookshelfService.remove(AbstractReaderActivity.this.getBookEntry().getBook());
          } catch (InvalidKeyException e) {
            final String message = "Error removing book";
            log.error(message, e);
            AlertDialogs.inform(message);
          }
        }
      }, null);
    } else if (itemId == CommonR.id.fontSettingsMenuItem) {
      final Intent intent = new Intent(this, FontActivity.class);
      startActivityForResult(intent, CommonR.id.fontSettingsMenuItem);
    } else if (itemId == CommonR.id.tableofcontentsmenu) {
      final Intent intent = new Intent(this, TableOfContentsActivity.class);
      Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, getBookEntry());
      startActivityForResult(intent, CommonR.id.tableofcontentsmenu);
    } else if (itemId == CommonR.id.findMenuItem) {
      showDialog(CommonR.id.findMenuItem);
    } else if (itemId == CommonR.id.findNextMenuItem) {
      findNext();
    } else if (itemId == CommonR.id.findPreviousMenuItem) {
      findPrevious();
    } else if (itemId == CommonR.id.gotoPageMenuItem) {
      showDialog(CommonR.id.gotoPageMenuItem);
    } else if (itemId == CommonR.id.addBookmarkMenuItem) {
      addBookmarkForCurrentPage();
    } else if (itemId == CommonR.id.removeBookmarkMenuItem) {
      removeBookMarkForCurrentPage();
    } else if (itemId == CommonR.id.bookmarksMenuItem) {
      displayBookMarksActivity();
    } else if (itemId == CommonR.id.notes) {
      displayNotesActivity();
    } else if (itemId == CommonR.id.selectText) {
      getSelection().enableTrackballSelectMode();
    } else if (itemId == CommonR.id.cancelSelection) {
      // Cancelling ends selection mode and also clears any text already selected.
      getSelection().cancelTextSelection() ;
      getSelection().unselectAll();
    } else if (itemId == CommonR.id.startSelection) {
      getSelection().startTextSelection();
    } else if (itemId == CommonR.id.invertDisplayMenuItem) {
      invertDisplay();
    } else if (itemId == CommonR.id.autoScrollMenuItem) {
      setupAutoScroll();
    } else if (itemId == CommonR.id.preferencesMenuItem) {
      final Intent intent = new Intent(this, PreferenceActivity.class);
      startActivityForResult(intent, CommonR.id.preferencesMenuItem);
    } else if (itemId == CommonR.id.adjustScrollSpeed) {
      showDialog(CommonR.id.adjustScrollSpeed);
    } else if (itemId == CommonR.id.disableAutoScroll) {
      setAutoScrolling(false);
    } else {
      boolean itemHandled = this.handleContextMenuItem(item.getItemId());
      if(itemHandled) {
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Stacks up to three pages in a vertical layout inside the scroll view. If the very first page
   * has no page after it, auto scroll is turned off again and the paged view stays. Otherwise the
   * switcher shows only the scroll view, and the first tick is scheduled after scrollingDuration.
   */
  private void setupAutoScroll() {
    setAutoScrolling(true);
    final AutoScrollView scrollView = new AutoScrollView(this);
    scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    scrollView.setVerticalScrollBarEnabled(false);
    final LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    scrollView.addView(linearLayout);

    boolean multiPage = true;
    final MyAddBookLocationContentToLinearLayoutRunnableCallback callback = new MyAddBookLocationContentToLinearLayoutRunnableCallback();
    for(int i = 0; i < 3; i++) {
      addBookLocationContentToLinearLayout(linearLayout, callback);
      // Setting i to 3 ends the loop once the content runs out; multiPage stays true if that
      // happens on the second or third page.
      if(callback.isFinishedScrolling()) {
        multiPage = i != 0;
        i = 3;
      }
    }

    if(multiPage) {
      getViewSwitcher().removeAllViews();
      getViewSwitcher().addView(scrollView);
      scrollView.requestFocus();

      final TimerTask autoScroll = new MyAutoScrollTimerTask(scrollView, callback);
      Timers.schedule(autoScroll, getScrollingDuration());
    } else {
      setAutoScrolling(false);
    }
  }

  /**
   * Adds a reader view for the helper's current page, tagged with its location, then advances the
   * helper to the next page so the following call adds the page after. The view is added on the UI
   * thread because this method also runs on the thread pool. With no location, no content or no
   * next page, the callback is marked finished and closed to further adds.
   */
  private void addBookLocationContentToLinearLayout(final LinearLayout linearLayout, final MyAddBookLocationContentToLinearLayoutRunnableCallback callback) {
    final int availableWidth = getAvailableWidth();
    final BookLocation lastLocation = getBookLocation();

    if(lastLocation != null) {
      // The page index is found from the location's text offset within the current pagination.
      final int page = Paginations.getPageIndexForTextOffset(getPagination(), lastLocation.getTextOffset());
      final RichContent newRichContent = getBookViewerHelper().getRichContentForPage(page);
      if(newRichContent != null) {
        final AbstractReaderView newReaderView = new MyReaderView(newRichContent, availableWidth, lastLocation);
        // Half the horizontal margin on each side and the leading as top padding separate the
        // stacked pages.
        newReaderView.setPadding(EbookContentViews.getHorizontalMargin() / 2, newReaderView.getLeading(), EbookContentViews.getHorizontalMargin() / 2, 0);
        runOnUiThread(new Runnable() {
          public void run() {
            linearLayout.addView(newReaderView);
          }
        });
    
        final BookLocation newEndingBookLocation = this.getBookViewerHelper().getNextPageLocation(this.getBookEntry(), this.getBookLocation(), getPagination());
        if(newEndingBookLocation != null) {
          // Any displayContent call triggered by this load returns early while autoScrolling is
          // true, so the scroll view stays. The helper's location becomes the page after the last
          // stacked one, and getCurrentBookLocation uses it once the bottom is reached.
          getBookViewerHelper().loadLocation(newEndingBookLocation);
          callback.setReadyToAdd(true);
        } else {
          callback.setFinishedScrolling(true);
          callback.setReadyToAdd(false);
        }
      } else {
        callback.setFinishedScrolling(true);
        callback.setReadyToAdd(false);
      }
    } else {
      callback.setFinishedScrolling(true);
      callback.setReadyToAdd(false);
    }
  }

  /**
   * Wraps the add so that performAutoScrolling can run it on the thread pool.
   */
  private Runnable addBookLocationContentToLinearLayoutRunnable(final LinearLayout linearLayout, final MyAddBookLocationContentToLinearLayoutRunnableCallback callback) {
    return new Runnable() {
      public void run() {
        addBookLocationContentToLinearLayout(linearLayout, callback);
      }
    };
  }
  

  
  /**
   * During auto scroll the switcher holds only the scroll view, placed there by setupAutoScroll.
   */
  private AutoScrollView getAutoScrollView() {
    AutoScrollView scrollView = (AutoScrollView) getViewSwitcher().getChildAt(0);
    return scrollView;
  }

  /**
   * Swaps the preferred font and background colours, then restarts the reader so everything is
   * drawn with the new pair. The progress bar takes the old font colour, which is the new
   * background.
   */
  private void invertDisplay() {
    final PreferenceService preferenceService = this.getPreferenceService();
    int oldFontColor = preferenceService.getFontColor(); 
    int oldBackgroundColor = preferenceService.getBackgroundColor();
    preferenceService.setFontColor(oldBackgroundColor);
    preferenceService.setBackgroundColor(oldFontColor);
    reloadReader();
    final ProgressBar progressBar = getProgressBar();
    progressBar.setBackgroundColor(oldFontColor);
  }

  /**
   * Continues the last find forwards from the location the helper suggests, including the current
   * page. The menu offers this only after a find, when parameters exist.
   */
  private void findNext() {
    final PmlBookLocation pmlBookLocation = getBookViewerHelper().getFindNextStartingLocation();
      final FindParameters findParameters = getLastFindParameters();
      findParameters.setStartAtCurrentPage(true);
      FindWorker.startForwardsFind(this, getBookEntry(), this.getPageable(), pmlBookLocation.getPmlOffset(), pmlBookLocation.getTextOffset(), findParameters);
  }
  
  private void findPrevious() {
    final PmlBookLocation pmlBookLocation = getBookViewerHelper().getFindPreviousStartingLocation();
      final FindParameters findParameters = getLastFindParameters();
      findParameters.setStartAtCurrentPage(true);
      FindWorker.startBackwardsFind(this, getBookEntry(), this.getPageable(), pmlBookLocation.getPmlOffset(), pmlBookLocation.getTextOffset(), findParameters);
  }
  
  private FindParameters getLastFindParameters() {
    return getBookViewerHelper().getLastFindParameters();
  }

  public Pageable getPageable() {
    return getBookViewerHelper().getPageable();
  }

  /**
   * After adding the bookmark, only the corner where the bookmark bitmap is drawn is invalidated,
   * so that corner redraws.
   */
  private void addBookmarkForCurrentPage() {
    final AbstractBookmarkService bookmarkService = EreaderApplications.getApplication().getBookmarkService();
    bookmarkService.addBookmark(getBookEntry(), getBookLocation());

    final Rect rectForBentCorner = getRectForBentCorner();
    getReaderView().invalidate(rectForBentCorner);
  }
  
  /**
   * Sized from the bookmark bitmap at the top right of the body. In reader view coordinates the
   * top starts above the view by the body's top padding, because the corner is drawn at the top of
   * the body.
   */
  private Rect getRectForBentCorner() {
    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), CommonR.drawable.bookmarked_page);
    final Rect rectForBentCorner = new Rect();
    rectForBentCorner.left = getContentBody().getWidth() - bitmap.getWidth();
    rectForBentCorner.right = getContentBody().getWidth();
    rectForBentCorner.top = 0 - getContentBody().getPaddingTop();
    rectForBentCorner.bottom = bitmap.getHeight();
    return rectForBentCorner;
  }

  /**
   * The notes activity receives the live note set and the pagination key; it returns a location,
   * which onActivityResult loads.
   */
  private void displayNotesActivity() {
    final Intent intent = new Intent(this, NotesActivity.class);
    Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, getBookEntry());
    Intents.putObjectExtra(intent, Intents.NOTES, getNotes());
    final String paginationKey = getPagination().getKey();
    intent.putExtra(Intents.PAGINATION_KEY, paginationKey);
    startActivityForResult(intent, CommonR.id.notes);
  }

  /**
   * Notes are held in a TreeSet; MyReaderView walks them in the set's order across its text views.
   */
  private TreeSet<Note> getNotes() {
    return (TreeSet<Note>) getBookViewerHelper().getNotes();
  }

  /**
   * Returns a location, which onActivityResult loads.
   */
  private void displayBookMarksActivity() {
    final Intent intent = new Intent(this, BookmarksActivity.class);
    Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, getBookEntry());
    final String paginationKey = getPagination().getKey();
    intent.putExtra("paginationKey", paginationKey);
    startActivityForResult(intent, CommonR.id.bookmarksMenuItem);
  }

  private Pagination getPagination() {
    return getBookViewerHelper().getPagination();
  }

  private void removeBookMarkForCurrentPage() {
    final AbstractBookmarkService bookmarkService = EreaderApplications.getApplication().getBookmarkService();
    bookmarkService.remove(getBookEntry(), getBookLocation());

    final Rect rectForBentCorner = getRectForBentCorner();
    getReaderView().invalidate(rectForBentCorner);
  }

  /**
   * Creates the find, go-to-page and scroll speed dialogs by menu id; other ids go to the
   * superclass.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    if (id == CommonR.id.findMenuItem) {
      dialog = new FindDialog(this, android.R.style.Theme_Dialog);
    } else if (id == CommonR.id.gotoPageMenuItem) {
      dialog = new GotoPageDialog(this, android.R.style.Theme_Dialog);
    } else if(id == CommonR.id.adjustScrollSpeed) {
      dialog = new AutoScrollSpeedDialog(this);
    }
    return dialog != null ? dialog : super.onCreateDialog(id);
  }

  /**
   * Font and preference changes restart the reader. Table of contents, bookmarks and notes return
   * a BookLocation object extra, which is loaded. A result other than RESULT_OK does nothing.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == CommonR.id.fontSettingsMenuItem) {
      if (resultCode == RESULT_OK) {
        reloadReader();
      }
    } else if (isBookLocationChangeRequest(requestCode)) {
      if (resultCode == RESULT_OK) {
        final ObjectExtraMap extras = Intents.removeObjectExtras(data);
        final BookLocation bookLocation = (BookLocation) extras.get(Intents.BOOK_LOCATION);
        loadLocation(bookLocation);
      }
    } else if (requestCode == CommonR.id.preferencesMenuItem) {
      if(resultCode == RESULT_OK) {
        reloadReader();
      }
    }
  }

  /**
   * Stops paginations, finishes this activity and opens a fresh book viewer for the same book, so
   * new settings take effect from the start.
   */
  private void reloadReader() {
    PaginationManager.stopAllPaginations();
    finish();
    EreaderApplications.getApplication().getScreenService().openBookViewer(this.getBookEntry());
  }

  /**
   * @param requestCode
   * @return true if this is a directive to change the book location from a menu
   */
  private boolean isBookLocationChangeRequest(final int requestCode) {
    return (requestCode == CommonR.id.tableofcontentsmenu || requestCode == CommonR.id.bookmarksMenuItem || requestCode == CommonR.id.notes);
  }
  
  private void testReadTime() {
    try {
      final StringBuffer output = new StringBuffer();
      final int chapters = getBookEntry().getChapterCount();
      for(int i = 0; i < chapters; i++) {
        output.append(TestEpubLibrary.getReadTime(getBookEntry(), i, 1024));
      }
      log.info(output.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private GestureDetector getGestureDetector() {
    return gestureDetector;
  }

  private void setGestureDetector(final GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  private AbstractReaderView getReaderView() {
    return readerView;
  }

  private void setReaderView(AbstractReaderView reader) {
    this.readerView = reader;
  }
  
  /**
   * Created once with the preferred font colour. A later colour change reaches it only when the
   * reader restarts, as invertDisplay does.
   */
  private View getWaitingForPageView() {
    if(waitingForPage == null) {
      waitingForPage = new TextView(this);
      waitingForPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      waitingForPage.setText("Waiting for page.....");
      waitingForPage.setTextColor(getFontColor());
    }
    return waitingForPage;
  }

  /**
   * Each call reads the book entry from the intent's object extras.
   */
  public BookEntry getBookEntry() {
    return (BookEntry) getObjectExtra(Intents.BOOK_ENTRY);
  }

  @Override
  public BookViewerHelper getBookViewerHelper() {
    return bookViewerHelper;
  }

  private void setBookViewerHelper(final BookViewerHelper bookRenderHelper) {
    this.bookViewerHelper = bookRenderHelper;
  }
  
  /**
   * Shows the WaitingForRichContentView
   */
  @Override
  public void displayWaitingForPage() {
    // Works on the UI thread like displayContent, but the new body holds the shared placeholder
    // instead of a reader view.
    runOnUiThread(new Runnable() {
      public void run() {
        final ViewSwitcher viewSwitcher = getViewSwitcher();
        final MyContentBodyView oldContentBody = getContentBody();
        // Two placeholders in a row mean no page turn took place, so the direction is reset to -1
        // and no slide is used.
        if(oldContentBody.isWaitingForPageView()) {
          // no page turn
          getBookViewerHelper().setPageTurnDirection(-1);
        }
        setContentBody(new MyContentBodyView(Activities.getCurrentActivity()));
        
        final MyContentBodyView newContentBody = getContentBody();
        // A view can have only one parent, so the placeholder is removed from whichever body held
        // it before.
        if(getWaitingForPageView().getParent() != null) {
          ((MyContentBodyView)getWaitingForPageView().getParent()).removeAllViews();
        }
        newContentBody.addView(getWaitingForPageView());
        newContentBody.setWaitingForPageView(true);
            
        viewSwitcher.addView(newContentBody);
        
        viewSwitcher.setOutAnimation(null);
        if(isPageTurnAnimationsEnabled() && getBookViewerHelper().getPageTurnDirection() != -1 && !oldContentBody.isWaitingForPageView()) {
          viewSwitcher.setOutAnimation(prepareSlideOutAnimation(getBookViewerHelper().getPageTurnDirection(), oldContentBody));
        }
        viewSwitcher.showNext();
     
        // With two children, after showNext the next view is the old body, so removing it leaves
        // the placeholder body alone in the switcher.
        viewSwitcher.removeView(viewSwitcher.getNextView());
      }

    });
  }
  
  @Override
  public void setInitialFocusDirection(int direction) {
    // Intentionally empty
  }
  
  public boolean isValidPageIndex(int index) {
    return getBookViewerHelper().isValidPageIndex(index);
  }
  public void loadPageIndex(final int index) {
    getBookViewerHelper().loadPageIndex(index);
  }

  @Override
  public void displayNothing() {
    runOnUiThread(new Runnable() {
      public void run() {
        getViewSwitcher().removeAllViews();
      }
    });
  }

  private BookLocation getStartingBookLocation() {
    return (BookLocation) getObjectExtra(Intents.BOOK_LOCATION);
  }

  private int getBackgroundColor() {
    return this.getPreferenceService().getBackgroundColor();
  }

  private MyContentBodyView getContentBody() {
    return contentBody;
  }

  private void setContentBody(final MyContentBodyView bodyView) {
    this.contentBody = bodyView;
  }

  private int getFontColor() {
    return this.getPreferenceService().getFontColor();
  }
  
  private boolean isPageTurnAnimationsEnabled() {
    final PreferenceService preferenceService = getPreferenceService();
    return preferenceService.isPageTurnAnimationsEnabled();
  }
  
  private void setSlideFromLeftToRight(Animation slideFromLeftToRight) {
    this.slideFromLeftToRight = slideFromLeftToRight;
  }

  private Animation getSlideFromLeftToRight() {
    return slideFromLeftToRight;
  }

  private void setSlideFromRightToLeft(Animation slideFromRightToLeft) {
    this.slideFromRightToLeft = slideFromRightToLeft;
  }

  private Animation getSlideFromRightToLeft() {
    return slideFromRightToLeft;
  }  

  private ViewCache getViewCache() {
    if(viewCache == null) {
      viewCache = new ViewCache();
    }
    return viewCache;
  }

  private void setAutoScrolling(final boolean autoScrolling) {
    this.autoScrolling = autoScrolling;
  }

  @Override
  public boolean isAutoScrolling() {
    return autoScrolling;
  }

  private void setScrollingDuration(final long scrollingDuration) {
    this.scrollingDuration = scrollingDuration;
  }

  private long getScrollingDuration() {
    return scrollingDuration;
  }
  
  /**
   * Set the scroll from a value between 0 and 100 where 100 is the fastest.
   * 
   * @param speed
   */
  public void setScrollSpeed(int speed) {
    // Maps the speed to a delay of 70 - 6 * sqrt(speed) milliseconds, since speed / (100 / 3600) =
    // 36 * speed. Speed 0 gives 70, 25 gives 40 and 100 gives 10. The cast truncates toward zero,
    // so speed 50 gives -42 and a delay of 28.
    final double regressionValue = -Math.sqrt(speed/QUADRATIC_MULTIPLIER);
    setScrollingDuration((int) regressionValue + MAXIMUM_AUTO_SCROLL_REFRESH_RATE);
  }

  private boolean isAnimatingPageTurn() {
    return animatingPageTurn;
  }

  private void setAnimatingPageTurn(boolean animatingPageTurn) {
    this.animatingPageTurn = animatingPageTurn;
  }

  private long getLastUsedKeyDownEventTime() {
    return lastUsedKeyDownEventTime;
  }

  private void setLastUsedKeyDownEventTime(long lastOnKeyDownTime) {
    this.lastUsedKeyDownEventTime = lastOnKeyDownTime;
  }

  /**
   * Page body: a full-size linear layout padded on each side by half the ebook margins, so a 20
   * pixel horizontal margin gives 10 on the left and 10 on the right. Clipping of children and
   * padding is turned off.
   */
  private class MyContentBodyView extends LinearLayout {
    /**
     * Width in pixels of the edge line drawn on a turning page, and of the strip invalidated for
     * it.
     */
    public static final float PAGE_BORDER_SIZE = 3;

    /**
     * Set on the outgoing body by prepareSlideOutAnimation; makes dispatchDraw add the page edge
     * line.
     */
    private boolean removingFromStack = false;
    
    /** True if this is a special view dedicated to indicating the page is being loaded by the device. */
    private boolean waitingForPageView = false;
    
    public MyContentBodyView(final Context context) {
      super(context);
      
      this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      final int horizontalMargin = EbookContentViews.getHorizontalMargin();
      final int verticalMargin = EbookContentViews.getVerticalMargin();
      final int dividedHorizontalMargin = horizontalMargin / 2;
      final int dividedVerticalMargin = verticalMargin / 2;
      this.setPadding(dividedHorizontalMargin, dividedVerticalMargin, dividedHorizontalMargin, dividedVerticalMargin);
      setBackgroundColor(AbstractReaderActivity.this.getBackgroundColor());
      setClipChildren(false);
      setClipToPadding(false);
      setBaselineAligned(false);
   }
    
    /**
     * When the slide ends, the bitmap cache is cleared for both bodies, the page is marked loaded
     * and the animating flag drops, so later draws may clear the loading flag again.
     */
    @Override
    protected void onAnimationEnd() {
      super.onAnimationEnd();
      getViewCache().clear();
      getBookViewerHelper().setPageLoading(false);
      setAnimatingPageTurn(false);
    }

    /**
     * A cached body draws its snapshot bitmap instead of its children; otherwise the children are
     * drawn with the bookmark corner on top. The edge line is drawn in both cases.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
      final ViewCache viewCache = getViewCache();
      if(viewCache.isCached(this)) {
        viewCache.drawCachedBitmap(this, canvas);
      } else {
        super.dispatchDraw(canvas);
        drawBookmarkedCorner(canvas);
      }

      drawPageEdgesWhenTurningPage(canvas);
      if(!isAnimatingPageTurn()) {
        // this happens so that the page is not considered loaded until animation is completed.
        // otherwise the user could interrupt the animation before it gets started.
        getBookViewerHelper().setPageLoading(false);
      }
}

    /**
     * Decodes the bookmark bitmap from resources on each draw and places it flush with the top
     * right corner.
     */
    private void drawBookmarkedCorner(final Canvas canvas) {
      if(isCurrentPageBookmarked()) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), CommonR.drawable.bookmarked_page);
        int left = getWidth() - bitmap.getWidth();
        int top = 0;
        canvas.drawBitmap(bitmap, left, top, null);
      }
    }

    /**
     * Only the body being removed gets the line, in the font colour: along the right edge for a
     * forward turn and along the left edge for a backward one.
     */
    private void drawPageEdgesWhenTurningPage(final Canvas canvas) {
      final Paint paint = new Paint();
      paint.setColor(getFontColor());
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(PAGE_BORDER_SIZE);

      // 1 is a forward page turn, 0 a backward one
      if((getBookViewerHelper().getPageTurnDirection() == BookViewerHelper.TURN_TO_NEXT_PAGE) && isRemovingFromStack()) {
        canvas.drawLine(getWidth() - PAGE_BORDER_SIZE, 0, getWidth() - PAGE_BORDER_SIZE, getHeight(), paint);
      } else if((getBookViewerHelper().getPageTurnDirection() == BookViewerHelper.TURN_TO_PREVIOUS_PAGE) && isRemovingFromStack()) {
        canvas.drawLine(0, 0, 0, getHeight(), paint);
      }
    }

    private void setRemovingFromStack(boolean removingFromStack) {
      this.removingFromStack = removingFromStack;
    }

    private boolean isRemovingFromStack() {
      return removingFromStack;
    }

    public void setWaitingForPageView(boolean waitingForPageView) {
      this.waitingForPageView = waitingForPageView;
    }

    public boolean isWaitingForPageView() {
      return waitingForPageView;
    }
  }
  /**
   * Scroll view used in auto scroll mode. It consumes every touch, arrow scroll and trackball
   * event without moving, so only the timer task scrolls it.
   */
  private class AutoScrollView extends ScrollView {
    /**
     * Set by performAutoScrolling when the content runs out; tells getCurrentBookLocation to use
     * the helper's location.
     */
    private boolean atBottom = false;

    public AutoScrollView(Context context) {
      super(context);
    }

    /**
     * Chooses where paging resumes when auto scroll ends. At the bottom this is the helper's
     * location. Otherwise it is the first stacked page if less than half of it has scrolled off,
     * and the second page if more has: with a first page 800 high, scrollY 500 selects the second.
     */
    private BookLocation getCurrentBookLocation() {
      final LinearLayout linearLayout = getScrollingLayout();
      BookLocation bookLocation;
      if(isAtBottom()) {
        bookLocation = getBookLocation(); 
      } else  {
        MyReaderView readerView;
        if(getScrollY() > ((MyReaderView)linearLayout.getChildAt(0)).getHeight() / 2) {
          readerView = (MyReaderView) linearLayout.getChildAt(1);
        } else {
          readerView = (MyReaderView) linearLayout.getChildAt(0);
        }
          
        bookLocation = readerView.getBookLocation();
      } 
      return bookLocation;
    }
    
    /**
     * Finds the page under the bottom of the screen by adding up child heights until they reach
     * scrollY plus the usable height. With children 800 high, scrollY 500 and usable height 700,
     * the bottom is 1200; the sum is 800 after the first child and 1600 after the second, so the
     * second is chosen. If the sum never gets there, the last child is used.
     */
    private BookLocation getLastVisibleBookLocation() {
      final LinearLayout linearLayout = getScrollingLayout();

      BookLocation bookLocation;

      final int bottomOfCurrentPage = getScrollY() + getAvailableHeight();
      int progress = 0;
      
      for(int i = 0; i < linearLayout.getChildCount(); i++) {
        MyReaderView readerView = (MyReaderView) linearLayout.getChildAt(i);
        progress += readerView.getHeight();
        if(progress >= bottomOfCurrentPage) {
          bookLocation = readerView.getBookLocation();
          return bookLocation;
        }
      }

      final int lastChild = linearLayout.getChildCount() - 1;
      MyReaderView lastReaderView = (MyReaderView) linearLayout.getChildAt(lastChild);
      bookLocation = lastReaderView.getBookLocation();
      return bookLocation;
    }

    private LinearLayout getScrollingLayout() {
      LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
      return linearLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      return true;
    } 

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      return true;
    }
    
    /*
     * Arrow keys and the trackball are swallowed while auto scrolling.
     */
    @Override
    public boolean arrowScroll(int direction) {
      return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * @param atBottom The atBottom to set.
     */
    public void setAtBottom(boolean atBottom)
    {
        this.atBottom = atBottom;
    }

    /**
     * @return Returns the atBottom.
     */
    public boolean isAtBottom()
    {
        return atBottom;
    }

  }
  
  /**
   * Shows the page number of the last visible page in the progress bar while auto scrolling.
   */
  private class MyPageNumberDrawable extends PageNumberDrawable {
    /**
     * Remembers the chapter last seen as the helper's current chapter, so its title and pagination
     * stay usable while its pages are visible after the helper has moved to a later chapter.
     */
    private ChapterInfo cachedChapterInfo;

    public MyPageNumberDrawable(android.widget.ProgressBar progressBar, PageNumbered pageNumbered, AbstractReaderActivity readerActivity) {
      super(progressBar, pageNumbered, readerActivity);
    }
    
    /**
     * Outside auto scroll the standard page number text is used.
     */
    @Override
    protected String getText() {
      return isAutoScrolling() ? getTextFromReaderView() : super.getText();
    }

    /**
     * Covers three cases. If the last visible page is in the helper's current chapter, that
     * pagination is used and cached. If it is in the cached chapter, the cached pagination is
     * used. Otherwise the text is empty. Page numbers are one-based, so page index 4 is shown as
     * page 5.
     */
    private String getTextFromReaderView() {
      String rendition;

      final BookLocation location = getAutoScrollView().getLastVisibleBookLocation();

      final int newChapterIndex = location.getChapterIndex();
      final int currentChapterIndex = getBookViewerHelper().getBookLocation().getChapterIndex();


      final ChapterInfo chapterInfo = getCachedChapterInfo();
      if(newChapterIndex == currentChapterIndex) {
        final String newChapterTitle = getBookEntry().getChapterTitle(newChapterIndex);
        final Pagination newPagination = getBookViewerHelper().getPagination();
        final int numberOfPages = newPagination.getPages().size();
        final int textOffset = location.getTextOffset();
        final int pageIndex = Paginations.getPageIndexForTextOffset(newPagination, textOffset);
        final int currentPage = pageIndex + 1;
        chapterInfo.set(newChapterIndex, newChapterTitle, newPagination);
        rendition = Books.getProgressBarText(newChapterTitle, numberOfPages, currentPage);
      } else if(chapterInfo.getIndex() == newChapterIndex) {
        final String chapterTitle = chapterInfo.getTitle();
        final Pagination pagination = chapterInfo.getPagination();
        final int numberOfPages = pagination.getPages().size();
        final int textOffset = location.getTextOffset();
        final int pageIndex = Paginations.getPageIndexForTextOffset(pagination, textOffset);
        final int currentPage = pageIndex + 1;
        rendition = Books.getProgressBarText(chapterTitle, numberOfPages, currentPage);
      } else {
        rendition = "";
      }
      return rendition;
    }
    
    private ChapterInfo getCachedChapterInfo() {
      if (cachedChapterInfo == null) {
        cachedChapterInfo = new ChapterInfo();
      }
      return cachedChapterInfo;
    }

    private class ChapterInfo {
      private int index;
      private String title;
      private Pagination pagination;
      
      public void set(int index, String title, Pagination pagination) {
        this.index = index;
        this.title = title;
        this.pagination = pagination;
      }

      private int getIndex() {
        return index;
      }

      private String getTitle() {
        return title;
      }

      private Pagination getPagination() {
        return pagination;
      }
    }
  }

  private final class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Any fling turns a page unless a page is still loading: positive horizontal velocity goes
     * back, and zero or negative velocity goes forward. The fling is always reported as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if(isPageLoading() != true) {
        if(velocityX > 0) {
          loadPreviousPage();
        } else {
          loadNextPage();
        }
      }

      return true;
    }
    /**
     * Divides the reader view into zones, checked in order. The right quarter of the top quarter
     * toggles the bookmark, the rest of the top third goes back and the bottom third goes forward.
     * The middle band is split into a left half that goes back and a right half that goes forward.
     * In a 400 by 800 view, a tap at (350, 150) toggles and a tap at (100, 400) goes back.
     */
    @Override
    public boolean onSingleTapUp (MotionEvent event) {
      final View view = getReaderView();
      final float x = event.getX();
      final float y = event.getY();

      if(y < view.getHeight() * 1 / 4 && x > view.getWidth() * 3 / 4) {
        toggleBookmark();
      } else if(y < view.getHeight() * 1 / 3) {
        loadPreviousPage();
      } else if(y > view.getHeight() * 2 / 3) {
        loadNextPage();
      } else if (x < (view.getWidth() * 0.5)) {
    	  loadPreviousPage();
      } else {
    	  loadNextPage();
      }
      return false;
    }
  }

  /**
   * Reader view for one page. It can carry the book location of the page it shows, and outside
   * alternate content it marks stored notes in each text view it creates.
   */
  private class MyReaderView extends AbstractReaderView {
    public MyReaderView(RichContent richContent, int availableWidth) {
      this(richContent, availableWidth, null);
    }
    
    /**
     * bookLocation is null for normal pages and holds the page's location when the view is stacked
     * for auto scroll.
     */
    public MyReaderView(RichContent richContent, int availableWidth, final BookLocation bookLocation) {
      super(AbstractReaderActivity.this, richContent, availableWidth);
      setIntentString(Intents.SHOW_CONTEXT_MENU);
      this.setBookLocation(bookLocation);
    }

    @Override
    protected EbookContentTextView createTextView(TextualComponentDescriptor tcd, SafePaint paint, int startingIndex, int endingIndex) {
      final EbookContentTextView textView = super.createTextView(tcd, paint, startingIndex, endingIndex);
      if(!isDisplayingAlternateContent()) {
        addNoteRegions(textView);
      }

      return textView;
    }
    
    /**
     * Converts a note's book offsets to offsets in this text view's drawable text, clamped to the
     * view's bounds. With the page starting at 1000 and view content 50 to 120 (book offsets 1050
     * to 1120), a note from 1080 to 1200 starts at 1080 - 1000 - 50 = 30; since 1200 passes 1120,
     * it ends at the text length.
     */
    private void addNoteRegion(final EbookContentTextView ectv, final Note note) {
      log.info("Displaying " + note);
      final int pageStartingTextOffset = AbstractReaderActivity.this.getCurrentPage().getStartingTextOffset();
      final int textViewStartingTextOffset = pageStartingTextOffset + ectv.getStartingContentOffset();
      final int textViewEndingTextOffset = pageStartingTextOffset + ectv.getEndingContentOffset();
      final int noteRegionStart;
      if(note.getStartingTextOffset() < textViewStartingTextOffset) {
        noteRegionStart = 0;
      } else {
        int absoluteNoteRegionStart = note.getStartingTextOffset() - AbstractReaderActivity.this.getCurrentPage().getStartingTextOffset();
        noteRegionStart = absoluteNoteRegionStart - ectv.getStartingContentOffset();
      }
      final int noteRegionEnd;
      if(note.getEndingTextOffset() > textViewEndingTextOffset) {
        noteRegionEnd = ectv.getDrawableText().length();
      } else {
        int absoluteNoteRegionEnd = note.getEndingTextOffset() - AbstractReaderActivity.this.getCurrentPage().getStartingTextOffset();
        noteRegionEnd = absoluteNoteRegionEnd - ectv.getStartingContentOffset();
      }
      
      ectv.addNoteRegion(noteRegionStart, noteRegionEnd);
    }
  
    /**
     * Walks the note set with one iterator that is kept across this reader view's createTextView
     * calls. Notes that end within the view are used if they overlap and then dropped. A note that
     * reaches past the view's end, including one that begins after it, is kept in lastNote and
     * tried again for the next text view.
     */
    private void addNoteRegions(final EbookContentTextView textView) {
      final int pageStartingTextOffset = AbstractReaderActivity.this.getCurrentPage().getStartingTextOffset();
      final int textViewStartingTextOffset = pageStartingTextOffset + textView.getStartingContentOffset();
      final int textViewEndingTextOffset = pageStartingTextOffset + textView.getEndingContentOffset();
      
      while(getLastNote() != null || getNoteIterator().hasNext()) {
        final Note note = getLastNote() == null ? getNoteIterator().next() : getLastNote();
        this.setLastNote(note);
        if(isNoteForRange(note, textViewStartingTextOffset, textViewEndingTextOffset)) {
          addNoteRegion(textView, note);
        }

        // the note continues in the next text view
        if(note.getEndingTextOffset() > textViewEndingTextOffset) {
          break;
        }
        setLastNote(null);
      }
    }

    /**
     * @return true if the note overlaps the given text range
     */
    private boolean isNoteForRange(final Note note, final int overlapStart, final int overlapEnd) {
      // The ranges are half-open: with range 1050 to 1120, a note from 1120 to 1130 gives start
      // 1120 and end 1120, so there is no overlap.
      final int start = Math.max(overlapStart, note.getStartingTextOffset());
      final int end = Math.min(overlapEnd, note.getEndingTextOffset());
      return start < end;
    }
    
    @Override
    protected BookEntry getBookEntry() {
      return AbstractReaderActivity.this.getBookEntry();
    }
    
    private Note getLastNote() {
      return lastNote;
    }

    private void setLastNote(Note lastNote) {
      this.lastNote = lastNote;
    }

    /**
     * Created on first use from the activity's notes and then kept, so the walk resumes where the
     * previous text view stopped.
     */
    private Iterator<Note> getNoteIterator() {
      if (noteIterator == null) {
        setNoteIterator(AbstractReaderActivity.this.getNotes().iterator());
      }
      return noteIterator;
    }

    private void setNoteIterator(Iterator<Note> noteIterator) {
      this.noteIterator = noteIterator;
    }

    private Iterator<Note> noteIterator;
    private Note lastNote;
    private BookLocation bookLocation;

    private void setBookLocation(final BookLocation bookLocation) {
      this.bookLocation = bookLocation;
    }

    public BookLocation getBookLocation() {
      return bookLocation;
    }
  }

  /**
   * Supplies page data to the page number drawable: the page number within the chapter, the page
   * count (1 when no pagination exists) and the chapter title (empty when the book has none).
   */
  private class MyPageNumbered implements PageNumbered {
    @Override
    public int getCurrentPage() {
      return getBookViewerHelper().getPageNumberInChapter();
    }

    @Override
    public int getTotalPages() {
      return getPages() != null ? getPages().size() : 1;
    }

    @Override
    public String getChapterTitle() {
      final String chapterTitle = getBookEntry().getChapterTitle(getBookLocation().getChapterIndex());
      return chapterTitle == null ? "" : chapterTitle;
    }
  }
  
  /**
   * A default text selection action of -1 opens the context menu; any other value is treated as a
   * menu item id and run directly.
   */
  private class ShowContextMenuIntentListener implements IntentListener {
    @Override
    public void onIntent(Intent intent) {
      int action = getPreferenceService().getDefaultTextSelectionAction();
      if(action == -1) {
        getReaderView().showContextMenu();
      } else {
        handleContextMenuItem(action);
      }
    }
  }

  /**
   * Runs on the thread pool. If the found chapter is the one being read, pagination is set up
   * again; a missing chapterIndex extra reads as -1 and is ignored.
   */
  private class ChapterFoundIntentListener implements IntentListener {
    
    @Override
    public void onIntent(final Intent intent) {
      EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() {
        public void run() {
          final int chapterIndex = intent.getIntExtra("chapterIndex", -1);
          if(chapterIndex > -1) {
              final int currentChapterIndex = getBookViewerHelper().getBookLocation().getChapterIndex();
              log.info("Waiting for chapter index " + currentChapterIndex + " to be found.");
              if(chapterIndex == currentChapterIndex) {
                preparePagination();
              }
          }
        }
      });
    }
  }

  private class LinkAnchorFoundIntentListener implements IntentListener {
    
    @Override
    public void onIntent(final Intent intent) {
      // Every open reader gets this intent, so the extras taken here are put back for the next
      // one.
      final ObjectExtraMap extras = Intents.removeObjectExtras(intent);
      Intents.temporarilyCacheObjectExtras(intent, extras);
      // The rest runs on the thread pool with the extras captured above and hands the anchor and
      // its location to the helper.
      EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() {
        public void run() {
          final String linkAnchor = intent.getStringExtra(Intents.LINK_ANCHOR);
          final BookLocation bookLocation = (BookLocation) extras.get(Intents.BOOK_LOCATION);
          getBookViewerHelper().onLinkAnchorFound(linkAnchor, bookLocation);
        }
      });
    }
  }
  
  
  private class PaginationUpdatedIntentListener implements IntentListener {

    @Override
    public void onIntent(final Intent intent) {
      // Every open reader (a definition or footnote over a book) gets this intent, so the extras
      // taken here are put back for the next one.
      final ObjectExtraMap extras = Intents.removeObjectExtras(intent);
      Intents.temporarilyCacheObjectExtras(intent, extras);
      EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() {
        public void run() {
          // The comparison below is by identity, so an event for any other Pagination object is
          // ignored.
          final Pagination pagination = (Pagination) extras.get(Intents.PAGINATION);
          
          // only show the pagination event if this is the current pagination
          if(getPagination() == pagination) {
            log.info("Pagination event received: " + pagination + " pages: " + pagination.getPages().size());
            // A pending page is reloaded now that pages exist; otherwise only the progress bar
            // changes. The helper tells whether the page asked for has reached the screen.
            if (getBookViewerHelper().isWaitingForPage()) {
              refresh();
            } else {
              updateProgressBar();
            }
          }
        }
      });
    }
  }
  
  /**
   * One auto scroll tick. A TimerTask cannot be scheduled twice, so each tick schedules a new task
   * while autoScrolling is true; the first tick that finds it false restores the paged view.
   */
  private class MyAutoScrollTimerTask extends TimerTask {
    private static final int SCROLL_INCREMENT = 1;
    private AutoScrollView scrollView;
    private MyAddBookLocationContentToLinearLayoutRunnableCallback callback;

    public MyAutoScrollTimerTask(AutoScrollView scrollView, MyAddBookLocationContentToLinearLayoutRunnableCallback callback) {
      this.scrollView = scrollView;
      this.callback = callback;
    }

    @Override
    public void run() {
      if(isAutoScrolling()) {
        performAutoScrolling();
        
        // the task reschedules itself while auto scrolling is on
        final TimerTask autoScrollTimerTask = new MyAutoScrollTimerTask(scrollView, callback);
        Timers.schedule(autoScrollTimerTask, getScrollingDuration());
      } else {
        finishAutoScroll();
      }
    }

    /**
     * The resume location is read before the stacked views are removed on the UI thread, then
     * loaded so the helper shows that page in the normal view.
     */
    private void finishAutoScroll() {
      final AutoScrollView autoScrollView = getAutoScrollView();
      final BookLocation currentBookLocation = autoScrollView.getCurrentBookLocation();
      
      runOnUiThread(new Runnable() {
        public void run() {
        	autoScrollView.getScrollingLayout().removeAllViews();
        	autoScrollView.removeAllViews();
            getViewSwitcher().removeAllViews();
        }
      });
      loadLocation(currentBookLocation);
    }

    /**
     * Scrolls by 1 pixel on each timer tick.
     */
    private void performAutoScrolling() {
      // On the UI thread this scrolls one pixel. Once the first page has fully scrolled off, it
      // removes that page, shifts the scroll back by its height and updates the progress bar. For
      // example, a page 800 high at scrollY 800 is removed and scrollY becomes 0.
      final Runnable autoScrollRunnable = new Runnable() {
        public void run() {
          scrollView.scrollBy(0, SCROLL_INCREMENT);

          LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);

          MyReaderView readerView = (MyReaderView) linearLayout.getChildAt(0);
          
          int currentChildHeight = readerView.getHeight(); 
          if(scrollView.getScrollY() >= currentChildHeight) {
            linearLayout.removeViewAt(0);
            scrollView.scrollTo(0, scrollView.getScrollY() - currentChildHeight);

            updateProgressBar();
          }

          // Keeps at least three screen heights of content ahead. readyToAdd is cleared first, so
          // ticks that arrive before the thread pool finishes do not start a second add.
          if(linearLayout.getHeight() < (getAvailableHeight() * 3)  && callback.isReadyToAdd() && !callback.isFinishedScrolling()) {
            callback.setReadyToAdd(false);
            Runnable runnable = addBookLocationContentToLinearLayoutRunnable(linearLayout, callback);
            EreaderApplications.getApplication().getThreadPool().invokeLater(runnable);
        }
        
        /*
         * Stop auto scrolling once the end has been reached.
         */
        if(linearLayout.getHeight() - scrollView.getScrollY() <= scrollView.getHeight() && callback.isFinishedScrolling()) {
          // Once no more pages will come and the remaining content fits in the view, scrolling
          // stops; the next tick sees the cleared flag and calls finishAutoScroll.
          scrollView.setAtBottom(true);
          setAutoScrolling(false);
        }
      }
        
  };
  locateHotspotRunnable(autoScrollRunnable, scrollView);
  }

  /**
   * Posts the tick's work to the UI thread.
   */
  private void locateHotspotRunnable(final Runnable autoScrollRunnable, final AutoScrollView scrollView) {
    runOnUiThread(autoScrollRunnable);
  }
}

  
  /**
   * This is used for the AutoScrolling to determine if we have new BookLocation views
   * 
   */
  private class MyAddBookLocationContentToLinearLayoutRunnableCallback {
    /** Set to false while new content is being added */
    private boolean readyToAdd = true;
    /**
     * Set once no further page can be added; while it is set no add starts, and reaching the
     * bottom ends auto scroll.
     */
    private boolean finishedScrolling = false;

    public void setReadyToAdd(boolean readyToAdd) {
      this.readyToAdd = readyToAdd;
    }

    public boolean isReadyToAdd() {
      return readyToAdd;
    }

    public void setFinishedScrolling(boolean finishedScrolling) {
      this.finishedScrolling = finishedScrolling;
    }

    public boolean isFinishedScrolling() {
      return finishedScrolling;
    }
  }

  /**
   * Subclasses decide whether the go-to-page item stays visible; returning false hides it in
   * onPrepareOptionsMenu.
   */
  protected abstract boolean displayGoToPageMenuItem();
}
