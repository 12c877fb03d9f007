/*
 * Content view for ebook pages that takes its justification, font colour and leading from
 * application settings. It builds ebook-specific image and text children through the base class's
 * factory methods.
 */
package com.alnenex.android.common.widgets.richcontent;

import android.content.Context;
import android.view.View;

import com.alnenex.android.common.util.EbookContentViews;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.richcontent.descriptors.ImageDescriptor;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.widgets.richcontent.RichContentView;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;

public class EbookContentView extends RichContentView {

	public EbookContentView(Context context, RichContent content, int availableWidth) {
		// Justification must come from a static call because it is passed to the superclass
		// constructor, before any instance method can run.
		super(context, content, availableWidth, isJustifyText());
		setTextColor(EreaderApplications.getApplication().getPreferenceService().getFontColor());
		setLeading(EreaderApplications.getApplication().getPreferenceService().getLeadingValue());
	}

	private static boolean isJustifyText() {
		return EbookContentViews.isJustifyText();
	}

	@Override
	protected View createImageView(ImageDescriptor descriptor) throws Throwable {
		return new EbookContentImageView(getContext(), this, descriptor);
	}
	
	/**
	 * Returning EbookContentTextView lets each text child accept note regions.
	 */
	@Override
	protected EbookContentTextView createTextView(TextualComponentDescriptor descriptor, SafePaint paint, int startingOffset, int endingOffset) {
		return new EbookContentTextView(getContext(), this, startingOffset, endingOffset, descriptor, paint);
	}

}
