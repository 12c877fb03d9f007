/*
 * Describes an image inside a book and produces it as a bitmap sized to the space it will be drawn
 * in. The book entry and the available width and height are fixed at construction. getBitmap
 * subtracts the inherited padding and asks Images to load and scale the named file from that book.
 */
package com.alnenex.android.common.model;

import android.graphics.Bitmap;

import com.alnenex.android.common.util.Images;
import com.alnenex.common.service.book.BookEntry;

import java.io.IOException;

import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDescriptor extends org.obtebex.android.richcontent.descriptors.ImageDescriptor {

	private static final Logger log = LoggerFactory.getLogger(ImageDescriptor.class);

	private BookEntry bookEntry;
	private int availableWidth;
	private int availableHeight;

	public ImageDescriptor(BookEntry bookEntry, ImageAttributes imgAttributes, int availableWidth,
			int availableHeight) {
		super(imgAttributes);
		setBookEntry(bookEntry);
		setAvailableWidth(availableWidth);
		setAvailableHeight(availableHeight);
	}

	public BookEntry getBookEntry() {
		return bookEntry;
	}

	/**
	 * Gets a bitmap for this descriptor scaled to fit the available space minus
	 * padding, or <code>null</code> if the image could not be read.
	 */
	@Override
	public Bitmap getBitmap() {
		Bitmap scaledBitmap = null;

		// Example: 480 by 800 available with padding of 20 and 30 gives a 460 by 770 target. These
		// values are passed on unchanged even if the padding makes them zero or negative.
		int preferredWidth = getAvailableWidth() - getPaddingWidth();
		int preferredHeight = getAvailableHeight() - getPaddingHeight();

		try {
			scaledBitmap = Images.getScaledBitmap(getBookEntry(), getFilename(), preferredWidth, preferredHeight);
		} catch (IOException e) {
			log.warn("Error getting scaled bitmap for book " + bookEntry + " and image filename " + getFilename());
		}

		return scaledBitmap;
	}

	private void setBookEntry(BookEntry bookEntry) {
		this.bookEntry = bookEntry;
	}

	private int getAvailableWidth() {
		return availableWidth;
	}

	private void setAvailableWidth(int availableWidth) {
		this.availableWidth = availableWidth;
	}

	private int getAvailableHeight() {
		return availableHeight;
	}

	private void setAvailableHeight(int availableHeight) {
		this.availableHeight = availableHeight;
	}
}
