/*
 * Shows the offline bookshelf as a list, backed by a BookMapList that also allows lookup by key.
 * Each addition or removal runs inside a Runnable handed to Activities.runOnUiThread and is
 * followed by a bookshelf reload broadcast, except when add is told not to refresh. Thumbnails
 * come from the shared offline thumbnail cache. On a miss, a background load is scheduled through
 * a lazily created serial runner, which caches the result and, when a bitmap was loaded, sends an
 * UPDATE_COVER_IMAGE intent carrying the book and bitmap.
 */
package com.alnenex.android.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.alnenex.android.common.service.CoverImageService;
import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.util.Intents;
import com.alnenex.android.common.util.OfflineBookshelves;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.ImageCache;
import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.thread.ThreadPoolSerialRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides the default ArrayAdapter to automatically perform scheduled
 * actions for updates to the underlying bookshelf.
 * 
 */
public class OfflineBookshelfAdapter extends AbstractBookShelfAdapter<Book> {

	private static final Logger log = LoggerFactory.getLogger(OfflineBookshelfAdapter.class);

	/**
	 * Backing list of the ArrayAdapter, also allowing lookup of books by key
	 */
	private final BookMapList bookMapList;

	/**
	 * Used for thumbnail image caching
	 */
	private ThreadPoolSerialRunner imageCachingRunner;

	/**
	 * Private so that the same BookMapList is both handed to ArrayAdapter as its backing list and
	 * kept in bookMapList; books added through ArrayAdapter are therefore found by get(String).
	 */
	private OfflineBookshelfAdapter(final Context context, final BookMapList map) {
		super(context, 0, map);
		this.bookMapList = map;
	}

	public OfflineBookshelfAdapter(final Context context) {
		this(context, new BookMapList());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Book book = getItem(position);
		return getBookListItemView(convertView, book, false);
	}

	public void add(Book book) {
		add(book, true);
	}

	public void add(final Book book, final boolean refreshBookList) {
		Activities.runOnUiThread(new Runnable() {
			public void run() {
				// Calls ArrayAdapter.add directly; calling add here would re-enter this override
				// and post another Runnable without end.
				OfflineBookshelfAdapter.super.add(book);
				if (refreshBookList) {
					sendRefreshBookShelfIntent();
				}
			}
		});
	}

	public void remove(final Book book) {
		Activities.runOnUiThread(new Runnable() {
			public void run() {
				OfflineBookshelfAdapter.super.remove(book);
				sendRefreshBookShelfIntent();
			}
		});
	}

	public void sendRefreshBookShelfIntent() {
		Activities.getMainActivity().sendBroadcast(new Intent(Intents.BOOKSHELF_RELOAD_ACTION));
	}

	@Override
	protected Bitmap getThumbnailBitmap(Book book) {
		final String key = Books.getKey(book);
		final ImageCache imageCache = getThumbnailImageCache();
		// On a miss the load is only scheduled, so this call returns what the cache holds at this
		// moment, possibly null, which the base class turns into the no-cover image.
		if (!imageCache.isCached(key)) {
			scheduleCacheImage(book);
		}
		return imageCache.getImage(key);
	}

	protected void scheduleCacheImage(final Book book) {
		getImageCachingRunner().invokeLater(new Runnable() {
			public void run() {
				final String key = Books.getKey(book);
				final ImageCache imageCache = getThumbnailImageCache();
				// Checked again because several getView calls can schedule the same book before
				// the first task runs; a book cached by an earlier task is not loaded again.
				if (!imageCache.isCached(key)) {
					Bitmap imageBitmap = loadCoverImage(book);
					imageCache.cacheImage(key, imageBitmap);

					if (imageBitmap != null) {
						final Intent intent = new Intent(Intents.UPDATE_COVER_IMAGE);
						Intents.putObjectExtra(intent, Intents.BOOK, book);
						Intents.putObjectExtra(intent, Intents.BITMAP, imageBitmap);
						Intents.send(intent);
					}
				}
			}

			private Bitmap loadCoverImage(Book book) {
				Bitmap coverImage;
				String imageLocation = Books.getSmallCoverImageUrl(book);
				// Without a small cover URL the thumbnail is scaled down from the book's own
				// cover; otherwise the bitmap is read through CoverImageService for that URL.
				if (Text.isNull(imageLocation)) {
					coverImage = Images.getCoverBitmap(book);
					coverImage = Images.scaleForCoverThumbnail(coverImage);

				} else {
					coverImage = CoverImageService.getBitmap(imageLocation);
				}
				return coverImage;
			}
		});
	}

	private ImageCache getThumbnailImageCache() {
		return OfflineBookshelves.getThumbnailImageCache();
	}

	public Book get(String bookKey) {
		return getBookMapList().get(bookKey);
	}

	private BookMapList getBookMapList() {
		return bookMapList;
	}

	/**
	 * Returns the imageCachingRunner. If it hasn't been initialized, it will be
	 * initialized.
	 * 
	 * @return the imageCachingRunner.
	 */
	private ThreadPoolSerialRunner getImageCachingRunner() {
		// Created on first use and then reused, so every caching task of this adapter goes through
		// the same runner.
		if (imageCachingRunner == null) {
			final ThreadPool threadPool = EreaderApplications.getApplication().getThreadPool();
			imageCachingRunner = new ThreadPoolSerialRunner(threadPool, 1);
		}
		return imageCachingRunner;
	}

}
