/*
 * Sets up app-wide behaviour when the process starts. It installs a default handler that logs any
 * uncaught exception's stack trace and ends the process, refreshes the local stock list, and
 * starts StockAdviceNotificationService. The refresh downloads a script-like text, reshapes it
 * into JSON, and replaces rows in the Stock table inside one transaction. The date is saved only
 * after that write succeeds, so a refresh that fails or is skipped for lack of network runs again
 * on the next start.
 */
package com.taldaro.stockadvice.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldaro.stockadvice.service.StockAdviceNotificationService;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.StocksDataBaseOpenHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This handler applies to every thread that has none of its own. The trace is logged under
		// tag cyapp, then the process is killed, with System.exit(10) after it.
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Writer writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				ex.printStackTrace(pw);
				String errorresult = writer.toString();
				Log.i("cyapp", errorresult);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		});
		updateCYStock();
		// The refresh runs on its own thread, so starting the service does not wait for the
		// download.
		startService(new Intent(this, StockAdviceNotificationService.class));
	}

	/**
	 * 每日更新一次股票数据
	 */
	private void updateCYStock() {
		if (!NetWork.checkActiveNetwork(this)) {
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_SHORT).show();
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Dates are compared as yyyy-MM-dd text in the device's default time zone; equal text
		// means today's refresh already succeeded.
		final String nowTime = format.format(new Date());
		final SharedPreferences preferences = getSharedPreferences("com.taldaro.stockadvice",
				MODE_PRIVATE);
		String lastTime = preferences.getString("lastTimeUpdate", "");
		if (nowTime.equals(lastTime)) {
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String data = NetWork
							.getData("http://www.stockapp.example/common/aigushequ/aigustocks.js");
					if (!TextUtils.isEmpty(data)) {
						// Only the first '=' is replaced, turning text shaped like name=[...] into
						// name:[...]. The added braces then make an object whose aigustocks key
						// holds the array.
						data = data.replaceFirst("=", ":");
						data = "{" + data + "}";
						JSONArray stockArray;
						try {
							stockArray = new JSONObject(data)
							.getJSONArray("aigustocks");
							StocksDataBaseOpenHelper stockDBOpenHelper = new StocksDataBaseOpenHelper(
									CyApp.this);
							SQLiteDatabase db = stockDBOpenHelper.getWritableDatabase();
							// CONFLICT_REPLACE deletes any existing row that clashes on a unique
							// constraint and inserts the new one, so repeated refreshes do not
							// duplicate stocks.
							db.beginTransaction();
							JSONObject beanObj;
							for (int i = 0; i < stockArray.length(); i++) {
								beanObj = (JSONObject) stockArray.get(i);
								ContentValues values = new ContentValues(4);
								// Fields F1 to F4 fill id, code, name and abbreviation; a missing
								// field throws JSONException.
								values.put("stockId", beanObj.getString("F1"));
								values.put("stockCode", beanObj.getString("F2"));
								values.put("stockName", beanObj.getString("F3"));
								values.put("stockAbbr", beanObj.getString("F4"));
								db.insertWithOnConflict("Stock", null, values, SQLiteDatabase.CONFLICT_REPLACE);
							}
							db.setTransactionSuccessful();
							db.endTransaction();
							db.close();
							// commit writes synchronously, which is acceptable here because this
							// runs on the background thread.
							preferences.edit().putString("lastTimeUpdate", nowTime).commit();
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
