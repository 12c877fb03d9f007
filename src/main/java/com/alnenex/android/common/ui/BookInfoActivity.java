/*
 * Shows the details of one book and loads its cover in the background. The book comes from the
 * intent's object extra, and the screen fills its text views from it at once. Loading the cover
 * runs on the application's thread pool; a bitmap that loads is passed back to the UI thread,
 * which shows it and makes it tappable.
 */
package com.alnenex.android.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.service.CoverImageService;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the title, author, ISBN, file details and cover of the book passed as object extra BOOK;
 * tapping the cover opens it in the image viewer.
 */
public class BookInfoActivity extends EreaderActivity {
	private static final Logger log = LoggerFactory.getLogger(BookInfoActivity.class);

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		setContentView(CommonR.layout.bookinfoactivity_common);

		// Without a book there is nothing to show, so the screen closes; the return stops the
		// views from being filled with a null book.
		final Book book = (Book) getObjectExtra(Intents.BOOK);
		if (book == null) {
			finish();
			return;
		}
		setTitle(book.getTitle());
		((TextView) getView(CommonR.id.title)).setText(book.getTitle());
		((TextView) getView(CommonR.id.author)).setText(book.getAuthor());
		String isbn = book.getISBN();
		((TextView) getView(CommonR.id.isbn)).setText(Text.isNull(isbn) ? "" : "ISBN: " + isbn);
		((TextView) getView(CommonR.id.description)).setText(getDescription(book));

		// The cover may come from the network or from the book file, so it is loaded off the UI
		// thread. Only the view change goes back through runOnUiThread. When no cover loads, the
		// image view keeps its layout default and gets no click listener.
		EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() {
			public void run() {
				final Bitmap cover = loadCover(book);
				if (cover != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							showCover(cover);
						}
					});
				}
			}
		});
	}

	private String getDescription(Book book) {
		StringBuffer description = new StringBuffer();
		if (!Text.isNull(book.getFilename())) {
			description.append("File: ").append(book.getFilename());
			if (book.getFileSize() > 0) {
				// Rounds the size up to whole kilobytes: 1500 bytes gives (1500 + 1023) / 1024 = 2
				// KB, and 1024 bytes gives exactly 1 KB. A size of zero or less prints no size.
				description.append(" (").append((book.getFileSize() + 1023) / 1024).append(" KB)");
			}
			description.append('\n');
		}
		if (book.isDownloaded()) {
			description.append("Folder: ").append(book.getPath());
		} else {
			description.append("Not downloaded");
		}
		return description.toString();
	}

	/**
	 * The stored large cover of a store book, else the cover inside the book file; null when
	 * neither exists.
	 */
	private Bitmap loadCover(Book book) {
		Bitmap cover = null;
		// Any exception or error is logged and the method returns null. The cover is only assigned
		// from a call that returned, so a failure in the first lookup also skips the embedded
		// cover.
		try {
			String largeCoverUrl = Books.getLargeCoverImageUrl(book);
			if (!Text.isNull(largeCoverUrl)) {
				cover = CoverImageService.getBitmap(largeCoverUrl);
			}
			if (cover == null) {
				cover = Images.getCoverBitmap(book);
			}
		} catch (Throwable t) {
			log.warn("Unable to load the cover of " + book, t);
		}
		return cover;
	}

	private void showCover(final Bitmap cover) {
		ImageView imageView = (ImageView) getView(CommonR.id.image);
		imageView.setImageBitmap(cover);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The viewer gets the same bitmap object as an object extra, so it does not load
				// the image again.
				Intent intent = new Intent(BookInfoActivity.this, ImageViewerActivity.class);
				Intents.putObjectExtra(intent, Intents.BITMAP, cover);
				startActivity(intent);
			}
		});
	}
}
