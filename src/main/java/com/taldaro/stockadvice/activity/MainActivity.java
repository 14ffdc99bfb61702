/*
 * Hosts four tab activities (stock, news, rank, config) in a TabHost and turns tab taps, timer
 * ticks and notification extras into broadcasts that ask those activities to refresh. onCreate
 * builds the tabs, picks the starting tab from whether an auth code exists, registers a receiver
 * for refresh-rate changes and starts the timer. NOTIFICATION_URI extras "0", "1" and "2" choose
 * the tab and which push broadcast is sent, both at launch and in onNewIntent. A daemon Timer
 * posts to mHandler, which broadcasts stock and rank refreshes. On the first resume a background
 * thread posts a JSON visit record to a remote statistics endpoint.
 */
package com.taldaro.stockadvice.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.taldaro.stockadvice.util.NetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("static-access")
public class MainActivity extends TabActivity {
	
	private static final String TAG = "MainActivity";
	/**
	 * Static, so the touch listeners, handler and tab switches all read one shared host; a newly
	 * created instance overwrites it in onCreate.
	 */
	private static TabHost tabHost;
	private RefreshReceiver receiver;
	private Timer timer;
	/**
	 * Seconds between timed refreshes; refresh starts no timer unless this is above 0.
	 */
	private int refresh_rate = 0;
	/**
	 * Cleared after the first onResume and not set true again here, so statistics go out once per
	 * instance.
	 */
	private boolean minimize = true;	//为true时在onResume中发送访问统计
	
	/**
	 * Last NOTIFICATION_URI extra: "2" selects the news tab, "0" and "1" select tab 0 and send a
	 * push broadcast.
	 */
	private String url="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除window title
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
		createTabView("tab1",R.drawable.tab1,new Intent(this, TabStockActivity.class));
		createTabView("tab2",R.drawable.tab2,new Intent(this, NewsActivity.class));
		createTabView("tab3",R.drawable.tab3,new Intent(this, RankActivity.class));
		createTabView("tab4",R.drawable.tab4,new Intent(this, ConfigActivity.class));
		
		//没有授权码时，显示第二个标签
		if(TextUtils.isEmpty(NetWork.getAuthCode(this))){
			tabHost.setCurrentTab(1);
		}else{
			tabHost.setCurrentTab(0);	
		}
		
		//创建广播接收者
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.REFRESH_RATE_CHANGED");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
		
		refresh_rate = NetWork.refresh(this);
		// Must follow the line above, since refresh schedules from refresh_rate.
		refresh();
		
