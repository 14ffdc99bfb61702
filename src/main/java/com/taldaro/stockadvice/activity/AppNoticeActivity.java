/*
 * Shows the notice screen and closes it either through goBack, bound from the layout, or through a
 * horizontal fling. Touches on the window's decor view are fed to a GestureDetector that calls
 * back into this activity, and only onFling acts on them.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 系统公告
 */
public class AppNoticeActivity extends Activity implements OnGestureListener {

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		mGestureDetector = new GestureDetector(this, this);
		// Returning false leaves the event unconsumed by this listener, so the view's usual touch
		// handling still runs; the detector's own result is discarded.
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	public void goBack(View v) {
		this.finish();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// a right swipe closes the screen
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a drag from x 100 to x 350 with 40 px of vertical drift at 800 px/s passes all
		// three tests, while the same drag leftward gives a negative difference and is ignored.
		if (((e2.getX() - e1.getX()) > 200) && (Math.abs(e2.getY() - e1.getY()) < 150)
				&& (Math.abs(velocityX) > 100)) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
