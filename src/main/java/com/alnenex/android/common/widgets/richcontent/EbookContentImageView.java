/*
 * Image view placed inside an EbookContentView. It adds nothing of its own and passes the context,
 * parent view and image descriptor straight to RichContentImageView.
 */
package com.alnenex.android.common.widgets.richcontent;

import android.content.Context;

import org.obtebex.android.richcontent.descriptors.ImageDescriptor;
import org.obtebex.android.widgets.richcontent.RichContentImageView;

/**
 * Image child of an EbookContentView.
 */
public class EbookContentImageView extends RichContentImageView {

	public EbookContentImageView(Context context, EbookContentView ebookContentView, ImageDescriptor descriptor) {
		super(context, ebookContentView, descriptor);
	}
}
