/*
 * Turns a touch on a horizontal progress bar into a progress value: when the finger lifts, its x
 * position is scaled against the bar's width and max, and the result goes to the listener set by
 * setOnProgressTouchListener, if any.
 */
package org.obtebex.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ProgressBar extends android.widget.ProgressBar {


	private OnProgressTouchListener listener;
	
	public interface OnProgressTouchListener {
		public void onProgressBarTouched(final View w, final int progress);
	}
	
	
	public ProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressBar(final Context context) {
		super(context);
	}
	
	public void setOnProgressTouchListener(final OnProgressTouchListener l) {
		this.listener = l;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		
		if (action == MotionEvent.ACTION_UP) {
			float x_mouse = event.getX();
			float width = this.getWidth();
			// For example, x 50 on a bar 200 wide with max 100 gives scale 0.25 and progress 25; a
			// lift left of the bar gives a negative value, clamped to 0.
			float scaled = x_mouse / width;
			int progress = Math.round(this.getMax() * scaled);
			if (progress < 0) {
				progress = 0;
			}				
			if (this.listener != null) {
				this.listener.onProgressBarTouched(this, progress);
			}
		}
		// Returning true for every action, including ACTION_DOWN, keeps the touch stream coming so
		// that ACTION_UP arrives.
		return true;
	}
}
