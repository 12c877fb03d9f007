/*
 * Opens the reader's screens on Android by building intents and starting them from the current
 * activity. Each book viewer variant starts from createBookViewerIntent, which picks the target
 * activity and attaches the BookEntry. The variant then adds at most one extra: a location,
 * alternate content or a link anchor. Subclasses supply the reader activity class used for books
 * that are not dictionaries.
 */
package com.alnenex.android.common.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnenex.android.common.ui.UnlockActivity;
import com.alnenex.android.common.ui.dictionary.DictionaryActivity;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.android.common.ui.reader.ImageViewerActivity;
import com.alnenex.android.common.util.Images;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.ScreenService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.util.Activities;

/**
 * An Android implementation of an Ereader Screen Service
 *
 */
public abstract class AbstractAndroidScreenService extends ScreenService {


	@Override
	public void openBookViewer(BookEntry bookEntry) {
		Activity activity = getCurrentActivity();
		Intent intent = createBookViewerIntent(activity, bookEntry);
		activity.startActivity(intent);
	}

	private Intent createBookViewerIntent(Context context, BookEntry bookEntry) {
		Intent intent;
		// Dictionaries open in DictionaryActivity and, as a side effect of building the intent,
		// are recorded as the last dictionary through the dictionary service; any other book opens
		// in the subclass's reader activity.
		if (Books.isDictionary(bookEntry)) {
			intent = new Intent(context, DictionaryActivity.class);
			EreaderApplications.getApplication().getDictionaryService().setLastDictionary(bookEntry);
		}
		else {
			intent = new Intent(context, getReaderActivityClass());
		}
		Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, bookEntry);
		return intent;
	}

	@Override
	protected void openUnlockScreen(Book book) {
		Activity activity = getCurrentActivity();
		final Intent intent = new Intent(activity, UnlockActivity.class);
		Intents.putObjectExtra(intent, Intents.BOOK, book);
		activity.startActivity(intent);
	}

	/**
	 * Each open call fetches the activity at that moment instead of holding one, so the intent is
	 * started from whichever activity is current.
	 */
	private Activity getCurrentActivity() {
		return Activities.getCurrentActivity();
	}

	@Override
	public void openBookViewer(BookEntry bookEntry, BookLocation location) {
		Activity activity = getCurrentActivity();
		final Intent intent = createBookViewerIntent(activity, bookEntry);
		Intents.putObjectExtra(intent, Intents.BOOK_LOCATION, location);
		activity.startActivity(intent);
	}

	@Override
	public void openBookViewer(BookEntry bookEntry, String alternateContent) {
		Activity activity = getCurrentActivity();
		final Intent intent = createBookViewerIntent(activity, bookEntry);
		intent.putExtra(Intents.ALTERNATE_CONTENT, alternateContent);
		activity.startActivity(intent);
	}


	@Override
	public void openBookViewerForLinkAnchor(BookEntry bookEntry, String linkAnchor) {
		Activity activity = getCurrentActivity();
		final Intent intent = createBookViewerIntent(activity, bookEntry);
		intent.putExtra(Intents.LINK_ANCHOR, linkAnchor);
		activity.startActivity(intent);
	}

	@Override
	public void openImageViewer(BookEntry bookEntry, String imageName) throws Throwable {
		Activity activity = getCurrentActivity();
		final Intent intent = new Intent(activity, ImageViewerActivity.class);
		// The image is decoded before the activity starts, and the bitmap itself travels in the
		// intent; any failure from Images.getBitmap propagates to the caller.
		Intents.putObjectExtra(intent, Intents.BITMAP, Images.getBitmap(bookEntry, imageName));
		activity.startActivity(intent);
	}
	
	protected abstract Class<? extends AbstractReaderActivity> getReaderActivityClass();

}
