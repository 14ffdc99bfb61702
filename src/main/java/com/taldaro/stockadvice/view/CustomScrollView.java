/*
 * Records where each touch went down and, on every move, compares sideways travel with vertical
 * travel from that point; when sideways wins it declines to intercept, otherwise the ScrollView
 * decides as usual.
 */
package com.taldaro.stockadvice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that takes over only vertical drags, so sideways moves stay with its children.
 */
public class CustomScrollView extends ScrollView {

	private float xDown, yDown;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Down at (100,100), move to (130,110): 30 > 10, so false; a tie falls through to
			// super.
			if (Math.abs(ev.getX() - xDown) > Math.abs(ev.getY() - yDown)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
