package com.taldaro.stockadvice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-to-refresh. Pulling down at the top of the list (or on the empty view) shows
 * 下拉刷新, then 松开刷新 once pulled far enough; letting go there shows 正在刷新 and calls the
 * listener's onRefresh, as scrollToUpdate does. onRefreshComplete hides the header again.
 * A child given in XML becomes the list's empty view; otherwise setEmptyText makes a text one.
 */
public class PullDownListView extends FrameLayout {

	public ListView mListView;
	/**
	 * False while a child (e.g. a picture pager in a list header) owns the touch: no pull then.
	 */
	public boolean canScroll = true;
	/**
	 * First visible position and its top offset, kept up to date while the list scrolls.
	 */
	public int last_item;
	public int last_top;

	private TextView tv_header;
	private FrameLayout fl_body;
	private TextView tv_empty;
	private OnRefreshListener mRefreshListener;
	private boolean isRefreshing = false;
	private int pullDistance;// 松开即刷新的下拉距离
	private int touchSlop;
	private float downX, downY;

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		pullDistance = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		tv_header = new TextView(context);
		tv_header.setGravity(Gravity.CENTER);
		tv_header.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		tv_header.setTextColor(Color.GRAY);
		tv_header.setVisibility(View.GONE);
		ll.addView(tv_header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		fl_body = new FrameLayout(context);
		mListView = new ListView(context);
		fl_body.addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.addView(fl_body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getChildCount() > 0) {
					last_item = firstVisibleItem;
					last_top = view.getChildAt(0).getTop();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children from XML come after the one added in init: the first becomes the empty view,
		// below the refresh header.
		if (getChildCount() > 1) {
			View empty = getChildAt(1);
			removeView(empty);
			fl_body.addView(empty);
			mListView.setEmptyView(empty);
		}
	}

	public void setRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * There is no built-in "more" row: every screen adds its own footer and passes false.
	 */
	public void setMore(boolean isMore) {
	}

	/**
	 * The text shown when the list has no rows.
	 */
	public void setEmptyText(String text) {
		if (mListView.getEmptyView() == null) {
			tv_empty = new TextView(getContext());
			tv_empty.setGravity(Gravity.CENTER);
			tv_empty.setTextColor(Color.GRAY);
			fl_body.addView(tv_empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mListView.setEmptyView(tv_empty);
		}
		if (tv_empty != null) {
			tv_empty.setText(text);
		}
	}

	/**
	 * Shows the refreshing state (with showHeader) and calls the listener's onRefresh at once.
	 */
	public void scrollToUpdate(boolean showHeader) {
		isRefreshing = true;
		if (showHeader) {
			tv_header.setText("正在刷新");
			tv_header.setVisibility(View.VISIBLE);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		tv_header.setVisibility(View.GONE);
	}

	/**
	 * True when the list shows its first row from the top, or shows nothing.
	 */
	private boolean isAtTop() {
		if (mListView.getVisibility() != View.VISIBLE || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canScroll || isRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A downward drag at the top is a pull; everything else stays with the list.
			return dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScroll || isRefreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. on an empty view.
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dy > touchSlop) {
				tv_header.setText(dy > pullDistance ? "松开刷新" : "下拉刷新");
				tv_header.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dy > pullDistance) {
				scrollToUpdate(true);
			} else {
				tv_header.setVisibility(View.GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tv_header.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
