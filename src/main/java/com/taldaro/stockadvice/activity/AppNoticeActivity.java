package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 系统公告
 */
public class AppNoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
	}

	public void goBack(View v) {
		this.finish();
	}
}
