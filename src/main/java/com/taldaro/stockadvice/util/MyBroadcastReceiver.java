package com.taldaro.stockadvice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldaro.stockadvice.activity.TabStockActivity;

/**
 * TabStockActivity's receiver for STOCK_REFRESH. It keeps the int extra "change" as its request
 * code, which TabStockActivity.onResume acts on (10, 11, 12). 13, 14 and 101 are acted on here,
 * by the TabStockActivity that registered it (the context a registered receiver is given).
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	private int requestCode;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		requestCode = intent.getIntExtra(TabStockActivity.CHANGE, 0);
		if (context instanceof TabStockActivity) {
			TabStockActivity activity = (TabStockActivity) context;
			switch (requestCode) {
			case TabStockActivity.PUSH_STOCKNEWS_GG:
				activity.push_gg();
				break;
			case TabStockActivity.PUSH_STOCKNEWS_YB:
				activity.push_yb();
				break;
			case TabStockActivity.CLICKREFRESHCODE:
				activity.onRefresh();
				break;
			}
		}
	}
}
