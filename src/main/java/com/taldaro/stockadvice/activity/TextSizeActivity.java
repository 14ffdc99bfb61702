/*
 * Lets the user pick the text size shown elsewhere in the app. onCreate reads the current size
 * through NetWork.textsize and shows the one marker image that matches it. Each size handler
 * writes its value to the preferences and moves the marker. A GestureDetector fed from the
 * window's touch events closes the screen on a rightward swipe.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.util.NetWork;

/**
 * Settings screen for one of three text sizes: 17, 20 or 23, saved as int "textsize" in the
 * "com.taldaro.stockadvice" preferences. A rightward fling closes it.
 */
public class TextSizeActivity extends Activity implements GestureDetector.OnGestureListener{

	private ImageView img_small_size;
	private ImageView img_middle_size;
	private ImageView img_big_size;
	
	/**
	 * Mirrors the saved size so each handler can skip a rewrite when that size is already current;
	 * the initial 20 is always replaced in onCreate.
	 */
	private int size=20;
	private GestureDetector mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textsize);
		mGestureDetector = new GestureDetector(this, this); 
		// Feeding every window touch to the detector lets onFling see swipes anywhere on screen;
		// returning false leaves each event to the views' own handling.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		img_small_size=(ImageView) findViewById(R.id.img_small_size);
		img_middle_size=(ImageView) findViewById(R.id.img_middle_size);
		img_big_size=(ImageView) findViewById(R.id.img_big_size);
		size=NetWork.textsize(TextSizeActivity.this);
		// A saved value other than 17, 20 or 23 shows no marker, yet size keeps that value, so any
		// of the three buttons will then save.
		switch (size) 
		{
		case 17:
			img_small_size.setVisibility(View.VISIBLE);
			break;
		case 20:
			img_middle_size.setVisibility(View.VISIBLE);
			break;
		case 23:
			img_big_size.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	public void goBack(View v)
	{
		finish();
	}

	public void bigSize(View v)
	{
		// commit writes synchronously before the markers swap; middleSize and smallSize follow the
		// same steps with 20 and 17, hiding the other two markers.
		if(size!=23)
		{
		SharedPreferences sp=getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("textsize", 23);
		editor.commit();
		img_big_size.setVisibility(View.VISIBLE);
		img_middle_size.setVisibility(View.GONE);
		img_small_size.setVisibility(View.GONE);
		size=23;
		}
	}
	public void middleSize(View v)
	{
		if(size!=20)
		{
		SharedPreferences sp=getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("textsize", 20);
		editor.commit();
		img_big_size.setVisibility(View.GONE);
		img_middle_size.setVisibility(View.VISIBLE);
		img_small_size.setVisibility(View.GONE);
		size=20;
		}
	}
	public void smallSize(View v)
	{
		if(size!=17)
		{
		SharedPreferences sp=getSharedPreferences("com.taldaro.stockadvice", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("textsize", 17);
		editor.commit();
		img_big_size.setVisibility(View.GONE);
		img_middle_size.setVisibility(View.GONE);
		img_small_size.setVisibility(View.VISIBLE);
		size=17;
		}
	}
	@Override
	// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发 
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	// 用户按下触摸屏、快速移动后松开
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs a rightward move of over 200 px with under 150 px vertical drift and more than 100
		// px/s horizontal speed. For example, x 100 to 350 with y 300 to 340 at 800 px/s gives dx
		// 250 and dy 40, so the screen finishes with the push-left animation; a leftward swipe has
		// negative dx and is ignored.
		if(e2.getX() - e1.getX() > 200 &&  
		         Math.abs(e2.getY() - e1.getY()) < 150 && 
		         Math.abs(velocityX) > 100 ) {  
			finish();
		    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		// Reports the fling as handled whether or not the screen closed.
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	// 用户按下触摸屏，并拖动，由1个ACTION_DOWN, 多个ACTION_MOVE触发 
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
}
