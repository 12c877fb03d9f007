/*
 * Shows an online bookshelf list that mixes section titles with books. String items become bold
 * headers, and every other item is cast to Book and shown with a checkmark. Thumbnails are only
 * read from the shared online cache by small cover URL; nothing is fetched here.
 */
package com.alnenex.android.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnenex.android.common.util.OnlineBookshelves;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;

import java.util.List;

import org.obtebex.android.util.ImageCache;

/**
 * Overrides the default ArrayAdapter to automatically perform scheduled
 * actions for updates to the underlying bookshelf.
 * 
 */
public class OnlineBookShelfAdapter extends AbstractBookShelfAdapter<Object> {

	public OnlineBookShelfAdapter(Context context, List<Object> objects) {
		super(context, 0, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		View view;
		// A new TextView is built for every header, with text size 16 in scaled pixels; an item
		// that is neither a String nor a Book fails the cast below.
		if (item instanceof String) {
			// this is a section header
			TextView textView = new TextView(getContext());
			textView.setTextSize(16);
			textView.setText((String) item);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			view = textView;
		} else {
			final Book book = (Book) item;
			view = getBookListItemView(convertView, book, true);
		}
		return view;
	}

	@Override
	protected Bitmap getThumbnailBitmap(Book book) {
		String imageUrl = Books.getSmallCoverImageUrl(book);
		ImageCache imageCache = OnlineBookshelves.getThumbnailImageCache();
		return imageCache.getImage(imageUrl);
	}
}
