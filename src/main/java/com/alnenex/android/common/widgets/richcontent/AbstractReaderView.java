/*
 * Reader-specific content view that picks a context menu based on the last touched child and
 * passes component actions to the owning reader activity. The activity given to the constructor is
 * kept so that performCookieAction can reach its book viewer helper. Subclasses supply the book
 * entry.
 */
package com.alnenex.android.common.widgets.richcontent;

import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.common.model.EbookContent;
import com.alnenex.common.service.book.BookEntry;

import org.obtebex.android.widgets.richcontent.RichContentImageView;
import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.rt.persistence.Persistable;

public abstract class AbstractReaderView extends EbookContentView {

	private AbstractReaderActivity readerActivity;

	public AbstractReaderView(AbstractReaderActivity readerActivity,RichContent content, int availableWidth) {
		super(readerActivity, content, availableWidth);
		setReaderActivity(readerActivity);
	}

	/**
	 * Inflates the image menu when the last touched child is a RichContentImageView and the
	 * general content menu otherwise, and only then lets the base class add its own handling.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		MenuInflater mi = new MenuInflater(getContext());
		View lastTouchedView = getLastTouchedView();
		if (lastTouchedView instanceof RichContentImageView) {
			mi.inflate(CommonR.menu.ebook_image_content_context_common, menu);
		} else {
			mi.inflate(CommonR.menu.ebook_content_context_common, menu);
		}
		super.onCreateContextMenu(menu);
	}

	/**
	 * A null cookie counts as unhandled (false). Any other cookie is cast to ComponentAction, so
	 * it must be one, and the helper's result is returned as is.
	 */
	@Override
	protected boolean performCookieAction(Persistable cookie) {

		boolean handled = false;

		if (cookie != null) {
			ComponentAction action = (ComponentAction) cookie;
			handled = getReaderActivity().getBookViewerHelper().performCookieAction(action);
		}

		return handled;
	}

	protected abstract BookEntry getBookEntry();

	protected EbookContent getEbookContent() {
		return (EbookContent) getContent();
	}

	private AbstractReaderActivity getReaderActivity() {
		return readerActivity;
	}
	private void setReaderActivity(AbstractReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}
}
