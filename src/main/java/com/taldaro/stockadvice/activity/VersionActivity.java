/*
 * Shows the version screen. On create a worker thread reads this package's versionCode, sends it
 * with the name "StockAdvice" to a SOAP service and stores the reply in versioninfo. mHandler
 * then, on the main thread, shows the returned version and release note and keeps the download
 * URL, which the update button opens in a viewer; until a URL arrives the button does nothing. A
 * failed call shows an error toast, and a rightward swipe closes the screen. getAppVersionName
 * separately returns the installed versionName.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * app版本更新
 */
public class VersionActivity extends Activity implements GestureDetector.OnGestureListener {

	private GestureDetector mGestureDetector;
	private TextView appcode_upd;
	private TextView app_imprint;
	/**
	 * Null until a reply with a URL arrives; onClick returns early while it is null.
	 */
	private String downurl;
	/**
	 * The parsed reply: [0] code, [1] version, [2] URL, [3] release note. It is null when the
	 * service answers "no value".
	 */
	private String[] versioninfo;
	private String imprint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);

		appcode_upd = (TextView) findViewById(R.id.appcode_upd);
		app_imprint = (TextView) findViewById(R.id.imprint);

		new Thread(mTask).start();
		Button btn_update = (Button) findViewById(R.id.btn_update);

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downurl == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(downurl);
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		mGestureDetector = new GestureDetector(this, this);
		this.getWindow().getDecorView()
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mGestureDetector.onTouchEvent(event);
						return false;
					}
				});
	}

	public void goBack(View v) {
		this.finish();
	}

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				// When versioninfo is null the labels keep their layout text and downurl stays
				// null.
				if (versioninfo != null) {
					appcode_upd.setText(versioninfo[1]);
					downurl = versioninfo[2];
					imprint = versioninfo[3];
					app_imprint.setText(imprint);
				}
				break;
			// 网络连接中断
			case -1:
				Toast.makeText(VersionActivity.this, R.string.show_error,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private Runnable mTask = new Runnable() {
		public void run() {
			Looper.prepare();
			try {
				PackageManager pm = getPackageManager();
				// Looks up the package by its fixed name; a NameNotFoundException is caught below
				// and reported as -1.
				PackageInfo pi = pm.getPackageInfo(
						"com.taldaro.stockadvice.activity", 0);
				// The versionCode as a decimal string, so 12 becomes "12"; it is sent as in1.
				String nowversionName = pi.versionCode + "";
				if (TextUtils.isEmpty(nowversionName)) {
					nowversionName = "0";
				}

				SoapObject rpc = new SoapObject(
						"http://newStockMobileClient.service.publisher.example",
						"getApp_android_version");
				rpc.addProperty("in0", "StockAdvice");
				rpc.addProperty("in1", nowversionName);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapSerializationEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(
						"http://service.publisher.example//ws/NewStockMobileClientService");

				ht.debug = true;
				ht.call(
						"http://newStockMobileClient.service.publisher.example#getApp_android_version",
						envelope);
				String strResult = ((SoapObject) envelope.bodyIn)
						.getProperty(0).toString();
				// The literal reply "no value" means there is nothing to show; any other reply
				// must be JSON with code, version, url and imprint, or the call fails with -1.
				if ("no value".equals(strResult)) {
					versioninfo = null;
				} else {
					JSONObject root = new JSONObject(strResult);
					String codeString = root.getString("code");
					String version = root.getString("version");
					String appurl = root.getString("url");

					String imprint = root.getString("imprint");

					// This order matches the indices that mHandler reads.
					versioninfo = new String[4];
					versioninfo[0] = codeString;
					versioninfo[1] = version;
					versioninfo[2] = appurl;
					versioninfo[3] = imprint;
				}

				Message msg = mHandler.obtainMessage();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes on a rightward swipe that moves more than 200 px across, drifts less than 150 px
		// vertically and has a horizontal speed above 100 px/s.
		if (e2.getX() - e1.getX() > 200
				&& Math.abs(e2.getY() - e1.getY()) < 150
				&& Math.abs(velocityX) > 100) {
			finish();
			VersionActivity.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
		// Returns true whether or not the swipe closed the screen.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns the installed versionName of the same fixed package, or an empty string when the
	 * name is null or empty or when the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.taldaro.stockadvice.activity", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
