/*
 * Extends the shared online bookshelf with paging and a login gate. A single static
 * ThreadRunnable, shared with AuthenticateActivity, tracks the current bookshelf request, and page
 * clicks are ignored while it is alive. A fresh start with no saved state, no previous response
 * and no running request redirects to login. Otherwise the screen reports success and may queue a
 * pending-books download.
 */
package com.alnenex.android.fictionwise.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.alnenex.android.common.ui.bookshelf.AbstractOnlineBookshelfActivity;
import com.alnenex.android.fictionwise.service.DownloadPendingBooksRunnable;
import com.alnenex.android.fictionwise.service.OnlineBookshelfRequestRunnable;
import com.alnenex.android.fictionwise.util.Menus;
import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.OnlineBookshelves;

import org.apache.commons.threadpool.ThreadRunnable;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineBookshelfActivity extends AbstractOnlineBookshelfActivity {

  /**
   * Static, so it outlives activity instances and the login screen's Cancel can reach it. Null
   * means no request was made or it was cleared.
   */
  private static ThreadRunnable bookshelfRequestThread;

  @Override
  protected void afterOnCreate(Bundle savedInstanceState) {
    super.afterOnCreate(savedInstanceState);
    
    // All three must hold to redirect; a recreated activity gets a non-null bundle and stays.
    if (savedInstanceState == null && getLastBookshelfResponse() == null && !isRequestInProgress()) {
      Intent intent = new Intent(this, AuthenticateActivity.class);
      startActivity(intent);
      // Finishing keeps this screen off the back stack beneath the login screen.
      finish();
    } else {
      getStatusText().setText("Login successful");
      PreferenceService prefs = EreaderApplications.getApplication().getPreferenceService();
      // Queued each time this branch runs, including on recreation.
      if (prefs.isAutoDownloadEnabled()) {
        EreaderApplications.getApplication().getThreadPool().invokeLater(new DownloadPendingBooksRunnable());
      }
    }
  }

  @Override
  protected boolean isShowDownloadRecentPurchasesMenuItem() {
    return false;
  }

  @Override
  protected boolean isBookDisplayable(Book book) {
    return true;
  }

  @Override
  protected void onStringListItemClicked(String selectedObject) {
    // While a request thread is alive, clicks are ignored, so this screen runs at most one page
    // request at a time.
    if (!isRequestInProgress()) {

      PreferenceService prefs = EreaderApplications.getApplication().getPreferenceService();
      String username = prefs.getUsername();
      String password = prefs.getPassword();

      String selectedString = selectedObject;
      BookshelfResponse br = getLastBookshelfResponse();
      // Paging counts from the first index of the last response, which must be non-null here.
      int startingIndex = br.getIndexOfFirstBook();
      if (selectedString.equals("Next Page")) {

        // The next page starts right after the books shown: first index 20 with 20 books gives 40.
        startingIndex += br.getBooks().size();

        // Each page request gets a new HTTP client and no handler.
        setBookshelfRequestThread(new OnlineBookshelfRequestRunnable(this, username, password, new DefaultHttpClient(),
            startingIndex, null));
        EreaderApplications.getApplication().getThreadPool().invokeLater(getBookshelfRequestThread());
        getStatusText().setText("Getting next page");
      } else if (selectedString.equals("Previous Page")) {

        // Clamped at 0: with first index 5 and a page size of 10, 5 - 10 = -5 becomes 0.
        startingIndex = Math.max(0, startingIndex - OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE);

        setBookshelfRequestThread(new OnlineBookshelfRequestRunnable(this, username, password, new DefaultHttpClient(),
            startingIndex, null));
        EreaderApplications.getApplication().getThreadPool().invokeLater(getBookshelfRequestThread());
        getStatusText().setText("Getting previous page");
      }
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Menus.addShopMenuItem(this, menu);
    Menus.addDownloadPendingMenuItem(this, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * A finished thread left in the field counts as not in progress.
   */
  protected static boolean isRequestInProgress() {
    return (getBookshelfRequestThread() != null && getBookshelfRequestThread().isAlive());
  }

  public static ThreadRunnable getBookshelfRequestThread() {
    return bookshelfRequestThread;
  }

  public static void setBookshelfRequestThread(ThreadRunnable bookshelfRequestThread) {
    OnlineBookshelfActivity.bookshelfRequestThread = bookshelfRequestThread;
  }
}
