/*
 * Shows one stock's name, price and change rate and lets the user switch two push alerts on or
 * off, kept in step with a remote settings service. Creation reads the stock from the intent and
 * builds the UI. It then shows a progress dialog while a worker thread fetches the current flags
 * into isAlert4Anno, isAlert4Rep and isLoad, and mHandler applies them on the main thread. Each
 * switch change, or the finish button, starts another worker that sends both switch states and
 * reports success through isSave. Leaving by the back button or back key returns alert_refresh so
 * the caller reloads its alert icons.
 */
package com.taldaro.stockadvice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.view.SlipButton;

import org.json.JSONObject;

/**
 * 股票警报设置
 * 
 */
public class StockAlertActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private GestureDetector mGestureDetector;

	private SlipButton slipButton_anno;
	private SlipButton slipButton_report;
	/**
	 * Both flags start true and are overwritten only when the fetch returns ret 0; isLoad and
	 * isSave are written on worker threads and read in mHandler after the matching message
	 * arrives.
	 */
	private boolean isAlert4Anno = true;
	private boolean isAlert4Rep = true;
	private PriceBean bean = null;
	private ProgressDialog progressDialog = null;
	private boolean isSave = false;
	private boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_alert);
		initUI();
		initAPP();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so a swipe over any
		// child view can still close the screen through onFling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void initUI() {
		mGestureDetector = new GestureDetector(this, this);
		// The caller must put a PriceBean under priceBean; StockEditActivity does this from its
		// alert button.
		bean = (PriceBean) getIntent().getExtras().get("priceBean");

		final String AIGU_URL = "http://www.stockportal.example/node_21864.htm";
		final String AIGU = "爱股快信";

		TextView tv_info = (TextView) findViewById(R.id.tv_stock_info);
		// Price and rate are formatted with %.2f, so a value of 1.234 shows as 1.23.
		tv_info.setText(bean.getName() + " 	 最新价:"
				+ String.format("%.2f", NetWork.String2Float(bean.getNowPrice()))
				+ "   涨跌幅:"
				+ String.format("%.2f", NetWork.String2Float(bean.getRate())) + "%");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		slipButton_anno = (SlipButton) findViewById(R.id.slip_btn_anno);
		slipButton_report = (SlipButton) findViewById(R.id.slip_btn_report);
		TextView tv_hint = (TextView) findViewById(R.id.tv_download_hint);
		String hint = tv_hint.getText().toString();
		Spannable ss = new SpannableString(hint);
		// The link and blue colour cover only the first occurrence of the AIGU label in the
		// layout's hint text.
		int start = hint.indexOf(AIGU);
		int end = start + AIGU.length();
		ss.setSpan(new URLSpan(AIGU_URL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                                                                                
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_hint.setText(ss);
        // Without LinkMovementMethod the URLSpan would be drawn but would not open on tap.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));

		// A change on either switch saves the current states of both switches at once, and without
		// showing the progress dialog.
		slipButton_anno.SetOnChangedListener(new SlipButton.OnChangedListener() {

			public void OnChanged(boolean CheckState) {

				new Thread(mSaveSettingTasks).start();
			}
		});
		
		slipButton_report.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			public void OnChanged(boolean CheckState) {
				
				new Thread(mSaveSettingTasks).start();
			}
		});
	}
	
	private void initAPP(){
		// The dialog stays up until mHandler receives the load result and dismisses it.
		progressDialog.show();
		new Thread(mTasks).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				if (isLoad) {
					slipButton_anno.setCheck(isAlert4Anno);
					slipButton_report.setCheck(isAlert4Rep);
				} else {
					Toast.makeText(StockAlertActivity.this, R.string.show_error, Toast.LENGTH_SHORT).show();
				}
				this.removeCallbacks(mTasks);
				break;
			case 1:
				Toast.makeText(StockAlertActivity.this, isSave ? R.string.save_sucess : R.string.save_failure, Toast.LENGTH_SHORT).show();
				this.removeCallbacks(mSaveSettingTasks);
				break;
			}
		};
	};

	private Runnable mTasks = new Runnable() {
		public void run() {
			// Looper.prepare gives the worker its own looper; quitSafely before loop makes loop
			// deliver only messages already due and then return, so the thread ends.
			Looper.prepare();
			getStocksPushData();
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	private Runnable mSaveSettingTasks = new Runnable() {
		public void run() {
			Looper.prepare();
			String ggFlag;
			// Flags are sent as "1" for on and "0" for off, the same form the load reads back.
			if(slipButton_anno.isChecked())
				ggFlag = "1";
			else
				ggFlag = "0";
			String reportFlag;
			if(slipButton_report.isChecked())
				reportFlag = "1";
			else
				reportFlag = "0";
			isSave = NetWork.saveAlertSetting(bean.getFullId(), ggFlag, reportFlag, StockAlertActivity.this);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	protected void getStocksPushData() {

		try {
			String cy_url = "http://cy.stockportal.example/portal_api.php?mod=stock&code=get_push_settings&secuCode="
					+ bean.getFullId();
			String s_json = NetWork.getResponse(this, cy_url, 3);
			JSONObject root = new JSONObject(s_json);
			// Only ret 0 counts as success; any other ret or any exception leaves isLoad false, so
			// mHandler shows an error and leaves the switches untouched.
			if (root.getInt("ret") == 0) {

				JSONObject data = root.getJSONObject("data");
				isAlert4Anno = "1".equals(data.getString("ggFlag")) ? true
						: false;
				isAlert4Rep = "1".equals(data.getString("ybFlag")) ? true
						: false;
				isLoad = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The finish button saves; any other view routed here, such as the back button, returns
	 * alert_refresh true and closes.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.btn_finish){
			saveAlertSetting();
		}else{
			
			Intent it = new Intent();
			it.putExtra("alert_refresh", true);
			setResult(RESULT_OK, it);
			StockAlertActivity.this.finish();
		}
	}
	
	/**
	 * The back key sets the same refresh result before finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("alert_refresh", true);
			setResult(RESULT_OK, it);
			StockAlertActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveAlertSetting(){
		if(progressDialog.isShowing()) 
			progressDialog.dismiss();
		// A dialog already up is dismissed and shown again for this save, and the what-1 message
		// dismisses it.
		progressDialog.show();
		new Thread(mSaveSettingTasks).start();
	}

	/**
	 * 滑动监听 *
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float x_distance = e2.getX() - e1.getX();
		float y_distance = e2.getY() - e1.getY();

		// A rightward swipe closes the screen. For example, a drag from x 40 to x 300 (260 px)
		// that drifts 100 px vertically at 500 px/s passes all three tests. This path sets no
		// result, so the caller gets no alert_refresh.
		if (x_distance > 200 && Math.abs(y_distance) < 150
				&& Math.abs(velocityX) > 100) {
			finish();

			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
