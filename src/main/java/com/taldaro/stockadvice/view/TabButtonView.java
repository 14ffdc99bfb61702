/*
 * A tab button with a title centred in a RelativeLayout and an icon to its left. The icon is
 * shown, together with a white background, only while the button is selected.
 */
package com.taldaro.stockadvice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaro.stockadvice.activity.R;

public class TabButtonView extends RelativeLayout {
	
	private Context context;
	private TextView tv_title;
	private ImageView iv_icon;
	
	public TabButtonView(Context context) {
		super(context);
		init(context);
	}
	
	public TabButtonView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		
		tv_title = new TextView(context);
		// The id lets the icon be placed LEFT_OF the title.
		tv_title.setId(1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);//将文字居中
		addView(tv_title,lp);
		
		iv_icon = new ImageView(context);
		RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The icon shares the title's vertical centre, and its 8 px of right padding is the gap to
		// the title. INVISIBLE, unlike GONE, keeps the icon's space while it is hidden.
		iv_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iv_lp.addRule(RelativeLayout.LEFT_OF, 1);
		iv_icon.setPadding(0, 0,8, 0);
		iv_icon.setImageResource(R.drawable.icon_begin);
		iv_icon.setVisibility(View.INVISIBLE);
		addView(iv_icon,iv_lp);
	}
	
	public void setTitle(String title){
		if(tv_title != null)
			tv_title.setText(title);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// The super call also passes the selected state on to the title and icon views.
		super.setSelected(selected);
		
		if(selected){
			iv_icon.setVisibility(View.VISIBLE);
			setBackgroundColor(Color.WHITE);
		}
		else{
			iv_icon.setVisibility(View.INVISIBLE);
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
