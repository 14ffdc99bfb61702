/*
 * Slides a selector bitmap along a row of children in fixed steps, one step per drawn frame.
 * onLayout parks it over the first child, doWork aims it at another child, and work loops until
 * ReachRect snaps it onto the target. Each onDraw sets mSyn, and work then takes one step, clears
 * it and requests the next draw.
 */
package com.taldaro.stockadvice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.taldaro.stockadvice.activity.R;

public class ButtonLayout extends LinearLayout {

	/**
	 * Pixels per frame. From right edge 100 to 340 takes 16 steps; toward 345 the 17th step lands
	 * at 355 and ReachRect pulls it back to 345.
	 */
	private static final short SPEED = 15;

	// Shared by the UI thread (onDraw) and doWork's thread, so both are volatile.
	private volatile boolean mSyn = false;// 确保绘制一次后移动一次
	public volatile boolean mIsStop = false;//工作停止标志位
	private Context mContext;

	private Bitmap mSelecter;
	private Rect mNowRect;
	private Rect mEndRect;

	public ButtonLayout(Context context) {
		super(context);
		init(context);
	}
	public ButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		mSelecter = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.bg5);

		mNowRect = new Rect();
		mEndRect = new Rect();
		// A layout draws nothing of its own by default; onDraw must run to show the selector and
		// to let doWork step.
		setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Each layout pass puts the selector back over child 0.
		getChildAt(0).getHitRect(mNowRect);
	}

	/**
	 * 执行移动区域个体
	 * 
	 * @param v
	 */
	public void doWork(View v) {
		// Only right edges are compared, so a target with the same right edge leaves everything as
		// it is.
		v.getHitRect(mEndRect);

		// 当前结束位置比开始结束位置靠右
		if (mNowRect.right < mEndRect.right) {
			work(new RunForword() {

				@Override
				public void run() {
					mNowRect.left += SPEED;
					mNowRect.right += SPEED;

					// 如果到达开始到结束
					if (mNowRect.right >= mEndRect.right)
						ReachRect();
				}
			});
		} else if (mNowRect.right > mEndRect.right) {// 当前结束位置比开始不知靠左
			work(new RunForword() {

				@Override
				public void run() {
					mNowRect.left -= SPEED;
					mNowRect.right -= SPEED;

					if (mNowRect.right <= mEndRect.right)
						ReachRect();
				}
			});
		}
	}

	private void work(RunForword run) {
		// Cleared on entry, so a stop set before the call is lost. The caller stays in this loop
		// until mIsStop turns true, and the loop advances only as onDraw runs.
		mIsStop = false;
		while (!mIsStop) {

			if (mSyn) {
				run.run();
				mSyn = false;
				postInvalidate();
			}
		}
	}

	private void ReachRect() {
		mNowRect.left = mEndRect.left;
		mNowRect.right = mEndRect.right;

		// 结束工作
		mIsStop = true;
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		time = System.currentTimeMillis() - time;
		Log.i("times", time+"");
		
		// A null source rect scales the whole bitmap into mNowRect.
		canvas.drawBitmap(mSelecter, null, mNowRect, new Paint());
		
		time = System.currentTimeMillis();
		mSyn = true;
	}

	public interface RunForword {
		public void run();
	}
	
	long time = System.currentTimeMillis();
}
