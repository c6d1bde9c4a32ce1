/*
 * ListView that takes over a touch stream only when ListView's own interception and a
 * horizontal-fling check both agree. A flingThreshold of 0 means any sideways fling counts.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {

	private GestureDetector gestureDetector;
	private float flingThreshold = 0;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(new FlingListener());
		setFadingEdgeLength(0);
		setFocusable(false);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.gestureDetector = new GestureDetector(new FlingListener());
		setFocusable(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(false);
		// The non-short-circuit & still feeds every event to the detector when super returns
		// false, so the detector sees the down event that a fling needs.
		return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
	}

	class FlingListener extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// e1 is the down event: a down at x 200 and a release at x 120 move 80 to the left,
			// which with nonzero speed returns true.
			if (e1.getX() - e2.getX() > flingThreshold
					&& Math.abs(velocityX) > flingThreshold)
				return true;

			if (e2.getX() - e1.getX() > flingThreshold
					&& Math.abs(velocityX) > flingThreshold)
				return true;

			return false;
		}

	}
}