		// Example: a launch extra of "1" shows tab 0 and broadcasts STOCK_REFRESH with
		// change=PUSH_STOCKNEWS_YB; any value other than "0", "1" or "2" just shows tab 0.
		if(getIntent().getExtras()!=null&&getIntent().getExtras().get("NOTIFICATION_URI")!=null){
			url=(String) getIntent().getExtras().get("NOTIFICATION_URI");
			if("2".equals(url)){
				tabHost.setCurrentTab(1);
			}else{
				tabHost.setCurrentTab(0);
				if("0".equals(url)){
					Intent inte=new Intent();
					inte.setAction("android.intent.action.STOCK_REFRESH");
					inte.putExtra("change", TabStockActivity.PUSH_STOCKNEWS_GG);
					sendBroadcast(inte);
				}else if("1".equals(url)){
					Intent inte=new Intent();
					inte.setAction("android.intent.action.STOCK_REFRESH");
					inte.putExtra("change", TabStockActivity.PUSH_STOCKNEWS_YB);
					sendBroadcast(inte);
				}
			}
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getExtras()!=null){
			// gotab takes precedence: when true, tab 0 is shown and any NOTIFICATION_URI in the
			// same intent is ignored.
			if(intent.getExtras().getBoolean("gotab", false)){
				tabHost.setCurrentTab(0);
			}else if(intent.getExtras().get("NOTIFICATION_URI")!=null){
				url=(String) intent.getExtras().get("NOTIFICATION_URI");
				if("2".equals(url)){
					tabHost.setCurrentTab(1);
				}else{
					if("0".equals(url)){
						Intent inte=new Intent();
						inte.setAction("android.intent.action.STOCK_REFRESH");
						inte.putExtra("change", TabStockActivity.PUSH_STOCKNEWS_GG);
						sendBroadcast(inte);
						
					}else if("1".equals(url)){
						Intent inte=new Intent();
						inte.setAction("android.intent.action.STOCK_REFRESH");
						inte.putExtra("change", TabStockActivity.PUSH_STOCKNEWS_YB);
						sendBroadcast(inte);
						
					}
					tabHost.setCurrentTab(0);
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(minimize){
			// statics does blocking HTTP, so it runs on its own thread rather than the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					statics();
				}
			}).start();
		}
		minimize=false;
	}

	@Override
	protected void onDestroy() {
		//停止本实例的定时刷新，重新创建的实例有自己的定时器
		if (timer != null)
			timer.cancel();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 创建Tabhost中的标签
	 */
	private void createTabView(String text, int resid, Intent intent) {
		// Inflated with attachToRoot false because addTab attaches it as the tab indicator.
		RelativeLayout tabIndicator = (RelativeLayout) (LayoutInflater
				.from(MainActivity.this).inflate(R.layout.tab_indicator, tabHost
				.getTabWidget(), false));
		final Button button = (Button) tabIndicator.getChildAt(0);
		// Only the first three tabs get a listener, and each broadcasts only on ACTION_UP while
		// its own tab is already current, so tapping the visible tab refreshes it; returning false
		// leaves the touch for the button's normal handling.
		switch (resid) {
		case R.drawable.tab1:
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (tabHost.getCurrentTab() == 0) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.STOCK_REFRESH");
							intent.putExtra("change", TabStockActivity.CLICKREFRESHCODE);
							MainActivity.this.sendBroadcast(intent);
						}
					}
					return false;
				}
			});
			break;
		case R.drawable.tab2:
			button.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (tabHost.getCurrentTab() == 1) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.NEWS_REFRESH");
							MainActivity.this.sendBroadcast(intent);
						}
					}
					return false;
				}
			});
			
			break;
		case R.drawable.tab3:
			
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (tabHost.getCurrentTab() == 2) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.RANK_REFRESH");
							MainActivity.this.sendBroadcast(intent);
						}
					}
					return false;
				}
			});
			
			break;
		}
		// The drawable id doubles as the tag that changeTab maps back to a tab index.
		button.setTag(resid);
		button.setBackgroundResource(resid);
		tabHost.addTab(tabHost.newTabSpec(text).setIndicator(tabIndicator)
				.setContent(intent));
	}
	
	/**
	 * 标签点击事件
	 * @param view
	 */
	public void changeTab(View view) {
		if (view.getTag() != null) {
			// The tag is the boxed drawable id, so toString then parseInt recovers it; ids outside
			// the four cases change nothing.
			int tabFlag = Integer.parseInt(view.getTag().toString());
			switch (tabFlag) {
			case R.drawable.tab1:
				tabHost.setCurrentTab(0);
				break;
			case R.drawable.tab2:
				tabHost.setCurrentTab(1);
				break;
			case R.drawable.tab3:
				tabHost.setCurrentTab(2);
				break;
			case R.drawable.tab4:
				tabHost.setCurrentTab(3);
				break;
			}
		}
	}
	
	/**
	 * 按刷新频率定时刷新
	 */
	public void refresh() {
		// Cancelling first keeps a rate change from stacking a second timer on the old one.
		if (timer != null)
			timer.cancel();
		if (refresh_rate > 0) {
			timer = new Timer(true);
			// Example: refresh_rate 30 gives a first tick after 30000 ms, then one every 30000 ms;
			// the 1000L keeps the multiply in long arithmetic.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// A freshly obtained message has arg1 0, so every tick hits case 0 in
					// handleMessage.
					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}, refresh_rate * 1000L, refresh_rate * 1000L);
		}
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity and the
	 * broadcasts leave that thread rather than the timer thread.
	 */
	final Handler mHandler = new Handler() {
		// 定义处理消息的方法
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				Intent intent=new Intent();
				intent.setAction("android.intent.action.STOCK_REFRESH");
				intent.putExtra("change", TabStockActivity.CLICKREFRESHCODE);
				MainActivity.this.sendBroadcast(intent);
				Intent rank_intent=new Intent();
				rank_intent.setAction("android.intent.action.RANK_REFRESH");
				MainActivity.this.sendBroadcast(rank_intent);
					break;
			}
		}
	};
	
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which cancels the timer; negative values are ignored,
			// and an unchanged rate keeps the running schedule.
			int refresh_rate = intent.getIntExtra("refresh_rate", 0);
			if(refresh_rate < 0){
				return;
			}
			if(refresh_rate!=MainActivity.this.refresh_rate){
				MainActivity.this.refresh_rate = refresh_rate;
				refresh();
			}
		}
	}
	
	
	/**
	 * Any failure is printed and dropped; the response body is only logged.
	 */
	private void statics(){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("param", structJSON()));
			HttpPost httpPost = new HttpPost("http://vote.newsportal.example/mobile/mobilepv.jsp?interfaceName=userVisitStatistics");
			// The JSON travels as a single UTF-8 form field named param.
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);
			String statisResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
			Log.i("statis", statisResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A failing put ends the try early, so the JSON keeps only the keys added before it; for
	 * example, if getVersionName throws, appVersion and every later key are missing.
	 */
	private String structJSON() {
		JSONObject param = new JSONObject();
		try {
			param.put("appName", "stockAdvices");
			param.put("os", "Android");
			param.put("osVersion", android.os.Build.VERSION.RELEASE);
			param.put("appVersion", getVersionName());
			param.put("networkState", getWifiState());
			param.put("deviceModel", android.os.Build.MODEL);
			param.put("deviceToken", getIMIE());
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return param.toString();
	}
	
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * Reports only whether the Wi-Fi radio is enabled, not whether it is connected; every other
	 * case, including a null manager, yields "EDGE".
	 */
	private String getWifiState(){
		WifiManager wifiManager = (WifiManager) this
		.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager==null){
			return "EDGE";
		}
		if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
			return "WIFI";
		}else{
			return "EDGE";
		}
	}
	
	private String getIMIE() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id becomes deviceToken in the statistics JSON.
		String imei = tm.getDeviceId();
		return imei;
	}
	
}
