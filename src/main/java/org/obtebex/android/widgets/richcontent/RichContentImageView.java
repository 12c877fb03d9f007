package org.obtebex.android.widgets.richcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.obtebex.android.richcontent.descriptors.ImageDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichContentImageView extends RichContentChildView {

	private static final Logger log = LoggerFactory.getLogger(RichContentImageView.class);

	/**
	 * Constructs a RichContentImageView of the specified parent view for the descriptor
	 * <b>Note:</b> For Android specifically, if this is being added as a child to a parent view
	 * onMeasure(int widthMeasureSpec, int heightMeasureSpec) must be overridden so that it calls
	 * setMeasuredDimension(getContentWidth(), getContentHeight());
	 * 
	 * @param context the Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * 
	 * @param richContentView the parent container of the view
	 * @param descriptor the descriptor from which the view is created
	 */
	public RichContentImageView(final Context context, final RichContentView richContentView, final ImageDescriptor descriptor) {
		super(context, richContentView, descriptor);
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentHeight()
	 */
	protected float computeContentHeight() {
		// On any failure the size falls back to 0, so a broken image takes up no space instead of
		// aborting layout.
		float height = 0;
		try {
			height = this.getImageDescriptor().getHeight();
		} catch (final Throwable t) {
			// The filename is logged to point to the failing image; the getter is called again
			// here, so it must not throw in turn.
			log.error("Error getting image height: " + this.getImageDescriptor().getFilename(), t);
		}
		return height;
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentWidth()
	 */
	protected float computeContentWidth() {
		float width = 0;
		try {
			width = this.getImageDescriptor().getWidth();
		} catch (final Throwable t) {
			log.error("Error getting image width: " + this.getImageDescriptor().getFilename(), t);
		}
		return width;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		try { 
			// The bitmap is drawn offset by its own padding inside the view.
			canvas.drawBitmap(this.getImageDescriptor().getBitmap(), this.getImageDescriptor().getLeftPadding(), this.getImageDescriptor().getTopPadding(), paint);
		} catch (final Throwable t) {
			// Drawing errors are logged and swallowed, so one bad image does not stop the rest
			// from drawing.
			log.error("Error displaying image: " + this.getImageDescriptor().getFilename(), t);
		}
	}

	public ImageDescriptor getImageDescriptor() {
		return (ImageDescriptor)this.getDescriptor();
	}
}
