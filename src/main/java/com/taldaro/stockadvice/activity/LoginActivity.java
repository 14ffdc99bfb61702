/*
 * Signs the user in with a nickname and password. login validates the fields, shows a progress
 * dialog and runs mLoginTask on a worker thread, which stores the outcome in isLogin and then
 * posts an empty message. mHandler dismisses the dialog and then acts on the outcome. On success
 * it broadcasts an upload request to the stock tab and finishes with RESULT_OK for the caller. On
 * failure it shows a toast and leaves the form open for another try.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taldaro.stockadvice.util.NetWork;

/**
 * 账号登录
 */
public class LoginActivity extends Activity {

	private EditText et_user_name;
	private EditText et_user_password;
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread before it posts and read by the handler; it carries the result
	 * because the posted message holds none.
	 */
	private boolean isLogin = false;

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (isLogin) {
				// 登录成功后把本地自选股同步到服务器
				Intent intent = new Intent();
				intent.setAction(TabStockActivity.TAB1ACTION);
				intent.putExtra(TabStockActivity.CHANGE, TabStockActivity.UPLOADCODE);
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, R.string.cy_login_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Runnable mLoginTask = new Runnable() {
		public void run() {
			// The name is trimmed, but the password is sent exactly as typed.
			isLogin = NetWork.cy_login(LoginActivity.this, et_user_name.getText().toString().trim(),
					et_user_password.getText().toString());
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_password = (EditText) findViewById(R.id.et_user_password);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));
	}

	public void login(View v) {
		if (TextUtils.isEmpty(et_user_name.getText().toString().trim())) {
			Toast.makeText(this, R.string.please_enter_nickname, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_user_password.getText())) {
			Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			new Thread(mLoginTask).start();
		}
	}

	public void goBack(View v) {
		finish();
	}
}
