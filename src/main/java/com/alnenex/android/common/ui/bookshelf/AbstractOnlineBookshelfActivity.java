/*
 * Base Android screen for an online bookshelf that lists the books of the last fetched page, with
 * optional "Previous Page" and "Next Page" text rows around them. It draws the current page
 * position on a progress bar. The page response lives in a static field that an outside caller
 * sets; reload() then rebuilds the list from it, queues thumbnail downloads and updates the
 * progress bar. Tapping a book queues its download or opens it, and tapping a text row is passed
 * to the subclass. A broadcast receiver shows download status and reloads on success, and a
 * cover-image listener decodes images on a pool thread, caches them and updates the visible rows.
 */
package com.alnenex.android.common.ui.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.adapter.OnlineBookShelfAdapter;
import com.alnenex.android.common.service.book.ImageDownloadRunnable;
import com.alnenex.android.common.service.book.QueuedBookDownloadingRunnable;
import com.alnenex.android.common.ui.BookInfoActivity;
import com.alnenex.android.common.ui.PreferenceActivity;
import com.alnenex.android.common.util.EreaderAndroidApplications;
import com.alnenex.android.common.util.ImageDownloadRunnables;
import com.alnenex.android.common.util.Intents;
import com.alnenex.android.common.widgets.BookListItemView;
import com.alnenex.android.common.widgets.progressbar.PageNumberDrawable;
import com.alnenex.android.common.widgets.progressbar.PageNumbered;
import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.OnlineBookshelves;

import java.util.ArrayList;
import java.util.List;

import java.util.Iterator;

