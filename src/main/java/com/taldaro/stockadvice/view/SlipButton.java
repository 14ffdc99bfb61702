package com.taldaro.stockadvice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and tells the listener; setCheck only sets it.
 */
public class SlipButton extends View {

	private boolean nowChoose = false;// 当前状态
	private OnChangedListener chgLsn;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// Track: green when on, gray when off.
		paint.setColor(nowChoose ? Color.rgb(76, 175, 80) : Color.rgb(190, 190, 190));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// Knob: right when on, left when off.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 2, paint);
	}

	/**
	 * A tap (View's own touch handling ends in performClick) flips the state, then tells the
	 * listener.
	 */
	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (chgLsn != null) {
			chgLsn.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public boolean isChecked() {
		return nowChoose;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		chgLsn = l;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
