/*
 * Base for the bookshelf list adapters. It builds a BookListItemView for a Book, or reuses a
 * recycled one, and fills it with a cover thumbnail that each subclass supplies. Subclasses call
 * getBookListItemView from getView and implement getThumbnailBitmap; a null thumbnail is replaced
 * with the no-cover image before the view is initialized.
 */
package com.alnenex.android.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.widgets.BookListItemView;
import com.alnenex.common.model.book.Book;

import java.util.List;

/**
 * Abstract class to support common functionality between OnlineBookShelfAdapter
 * and OfflineBookshelfAdapter
 */
public abstract class AbstractBookShelfAdapter<T> extends ArrayAdapter<T> {

	public AbstractBookShelfAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public AbstractBookShelfAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	protected BookListItemView getBookListItemView(View convertView, final Book book, boolean displayCheckmark) {
		final BookListItemView bookListItemView;

		// Only a recycled BookListItemView is reused; any other convertView, such as a header
		// TextView, is replaced by a new view.
		if (convertView instanceof BookListItemView) {
			bookListItemView = (BookListItemView) convertView;
		} else {
			bookListItemView = new BookListItemView(getContext());
		}

		Bitmap newCoverImage = getThumbnailBitmap(book);
		if (newCoverImage == null) {
			newCoverImage = Images.getNoCoverThumbnailBitmap();
		}

		bookListItemView.initialize(book, displayCheckmark, newCoverImage);

		return bookListItemView;
	}

	protected abstract Bitmap getThumbnailBitmap(Book book);

}
