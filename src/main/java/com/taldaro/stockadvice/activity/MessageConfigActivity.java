/*
 * Shows the push-notification settings screen, with one switch that turns announcement alerts on
 * or off, a text-size label and a right-swipe to close. On create it shows a progress dialog and
 * starts a worker thread that loads the saved switch state from shared preferences. When nothing
 * is saved, that worker asks the push server to turn alerts on and stores "1" if the server
 * accepts. Flipping the switch starts a second worker that sends the new state to the server and
 * stores it locally only when the server accepts it. Both workers report back to the main thread
 * through mHandler, which dismisses the dialog and sets the switch from isAlert4Anno.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.view.SlipButton;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 消息推送设置，与push相关的设置放在该页
 */
public class MessageConfigActivity extends Activity implements
		GestureDetector.OnGestureListener {

	private GestureDetector mGestureDetector;
	/**
	 * Name of the shared preferences file; the setting is kept under key "ywsetting" as "1" (on)
	 * or "0" (off).
	 */
	public static final String USERSP = "com.taldaro.stockadvice";
	private SlipButton slipButton_yw;
	private TextView tv_textsize;
	// 提示信息
	private ProgressDialog progressDialog = null;
	/**
	 * Result of the most recent server request, written by a worker thread and read by mHandler to
	 * choose the success or failure toast.
	 */
	private boolean isSave = false;
	/**
	 * Last state the server accepted or the store held; it starts true, so with no stored value
	 * and a failed request the switch still shows on.
	 */
	private boolean isAlert4Anno = true;
	/**
	 * Runs on the main thread; what 0 ends the initial load and what 1 ends a save.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 0: {
				// The switch is set here rather than in the worker because views may only be
				// touched on the main thread.
				slipButton_yw.setCheck(isAlert4Anno);
				this.removeCallbacks(mTasks);
				break;
			}
			case 1: {
				// Example: the user turns the switch from off to on and the server reply lacks
				// "true", so isSave is false, the failure toast shows, and isAlert4Anno, still
				// false, turns the switch back off.
				Toast.makeText(MessageConfigActivity.this,
						isSave ? R.string.save_sucess : R.string.save_failure,
						Toast.LENGTH_SHORT).show();
				// 保存失败时开关回到已保存的状态
				slipButton_yw.setCheck(isAlert4Anno);
				this.removeCallbacks(mSaveSettingTasks);
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * 处理耗时操作，获取推送设置
	 */
	private Runnable mTasks = new Runnable() {
		public void run() {
			Looper.prepare();
			// Sets isAlert4Anno before message 0 is sent, so the handler reads the finished value.
			getStocksPushData();
			// android的规定，不能在业务线程里更新UI
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * 处理耗时操作，保存推送设置
	 */
	private Runnable mSaveSettingTasks = new Runnable() {
		public void run() {
			Looper.prepare();
			// The switch has already changed when OnChanged fires, so its current state is the
			// value to send: checked gives "1", unchecked gives "0".
			String ggFlag = slipButton_yw.isChecked() ? "1" : "0";

			// The device ID from TelephonyManager is sent as the token.
			String token = getIMIE();
			String url = "http://push.publisher.example/mobile/aigu/pushSetting.jsp?token="
					+ token
					+ "&openflag="
					+ ggFlag
					+ "&begintime=08:00&endtime=23:00&soundflag=1&type=2";
			// Blocks this worker thread for the whole HTTP exchange.
			isSave = ywsetting(url);
			// The local store and isAlert4Anno change only after the server accepts, so a failed
			// save leaves both at the previous state.
			if (isSave) {
				localData(MessageConfigActivity.this, ggFlag);
				isAlert4Anno = "1".equals(ggFlag);
			}
			// android的规定，不能在业务线程里更新UI
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_config);

		slipButton_yw = (SlipButton) findViewById(R.id.slip_btn_yw);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));
		// Every change starts a new save thread; nothing here waits for an earlier save to finish.
		slipButton_yw.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				new Thread(mSaveSettingTasks).start();
			}
		});

		tv_textsize = (TextView) findViewById(R.id.tv_textsize);

		mGestureDetector = new GestureDetector(this, this);
		this.getWindow().getDecorView()
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the decor view go on handling the event itself; the
						// detector only watches for the closing swipe.
						mGestureDetector.onTouchEvent(event);
						return false;
					}
				});

		// The dialog stays up until mHandler receives message 0 from mTasks.
		progressDialog.show();
		new Thread(mTasks).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Maps the value from NetWork.textsize to a label: 23 is big, 20 medium and 17 small; any
		// other value leaves the label as laid out.
		int size = NetWork.textsize(this);
		switch (size) {
		case 23:
			tv_textsize.setText(R.string.textsize_big);
			break;
		case 20:
			tv_textsize.setText(getString(R.string.textsize_mid));
			break;
		case 17:
			tv_textsize.setText(R.string.textsize_small);
			break;
		default:
			break;
		}
	}

	public void goBack(View v) {
		this.finish();
	}

	/**
	 * The label is refreshed in onResume when this screen comes back to the front after
	 * TextSizeActivity.
	 */
	public void setTextSize(View v) {
		Intent intent = new Intent(MessageConfigActivity.this,
				TextSizeActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取本地存储的推送设置信息
	 */
	protected void getStocksPushData() {
		// Runs on the mTasks worker. A stored "0" sets isAlert4Anno to false and sends nothing. An
		// empty or missing value sends a request with openflag=1 and stores "1" only if it
		// succeeds, so after a failure the next launch tries again. Any exception is printed and
		// leaves the fields as they were.
		try {
			SharedPreferences sp = this.getSharedPreferences(USERSP,
					MODE_PRIVATE);
			String ywsettingString = sp.getString("ywsetting", "");
			if (ywsettingString != null && !"".equals(ywsettingString)) {
				isAlert4Anno = "1".equals(ywsettingString);
			} else {
				// IMEI代码
				String token = getIMIE();
				String url = "http://push.publisher.example/mobile/aigu/pushSetting.jsp?token="
						+ token
						+ "&openflag=1&begintime=08:00&endtime=23:00&soundflag=1&type=2";
				// 本地无设置时，向服务端提交默认全部打开
				isSave = ywsetting(url);
				if (isSave) {
					localData(this, "1");
					isAlert4Anno = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void localData(Context context, String isopenString) {
		SharedPreferences sp = context.getSharedPreferences(USERSP,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ywsetting", isopenString);
		// commit writes to disk before returning; both callers run on worker threads, not the main
		// thread.
		editor.commit();
	}

	/**
	 * 发送HTTP请求，保存设置
	 */
	private static boolean ywsetting(String url) {
		// Returns true only when the reply has status 200 and its body contains the text "true"
		// somewhere; any other status, or an IOException, gives false.
		boolean ok = false;
		HttpParams httpParams = new BasicHttpParams();
		// The 30000 ms limit applies to setting up the connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity());
				if (result.contains("true")) {
					ok = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;
	}

	private String getIMIE() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Activity.TELEPHONY_SERVICE);
		// This ID is the token in both push-setting URLs.
		return tm.getDeviceId();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes on a rightward swipe that moves more than 200 px across, drifts less than 150 px
		// vertically and has a horizontal speed above 100 px/s. Example: from (50, 300) to (300,
		// 380) at 500 px/s gives dx 250 and dy 80, so the screen closes.
		if (e2.getX() - e1.getX() > 200
				&& Math.abs(e2.getY() - e1.getY()) < 150
				&& Math.abs(velocityX) > 100) {
			finish();
			MessageConfigActivity.this.overridePendingTransition(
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
}
