/*
 * Lets the user choose whether rising prices are drawn red or green. The choice is saved at once
 * as the "redrise" shared preference and shown by a marker image beside the chosen option. The
 * value on entry is kept in default_red_rise. Each way out of the screen (goBack, the Back key, a
 * right swipe) calls redRiseChanged before finishing, and refresh intents for stocks and ranks are
 * broadcast only when the choice differs from that starting value.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.taldaro.stockadvice.util.NetWork;

public class DisplayConfigActivity extends Activity implements OnGestureListener{

	private GestureDetector mGestureDetector;
	private ImageView img_red_rise, img_green_rise;
	private boolean red_rise = true;
	/**
	 * Value read on entry; compared with red_rise on leaving to decide whether to broadcast.
	 */
	private boolean default_red_rise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		
		mGestureDetector = new GestureDetector(this, this);
		// Every touch on the window is fed to the gesture detector; returning false leaves normal
		// touch handling to the views.
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		img_red_rise = (ImageView)findViewById(R.id.img_red_rise);
		img_green_rise = (ImageView)findViewById(R.id.img_green_rise);
		
		red_rise = NetWork.red_rise(this);
		default_red_rise = red_rise;
		if(red_rise){
			img_red_rise.setVisibility(View.VISIBLE);
		}else{
			img_green_rise.setVisibility(View.VISIBLE);
		}
	}
	
	public void goBack(View v){
		redRiseChanged();
		this.finish();
	}
	
	public void redRise(View v){
		// Writes only when the choice actually changes; commit saves synchronously before the
		// markers swap.
		if(!red_rise){
			SharedPreferences sp = getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("redrise", true);
			editor.commit();
			img_red_rise.setVisibility(View.VISIBLE);
			img_green_rise.setVisibility(View.GONE);
			red_rise = true;
		}
	}
	
	public void greenRise(View v){
		if(red_rise){
			SharedPreferences sp = getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("redrise", false);
			editor.commit();
			img_red_rise.setVisibility(View.GONE);
			img_green_rise.setVisibility(View.VISIBLE);
			red_rise = false;
		}
	}
	
	// tells the quote screens to redraw when the colour scheme changed
	public void redRiseChanged(){
		boolean dif = false;
		Log.i("tof",default_red_rise?"yes":"no");
		Log.i("tof2",red_rise?"yes":"no");
		// Toggling twice restores the starting value, so nothing is broadcast.
		if(default_red_rise != red_rise){
			dif = true;
		}
		if(dif){
			Intent intent = new Intent();
    		intent.setAction("android.intent.action.STOCK_REFRESH");
			intent.putExtra("change", TabStockActivity.CLICKREFRESHCODE);
			sendBroadcast(intent);
			
			intent = new Intent();
			intent.setAction("android.intent.action.RANK_REFRESH");
			sendBroadcast(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys return false without reaching super.onKeyDown.
		boolean b = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			b = true;
			redRiseChanged();
			this.finish();
			break;
		}
		return b;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	// a right swipe closes the screen
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A right swipe needs more than 200 px across, less than 150 px of vertical drift and more
		// than 100 px/s horizontal speed; for example, x going from 50 to 300 with y moving 40
		// passes.
		if (((e2.getX() - e1.getX()) > 200) && (Math.abs(e2.getY() - e1.getY()) < 150)
				&& (Math.abs(velocityX) > 100)) {
			redRiseChanged();
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		// The fling is reported as handled whether or not it closed the screen.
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
