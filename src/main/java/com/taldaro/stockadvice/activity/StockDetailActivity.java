/*
 * Shows the detail screen for one stock or one of three market indexes. The screen has a header of
 * price figures, an intraday line chart, and a pull-to-refresh list of news, announcements,
 * reports or comments. A popup menu offers finance indicators, alerts, sharing and favourites.
 * Network calls run on plain threads that store results in fields, then send MyHandler a message
 * code (0 full load, 1 add favourite, 2 tab switch, 3 delete favourite), and the main thread
 * updates the views. The PriceBean from the intent is filled in place by the fetch methods. The
 * list field is handed directly to the adapters, so GetMoreTask pages append to the same list the
 * screen shows.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.CommentBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.bean.TimePointBean;
import com.taldaro.stockadvice.bean.TimeShareBean;
import com.taldaro.stockadvice.util.GetFullTextTask;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.view.LineView;
import com.taldaro.stockadvice.view.PullDownListView;
import com.taldaro.stockadvice.view.PullDownListView.OnRefreshListener;
import com.taldaro.stockadvice.view.TabButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StockDetailActivity extends Activity implements OnGestureListener, OnRefreshListener {
	private static final String WANYUAN = "  万元";
	private static final String YUAN = "  元";
	/**
	 * Columns requested from the price service as in4. getStockData reads the returned row by
	 * position, so this order must match its indices: nowPrice is 2, changeRate 3, change 4, and
	 * so on up to tradingDay at 17. Inserting a column before tradingDay shifts every later value
	 * into the wrong setter.
	 */
	private static final String WS_NEEDCOLUMNS = "secuCode,secuAbbr,nowPrice,changeRate,change,prevClosePrice,"
			+ "openPrice,turnoverVolume,turnover,highPrice,lowPrice,PERatio,deviation,turnoverValue,"
			+ "circulateMarketValue,committee,totalMarketValue,tradingDay,amplitude";
	/**
	 * Extra key used both ways: initUI reads the incoming bean under it, and showStockAlert passes
	 * the bean on under it.
	 */
	public final static String PRICE_BEAN = "priceBean";
	private TextView tv_stock_price, tv_yes_price, tv_start_price, tv_updownprice, tv_volume, tv_transaction,
			tv_highest_price, tv_lowest_price, tv_rate;
	private TextView tv_turnover, tv_committee, tv_avg_price, tv_rightnow;
	private GestureDetector mGestureDetector;
	private LineView lineView;
	private ImageView iv_op;
	private PopupWindow pw_reply;
	private TextView tv_public_time;
	private ImageView iv_public_time_title;
	private TabButtonView rb_xw, rb_gg, rb_yb, rb_tl;
	private PriceBean priceBean;
	private TimeShareBean timeShareBean;
	/**
	 * isFav is the favourite state fetched at load and stays fixed after that. isChangeFav follows
	 * adds and deletes during the visit, and onDestroy compares the two.
	 */
	private boolean isFav = false, isChangeFav = false;
	/**
	 * Raw list holding BulletinBean items for tabs 0 to 2 and CommentBean items for tab 3. Both
	 * adapter types keep this same reference, so replacing it requires building a new adapter.
	 */
	private List list;
	private BulletinAdapter<BulletinBean> bAdapter;
	private CommentAdapter cAdapter;
	private PullDownListView pdlv;// 刷新控件
	/**
	 * Selected tab: 0 news, 1 announcements, 2 reports, 3 comments. Values 0 to 2 are sent as in0
	 * of the stockNews call, and 3 switches to the comment API. Index screens are fixed at 3.
	 */
	private int newsIndex = 0;
	private View mListFooter;// 列表脚
	private GetMoreTask mGetMoreTask;// 加载更多新闻列表
	private ProgressBar loadMoreGIF;// 加载进度指示
	private int top = 0;
	/**
	 * Last news page requested. getStockNews resets it to 1, and GetMoreTask increments it before
	 * each further request. Comment paging uses a cursor instead.
	 */
	private int page = 1;
	private Bitmap bitmap = null;
	private PopupWindow pw_finance = null;
	/**
	 * Row of finance indicators from getStockFinance. refreshFinanceItems reads position 2 as the
	 * update time and positions 3 to 13 as the eleven values.
	 */
	private JSONArray finance_items;
	private EditText et_comment;
	private PopupWindow pw_stock = null;
	private ProgressDialog progressDialog = null;
	private boolean isAdd = false;
	private boolean isDel = false;
	/**
	 * tid of the comment being replied to. The reply button sets it, and replyTasks sends it along
	 * with the text.
	 */
	private String totid;
	/**
	 * True only for fullIds SH000001, SZ399001 and SZ399006. It selects the header layout and the
	 * request codes, and skips finance and favourite calls.
	 */
	private boolean isDaPan = false;
	private boolean isShare = false;
	/**
	 * Created during field initialisation, which happens on the main thread, so messages are
	 * handled there. The worker Runnables rely on this to touch views safely.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Full reload used by pull-to-refresh. Quote, chart data, finance row, favourite flag and the
	 * first list page are fetched in sequence, then message 0 makes showStockDetail render them
	 * all. Index screens skip the finance and favourite steps.
	 */
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			getStockData();
			getStockTrend();
			if (!isDaPan) {
				getStockFinance();
				// Both flags get the server value here, so isFav becomes the baseline that
				// onDestroy compares against.
				isFav = NetWork.stockIsFav(priceBean.getFullId(), StockDetailActivity.this);
				isChangeFav = isFav;
			}
			getStockNews();
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/**
	 * Adds the stock to favourites off the main thread. The outcome goes into isAdd, and message 1
	 * applies it to the icon and closes the progress dialog.
	 */
	private Runnable mAddStockTask = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			isAdd = NetWork.addStock(priceBean, StockDetailActivity.this);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * Refetches only the list for the newly selected tab. Message 2 then rebuilds the adapter
	 * through showNewsList and dismisses the dialog the tab click opened.
	 */
	private Runnable newsTasks = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			getStockNews();
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	private ImageView iv_a1;

	private TextView a2_t1;

	private TextView a2_t2;

	private TextView a3_t1;

	private TextView a3_t2;
	private Button a4;

	private ImageView a5;

	private View tuijian_app;
	private ImageButton edit_cancel;

	private ImageButton edit_ok;

	private View edit_comment;

	private Runnable replyTasks = new Runnable() {

		@Override
		public void run() {
			// Toast.makeText needs a Looper on the calling thread, hence prepare() before the
			// toasts below. loop() shows them and returns, as the looper is quit before it.
			Looper.prepare();
			try {
				String url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The text is read from et_comment on this worker thread. On success the field is
				// not cleared here, so the editor still holds the text when reopened.
				params.add(new BasicNameValuePair("content", et_comment.getEditableText().toString()));
				params.add(new BasicNameValuePair("totid", totid));
				params.add(new BasicNameValuePair("from", "iphone"));
				params.add(new BasicNameValuePair("type", "both"));
				url = "http://cy.portal.example/portal_api.php?mod=topic&code=add";
				String strResult = NetWork.getData(StockDetailActivity.this, url, params);
				Log.i("add_reply", strResult);
				// Success is decided by searching the raw response for the substring "ret":0
				// instead of parsing JSON. For example, {"ret":0,...} counts as success and
				// {"ret":1} as failure.
				if (strResult.contains("\"ret\":0")) {
					Toast.makeText(StockDetailActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(StockDetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(StockDetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				// View changes must run on the main thread, so clearing the field is posted there.
				// This happens only when the request threw.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						et_comment.setText("");
					}
				});
			}
			// 发表点评
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/**
	 * Posts a share text built from the stock_share string resource. Name and fullId are inserted
	 * as they are; price, change and rate are formatted to two decimals, with % added to the rate.
	 * For example, rate "-1.5" becomes "-1.50%". It runs only after showStock4CY has checked for
	 * an auth code.
	 */
	private Runnable shareTasks = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			try {
				String content = getString(R.string.stock_share, priceBean.getName(), priceBean.getFullId(),
						String.format("%.2f", NetWork.String2Float(priceBean.getNowPrice())),
						String.format("%.2f", NetWork.String2Float(priceBean.getChange())),
						String.format("%.2f", NetWork.String2Float(priceBean.getRate())) + "%");
				String url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("from", "stockadvices"));
				url = "http://cy.portal.example/portal_api.php?mod=topic&code=add";
				String strResult = NetWork.getData(StockDetailActivity.this, url, params);
				if (strResult.contains("\"ret\":0")) {
					Toast.makeText(StockDetailActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(StockDetailActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A thrown exception is only printed, so no toast appears in that case.
				e.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * Deletes the favourite off the main thread. The result goes into isDel, and message 3 applies
	 * it.
	 */
	private Runnable mDelStockTask = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			isDel = NetWork.deleteStock(priceBean, StockDetailActivity.this);
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must run before saveToRecent because it is what reads priceBean from the intent.
		// rb_xw stays null on index screens, whose tab row is hidden, hence the null check.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_detail);
		initUI();
		if (rb_xw != null) {
			rb_xw.setSelected(true);
		}
		saveToRecent(priceBean);
		initAPP();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Broadcasts only when the favourite state differs from the one at load. For example,
		// adding and then deleting during one visit leaves the two flags equal, so nothing is
		// sent.
		if (isFav != isChangeFav) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.STOCK_REFRESH");
			intent.putExtra("change", TabStockActivity.REFRESHCODE);
			sendBroadcast(intent);
		}
	}

	private void initAPP() {
		// Starts the pull-down refresh from code, which leads to onRefresh and mTask. Without an
		// active network nothing is fetched, and the placeholder list stays empty.
		if (NetWork.checkActiveNetwork(this)) {
			pdlv.scrollToUpdate(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so the swipe-back in
		// onFling works even over the list and its children. The event is still passed on
		// unchanged.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 初始化界面元素
	 */
	private void initUI() {
		mGestureDetector = new GestureDetector(this, this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));

		// 获取传递过来的参数
		Intent intent = getIntent();
		// The intent must carry extras with a PriceBean under PRICE_BEAN. Without them the
		// following lines throw and the screen cannot open.
		Bundle bundle = intent.getExtras();
		priceBean = (PriceBean) bundle.get(PRICE_BEAN);
		isDaPan = "SH000001".equals(priceBean.getFullId()) || "SZ399001".equals(priceBean.getFullId())
				|| "SZ399006".equals(priceBean.getFullId());

		TextView tv_stock_name = (TextView) findViewById(R.id.tv_stock_name);
		TextView tv_stock_code = (TextView) findViewById(R.id.tv_stock_code);
		tv_stock_name.setText(priceBean.getName());
		tv_stock_code.setText(priceBean.getCode());
		ImageButton btn_liebiao = (ImageButton) findViewById(R.id.btn_liebiao);
		btn_liebiao.setVisibility(isDaPan ? View.INVISIBLE : View.VISIBLE);
		btn_liebiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showButtonMenu(v);
			}
		});
		tv_public_time = (TextView) findViewById(R.id.tv_public_time);
		iv_public_time_title = (ImageView) findViewById(R.id.iv_public_time_title);
		iv_op = (ImageView) findViewById(R.id.iv_op);
		iv_op.setVisibility(isDaPan ? View.INVISIBLE : View.VISIBLE);
		// If the stock is already a favourite, tapping opens the same menu as the list button;
		// otherwise it adds the stock directly, showing the progress dialog until message 1
		// arrives.
		iv_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChangeFav) {
					showButtonMenu(v);
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog.show();

					new Thread(mAddStockTask).start();
				}
			}
		});
		tv_public_time.setVisibility(View.GONE);
		iv_public_time_title.setVisibility(View.GONE);
		iv_op.setVisibility(View.GONE);
		pdlv = (PullDownListView) findViewById(R.id.pullDownListView1);
		pdlv.setRefreshListener(this);
		// Two different header layouts are used. The index layout has no turnover, committee,
		// average-price or time views, so those fields stay null on index screens, and
		// showStockDetail touches them only when isDaPan is false.
		if (isDaPan) {
			View stock_view = LayoutInflater.from(this).inflate(R.layout.list_header_stock_detail_dapan, null);
			pdlv.mListView.addHeaderView(stock_view, null, false);
			tv_stock_price = (TextView) stock_view.findViewById(R.id.tv_stock_price);
			tv_yes_price = (TextView) stock_view.findViewById(R.id.tv_yes_price);
			tv_start_price = (TextView) stock_view.findViewById(R.id.tv_start_price);
			tv_updownprice = (TextView) stock_view.findViewById(R.id.tv_updownprice);
			tv_rate = (TextView) stock_view.findViewById(R.id.tv_rate);
			tv_volume = (TextView) stock_view.findViewById(R.id.tv_volume);
			tv_highest_price = (TextView) stock_view.findViewById(R.id.tv_highest_price);
			tv_lowest_price = (TextView) stock_view.findViewById(R.id.tv_lowest_price);
			tv_transaction = (TextView) stock_view.findViewById(R.id.tv_transaction);
		} else {
			View stock_view = LayoutInflater.from(this).inflate(R.layout.list_header_stock_detail_1, null);
			pdlv.mListView.addHeaderView(stock_view, null, false);
			tv_stock_price = (TextView) stock_view.findViewById(R.id.tv_stock_price);
			tv_yes_price = (TextView) stock_view.findViewById(R.id.tv_yes_price);
			tv_start_price = (TextView) stock_view.findViewById(R.id.tv_start_price);
			tv_updownprice = (TextView) stock_view.findViewById(R.id.tv_updownprice);
			tv_rate = (TextView) stock_view.findViewById(R.id.tv_rate);
			tv_volume = (TextView) stock_view.findViewById(R.id.tv_volume);
			tv_turnover = (TextView) stock_view.findViewById(R.id.tv_turnover);
			tv_highest_price = (TextView) stock_view.findViewById(R.id.tv_highest_price);
			tv_lowest_price = (TextView) stock_view.findViewById(R.id.tv_lowest_price);
			tv_transaction = (TextView) stock_view.findViewById(R.id.tv_transaction);
			tv_committee = (TextView) stock_view.findViewById(R.id.tv_committee);
			tv_avg_price = (TextView) stock_view.findViewById(R.id.tv_avg_price);
			tv_rightnow = (TextView) stock_view.findViewById(R.id.tv_rightnow);
		}
		// Second header with the line chart and the tab row. Both headers are added as
		// non-selectable, so list positions for data rows come after them.
		View stock_view = LayoutInflater.from(this).inflate(R.layout.list_header_stock_detail_2, null);
		lineView = (LineView) stock_view.findViewById(R.id.LineView);

		pdlv.mListView.addHeaderView(stock_view, null, false);
		// Index screens show only comments, so the tab row is hidden and newsIndex is fixed at 3.
		if (isDaPan) {
			newsIndex = 3;
			LinearLayout rg = (LinearLayout) stock_view.findViewById(R.id.radioGroup1);
			rg.setVisibility(View.GONE);
		} else {
			rb_xw = (TabButtonView) stock_view.findViewById(R.id.rbtn_news);
			rb_gg = (TabButtonView) stock_view.findViewById(R.id.rbtn_announcement);
			rb_yb = (TabButtonView) stock_view.findViewById(R.id.rbtn_report);
			rb_tl = (TabButtonView) stock_view.findViewById(R.id.rbtn_comment);
			rb_xw.setTitle(getString(R.string.stock_detail_rb1));
			rb_gg.setTitle(getString(R.string.stock_detail_rb2));
			rb_yb.setTitle(getString(R.string.stock_detail_rb3));
			rb_tl.setTitle(getString(R.string.stock_detail_rb4));

			// Shared by the four tabs. It clears every selection, marks the clicked tab, sets
			// newsIndex, shows the progress dialog and reloads through newsTasks. Message 2
			// dismisses the dialog.
			android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rb_xw.setSelected(false);
					rb_gg.setSelected(false);
					rb_yb.setSelected(false);
					rb_tl.setSelected(false);
					switch (v.getId()) {
					case R.id.rbtn_news:
						newsIndex = 0;
						rb_xw.setSelected(true);
						break;
					case R.id.rbtn_announcement:
						newsIndex = 1;
						rb_gg.setSelected(true);
						break;
					case R.id.rbtn_report:
						newsIndex = 2;
						rb_yb.setSelected(true);
						break;
					case R.id.rbtn_comment:
						newsIndex = 3;
						rb_tl.setSelected(true);
						break;
					}
					progressDialog.show();
					new Thread(newsTasks).start();
				}
			};
			rb_xw.setOnClickListener(onClickListener);
			rb_gg.setOnClickListener(onClickListener);
			rb_yb.setOnClickListener(onClickListener);
			rb_tl.setOnClickListener(onClickListener);
		}
		// An empty placeholder adapter lets the list draw its headers before the first load.
		// showStockDetail replaces it.
		pdlv.mListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1));
	}

	/**
	 * Loads the first page for the current tab into list. Comments come from the topic_list API
	 * keyed by fullId. The other tabs use the SOAP stockNews call with the tab as in0, the plain
	 * code as in1, page size "20" as in3 and page "1" as in4. If any step throws, list keeps its
	 * previous contents.
	 */
	private void getStockNews() {
		page = 1;
		try {
			if (newsIndex == 3) {
				// 调用点评接口
				String url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("secuCode", priceBean.getFullId()));
				params.add(new BasicNameValuePair("type", "discuss"));
				url = "http://cy.portal.example/portal_api.php?mod=stock&code=topic_list";
				String strResult = NetWork.getData(this, url, params);
				list = PullSTCNService.readComment(strResult);
			} else {
				// 调用新闻公告接口
				SoapObject rpc = new SoapObject("http://stockDetail.service.portal.example", "stockNews");
				rpc.addProperty("in0", newsIndex + "");
				rpc.addProperty("in1", priceBean.getCode());
				rpc.addProperty("in2", "0");
				// A page size of 20 ties in with the list.size() == 20 checks, which treat a full
				// first page as a sign that more pages may exist and add the load-more footer.
				rpc.addProperty("in3", "20");
				rpc.addProperty("in4", "1");
				// 注意发送String类型
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE("http://service.portal.example/ws/StockDetailService");
				ht.debug = true;
				ht.call("http://stockDetail.service.portal.example#stockNews", envelope);
				SoapObject sObj = (SoapObject) envelope.bodyIn;
				String strResult = sObj.getProperty(0).toString();
				list = PullSTCNService.stockBulletin(strResult);
			}
		} catch (Exception e) {
			// 记录日志
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new popup menu on every call. The alert entry is hidden when there is no auth code,
	 * and exactly one of add or cancel is shown, chosen by isChangeFav. The popup opens just below
	 * the anchor: an anchor at window position (300, 80) with height 48 puts it at (300, 128).
	 */
	protected void showButtonMenu(View v) {
		View view = getLayoutInflater().inflate(R.layout.pw_stock_menu, null);
		ImageView iv_caiwu = (ImageView) view.findViewById(R.id.iv_stockdetail_liebiao_caiwu);
		ImageView iv_alert = (ImageView) view.findViewById(R.id.iv_add_stock_alert);
		boolean notLoggedIn = TextUtils.isEmpty(NetWork.getAuthCode(this));
		iv_alert.setVisibility(notLoggedIn ? View.GONE : View.VISIBLE);
		ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share_stock);
		ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add_stock);
		iv_add.setVisibility(isChangeFav ? View.GONE : View.VISIBLE);
		ImageView iv_del = (ImageView) view.findViewById(R.id.iv_cancel_stock);
		iv_del.setVisibility(isChangeFav ? View.VISIBLE : View.GONE);

		MyListener myListener = new MyListener();

		iv_caiwu.setOnClickListener(myListener);
		iv_alert.setOnClickListener(myListener);
		iv_share.setOnClickListener(myListener);
		iv_add.setOnClickListener(myListener);
		iv_del.setOnClickListener(myListener);

		pw_stock = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pw_stock.setBackgroundDrawable(new BitmapDrawable());
		pw_stock.setOutsideTouchable(true);
		pw_stock.setFocusable(true);

		// 获取视图输出坐标
		int[] i = new int[2];
		v.getLocationInWindow(i);
		int h = v.getHeight() * 1;

		pw_stock.showAtLocation(v, Gravity.NO_GRAVITY, i[0], i[1] + h);
	}

	protected void saveToRecent(PriceBean bean) {
		// Skipped when the bean or its fullId is null. A database failure shows a toast and does
		// not stop the screen from loading.
		if (bean != null && bean.getFullId() != null) {
			try {
				SqlService sqlService = new SqlService(this);
				sqlService.saveRecentStock(bean);
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存常用股票失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The finance popup is inflated once and reused, with its views cached in a FinanceHolder
	 * stored as the content view's tag. Each call refreshes the values from the latest
	 * finance_items before showing the popup full-screen.
	 */
	protected void showStockFinance() {
		if (pw_finance == null) {
			View view = getLayoutInflater().inflate(R.layout.pw_finance, null);
			FinanceHolder holder = new FinanceHolder();
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_item01 = (TextView) view.findViewById(R.id.tv_item01);
			holder.tv_item02 = (TextView) view.findViewById(R.id.tv_item02);
			holder.tv_item03 = (TextView) view.findViewById(R.id.tv_item03);
			holder.tv_item04 = (TextView) view.findViewById(R.id.tv_item04);
			holder.tv_item05 = (TextView) view.findViewById(R.id.tv_item05);
			holder.tv_item06 = (TextView) view.findViewById(R.id.tv_item06);
			holder.tv_item07 = (TextView) view.findViewById(R.id.tv_item07);
			holder.tv_item08 = (TextView) view.findViewById(R.id.tv_item08);
			holder.tv_item09 = (TextView) view.findViewById(R.id.tv_item09);
			holder.tv_item10 = (TextView) view.findViewById(R.id.tv_item10);
			holder.tv_item11 = (TextView) view.findViewById(R.id.tv_item11);
			view.setTag(holder);
			Button btn_close = (Button) view.findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw_finance.dismiss();
				}
			});
			pw_finance = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		refreshFinanceItems();
		pw_finance.setBackgroundDrawable(new BitmapDrawable());
		pw_finance.setOutsideTouchable(true);
		pw_finance.setFocusable(true);
		pw_finance.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills the eleven values from finance_items positions 3 to 13. Most values get two decimals,
	 * for example "1.2" becomes "1.20". Position 8 is multiplied by 100 before adding %, so
	 * "0.1534" becomes "15.34%". Positions 9, 10 and 13 get % with no scaling, so "12.5" becomes
	 * "12.50%". Values of zero or more are red and negative ones green. An empty value shows
	 * "0.00" and keeps the colour from an earlier showing, because the popup is reused.
	 */
	private void refreshFinanceItems() {
		View view;
		FinanceHolder holder;
		view = pw_finance.getContentView();
		holder = (FinanceHolder) view.getTag();
		try {
			// Any exception here, such as finance_items still being null or a value that is not a
			// number, stops the filling at that item. Items already set keep their new text, and
			// later ones keep their old text.
			holder.tv_time.setText("更新 : " + finance_items.getString(2));
			String tmp = finance_items.getString(3);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item01.setText(tmp);
				NetWork.red_rise(this);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item01.setTextColor(0xffff0000);
				} else {
					holder.tv_item01.setTextColor(getResources().getColorStateList(R.color.green));
				}
			} else {
				holder.tv_item01.setText("0.00");
			}
			tmp = finance_items.getString(4);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item02.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item02.setTextColor(0xffff0000);
				} else {
					holder.tv_item02.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item02.setText("0.00");
			}
			tmp = finance_items.getString(5);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item03.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item03.setTextColor(0xffff0000);
				} else {
					holder.tv_item03.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item03.setText("0.00");
			}
			tmp = finance_items.getString(6);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item04.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item04.setTextColor(0xffff0000);
				} else {
					holder.tv_item04.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item04.setText("0.00");
			}
			tmp = finance_items.getString(7);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item05.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item05.setTextColor(0xffff0000);
				} else {
					holder.tv_item05.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item05.setText("0.00");
			}
			tmp = finance_items.getString(8);
			if (!TextUtils.isEmpty(tmp)) {
				String tmp1 = String.format("%.2f%%", Float.valueOf(tmp) * 100);
				holder.tv_item06.setText(tmp1);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item06.setTextColor(0xffff0000);
				} else {
					holder.tv_item06.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item06.setText("0.00");
			}
			tmp = finance_items.getString(9);
			if (!TextUtils.isEmpty(tmp)) {
				String tmp1 = String.format("%.2f%%", Float.valueOf(tmp));
				holder.tv_item07.setText(tmp1);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item07.setTextColor(0xffff0000);
				} else {
					holder.tv_item07.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item07.setText("0.00");
			}
			tmp = finance_items.getString(10);
			if (!TextUtils.isEmpty(tmp)) {
				String tmp1 = String.format("%.2f%%", Float.valueOf(tmp));
				holder.tv_item08.setText(tmp1);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item08.setTextColor(0xffff0000);
				} else {
					holder.tv_item08.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item08.setText("0.00");
			}
			tmp = finance_items.getString(11);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item09.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item09.setTextColor(0xffff0000);
				} else {
					holder.tv_item09.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item09.setText("0.00");
			}
			tmp = finance_items.getString(12);
			if (!TextUtils.isEmpty(tmp)) {
				tmp = String.format("%.2f", Float.valueOf(tmp));
				holder.tv_item10.setText(tmp);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item10.setTextColor(0xffff0000);
				} else {
					holder.tv_item10.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item10.setText("0.00");
			}
			tmp = finance_items.getString(13);
			if (!TextUtils.isEmpty(tmp)) {
				String tmp1 = String.format("%.2f%%", Float.valueOf(tmp));
				holder.tv_item11.setText(tmp1);
				if (Float.valueOf(tmp) >= 0) {
					holder.tv_item11.setTextColor(0xffff0000);
				} else {
					holder.tv_item11.setTextColor(0xff00ff00);
				}
			} else {
				holder.tv_item11.setText("0.00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回上一页
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Fetches the live quote into priceBean. Request codes depend on the security: SH000001 sends
	 * 002/004001, SZ399001 sends 001/004002, the remaining index sends 001/004004, and any stock
	 * sends 009/-1. This runs on the worker thread, and its values are read on the main thread
	 * only after message 0.
	 */
	private void getStockData() {
		try {
			String in1;
			String in2;
			if (isDaPan) {
				if ("SH000001".equals(priceBean.getFullId())) {
					in1 = "002";
					in2 = "004001";
				} else if ("SZ399001".equals(priceBean.getFullId())) {
					in1 = "001";
					in2 = "004002";
				} else {
					in1 = "001";
					in2 = "004004";
				}
			} else {
				in1 = "009";
				in2 = "-1";
			}
			// 从网络获取到实时股票信息
			SoapObject rpc = new SoapObject("http://priceCenterIndexData.service.portal.example",
					"quanqiushichangextend");
			rpc.addProperty("in0", "stockAdvices");
			rpc.addProperty("in1", in1);
			rpc.addProperty("in2", in2);
			rpc.addProperty("in3", priceBean.getCode());
			rpc.addProperty("in4", WS_NEEDCOLUMNS);
			rpc.addProperty("in5", "json");
			rpc.addProperty("in6", "-1");
			rpc.addProperty("in7", "0");
			rpc.addProperty("in8", "");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE("http://service.portal.example/ws/priceCenterIndexData");
			ht.debug = true;

			ht.call("http://priceCenterIndexData.service.portal.example#quanqiushichangextend", envelope);
			SoapObject sObj = (SoapObject) envelope.bodyIn;
			String strResult = sObj.getProperty(0).toString();

			// 解析网络返回的数据
			JSONObject jsonObj = new JSONObject(strResult);
			JSONArray jsonArray = jsonObj.getJSONArray("result");
			// Fields are copied only when exactly one row comes back. An empty or multi-row result
			// leaves priceBean as it was. Getter indices follow the order of WS_NEEDCOLUMNS.
			if (jsonArray.length() == 1) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray beanArray = jsonArray.getJSONArray(i);
					priceBean.setNowPrice(beanArray.getString(2));// 现价
					priceBean.setRate(beanArray.getString(3));// 涨跌幅
					priceBean.setChange(beanArray.getString(4));// 涨跌额
					priceBean.setPrevClosePrice(beanArray.getString(5));// 昨收
					priceBean.setOpenPrice(beanArray.getString(6));// 今开
					priceBean.setTurnoverVolume(beanArray.getString(7));// 成交量
					priceBean.setTurnover(beanArray.getString(8));// 换手率
					priceBean.setHighPrice(beanArray.getString(9));// 最高价
					priceBean.setLowPrice(beanArray.getString(10));// 最低价
					priceBean.setPERatio(beanArray.getString(11));// 市盈率
					priceBean.setDeviation(beanArray.getString(12));// 量比
					priceBean.setTurnoverValue(beanArray.getString(13));// 成交额
					priceBean.setCirculateMarketValue(beanArray.getString(14));// 流通市值
					priceBean.setCommittee(beanArray.getString(15));// 委比
					priceBean.setMarketValue(beanArray.getString(16));// 总市值
					priceBean.setTradingTime(beanArray.getString(17));// 交易日
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the intraday series into timeShareBean. The first two characters of fullId select
	 * the market code and are stripped from the symbol: "SH600000" sends 002 and "600000", and
	 * "SZ000001" sends 001 and "000001". fullId must therefore have at least two characters.
	 */
	protected void getStockTrend() {
		List<NameValuePair> paramsT = new ArrayList<NameValuePair>();
		String code = priceBean.getFullId().substring(2);
		paramsT.add(new BasicNameValuePair("in0", (priceBean.getFullId().startsWith("SH") ? "002" : "001")));
		paramsT.add(new BasicNameValuePair("in1", code));
		paramsT.add(new BasicNameValuePair("in2", "01"));
		paramsT.add(new BasicNameValuePair("in3", "0"));
		String result = NetWork.getFlexWebServiceData("http://ws.flex.portal.example",
				"http://service.portal.example/ws/FlexDataCenterService", "getQuotation", paramsT);
		timeShareBean = PullSTCNService.parseTimeShareBean(result);
	}

	/**
	 * Renders the fetched data on the main thread after message 0. Price, change and rate are red
	 * when the rate is at least 0 and red_rise is true, or at most 0 and red_rise is false;
	 * otherwise they are green. So a rate of -1.2 with red_rise true is green, and a rate of
	 * exactly 0 is red either way.
	 */
	private void showStockDetail() {
		iv_op.setImageResource(isChangeFav ? R.drawable.btn_stock_more_unselect : R.drawable.btn_add_stock);
		String s_rate = priceBean.getRate();
		float f_rate = NetWork.String2Float(s_rate);
		tv_stock_price.setText(getFormatString(priceBean.getNowPrice(), "0.00"));
		Boolean isUpRed = NetWork.red_rise(this);
		if ((f_rate >= 0) && isUpRed || (f_rate <= 0) && !isUpRed) {
			tv_stock_price.setTextColor(0xffff0000);
			tv_updownprice.setTextColor(0xffff0000);
			tv_rate.setTextColor(0xffff0000);
		} else {
			tv_stock_price.setTextColor(getResources().getColorStateList(R.color.green));
			tv_updownprice.setTextColor(getResources().getColorStateList(R.color.green));
			tv_rate.setTextColor(getResources().getColorStateList(R.color.green));
		}
		tv_yes_price.setText(getFormatString(priceBean.getPrevClosePrice(), "0.00"));
		tv_start_price.setText(getFormatString(priceBean.getOpenPrice(), "0.00"));

		// The plus sign is added only for a strictly positive rate, and negative numbers carry
		// their own minus sign from format. For example, rate 2.5 with change 0.3 shows "+0.30"
		// and "+2.50%".
		String s_prefix = f_rate > 0 ? "+" : "";
		float f_change = NetWork.String2Float(priceBean.getChange());
		tv_updownprice.setText(s_prefix + String.format("%.2f", f_change));
		tv_rate.setText(s_prefix + String.format("%.2f", f_rate) + "%");
		// Volume is divided by 100 and then scaled. For example, 123456789 becomes 1234567.89,
		// which is at least 10000, so the result is "123.46万手".
		tv_volume.setText(getFormatString(priceBean.getTurnoverVolume(), "手", "0手", 100));
		// No divisor here. For example, 2500000000 is at least 1e8, so it shows as "25.00亿元".
		tv_transaction.setText(getFormatString(priceBean.getTurnoverValue(), "元", "0.00", 1));
		tv_highest_price.setText(getFormatString(priceBean.getHighPrice(), "0.00"));
		tv_lowest_price.setText(getFormatString(priceBean.getLowPrice(), "0.00"));
		if (!isDaPan) {
			tv_turnover.setText(getFormatString(priceBean.getTurnover(), "%", "0.00%"));
			tv_committee.setText(getFormatString(priceBean.getCommittee(), "%", "0.00%"));
			TimePointBean bean = null;
			// The last point of the intraday series supplies the average price and the time label.
			// With no points, the average shows the "0.00" default, because an empty string falls
			// through getFormatString, and the time label is empty.
			if ((timeShareBean.getList() != null) && timeShareBean.getList().size() > 0) {
				bean = timeShareBean.getList().get(timeShareBean.getList().size() - 1);
			}
			tv_avg_price.setText(getFormatString(String.valueOf((bean == null ? "" : bean.getAvgPrice())),
					"0.00"));
			tv_rightnow.setText(bean == null ? "" : bean.getTimePoint());
		}

		lineView.setData(timeShareBean);
		String s_tradingTime = priceBean.getTradingTime();
		// The five characters after the first space are compared as text against "09:30" and
		// "15:00", both inclusive, to choose between the two icons. If there is no space, indexOf
		// gives -1 and the first five characters are used. The label then drops the first five
		// characters of the value.
		if (!TextUtils.isEmpty(s_tradingTime)) {
			int start = s_tradingTime.indexOf(" ") + 1;
			String s_hour = s_tradingTime.substring(start, start + 5);

			if ((s_hour.compareTo("09:30") >= 0) && (s_hour.compareTo("15:00") <= 0)) {
				iv_public_time_title.setImageResource(R.drawable.icon_kaipan);
			} else {
				iv_public_time_title.setImageResource(R.drawable.icon_shoupan);
			}
			tv_public_time.setText(s_tradingTime.substring(5));
		}

		// 处理新闻列表
		if (list == null) {
			list = new ArrayList();
		}
		// The footer is added only when the first page is full. This method never removes it;
		// showNewsList handles removal.
		if (mListFooter == null && list.size() == 20) {
			setupListFooter();
		}
		// 根据需要加载的数据类型来新建不同的adapter
		switch (newsIndex) {
		case 0:// 新闻
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 0);
			bAdapter.setType(getString(R.string.stock_detail_rb1));
			pdlv.mListView.setAdapter(bAdapter);
			break;
		case 1:// 公告
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 1);
			pdlv.mListView.setAdapter(bAdapter);
			break;
		case 2:// 研报
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 2);
			pdlv.mListView.setAdapter(bAdapter);
			break;
		case 3:// 点评
			cAdapter = new CommentAdapter(this, list);
			pdlv.mListView.setAdapter(cAdapter);
			break;
		}
	}

	/**
	 * Static with a weak reference, so messages still queued after the screen closes do not keep
	 * the activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<StockDetailActivity> mActivity;

		public MyHandler(StockDetailActivity activity) {
			mActivity = new WeakReference<StockDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StockDetailActivity activity = mActivity.get();
			switch (msg.what) {
			case 0: // 更新股票界面信息
				// The finally block always ends the pull-to-refresh animation, even when rendering
				// throws because part of the data is missing.
				try {
					activity.showStockDetail();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					activity.pdlv.onRefreshComplete();
					removeCallbacks(activity.mTask);
				}
				break;
			case 1: // 添加收藏结果
				// The icon changes only when the server accepted the add. The dialog is dismissed
				// in both cases.
				if (activity.isAdd) {
					activity.isChangeFav = true;
					activity.iv_op.setImageResource(R.drawable.btn_stock_more_unselect);
				}
				activity.progressDialog.dismiss();
				removeCallbacks(activity.mAddStockTask);
				break;
			case 2:// 切换新闻
				try {
					activity.showNewsList();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					activity.progressDialog.dismiss();
				}
				break;
			case 3: // 删除收藏结果
				if (activity.isDel) {
					activity.isChangeFav = false;
					activity.iv_op.setImageResource(R.drawable.btn_add_stock);
				}
				activity.progressDialog.dismiss();
				removeCallbacks(activity.mDelStockTask);
				break;
			}
		}
	}

	/**
	 * Rebuilds the list after a tab switch. The footer is added for a full page and removed for a
	 * shorter one, so switching from 20 news items to 7 reports removes it. The promotion banner
	 * is hidden first and shown again only for tabs 1 and 3, each with its own texts and download
	 * link.
	 */
	private void showNewsList() {
		// 处理新闻列表
		if (list == null) {
			list = new ArrayList();
		}

		if (mListFooter == null && list.size() == 20) {
			setupListFooter();
		} else if (mListFooter != null && list.size() < 20) {
			pdlv.mListView.removeFooterView(mListFooter);
			mListFooter = null;
		}
		tuijian_app = findViewById(R.id.tuijian_app);
		tuijian_app.setVisibility(View.GONE);
		// 根据需要加载的数据类型来新建不同的adapter
		switch (newsIndex) {
		case 0:// 新闻
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 0);
			bAdapter.setType(getString(R.string.stock_detail_rb1));
			pdlv.mListView.setAdapter(bAdapter);
			break;
		case 1:// 公告
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 1);
			bAdapter.setType(getString(R.string.stock_detail_rb2));
			pdlv.mListView.setAdapter(bAdapter);
			iv_a1 = (ImageView) findViewById(R.id.a1);
			a2_t1 = (TextView) findViewById(R.id.a2_t1);
			a2_t2 = (TextView) findViewById(R.id.a2_t2);
			a3_t1 = (TextView) findViewById(R.id.a3_t1);
			a3_t2 = (TextView) findViewById(R.id.a3_t2);
			a4 = (Button) findViewById(R.id.a4);
			a5 = (ImageView) findViewById(R.id.a5);

			iv_a1.setImageResource(R.drawable.icon_aigu);
			a2_t1.setText("海量公告");
			a2_t2.setText("个性定制");
			a3_t1.setText("即刻知道");
			a3_t2.setText("公告解密");
			a4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://www.portal.example/common/mobile/MyStockNews.apk");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			a5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tuijian_app.setVisibility(View.GONE);
				}
			});
			tuijian_app.setVisibility(View.VISIBLE);
			break;
		case 2:// 研报
			bAdapter = new BulletinAdapter<BulletinBean>(this, list, false, 2);
			bAdapter.setType(getString(R.string.stock_detail_rb3));
			pdlv.mListView.setAdapter(bAdapter);
			break;
		case 3:// 点评
			cAdapter = new CommentAdapter(this, list);
			bAdapter.setType(getString(R.string.stock_detail_rb3));
			pdlv.mListView.setAdapter(cAdapter);
			iv_a1 = (ImageView) findViewById(R.id.a1);
			a2_t1 = (TextView) findViewById(R.id.a2_t1);
			a2_t2 = (TextView) findViewById(R.id.a2_t2);
			a3_t1 = (TextView) findViewById(R.id.a3_t1);
			a3_t2 = (TextView) findViewById(R.id.a3_t2);
			a4 = (Button) findViewById(R.id.a4);
			a5 = (ImageView) findViewById(R.id.a5);
			iv_a1.setImageResource(R.drawable.icon_caiyuan);
			a2_t1.setText("精彩评论");
			a2_t2.setText("财经交流");
			a3_t1.setText("专家访谈");
			a3_t2.setText("有问必答");
			a4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://www.portal.example/common/mobile/MyFundNews.apk");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			a5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tuijian_app.setVisibility(View.GONE);
				}
			});
			tuijian_app.setVisibility(View.VISIBLE);
			break;
		}
		// 恢复到之前的位置
		pdlv.mListView.setSelectionFromTop(pdlv.last_item, pdlv.last_top);
	}

	/**
	 * Tapping the footer shows the progress bar and starts a GetMoreTask only if none is running,
	 * so repeated taps during a load do not fetch the same page twice.
	 */
	private void setupListFooter() {
		mListFooter = View.inflate(this, R.layout.listview_footer, null);
		pdlv.mListView.addFooterView(mListFooter, null, false);
		mListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示加载进度指示
				loadMoreGIF.setVisibility(View.VISIBLE);

				// 判断任务是否正在执行
				if (mGetMoreTask == null || mGetMoreTask.getStatus() != Status.RUNNING) {
					// 启动任务
					mGetMoreTask = new GetMoreTask();
					mGetMoreTask.execute();
				}
			}
		});
		loadMoreGIF = (ProgressBar) mListFooter.findViewById(R.id.rectangleProgressBar);
	}

	/**
	 * Loads the next page for the current tab in the background and appends it to list on the main
	 * thread.
	 */
	class GetMoreTask extends AsyncTask<Void, Integer, List> {
		// 在后台执行具体任务
		@Override
		protected List doInBackground(Void... arg0) {
			List temp = null;
			try {
				if (newsIndex == 3) {
					// 调用股票评论接口
					String url;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("secuCode", priceBean.getFullId()));
					params.add(new BasicNameValuePair("type", "discuss"));
					// Comments page by cursor: the tid and addtime of the last item shown are
					// sent. This needs a non-empty list whose last item is a CommentBean, which
					// holds whenever the footer exists on tab 3.
					CommentBean bean = (CommentBean) list.get(list.size() - 1);
					params.add(new BasicNameValuePair("lastid", bean.getTid()));
					params.add(new BasicNameValuePair("lasttimestamp", bean.getAddtime()));
					url = "http://cy.portal.example/portal_api.php?mod=stock&code=topic_list";
					String strResult = NetWork.getData(StockDetailActivity.this, url, params);
					temp = PullSTCNService.readComment(strResult);
				} else {
					// 调用新闻公告接口获取数据
					SoapObject rpc = new SoapObject("http://stockDetail.service.portal.example", "stockNews");
					rpc.addProperty("in0", newsIndex + "");
					rpc.addProperty("in1", priceBean.getCode());
					rpc.addProperty("in2", "0");
					rpc.addProperty("in3", "20");
					// page is incremented before the request is sent, so a request that fails
					// still moves the counter on to the next page number.
					int newPage = ++page;
					rpc.addProperty("in4", newPage + "");
					// 注意发送String类型
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
					HttpTransportSE ht = new HttpTransportSE("http://service.portal.example/ws/StockDetailService");
					ht.debug = true;
					ht.call("http://stockDetail.service.portal.example#stockNews", envelope);
					SoapObject sObj = (SoapObject) envelope.bodyIn;
					String strResult = sObj.getProperty(0).toString();
					temp = PullSTCNService.stockBulletin(strResult);
				}
			} catch (Exception e) {
				// 记录日志
				e.printStackTrace();
			}
			return temp;
		}

		// 执行结果处理
		@Override
		protected void onPostExecute(List result) {
			// 隐藏加载进度指示
			loadMoreGIF.setVisibility(View.GONE);
			// A null result shows the "no more" toast. A non-null but empty result appends nothing
			// and shows no toast.
			if (result != null) {
				list.addAll(result);
				if (newsIndex == 3) {
					cAdapter.notifyDataSetChanged();
				} else {
					bAdapter.notifyDataSetChanged();
				}
			} else {
				Toast t = Toast.makeText(StockDetailActivity.this, R.string.list_no_more, Toast.LENGTH_SHORT);
				t.show();
			}
		}

	}

	@Override
	public void onRefresh() {
		// Each pull starts a new thread running the full mTask sequence.
		new Thread(mTask).start();
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu is dismissed before handling the choice, so dialogs and popups opened next
			// are not covered by it.
			if (pw_stock.isShowing()) {
				pw_stock.dismiss();
			}
			switch (v.getId()) {
			case R.id.iv_stockdetail_liebiao_caiwu: {
				showStockFinance();
				break;
			}
			case R.id.iv_add_stock_alert: {
				showStockAlert();
				break;
			}
			case R.id.iv_share_stock: {
				showStock4CY();
				break;
			}
			case R.id.iv_add_stock: {
				addbtnStock();
				break;
			}
			case R.id.iv_cancel_stock: {
				// The add icon is set before the delete result arrives. On success, message 3 sets
				// it again and clears isChangeFav.
				iv_op.setImageResource(R.drawable.btn_add_stock);
				delStock();
				break;
			}
			}
		}
	}

	/**
	 * Needs an auth code. Without one only a login hint is shown; with one the current priceBean
	 * is passed to StockAlertActivity under PRICE_BEAN.
	 */
	private void showStockAlert() {
		if (TextUtils.isEmpty(NetWork.getAuthCode(this))) {
			Toast.makeText(this, R.string.cy_login_hint, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, StockAlertActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(PRICE_BEAN, priceBean);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	private void showStock4CY() {
		if (TextUtils.isEmpty(NetWork.getAuthCode(this))) {
			Toast.makeText(this, R.string.cy_login_hint, Toast.LENGTH_SHORT).show();
		} else {
			new Thread(shareTasks).start();
		}
	}

	/**
	 * Any visible dialog is dismissed and shown again, then the delete runs on a new thread until
	 * message 3 closes it.
	 */
	private void delStock() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();
		new Thread(mDelStockTask).start();
	}

	private void addbtnStock() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();

		new Thread(mAddStockTask).start();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a rightward swipe closes the screen. It needs more than 200 px of horizontal
		// travel, less than 150 px of vertical drift and a horizontal speed above 100 px/s. For
		// example, a swipe from x=50 to x=320 with 40 px of drift finishes the activity.
		if (e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 150 && Math.abs(velocityX) > 100) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	 * Adapter for tab 3. Rows reuse their views through ViewHolder. Content longer than 50
	 * characters is cut to 50 characters plus "..." in the row, and tapping the row opens a
	 * full-text popup. That popup is built afresh on each getView call for such a row.
	 */
	class CommentAdapter extends BaseAdapter {
		private Context context;
		private List<CommentBean> list;
		private LayoutInflater inflater;

		public CommentAdapter(Context c, List<CommentBean> list) {
			this.context = c;
			this.list = list;
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A negative position returns no view, so list.get is never called with an index below
			// 0.
			if (position < 0) {
				return null;
			}
			final CommentBean bean = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_comment, null);
				holder = new ViewHolder();
				holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
				holder.btn_reply = (ImageButton) convertView.findViewById(R.id.btn_reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows start with the reply text hidden and no full-text tap.
				holder.tv_reply_content.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			holder.tv_nickname.setText(bean.getNickname());
			holder.tv_date.setText(bean.getDateline());
			String content = bean.getContent();
			if (content.length() > 50) {
				View full_text = getLayoutInflater().inflate(R.layout.full_text, null, true);
				final PopupWindow popupWindow = new PopupWindow(full_text, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(false);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				TextView tv_date = (TextView) full_text.findViewById(R.id.tv_date);
				TextView tv_nickname = (TextView) full_text.findViewById(R.id.tv_nickname);
				WebView wv_full_text = (WebView) full_text.findViewById(R.id.wv_full_text);
				// JavaScript is off, and the client below returns true for every link, so taps on
				// links in the full text do not navigate anywhere.
				wv_full_text.getSettings().setJavaScriptEnabled(false);
				wv_full_text.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
						return true;
					}
				});
				wv_full_text.setVerticalScrollBarEnabled(false);
				wv_full_text.setBackgroundColor(0);
				wv_full_text.getSettings().setDefaultFontSize(18);
				TextView tv_close = (TextView) full_text.findViewById(R.id.tv_close);
				tv_date.setText(bean.getDateline());
				tv_nickname.setText(bean.getNickname());
				// If the full text is not available yet, the untruncated row text is shown first
				// and GetFullTextTask is started with the WebView so it can load the full text
				// into it.
				String full_content = NetWork.getFullText(bean.getTid());
				if (full_content != null) {
					// Each non-breaking space (char 160) becomes two &nbsp; entities, and the body
					// starts with eight &nbsp; as an indent. The font comes from an asset file
					// referenced inside the HTML.
					full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} body{font-family:MSFont}</style></head><body style='line-height:200%'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
							+ full_content.replaceAll(String.valueOf((char) 160), "&nbsp;&nbsp;") + "</body></html>";
					wv_full_text.loadDataWithBaseURL("about:blank", full_content, "text/html", "utf-8", null);
					wv_full_text.setBackgroundColor(0);
				} else {
					String full_content1 = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} body{font-family:MSFont}</style></head><body style='line-height:200%'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
							+ content.replaceAll(String.valueOf((char) 160), "&nbsp;&nbsp;") + "</body></html>";
					wv_full_text.loadDataWithBaseURL("about:blank", full_content1, "text/html", "utf-8", null);
					wv_full_text.setBackgroundColor(0);
					GetFullTextTask task = new GetFullTextTask(bean.getTid(), wv_full_text);
					task.execute();
				}
				tv_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
					}
				});
				// Truncation happens after the popup HTML is built, so the popup always gets the
				// complete row text.
				content = content.substring(0, 50) + "...";
			}
			holder.tv_content.setText(content);
			// Set on every getView, so a recycled row replies to its current bean. totid has to be
			// set before editComment because replyTasks reads it later.
			holder.btn_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					totid = bean.getTid();
					editComment(v);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_nickname, tv_date, tv_content, tv_reply_content;
			ImageButton btn_reply;
		}
	}

	/**
	 * Needs an auth code. The reply popup is created once and reused, so text left in et_comment
	 * stays there between openings unless it is cancelled or a send fails.
	 */
	private void editComment(View v) {
		String authCode = NetWork.getAuthCode(StockDetailActivity.this);
		if (TextUtils.isEmpty(authCode)) {
			Toast.makeText(StockDetailActivity.this, R.string.login_to_comment, Toast.LENGTH_SHORT).show();
		} else {
			if (edit_comment == null) {
				edit_comment = getLayoutInflater().inflate(R.layout.edit_comment, null);
				pw_reply = new PopupWindow(edit_comment, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
				pw_reply.setBackgroundDrawable(new BitmapDrawable());
				pw_reply.setOutsideTouchable(true);
				pw_reply.setAnimationStyle(R.style.PopupAnimation);
				pw_reply.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				pw_reply.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				et_comment = (EditText) edit_comment.findViewById(R.id.et_comment);
				edit_ok = (ImageButton) edit_comment.findViewById(R.id.edit_ok);
				edit_cancel = (ImageButton) edit_comment.findViewById(R.id.edit_cancel);
				TextView edit_titlestr = (TextView) edit_comment.findViewById(R.id.edit_titlestr);

				et_comment.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The OK button looks selected only while there is text.
						if (s.length() == 0) {
							edit_ok.setSelected(false);
						} else {
							edit_ok.setSelected(true);
						}
					}

				});
				edit_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text only shows a toast and keeps the editor open. Otherwise the
						// reply thread starts and the popup closes without waiting for the result.
						if (!TextUtils.isEmpty(et_comment.getText())) {
							new Thread(replyTasks).start();
							if (pw_reply.isShowing()) {
								pw_reply.dismiss();
							}
						} else {
							Toast.makeText(StockDetailActivity.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
						}

					}
				});

				edit_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pw_reply.isShowing()) {
							pw_reply.dismiss();
						}
						et_comment.setText("");
					}
				});

			}
			pw_reply.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			et_comment.setFocusable(true);// 默认可以获取
			// The keyboard request runs 100 ms later on a Timer thread, after showAtLocation has
			// put the popup on screen.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_comment, 0);
				}
			}, 100);
		}
	}

	/**
	 * Divides the text by i and picks a unit by size: at least 1e12 uses 万亿, at least 1e8 uses 亿,
	 * at least 10000 uses 万, and anything smaller is shown plainly; suffix is then appended. For
	 * example, "45678" with i=1 gives "4.57万". Empty text, i of 0 or less, or text that does not
	 * parse as a number all return s_default. Negative values always take the plain branch, so
	 * "-50000" gives "-50000.00".
	 */
	private String getFormatString(String text, String suffix, String s_default, int i) {
		if (!TextUtils.isEmpty(text)) {
			Float f_org = 0f;
			if (i > 0) {
				try {
					f_org = Float.valueOf(text) / i;

					if (f_org >= 1e12f) {
						s_default = String.format("%.2f万亿", f_org / 1e12f) + suffix;
					} else if (f_org >= 1e8f) {
						s_default = String.format("%.2f亿", f_org / 1e8f) + suffix;
					} else if (f_org >= 10000f) {
						s_default = String.format("%.2f万", f_org / 10000f) + suffix;
					} else {
						s_default = String.format("%.2f", f_org) + suffix;
					}
				} catch (Exception e) {
				}
			}
		}
		return s_default;
	}

	/**
	 * Same as the four-argument form with no suffix and divisor 1.
	 */
	private String getFormatString(String text, String s_default) {
		return getFormatString(text, "", s_default, 1);
	}

	/**
	 * Same as the four-argument form with divisor 1.
	 */
	private String getFormatString(String text, String suffix, String s_default) {
		return getFormatString(text, suffix, s_default, 1);
	}

	/**
	 * Fetches the finance indicator row for the plain code. The JSON reply is nested, and element
	 * [0][0] is taken as the row. On any failure finance_items keeps its earlier value, which is
	 * null before the first success.
	 */
	private void getStockFinance() {
		try {
			// 从网络获取个股财务指标
			SoapObject rpc = new SoapObject("http://stockDetail.service.portal.example", "ggcwzb");
			rpc.addProperty("in0", priceBean.getCode());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE("http://service.portal.example/ws/StockDetailService");
			ht.debug = true;

			ht.call("http://stockDetail.service.portal.example#ggcwzb", envelope);
			SoapObject sObj = (SoapObject) envelope.bodyIn;
			String strResult = sObj.getProperty(0).toString();

			// 解析网络返回的数据
			JSONArray items = new JSONArray(strResult).getJSONArray(0);
			finance_items = items.getJSONArray(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views of the finance popup, created in showStockFinance and read back from the content
	 * view's tag by refreshFinanceItems.
	 */
	private static class FinanceHolder {
		public TextView tv_time;
		public TextView tv_item01, tv_item02, tv_item03, tv_item04, tv_item05, tv_item06, tv_item07, tv_item08,
				tv_item09, tv_item10, tv_item11;
	}
}
