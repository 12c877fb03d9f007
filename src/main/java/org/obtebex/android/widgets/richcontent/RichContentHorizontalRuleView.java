package org.obtebex.android.widgets.richcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.obtebex.mobile.richcontent.model.descriptor.HorizontalRuleDescriptor;
import org.obtebex.mobile.richcontent.util.HorizontalRules;

public class RichContentHorizontalRuleView extends RichContentChildView {

	/**
	 * Constructs a RichContentHorizontalRuleView of the specified parent view for the descriptor
	 * <b>Note:</b> For Android specifically, if this is being added as a child to a parent view
	 * onMeasure(int widthMeasureSpec, int heightMeasureSpec) must be overriden so that it calls
	 * setMeasuredDimension(getContentWidth(), getContentHeight());
	 * 
	 * @param context the Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * 
	 * 
	 * @param richContentView the parent container of the view
	 * @param descriptor the descriptor from which the view is created
	 */
	public RichContentHorizontalRuleView(final Context context, final RichContentView richContentView, final HorizontalRuleDescriptor descriptor) {
		super(context, richContentView, descriptor);
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentHeight()
	 */
	protected float computeContentHeight() {
		return getRuleDescriptor().getHeight();
	}

	/* (non-Javadoc)
	 * @see org.obtebex.android.widgets.richcontent.RichContentChildView#computeContentWidth()
	 */
	protected float computeContentWidth() {
		// A rule always takes the full available width of the parent view.
		return getRichContentView().getAvailableWidth();
	}

	protected void onDraw(Canvas canvas) {

		// Use android.graphic.Paint since we don't need a managed paint
		Paint paint = new Paint();

		// The line length is a percentage of the view width and is centered by getLineXPosition.
		int lineLength = HorizontalRules.getLineLength(this.getWidth(), getRuleDescriptor().getPercent());
		int lineXPosition = HorizontalRules.getLineXPosition(this.getWidth(), lineLength);
		int start = getRuleDescriptor().getTopPadding();
		// A default Paint draws a thin black line, and it sits one pixel below the top padding.
		start++;  // Draw the line one pixel below the top padding.
		canvas.drawLine(lineXPosition, start, lineXPosition + lineLength, start, paint);
	}

	private HorizontalRuleDescriptor getRuleDescriptor() {
		return (HorizontalRuleDescriptor)super.getDescriptor(); 
	}
}
