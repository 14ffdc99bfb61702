/*
 * Shows the settings screen: the login state with the user's name and avatar, buttons that open
 * other screens, and an app-version row that lights up only when a background check finds a newer
 * build. initUI fills the login views and starts mTask on a new thread. mTask calls a SOAP
 * service, stores the answer in versioninfo, and posts arg1 0 or -1 to mHandler. On the main
 * thread, mHandler then reveals the version views and sets isNeedUp, which the version row's click
 * listener reads. Avatars come from NetWork's local cache or, when absent, from DownloadImageTask,
 * which checks the view's tag so only the current face URL is drawn.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.util.NetWork;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 个人配置界面
 */
public class ConfigActivity extends Activity {
	private TextView tv_is_logined;
	private TextView tv_login_id;
	private TextView tv_check;
	private ImageView user_photo;
	public static final int LOGIN = 101;
	private String username;
	private String face;
	private View app_info_itemView;
	private TextView app_version_code;
	private ImageView app_new_icon;
	private ImageView app2;
	private boolean isNeedUp = false;
	/**
	 * Holds code, version and download url at indices 0, 1 and 2 when the service reports a newer
	 * build; null means no update. The worker thread writes it and mHandler reads it after the
	 * message arrives.
	 */
	private String[] versioninfo;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. An arg1 of -1
	 * means the check threw; 0 means it finished, and versioninfo then decides whether the update
	 * views appear.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case -1:
				Toast.makeText(ConfigActivity.this, R.string.show_error, Toast.LENGTH_LONG).show();
				break;
			case 0:
				if (versioninfo != null) {
					app_version_code.setVisibility(View.VISIBLE);
					app_new_icon.setVisibility(View.VISIBLE);
					app2.setVisibility(View.VISIBLE);
					// versioninfo[1] is the version field of the JSON reply, so a reply version of
					// "2.1" is shown as "2.1版".
					app_version_code.setText(versioninfo[1] + "版");
					isNeedUp = true;
				} else {
					isNeedUp = false;
				}
				break;
			}
		}
	};
	/**
	 * 工作线程 自动监测版本更新
	 */
	private Runnable mTask = new Runnable() {
		public void run() {
			// prepare must come before loop. The looper is quit before loop, so loop only
			// delivers what is already queued (a Toast's show) and the thread then ends.
			Looper.prepare();
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						"com.taldaro.stockadvice.activity", 0);
				// The numeric versionCode is sent as text, so a code of 12 goes out as "12".
				String nowversionName = String.valueOf(pi.versionCode);
				if (TextUtils.isEmpty(nowversionName)) {
					nowversionName = "0";
				}

				SoapObject rpc = new SoapObject(
						"http://mobileclient.service.stockapp.example",
						"getApp_android_version");
				// 传入应用名和当前版本号
				rpc.addProperty("in0", "StockAdvice");
				rpc.addProperty("in1", nowversionName);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(
						"http://service.stockapp.example//ws/NewStockMobileClientService");
				ht.debug = true;
				ht.call(
						"http://mobileclient.service.stockapp.example#getApp_android_version",
						envelope);
				SoapObject result = (SoapObject) envelope.bodyIn;
				// The first property of the reply body is a string. It is either the marker "no
				// value" or a JSON object with code, version and url; a missing key throws
				// JSONException and ends in the catch below.
				String strResult = result.getProperty(0).toString();
				if ("no value".equals(strResult)) {
					versioninfo = null;
				} else {
					JSONObject root = new JSONObject(strResult);
					String codeString = root.getString("code");
					String version = root.getString("version");
					String appurl = root.getString("url");
					versioninfo = new String[3];
					versioninfo[0] = codeString;
					versioninfo[1] = version;
					versioninfo[2] = appurl;
				}
				// The message is sent only after versioninfo is assigned, so the handler reads the
				// final value.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		initUI();
		// isNeedUp stays false until mHandler handles a successful check with an update. A tap
		// before then, or after a failed check, shows the already-newest toast instead of opening
		// VersionActivity.
		app_info_itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNeedUp) {
					Toast.makeText(ConfigActivity.this,
							R.string.app_already_new, Toast.LENGTH_LONG).show();
				} else {
					version(v);
				}
			}
		});
	}

	/**
	 * Views must be bound before the version thread starts, because mHandler writes to
	 * app_version_code, app_new_icon and app2 when the reply comes back.
	 */
	private void initUI() {
		tv_is_logined = (TextView) findViewById(R.id.is_logined);
		tv_login_id = (TextView) findViewById(R.id.login_id);
		tv_check = (TextView) findViewById(R.id.tv_check);
		user_photo = (ImageView) findViewById(R.id.user_photo);
		username = NetWork.getUSERNAME(this);
		face = NetWork.getUSERFACE(this);
		if (TextUtils.isEmpty(username)) {
			tv_is_logined.setText("未登录");
			user_photo.setImageResource(R.drawable.user_photo);
			tv_login_id.setText(getString(R.string.id, ""));
			tv_check.setText("登录");
		} else {
			tv_is_logined.setText("已登录");
			// The tag records which face URL this ImageView currently wants; DownloadImageTask
			// compares against it both before fetching and before drawing the result.
			user_photo.setTag(face);
			Bitmap bitmap = NetWork.getLocalBitmap(face);
			if (bitmap == null) {

				DownloadImageTask task = new DownloadImageTask(user_photo,
						face);
				task.execute();
			} else {
				user_photo.setImageBitmap(bitmap);
			}
			tv_login_id.setText(getString(R.string.id, username));
			tv_check.setText("退出");
		}
		app_info_itemView = findViewById(R.id.app_info_item);
		app_version_code = (TextView) findViewById(R.id.app_version_code);
		app_new_icon = (ImageView) findViewById(R.id.app_new_icon);
		app2 = (ImageView) findViewById(R.id.app2);
		app_version_code.setVisibility(View.GONE);
		app_new_icon.setVisibility(View.GONE);
		app2.setVisibility(View.GONE);
		// A new plain thread runs mTask every time the activity is created.
		new Thread(mTask).start();

	}

	/**
	 * Repeats the login block so that a login or logout made on another screen shows here. Because
	 * it also runs right after onCreate, the block is filled twice on first display.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		username = NetWork.getUSERNAME(this);
		face = NetWork.getUSERFACE(this);
		if (TextUtils.isEmpty(username)) {
			tv_is_logined.setText("未登录");
			user_photo.setImageResource(R.drawable.user_photo);
			tv_login_id.setText(getString(R.string.id, ""));
			tv_check.setText("登录");
		} else {
			tv_is_logined.setText("已登录");
			user_photo.setTag(face);
			Bitmap bitmap = NetWork.getLocalBitmap(face);
			if (bitmap == null) {

				DownloadImageTask task = new DownloadImageTask(user_photo,
						face);
				task.execute();
			} else {
				user_photo.setImageBitmap(bitmap);
			}
			tv_login_id.setText(getString(R.string.id, username));
			tv_check.setText("退出");
		}
	}

	/* 先加载本地图片,本地没有获取到再做异步访问获取 */
	class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * The weak reference lets the ImageView be collected if the activity goes away during the
		 * download; once it is cleared, neither stage touches the view.
		 */
		private WeakReference<ImageView> viewReference;
		private String url;

		public DownloadImageTask(ImageView view, String url) {
			viewReference = new WeakReference<ImageView>(view);
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			ImageView view = viewReference.get();
			// The cache is checked again on the worker thread, since another task for the same url
			// may have stored the bitmap meanwhile. If the tag no longer equals url, nothing is
			// fetched and null is returned.
			if (view != null && ((String) view.getTag()).equals(url)) {
				bitmap = NetWork.getLocalBitmap(url);
				if (bitmap == null) {
					Log.i("pic", url);
					bitmap = NetWork.getBitmap(url);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				ImageView view = viewReference.get();
				// The bitmap is cached under its url even when the view no longer wants it, so
				// later lookups find it locally.
				NetWork.setLocalBitmap(url, result);
				if (view != null && ((String) view.getTag()).equals(url)) {
					view.setImageBitmap(result);
				} else {
					this.cancel(true);
				}
			} else {
				this.cancel(true);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 股票搜索按钮
	 * 
	 * @param v
	 */
	public void searchStock(View v) {
		Intent intent = new Intent(this, SearchStockActivity.class);
		startActivity(intent);
	}

	/**
	 * 更新登录与否按钮的UI
	 * 
	 * @param v
	 */
	public void login(View v) {
		// username is empty before login and after logout, where the dialog sets it to "". This
		// makes the button either open LoginActivity for a result or ask to log out.
		if (TextUtils.isEmpty(username)) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, LOGIN);
		} else {
			new AlertDialog.Builder(this)
					.setMessage(R.string.logouting)
					.setPositiveButton(getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored login through NetWork and resets this
									// screen's views. It then broadcasts STOCK_REFRESH with
									// TabStockActivity.REFRESHCODE to any registered receiver.
									NetWork.cy_empty(ConfigActivity.this);
									username = "";
									tv_is_logined.setText("未登录");
									user_photo
											.setImageResource(R.drawable.user_photo);
									tv_login_id.setText(getString(R.string.id,
											""));
									tv_check.setText("登录");
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.STOCK_REFRESH");
									intent.putExtra("change", TabStockActivity.REFRESHCODE);
									sendBroadcast(intent);
								}
							})
					.setNegativeButton(getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * 刷新设置界面
	 * 
	 * @param v
	 */
	public void refresh(View v) {
		Intent intent = new Intent(this, RefreshConfigActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示设置界面
	 * 
	 * @param v
	 */
	public void display(View v) {
		Intent intent = new Intent(this, DisplayConfigActivity.class);
		startActivity(intent);
	}

	/**
	 * 消息设置界面
	 * 
	 * @param v
	 */
	public void message(View v) {
		Intent intent = new Intent(this, MessageConfigActivity.class);
		startActivity(intent);
	}

	/**
	 * 推荐应用
	 * 
	 * @param v
	 */
	public void recommend(View v) {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
	}

	/**
	 * 版本更新
	 * 
	 * @param v
	 */
	public void version(View v) {
		Intent intent = new Intent(this, VersionActivity.class);
		startActivity(intent);
	}

	/**
	 * 系统公告
	 * 
	 * @param v
	 */
	public void gonotice(View v) {
		Intent intent = new Intent(this, AppNoticeActivity.class);
		startActivity(intent);
	}

	/** 设置回调函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for the LOGIN request refreshes the login block; a cancelled login leaves
		// the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOGIN:
				// 登录成功，刷新用户信息
				username = NetWork.getUSERNAME(this);
				face = NetWork.getUSERFACE(this);
				user_photo.setTag(face);
				tv_is_logined.setText("已登录");
				Bitmap bitmap = NetWork.getLocalBitmap(face);
				if (bitmap == null) {
					DownloadImageTask task = new DownloadImageTask(user_photo,
							face);
					task.execute();
				} else {
					user_photo.setImageBitmap(bitmap);
				}
				tv_login_id.setText(getString(R.string.id, username));
				tv_check.setText("退出");
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 按下返回键的回调 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before killing the whole process; every other key gets default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.alert_dialog_exit)
					.setPositiveButton(R.string.alert_dialog_ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).create();
			dialog.show();
			break;
		default:
			return super.onKeyDown(keyCode, event);

		}
		// Returning true marks Back as consumed, so the default handling does not finish the
		// activity.
		return true;
	}
}
