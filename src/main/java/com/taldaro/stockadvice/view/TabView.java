/*
 * A view showing the bg2 drawable. It hides when an animation starts and, once the animation ends,
 * lays itself out at the left margin given to setLP.
 */
package com.taldaro.stockadvice.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taldaro.stockadvice.activity.R;

public class TabView extends View{

	public FrameLayout.LayoutParams mLP;
	
	public TabView(Context context) {
		super(context);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg2));
	}
	
	public void setLP(FrameLayout.LayoutParams lp){
		this.mLP = lp;
	}
	
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		setVisibility(INVISIBLE);
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		clearAnimation();
		// setLP must have been called before an animation ends. The view keeps its top, bottom and
		// measured width.
		layout(mLP.leftMargin, getTop(), mLP.leftMargin + getMeasuredWidth(), getBottom());
		setVisibility(VISIBLE);
	}
}
