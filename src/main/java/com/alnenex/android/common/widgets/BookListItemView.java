/*
 * Shows one book as a list row. The constructor inflates a shared layout and keeps it as the
 * single child, and initialize binds a book to it by setting the thumbnail, title, author and
 * checkmark. initialize must run before the row is shown, because the book, the cover URL and the
 * checkmark flag are set only there. Until then the child's views hold only the layout's defaults.
 * Title and author fall back to empty text when the book has none.
 */
package com.alnenex.android.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;

public class BookListItemView extends LinearLayout {

	private Book book;
	private View child;
	private boolean displayCheckmark = true;
	private String smallCoverImageUrl;

	public BookListItemView(Context context) {
		super(context);
		View inflatedView = LayoutInflater.from(getContext()).inflate(
				CommonR.layout.booklistitemview_common, null);
				
		setChild(inflatedView);
		// The inflated view is both stored and attached, so later findViewById calls on child
		// search the same views that are on screen.
		addView(inflatedView);
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		MenuInflater mi = new MenuInflater(getContext());
		mi.inflate(CommonR.menu.bookinfo_common, menu);
	}

	/**
	 * book must not be null, as its getters and isDownloaded are called here; thumbnailBitmap goes
	 * straight to the thumbnail view.
	 */
	public void initialize(Book book, boolean isDisplayCheckMark, Bitmap thumbnailBitmap) {
		setBook(book);
		setSmallCoverImageUrl(Books.getSmallCoverImageUrl(book));
		setDisplayCheckmark(isDisplayCheckMark);
		
		View child = getChild();
		ImageView thumbnailView = getThumbnailImageView();
		thumbnailView.setImageBitmap(thumbnailBitmap);
		
		TextView titleText = (TextView) child
				.findViewById(CommonR.id.bookTitleText);

		TextView authorText = (TextView) child
				.findViewById(CommonR.id.bookAuthorText);

		titleText.setText(getTitle(book));
		authorText.setText(getAuthor(book));

		final ImageView checkmarkImageView = (ImageView) child
				.findViewById(CommonR.id.checkmarkImage);

		// The checkmark appears only when both the flag and the book's downloaded state are true;
		// INVISIBLE, unlike GONE, keeps the space the checkmark takes in the layout.
		if (isDisplayCheckmark() && book.isDownloaded()) {
			checkmarkImageView.setVisibility(View.VISIBLE);
		}
		else {
			checkmarkImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the book's author, or an empty string in its place when it is null; getTitle below
	 * does the same for the title.
	 */
	private String getAuthor(Book book) {
		String authorText = book.getAuthor();
		
		if (authorText == null) {
			authorText = "";
		}
		return authorText;
	}

	private String getTitle(Book book) {
		String titleText = book.getTitle();
		
		if (titleText == null) {
			titleText = "";
		}
		return titleText;
	}
	
	private View getChild() {
		return child;
	}

	private void setChild(View child) {
		this.child = child;
	}

	public boolean isDisplayCheckmark() {
		return displayCheckmark;
	}

	public void setDisplayCheckmark(boolean displayCheckmark) {
		this.displayCheckmark = displayCheckmark;
	}

	public ImageView getThumbnailImageView() {
		return (ImageView) getChild().findViewById(CommonR.id.thumbnailImage);
	}

	public String getSmallCoverImageUrl() {
		return smallCoverImageUrl;
	}

	private void setSmallCoverImageUrl(String smallCoverImageUrl) {
		this.smallCoverImageUrl = smallCoverImageUrl;
	}

	public Book getBook() {
		return book;
	}

	private void setBook(Book book) {
		this.book = book;
	}
}
