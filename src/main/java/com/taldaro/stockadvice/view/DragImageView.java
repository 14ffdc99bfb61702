/*
 * Keeps the picture's placement in one Matrix. Each gesture copies it into savedMatrix at its
 * start, and every move rebuilds the matrix from that copy plus the total offset or scale since
 * then, so steps never compound. mode records whether moves drag, zoom or do nothing.
 */
package com.taldaro.stockadvice.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A full-screen picture: one finger drags it, two fingers zoom it. setScreen_W, setScreen_H and
 * setmActivity come before setImageBitmap, which fits the picture into the screen below the
 * status bar.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Both must be above 0 for setImageBitmap to fit the picture; otherwise the fitting step is
	 * skipped.
	 */
	private int screen_W, screen_H;
	private Activity mActivity;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; each zoom step divides by it.
	 */
	private float oldDist;
	private int mode = NONE;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm == null || screen_W <= 0 || screen_H <= 0) {
			return;
		}
		// The status bar's height is the top of the activity's visible frame.
		Rect frame = new Rect();
		if (mActivity != null) {
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		}
		// Without an activity the frame stays empty, so its top is 0 and the full screen height is
		// used.
		int h = screen_H - frame.top;
		// Example: screen 480x800, status bar 40, picture 960x600: h is 760, scale is min(0.5,
		// 1.27) = 0.5, so the picture is 480x300 placed at (0, 230).
		float scale = Math.min((float) screen_W / bm.getWidth(), (float) h / bm.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((screen_W - bm.getWidth() * scale) / 2, (h - bm.getHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px don't start a zoom; the gesture stays a drag.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; later moves do nothing until a finger goes down
		// again.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// E.g. fingers 100 px apart at the start and 150 px now give a scale of 1.5
					// about the starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	/**
	 * Distance between the first two fingers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