import org.apache.http.impl.client.AbstractHttpClient;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.util.Bitmaps;
import org.obtebex.android.util.ImageCache;
import org.obtebex.android.util.ViewGroups;
import org.obtebex.android.util.intent.IntentListener;
import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.iterator.VectorIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOnlineBookshelfActivity extends AbstractBookshelfActivity {
	private static final Logger log = LoggerFactory.getLogger(AbstractOnlineBookshelfActivity.class);

	protected static final String LABEL_NEXT_PAGE = "Next Page";
	protected static final String LABEL_PREVIOUS_PAGE = "Previous Page";
	private PageNumbered pageNumbered;
	/**
	 * Static, so every instance shares one download worker; getWorker creates it on first use.
	 */
	private static QueuedBookDownloadingRunnable worker;
	/**
	 * Shared by all instances and read by setBookAdapter and MyPageNumbered; null means nothing
	 * has been fetched, which gives an empty list on page 1 of 1.
	 */
	private static BookshelfResponse lastBookshelfResponse;

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		// The layout must be set first, because the list, progress bar and status lookups below
		// find their views in it.
		setContentView(CommonR.layout.onlinebookshelf_common);
		initializeListView();
		addBroadcastReceiver(new MyBroadcastReceiver(), new IntentFilter(Intents.ONLINEBOOKSHELF_ACTION));
		addIntentListener(Intents.UPDATE_COVER_IMAGE, new MyCoverImageIntentListener());

		// Set before the layered drawable and reload(), since both read the page numbers through
		// getPageNumbered().
		setPageNumbered(new MyPageNumbered());

		ProgressBar progressBar = getProgressBar();
		Drawable original = progressBar.getProgressDrawable();
		// The original progress drawable is the bottom layer, and the page-number drawable is
		// painted over it.
		LayerDrawable layeredDrawable = new LayerDrawable(new Drawable[] {
				original,
				new PageNumberDrawable(progressBar, getPageNumbered(), null)
		});
		progressBar.setProgressDrawable(layeredDrawable);
		reload();
		getStatusText().setSingleLine(true);
	}

	/**
	 * A Book that is not downloaded yet is queued; a downloaded one is opened. String rows are the
	 * page labels and go to the subclass; any other item type is ignored.
	 */
	private void onListItemClicked(Object selectedObject) {
		if (selectedObject instanceof Book) {
			Book book = (Book)selectedObject;
			if (book != null) {
				if (!book.isDownloaded()) {
					downloadBook(book);
				} else  {
					EreaderApplications.getApplication().getScreenService().unlockAndOpen(book);
				}
			}
		} else if (selectedObject instanceof String) {
			onStringListItemClicked((String)selectedObject);
		}
	}

	/**
	 * A book already in the queue is not submitted again; the user is told instead. Otherwise
	 * retrieveBook is called with true and a toast confirms the queueing.
	 */
	private void downloadBook(Book book) {
		AbstractBookDownloadClient bookDownloadClient = EreaderApplications.getApplication().getBookDownloadClient();
		if (!bookDownloadClient.isDownloadQueued(book)) {
			bookDownloadClient.retrieveBook(book, true);
			Context context = getApplicationContext();
			String message = "Queued " + book.getTitle() + " for download.";
			int duration = 4000;

			Toast queueToast = Toast.makeText(context, message, duration);
			queueToast.show();
		} else {
			AlertDialogs.inform("Book already queued for download");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void addPreferencesMenuItem(Menu menu) {
		addMenuItem(menu, "Preferences", android.R.drawable.ic_menu_preferences, new Runnable() {
			public void run() {
				Intent intent = new Intent(AbstractOnlineBookshelfActivity.this, PreferenceActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initializeListView() {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object selectedObject = parent.getItemAtPosition(position);
				onListItemClicked(selectedObject);
			}
		});

		// The context menu is built only for Book rows, so onContextItemSelected can cast the
		// selected item to Book.
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo avMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
				int position = avMenuInfo.position;
				Object selectedObject = getListView().getItemAtPosition(position);
				// page labels have no context menu
				if (!(selectedObject instanceof Book)) {
					return;
				}

				MenuInflater menuInflater = new MenuInflater(AbstractOnlineBookshelfActivity.this);
				menuInflater.inflate(CommonR.menu.bookinfo_common, menu);

				Book book = (Book)selectedObject;
				// The redownload entry is shown only for books that are already downloaded; a
				// missing menu item is skipped.
				if (book.isDownloaded()) {
					MenuItem item = menu.findItem(CommonR.id.redownload_book);
					if (item != null) {
						item.setVisible(true);
					}
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo =
			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = menuInfo.position;
		// This cast holds because the context menu listener returns early for non-Book rows.
		Book book = (Book)getListView().getItemAtPosition(position);
		if (item.getItemId() == CommonR.id.bookinfo) {
			Intent intent = new Intent(this, BookInfoActivity.class);
			Intents.putObjectExtra(intent, Intents.BOOK, book);
			startActivity(intent);
		} else if (item.getItemId() == CommonR.id.redownload_book) {
			downloadBook(book);
		}
		// Returns true for any item, including ids handled by neither branch.
		return true;
	}


	/**
	 * Builds the row list in order: an optional previous-page label, the displayable books in
	 * response order, then an optional next-page label. Books that isBookDisplayable rejects are
	 * only logged.
	 */
	protected void setBookAdapter() {
		final List<Object> booksAndLabels = new ArrayList<Object>();

		BookshelfResponse br = getLastBookshelfResponse();
		if (br != null) {
			// Page 1 has no previous page, so the label appears from page 2 on.
			if (getPageNumbered().getCurrentPage() > 1) {
				booksAndLabels.add(AbstractOnlineBookshelfActivity.LABEL_PREVIOUS_PAGE);
			}

			Iterator iterator = new VectorIterator(br.getBooks());
			while (iterator.hasNext()) {
				Book book = (Book)iterator.next();
				if (isBookDisplayable(book)) {
					booksAndLabels.add(book);
				} else {
					log.debug("The following book is not displayable: " + book);
				}
			}

			getListView().setAdapter(new OnlineBookShelfAdapter(this, booksAndLabels));

			// Adds the next-page label only while the current page is before the last page, as
			// computed by MyPageNumbered.
			if (getPageNumbered().getCurrentPage() < getPageNumbered().getTotalPages()) {
				booksAndLabels.add(AbstractOnlineBookshelfActivity.LABEL_NEXT_PAGE);
			}

			// Only Book entries get downloads; the labels are skipped in queueThumbnailDownloads.
			queueThumbnailDownloads(booksAndLabels);
		} else {
			getListView().setAdapter(new OnlineBookShelfAdapter(this, new ArrayList<Object>()));
		}
	}

	private void queueThumbnailDownloads(List<Object> booksAndLabels) {
		for (Object item : booksAndLabels) {
			if (item instanceof Book) {
				Book book = (Book)item;
				queueThumbnailDownload(book);
			}
		}
	}

	/**
	 * Does nothing when Text.isNull reports the small cover URL missing or when the thumbnail
	 * cache already holds it. Otherwise the download runnable goes to the shared image download
	 * runner through invokeLater.
	 */
	private void queueThumbnailDownload(Book book) {
		final String smallCoverImageUrl = Books.getSmallCoverImageUrl(book);

		if (!Text.isNull(smallCoverImageUrl)) {
			if (!getThumbnailImageCache().isCached(smallCoverImageUrl)) {
				final ImageDownloadRunnable imageDownloadRunnable =
						ImageDownloadRunnables.createSmallCoverImageDownloadRunnable(this, smallCoverImageUrl, false);
				OnlineBookshelves.getImageDownloadSerialRunner().invokeLater(imageDownloadRunnable);
			}
		}
	}

	private ImageCache getThumbnailImageCache() {
		return com.alnenex.android.common.util.OnlineBookshelves.getThumbnailImageCache();
	}

	/**
	 * The Preferences item is added before the superclass builds its own items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		addPreferencesMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

	private ListView getListView() {
		return (ListView)getView(CommonR.id.book_list);
	}

	protected abstract boolean isBookDisplayable(Book book);

	protected abstract void onStringListItemClicked(String label);

	/**
	 * Rebuilds the list and then the progress bar, both from the current static response; called
	 * at creation and after a successful download broadcast.
	 */
	public void reload() {
		setBookAdapter();
		updateProgressBar();
	}

	/**
	 * Progress is the fraction of pages reached, scaled to the bar's maximum. For example, page 2
	 * of 4 with a maximum of 100 gives 2 / 4 * 100 = 50.
	 */
	private void updateProgressBar() {
		int pageNumber = getPageNumbered().getCurrentPage();
		ProgressBar progressBar = getProgressBar();
		double progress = (((double)pageNumber) / getPageNumbered().getTotalPages()) * progressBar.getMax();
		progressBar.setProgress((int)progress);
		getProgressBar().invalidate();
	}

	/**
	 * Only the row views currently attached to the list are checked, matched by small cover URL.
	 * The bitmap is set through runOnUiThread because this is called from a pool thread.
	 */
	private void updateThumbnail(final String coverImageUrl, final Bitmap bitmap) {
		ListView listView = getListView();
		List<View> children = ViewGroups.getChildren(listView);
		for (View child : children) {
			if (child instanceof BookListItemView) {
				final BookListItemView bookListItemView = (BookListItemView)child;
				if (coverImageUrl.equals(bookListItemView.getSmallCoverImageUrl())) {
					runOnUiThread(new Runnable() {
						public void run() {
							bookListItemView.getThumbnailImageView().setImageBitmap(bitmap);
						}
					});
				}
			}
		}
	}

	/**
	 * Lazily builds the shared worker with the application's HTTP client; later calls return the
	 * same instance.
	 */
	public static QueuedBookDownloadingRunnable getWorker() {
		if (worker == null) {
			worker = new QueuedBookDownloadingRunnable(null, null, getHttpClient());
		}
		return worker;
	}

	private static AbstractHttpClient getHttpClient() {
		return EreaderAndroidApplications.getApplication().getHttpClient();
	}

	private ProgressBar getProgressBar() {
		return (ProgressBar)getView(CommonR.id.progress);
	}

	private PageNumbered getPageNumbered() {
		return pageNumbered;
	}

	private void setPageNumbered(PageNumbered pageNumbered) {
		this.pageNumbered = pageNumbered;
	}

	protected TextView getStatusText() {
		return (TextView)getView(CommonR.id.status);
	}

	/**
	 * Derives paging from the static response and reports page 1 of 1 while there is none.
	 */
	private class MyPageNumbered implements PageNumbered {
		public int getCurrentPage() {
			BookshelfResponse br = getLastBookshelfResponse();
			int currentPage;
			if (br != null) {
				// Pages are 1-based. For example, with 10 books per page, a first-book index of 20
				// gives 20 / 10 + 1 = 3.
				currentPage = br.getIndexOfFirstBook() / OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE + 1;
			} else {
				currentPage = 1;
			}
			return currentPage;
		}

		public int getTotalPages() {
			BookshelfResponse br = getLastBookshelfResponse();
			int totalPages;
			if (br != null) {
				// Rounds up. For example, with 10 books per page, 25 books give 25 / 10 = 2, and
				// the remainder of 5 adds one more page for 3 in total.
				totalPages = br.getTotalNumberOfBooks() / OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE;
				if ((br.getTotalNumberOfBooks() % OnlineBookshelves.NUMBER_OF_BOOKS_PER_PAGE) == 0) {
					// evenly divisible, so already counted
				} else {
					totalPages++; // left over, so need to count 1 more page
				}
			} else {
				totalPages = 1;
			}
			return totalPages;
		}

		public String getChapterTitle() {
			return "[No Chapter Title Found]";
		}
	}

	private class MyCoverImageIntentListener implements IntentListener {
		/**
		 * Decoding and caching run on the application thread pool, so the thread that delivers the
		 * intent is not blocked.
		 */
		public void onIntent(final Intent intent) {
			EreaderApplications.getApplication().getThreadPool()
					.invokeLater(new Runnable() {
						public void run() {
							String coverImageUrl = intent.getStringExtra(Intents.URL);
							// The offline shelf sends this action with object extras (book and
							// bitmap), which are not for this list.
							if (coverImageUrl == null) {
								return;
							}
							byte[] data = intent.getByteArrayExtra(Intents.IMAGE_DATA);
							// Decodes the raw image bytes in the intent; the bitmap is cached
							// under its URL before the visible rows are updated.
							Bitmap bitmap = Bitmaps.safeDecodeByteArray(data);

							getThumbnailImageCache().cacheImage(coverImageUrl, bitmap);
							updateThumbnail(coverImageUrl, bitmap);
						}
					});
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status extra decides what happens: FAIL shows the message and an alert,
			// processing only shows the message, SUCCESS shows it and reloads the list, and idle
			// shows "Idle". Any other status changes nothing.
			if(intent.getAction().equals(Intents.ONLINEBOOKSHELF_ACTION)) {
				String status = intent.getExtras().getString(Intents.STATUS);
				if(Intents.FAIL.equals(status)) {
					getStatusText().setText(intent.getExtras().getString(Intents.MESSAGE));
					AlertDialogs.inform("Error Downloading Book: " + intent.getExtras().getString(Intents.MESSAGE));
				} else if("M.processing".equals(status)){
					getStatusText().setText(intent.getExtras().getString(Intents.MESSAGE));
				} else if(Intents.SUCCESS.equals(status)) {
					getStatusText().setText(intent.getExtras().getString(Intents.MESSAGE));
					reload();
				} else if("M.idle".equals(status)) {
					getStatusText().setText("Idle");
				}
			}
		}
	}

	public static BookshelfResponse getLastBookshelfResponse() {
		return lastBookshelfResponse;
	}

	/**
	 * Replaces the response shared by all instances; the list changes only on the next reload().
	 */
	public static void setLastBookshelfResponse(BookshelfResponse bookshelfResponse) {
		lastBookshelfResponse = bookshelfResponse;
	}

}
