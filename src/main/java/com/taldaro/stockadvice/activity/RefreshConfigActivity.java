/*
 * Lets the user pick how often data refreshes, and closes on a right fling with the same gesture
 * handling as the notice screen. The current rate comes from NetWork.refresh in onCreate and is
 * kept in the refresh field. Each choice button calls setRefresh, which writes the preference,
 * updates the tick images and broadcasts the new rate, but only when the rate actually changes.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.taldaro.stockadvice.util.NetWork;

/**
 * 刷新频率设置：不刷新、30秒、60秒，保存为 int "refresh"（秒，0 为不刷新）
 */
public class RefreshConfigActivity extends Activity implements OnGestureListener {

	private GestureDetector mGestureDetector;
	private ImageView img_refresh_never, img_refresh_30, img_refresh_60;
	/**
	 * Seconds between refreshes, as last loaded or saved. It is compared against each button's
	 * rate to skip redundant saves and broadcasts.
	 */
	private int refresh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh);

		mGestureDetector = new GestureDetector(this, this);
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		img_refresh_never = (ImageView) findViewById(R.id.img_refresh_never);
		img_refresh_30 = (ImageView) findViewById(R.id.img_refresh_30);
		img_refresh_60 = (ImageView) findViewById(R.id.img_refresh_60);

		refresh = NetWork.refresh(this);
		showRefresh();
	}

	public void goBack(View v) {
		this.finish();
	}

	public void refreshNever(View v) {
		setRefresh(0);
	}

	public void refresh30(View v) {
		setRefresh(30);
	}

	public void refresh60(View v) {
		setRefresh(60);
	}

	/**
	 * Exactly one tick shows for 0, 30 or 60; any other stored value, such as 45, leaves all three
	 * hidden.
	 */
	private void showRefresh() {
		img_refresh_never.setVisibility(refresh == 0 ? View.VISIBLE : View.GONE);
		img_refresh_30.setVisibility(refresh == 30 ? View.VISIBLE : View.GONE);
		img_refresh_60.setVisibility(refresh == 60 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 保存新的刷新频率并通知 MainActivity 重设定时器
	 */
	private void setRefresh(int rate) {
		// Tapping the option that is already selected does nothing: there is no preference write
		// and no broadcast.
		if (refresh != rate) {
			SharedPreferences sp = getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("refresh", rate);
			// commit writes synchronously, so the stored value is in place before the broadcast
			// below goes out.
			editor.commit();
			refresh = rate;
			showRefresh();

			Intent intent = new Intent();
			intent.setAction("android.intent.action.REFRESH_RATE_CHANGED");
			// Receivers get the new rate in seconds as the int extra refresh_rate.
			intent.putExtra("refresh_rate", rate);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// a right swipe closes the screen
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Same thresholds as the notice screen: more than 200 px rightward, under 150 px of
		// vertical drift and over 100 px/s of horizontal speed.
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
