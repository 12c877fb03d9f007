package org.obtebex.android.widgets.richcontent;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.text.Numbers;

/**
 * Base view component for all RichContentView children. Provides support for
 * selection and characteristic determination.
 * 
 */
public abstract class RichContentChildView extends View {
	private RichContentView richContentView;
	private ComponentDescriptor descriptor;
	/**
	 * -1 means "not computed yet"; measured sizes are cached on first use.
	 */
	private int contentWidth = -1;
	private int contentHeight = -1;
	private GestureDetector gestureDetector;



	/**
	 * Constructs a RichContentChildView of the specified parent view for the
	 * descriptor
	 * 
	 * @param context the Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * 
	 * @param parent the parent container of the view
	 * @param child the descriptor from which the view is created
	 */
	public RichContentChildView(Context context, RichContentView parent, ComponentDescriptor child) {
		super(context);
		setRichContentView(parent);
		setDescriptor(child);
		// Only components with an action can take focus, including in touch mode.
		if (child.getAction() != null) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);	
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Measure the content directly instead of using the measure specs.
		this.setMeasuredDimension(getContentWidth(), getContentHeight());
	}

	/* (non-Javadoc)
	 * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A component with an action takes the whole touch: it becomes the parent's last touched
		// view, a tap runs the action and a long press on a picture opens the parent's menu.
		final Persistable cookie = this.getDescriptor().getAction();
		if (cookie == null) {
			return false;
		}
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return getRichContentView().performCookieAction(cookie);
				}

				@Override
				public void onLongPress(MotionEvent e) {
					getRichContentView().showContextMenu();
				}
			});
			// Elsewhere a held finger runs the action when it is lifted, as a tap does.
			gestureDetector.setIsLongpressEnabled(this instanceof RichContentImageView);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getRichContentView().setLastTouchedView(this);
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Get the component descriptor related to the view.
	 * 
	 * @return descriptor
	 */
	public ComponentDescriptor getDescriptor() {
		return this.descriptor;
	}

	/**
	 * Set the component descriptor related to the view
	 * 
	 * @param d descriptor to set
	 */
	private void setDescriptor(final ComponentDescriptor d) {
		this.descriptor = d;
	}

	/**
	 * Get the parent container of the view.
	 */
	public RichContentView getRichContentView() {
		return this.richContentView;
	}

	/**
	 * Set the parent container of the view
	 * 
	 * @param richContentView the parent container
	 */
	private void setRichContentView(final RichContentView richContentView) {
		this.richContentView = richContentView;
	}

	/**
	 * Helper method for getting the content width for calculating the
	 * measure specifications of the views. This method is meant to be 
	 * overridden to provide customized content width.
	 * <p>
	 * NOTE: DO NOT USE THIS METHOD OUTSIDE OF LAYOUT PASS (onMeasure). Use the
	 * getMeasuredWidth to get the exact value used in the onDraw and the
	 * selection calculations.
	 */
	public int getContentWidth() {
		if(contentWidth == -1) {
			// Rounded up so fractional text widths are never clipped.
			setContentWidth(Numbers.ceiling(computeContentWidth()));
		}
		return contentWidth;
	}
	
	protected abstract float computeContentWidth();
	
	/**
	 * Helper method to set content width of the view.
	 * 
	 * @param contentWidth
	 */
	private void setContentWidth(final int contentWidth) {
		this.contentWidth = contentWidth;
	}

	/**
	 * Helper method for getting the content height for calculating the
	 * measure specifications of the views. This method is meant to be 
	 * overridden to provide customized content height.
	 * <p>
	 * NOTE: DO NOT USE THIS METHOD OUTSIDE OF LAYOUT PASS (onMeasure). Use the
	 * getMeasuredHeight to get the exact value used in the onDraw and the
	 * selection calculations.
	 */
	public int getContentHeight() {
		// Unlike the width, the height cache has no reset method, so it stays fixed once computed.
		if(contentHeight == -1) {
			contentHeight = Numbers.ceiling(computeContentHeight());
		}
		return contentHeight;
	}

	/**
	 * Calculates the content height of the view. The result is cached by
	 * {@link #getContentHeight()}.
	 */
	protected abstract float computeContentHeight();

	/**
	 * Clears the cached content width so that it is computed again the next
	 * time {@link #getContentWidth()} is called.
	 */
	public void resetContentWidth(){
		// Call this after the available width changes so the next measure pass recomputes the
		// width.
		setContentWidth(-1);
	}
}
