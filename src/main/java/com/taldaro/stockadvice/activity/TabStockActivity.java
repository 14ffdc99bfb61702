/*
 * Shows the user's held stocks with live quotes and, on a second page, four tabs of news,
 * announcements, research and discussion for those stocks, held in a ViewPager. Each load starts
 * in initAPP, which onRefresh (the callback every PullDownListView was given) runs; it starts a
 * worker thread from mTasks that fetches quotes through getStocksData or news through
 * getStocksNews and posts message 0 to MyHandler, which binds the result on the main thread
 * through showListViewItem. The static list NetWork.MYSTOCKS is shared by the workers, the stock
 * adapter, sorting and the news requests, while i_btn and newsIndex decide what a load fetches.
 * onResume reads a request code from myReceiver to reload, upload or save the stock order in the
 * background, and the handler resets that code to 0 after every message.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.adapter.MyViewPagerAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.CommentBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.GetFullTextTask;
import com.taldaro.stockadvice.util.MyBroadcastReceiver;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.view.PullDownListView;
import com.taldaro.stockadvice.view.PullDownListView.OnRefreshListener;
import com.taldaro.stockadvice.view.TabButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 第一个tab页
 */
@SuppressWarnings("rawtypes")
public class TabStockActivity extends Activity implements OnClickListener, OnRefreshListener {
	
	private static final String TAG = "TabStockActivity";
	
	/**
	 * REFRESHCODE, UPLOADCODE and SORTCODE are compared with the request code held by myReceiver
	 * in onResume, and each selects a different reload path.
	 */
	public static final int REFRESHCODE = 10;
	
	public static final int CLICKREFRESHCODE = 101;
	
	public static final int UPLOADCODE = 11;
	
	public static final int SORTCODE = 12;
	
	public static final int PUSH_STOCKNEWS_GG = 13;
	
	public static final int PUSH_STOCKNEWS_YB = 14;
	
	/**
	 * Action that initUI registers myReceiver for.
	 */
	public static final String TAB1ACTION = "android.intent.action.STOCK_REFRESH";
	
	public static final String CHANGE = "change";
	
	/**
	 * 每次请求200条
	 */
	private static final int PAGE_NUM = 200;
	
	/**
	 * Column list sent as in4 of the quotes call; getStocksData reads each returned row by
	 * position (0 as the code, then 2 to 6 as now price, rate, change, market value and low
	 * price), so reordering this list means changing those indexes too.
	 */
	private static final String WS_NEEDCOLUMNS = "secuCode,secuAbbr,nowPrice,changeRate,change,totalMarketValue,lowPrice";
	
	private Button btn_cy_login;
	
	/**
	 * Inflated once by initAPP and added as a non-selectable header of the quotes list; the null
	 * check keeps it from being added a second time, and its presence shifts list positions by
	 * one.
	 */
	private View v_header_myStocks;
	private ImageView iv_add_tip;
	
	/**
	 * Both are looked up again from the header every time initAPP runs on the quotes page;
	 * orderStocks and the row click handler depend on them being set by then.
	 */
	private ImageView iv_updown;
	private TextView tv_stock_other;
	
	private LinearLayout ll_title;
	private Button btn_my_stocks;
	private Button btn_my_stocks_news;
	private LinearLayout ll_btns;
	/**
	 * Pager of four list pages, one per news tab, in the order news, announcements, research,
	 * discussion.
	 */
	private ViewPager vp;
	private List<View> pagers;
	private TabButtonView btn_xw;
	private TabButtonView btn_gg;
	private TabButtonView btn_yb;
	private TabButtonView btn_tl;
	
	private ListView lv_news1;
	private ListView lv_news2;
	private ListView lv_news3;
	private ListView lv_news4;
	
	private PullDownListView mPullDownView0;
	private PullDownListView mPullDownView1;
	private PullDownListView mPullDownView2;
	private PullDownListView mPullDownView3;
	private PullDownListView mPullDownView4;
	/**
	 * Created by setupListFooter at most once, and only after a discussion load returns exactly 20
	 * items.
	 */
	private View mListFooter;
	/**
	 * Kept so a footer tap does not start a second page load while one is still running.
	 */
	private GetMoreTask mGetMoreTask;
	private ProgressBar loadMoreGIF;
	
	/**
	 * Holds the request code that onResume dispatches on; the handler sets it back to 0 after each
	 * message so the same action is not repeated on the next resume.
	 */
	private MyBroadcastReceiver myReceiver;
	
	/**
	 * 当前选中按钮的id
	 */
	private int i_btn;
	/**
	 * 2 sorts ascending and 1 descending; a tap on the header's order area flips between the two
	 * before orderStocks runs.
	 */
	private int orderFlag = 2;
	
	/**
	 * Created in initUI, shown by initAPP only for quote loads, and dismissed by the handler when
	 * any load ends.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * list1 to list3 back news tabs 0 to 2 and list4 backs tab 3. getStocksNews replaces these
	 * references with new lists, while GetMoreTask appends to list4 in place.
	 */
	private List<BulletinBean> list1;
	private List<BulletinBean> list2;
	private List<BulletinBean> list3;
	private List<CommentBean> list4;
    /**
     * The reply popup and its views are built once, on the first editComment call, and reused
     * afterwards.
     */
    private View edit_comment;
    private PopupWindow popupWindow;
    private EditText et_comment;
    private ImageButton edit_ok;
    private ImageButton edit_cancel;
    /**
     * Tid of the post being replied to; each row's reply button sets it just before opening the
     * popup, and replyTasks reads it on its worker thread.
     */
    private String totid;
	
	private SqlService sqlService = new SqlService(this);
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Holds the activity only weakly, so a message still queued after the screen is gone does not
	 * keep the whole activity in memory.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<TabStockActivity> mActivity;
		
	    public MyHandler(TabStockActivity activity) {
	    	 mActivity = new WeakReference<TabStockActivity>(activity);
	    }
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TabStockActivity activity = mActivity.get();
			
			switch (msg.what) {
			// When a list load finishes, a loaded stock list becomes MYSTOCKS here on the main
			// thread, and views are bound even if binding throws. The dialog and the
			// pull-to-refresh of the page that was loaded (arg1) are always closed.
			case 0:
				if(msg.obj != null) {
					NetWork.MYSTOCKS = (List<PriceBean>) msg.obj;
				}
				try {
					activity.showListViewItem(msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					activity.progressDialog.dismiss();
					if(activity.i_btn == R.id.btn_my_stocks) {
						activity.mPullDownView0.onRefreshComplete();
					} else { 
		    			switch (msg.arg1) {
						case 0:
							activity.mPullDownView1.onRefreshComplete();
							activity.mPullDownView1.setEmptyText("自选股近期没有新闻");
							break;
						case 1:
							activity.mPullDownView2.onRefreshComplete();
							activity.mPullDownView2.setEmptyText("自选股近期没有公告");
							break;
						case 2:
							activity.mPullDownView3.onRefreshComplete();
							activity.mPullDownView3.setEmptyText("自选股近期没有研报");
							break;
						case 3:
							activity.mPullDownView4.onRefreshComplete();
							activity.mPullDownView4.setEmptyText("自选股近期没有讨论");
							break;
						}
					}
				}
				break;
			// Sent after the stock order has been saved; when saving worked, the shown list is
			// emptied and a click on the quotes button reloads it in the new order.
			case 2:
				if(activity.isUpdateSeq) {
					NetWork.MYSTOCKS.clear();
					activity.stockAdapater.notifyDataSetChanged();
					activity.btn_my_stocks.performClick();
				}
				this.removeCallbacks(activity.mSortStocksTasks);
				break;
			// Sent after the local stocks were uploaded to the account; on success the list is
			// emptied and reloaded, now from the account.
			case 3:
				if(activity.isUploadStocks2CY) {
					NetWork.MYSTOCKS.clear();
					activity.stockAdapater.notifyDataSetChanged();
					activity.btn_my_stocks.performClick();
				}
				this.removeCallbacks(activity.mUpdateDBStocks2CYTasks);
				break;
			// Sent after the index quotes were fetched into list_dapan.
			case 4:
				activity.settingDaPanView();
				this.removeCallbacks(activity.mGetDaPanTasks);
				break;
			default:
				break;
			}
			
			activity.myReceiver.setRequestCode(0);
		}
	};
	
	/**
	 * Sends every stock in the local table, as full ids joined by commas (for example
	 * SH600000,SZ000002), to the community add endpoint, and deletes the local table when ret is 0
	 * or 13003, returning true. It returns false when signed out, when the table is empty, for any
	 * other ret, or on an exception; in those cases the local table is kept.
	 */
	protected boolean uploadStocks2CY() {
		boolean flag = false;
		try {
			List<PriceBean> list_myStocks = sqlService.findAllStock();
			if (!TextUtils.isEmpty(NetWork.getAuthCode(this)) && list_myStocks.size()>0) {
				StringBuilder sb = new StringBuilder("");
				String code = null;
				for (int i = 0; i < list_myStocks.size(); i++) {
					code = list_myStocks.get(i).getFullId();
					sb.append(code);
					if (i < list_myStocks.size() - 1) {
						sb.append(",");
					}
				}
				String result = NetWork.getResponse(this, "http://community.quotes.example/api.php?mod=stock&code=multi_stock_add&secuCode="
								+ sb.toString(), 3);
				JSONObject root = new JSONObject(result);
				if (root.getInt("ret") == 0 || root.getInt("ret") == 13003) {
					sqlService.deleteAllStocks();
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * Loads quotes or news, depending on the button in i_btn, and reports back as message 0 whose
	 * arg1 is the news tab given when the load was started and whose obj is the loaded stock list
	 * (null for news). Looper.prepare lets code on this thread show a Toast, as getStocksData does
	 * on a database error.
	 */
	private Runnable mTasks(final int newsIndex) {
		return new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			
			List<PriceBean> stocks = null;
			// i_btn is read when the thread runs, not when it was started, so a page switch in
			// between changes what is loaded.
			if(i_btn == R.id.btn_my_stocks) {
				stocks = getStocksData();
			} else {
				getStocksNews(newsIndex);
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.arg1 = newsIndex;
			msg.obj = stocks;
			mHandler.sendMessage(msg);
			// Calling quitSafely before loop makes loop handle the messages already due on this
			// thread's queue, such as a Toast shown above, and then return, so the thread ends
			// instead of looping forever.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	}
	
	/**
	 * Written by the sort worker and read by the handler in case 2 after message 2 arrives, which
	 * happens after the write.
	 */
	private boolean isUpdateSeq = false;
	
	/**
	 * Started from onResume on SORTCODE; saves the current MYSTOCKS order through refreshStocksPx,
	 * then reports through message 2. It uses the same prepare, quitSafely and loop sequence as
	 * mTasks.
	 */
	private Runnable mSortStocksTasks = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			isUpdateSeq = refreshStocksPx();
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	/**
	 * Written by the upload worker and read by the handler in case 3.
	 */
	private boolean isUploadStocks2CY = false;
	
	/**
	 * Started from onResume on UPLOADCODE, at the same time as a fresh initAPP load, so the two
	 * run side by side.
	 */
	private Runnable mUpdateDBStocks2CYTasks = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			
			isUploadStocks2CY = uploadStocks2CY();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	/**
	 * Index quotes fetched by mGetDaPanTasks; settingDaPanView and szzs, szcz and cybz index it by
	 * position 0 to 2, matching the order of list_holder.
	 */
	private List<PriceBean> list_dapan;
	
	/**
	 * Started by showListViewItem only while the quotes list shows its empty view.
	 */
	private Runnable mGetDaPanTasks = new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();
			
			list_dapan = NetWork.getDaPanData();
			Message msg = mHandler.obtainMessage();
			msg.what = 4;
			mHandler.sendMessage(msg);
			
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	/**
	 * 0，新闻；1，公告；2，研报；3，讨论
	 */
	private int newsIndex = 0;
	/**
	 * Rebuilt on each load because getStocksNews hands over a new list rather than filling the old
	 * one.
	 */
	private BulletinAdapter bAdapter1;
	private BulletinAdapter bAdapter2;
	private BulletinAdapter bAdapter3;
	private CommentAdapter cAdapter;
	
	/**
	 * Created on the first bind of the quotes page; later binds only call notifyDataSetChanged on
	 * it.
	 */
	private StockPriceAdapater stockAdapater;
	/**
	 * Labels for the extra quote column; fieldIndex picks one (0 rate, 1 change, 2 market value,
	 * as switchStockItem shows) and wraps around fields.length when tapped.
	 */
	private String[] fields;
	private int fieldIndex = 0;
	
	/**
	 * Three holders for the index strip, added by initUI in the order sh000001, sz399001,
	 * sz399006, so holder i shows list_dapan entry i.
	 */
	private List<DaPanHolder> list_holder = new ArrayList<DaPanHolder>(3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, which looks up every view by id.
		setContentView(R.layout.activity_stock);
		
		// initUI must run first, because initAPP (run by the refresh below) uses the dialog, the
		// login button and the list views it sets up.
		initUI();
		//刷新提示
		mPullDownView0.scrollToUpdate(true);
	}

	/**
	 * Acts on the request code only; with code 0 nothing is reloaded on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("editStock", "onResume, requestCode = " + myReceiver.getRequestCode());
		
		switch (myReceiver.getRequestCode()) {
		// Full reload: empties the stock list and all four news lists, then the quotes button
		// click switches to the quotes page and triggers its refresh.
		case TabStockActivity.REFRESHCODE:
			NetWork.MYSTOCKS.clear();
			stockAdapater.notifyDataSetChanged();
			
			list1.clear();
			list2.clear();
			list3.clear();
			list4.clear();
			btn_my_stocks.performClick();
			break;
		// News lists are emptied so each tab refetches when next shown; the upload runs on its own
		// thread while initAPP starts a normal load right away.
		case TabStockActivity.UPLOADCODE:
			list1.clear();
			list2.clear();
			list3.clear();
			list4.clear();
			new Thread(mUpdateDBStocks2CYTasks).start();
			initAPP();
			break;
		// Only the news lists are emptied, since their contents follow the stock list; the stocks
		// stay in their current order and are saved in the background.
		case TabStockActivity.SORTCODE:
			list1.clear();
			list2.clear();
			list3.clear();
			list4.clear();
			stockAdapater.notifyDataSetChanged();
			new Thread(mSortStocksTasks).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the announcements tab (index 1) of the news page, but only when there are stocks to
	 * show news for; the news button click switches pages first, then the tab click moves the
	 * pager.
	 */
	public void push_gg() {
		if(NetWork.MYSTOCKS != null && NetWork.MYSTOCKS.size() > 0) {
			if(btn_my_stocks_news != null) {
				btn_my_stocks_news.performClick();
			}
			
			if(btn_gg != null) {
				btn_gg.performClick();
			}
		}
	}
	
	/**
	 * Same as push_gg, but opens the research tab (index 2).
	 */
	public void push_yb() {
		if(NetWork.MYSTOCKS != null && NetWork.MYSTOCKS.size() > 0) {
			if(btn_my_stocks_news != null) {
				btn_my_stocks_news.performClick();
			}
			
			if(btn_yb != null) {
				btn_yb.performClick();
			}
		}
	}
	
	/**
	 * Must run before any load: it registers the receiver, looks up every view, builds the three
	 * index holders and the four news pages, and creates the progress dialog that initAPP and the
	 * handler use.
	 */
	private void initUI() {
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAB1ACTION);
		registerReceiver(myReceiver, filter);

		fields = getResources().getStringArray(R.array.stock_fields);
		i_btn = R.id.btn_my_stocks;
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		
		Button btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TabStockActivity.this, StockEditActivity.class));
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		
		ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchStock();
			}
		});
		
		btn_cy_login = (Button) findViewById(R.id.btn_cy_login);
		// The login button only reacts to taps while no auth code is stored.
		btn_cy_login.setClickable(TextUtils.isEmpty(NetWork.getAuthCode(this)));
		btn_cy_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TabStockActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		
		ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
		btn_my_stocks = (Button) findViewById(R.id.btn_my_stocks);
		btn_my_stocks_news = (Button) findViewById(R.id.btn_my_stocks_news);
		btn_my_stocks.setOnClickListener(this);
		btn_my_stocks_news.setOnClickListener(this);
		btn_my_stocks_news.setTextColor(getResources().getColor(R.color.font_gray));
		btn_my_stocks.setTextColor(getResources().getColor(R.color.white));
		
		iv_add_tip = (ImageView) findViewById(R.id.iv_add_tip);
		iv_add_tip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchStock();
			}
		});

		TextView tv_now_price_sh000001 = (TextView) findViewById(R.id.tv_now_price_sh000001);
		TextView tv_name_sh000001 = (TextView) findViewById(R.id.tv_name_sh000001);
		TextView tv_rate_sh000001 = (TextView) findViewById(R.id.tv_rate_sh000001);
		
		TextView tv_now_price_sz399001 = (TextView) findViewById(R.id.tv_now_price_sz399001);
		TextView tv_name_sz399001 = (TextView) findViewById(R.id.tv_name_sz399001);
		TextView tv_rate_sz399001 = (TextView) findViewById(R.id.tv_rate_sz399001);
		
		TextView tv_now_price_sz399006 = (TextView) findViewById(R.id.tv_now_price_sz399006);
		TextView tv_name_sz399006 = (TextView) findViewById(R.id.tv_name_sz399006);
		TextView tv_rate_sz399006 = (TextView) findViewById(R.id.tv_rate_sz399006);
		
		DaPanHolder holder1 = new DaPanHolder();
		holder1.tv_now_price = tv_now_price_sh000001;
		holder1.tv_name = tv_name_sh000001;
		holder1.tv_rate = tv_rate_sh000001;
		
		list_holder.add(holder1);
		
		DaPanHolder holder2 = new DaPanHolder();
		holder2.tv_now_price = tv_now_price_sz399001;
		holder2.tv_name = tv_name_sz399001;
		holder2.tv_rate = tv_rate_sz399001;
		
		list_holder.add(holder2);
		
		DaPanHolder holder3 = new DaPanHolder();
		holder3.tv_now_price = tv_now_price_sz399006;
		holder3.tv_name = tv_name_sz399006;
		holder3.tv_rate = tv_rate_sz399006;
		
		list_holder.add(holder3);
		
		mPullDownView0 = (PullDownListView) findViewById(R.id.layout_zxg_price);
		mPullDownView0.setRefreshListener(this);
        mPullDownView0.mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header added in initAPP takes position 0, so the header count is subtracted;
				// with one header, a tap on position 1 opens MYSTOCKS entry 0.
				PriceBean bean = NetWork.MYSTOCKS.get(position - mPullDownView0.mListView.getHeaderViewsCount());
				if(TextUtils.isEmpty(bean.getFullId())) {
					// A missing full id is built from the first digit of the code: 6 or 9 gives
					// the SH prefix and anything else SZ, so 600000 becomes SH600000 and 000001
					// becomes SZ000001.
					String s_p = bean.getCode().substring(0, 1);
					if("6".equalsIgnoreCase(s_p) || "9".equals(s_p)) {
						bean.setFullId("SH" + bean.getCode());
					} else {
						bean.setFullId("SZ" + bean.getCode());
					}
				}
				Intent intent = new Intent(TabStockActivity.this, StockDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("priceBean", bean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		vp = (ViewPager) findViewById(R.id.mViewPager);

		btn_xw = (TabButtonView) findViewById(R.id.btn_xw);
		btn_gg = (TabButtonView) findViewById(R.id.btn_gg);
		btn_yb = (TabButtonView) findViewById(R.id.btn_yb);
		btn_tl = (TabButtonView) findViewById(R.id.btn_tl);

		btn_xw.setTitle(getString(R.string.stock_detail_rb1));
		btn_gg.setTitle(getString(R.string.stock_detail_rb2));
		btn_yb.setTitle(getString(R.string.stock_detail_rb3));
		btn_tl.setTitle(getString(R.string.stock_detail_rb4));

		// Tab buttons only move the pager; onPageSelected then sets newsIndex again, updates the
		// selected button and starts a refresh if that tab is empty.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_xw:
					newsIndex = 0;
					break;
				case R.id.btn_gg:
					newsIndex = 1;
					break;
				case R.id.btn_yb:
					newsIndex = 2;
					break;
				case R.id.btn_tl:
					newsIndex = 3;
					break;
				}
				vp.setCurrentItem(newsIndex, true);
			}
		};
		btn_xw.setOnClickListener(onClickListener);
		btn_gg.setOnClickListener(onClickListener);
		btn_yb.setOnClickListener(onClickListener);
		btn_tl.setOnClickListener(onClickListener);
		// The news tab starts selected, matching pager page 0.
		btn_xw.setSelected(true);

		pagers = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.list, null);
		View view2 = inflater.inflate(R.layout.list, null);
		View view3 = inflater.inflate(R.layout.list, null);
		View view4 = inflater.inflate(R.layout.list, null);

		pagers.add(view1);
		pagers.add(view2);
		pagers.add(view3);
		pagers.add(view4);
		vp.setAdapter(new MyViewPagerAdapter(pagers));
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mPullDownView1 = (PullDownListView) view1.findViewById(R.id.pulldownview);
		mPullDownView1.setRefreshListener(this);
		mPullDownView1.setMore(false);
		lv_news1 = mPullDownView1.mListView;
		// The first news list starts with an empty adapter; the others get theirs when
		// showListViewItem first binds them.
		lv_news1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList()));
		
		mPullDownView2 = (PullDownListView) view2.findViewById(R.id.pulldownview);
		mPullDownView2.setRefreshListener(this);
		mPullDownView2.setMore(false);
		lv_news2 = mPullDownView2.mListView;
		
		mPullDownView3 = (PullDownListView) view3.findViewById(R.id.pulldownview);
		mPullDownView3.setRefreshListener(this);
		mPullDownView3.setMore(false);
		lv_news3 = mPullDownView3.mListView;
		
		mPullDownView4 = (PullDownListView) view4.findViewById(R.id.pulldownview);
		mPullDownView4.setRefreshListener(this);
		mPullDownView4.setMore(false);
		lv_news4 = mPullDownView4.mListView;

		list1 = new ArrayList<BulletinBean>();
		list2 = new ArrayList<BulletinBean>();
		list3 = new ArrayList<BulletinBean>();
		list4 = new ArrayList<CommentBean>();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));
	}
	
	/**
	 * Starts one load for the visible page, either quotes or the current news tab. Any open
	 * progress dialog is closed first, and the login button is shown only while signed out.
	 */
	public void initAPP() {
		if(progressDialog.isShowing()){
			progressDialog.dismiss();	
		}
		btn_cy_login.setVisibility(TextUtils.isEmpty(NetWork.getAuthCode(this)) ? View.VISIBLE : View.INVISIBLE);
		
		// With no network, the refresh of the visible list is ended at once so its pull-down state
		// does not stay open, and no thread is started.
		if(!NetWork.checkActiveNetwork(this)) {
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_SHORT).show();
			if(i_btn == R.id.btn_my_stocks) {
				mPullDownView0.onRefreshComplete();
			} else {
				switch(newsIndex) {
				case 0:
					mPullDownView1.onRefreshComplete();
					break;
				case 1:
					mPullDownView2.onRefreshComplete();
					break;
				case 2:
					mPullDownView3.onRefreshComplete();
					break;
				case 3:
					mPullDownView4.onRefreshComplete();
					break;
				}
			}
		} else {
			if(i_btn == R.id.btn_my_stocks) {
				progressDialog.show();
				if(v_header_myStocks == null) {
					v_header_myStocks = LayoutInflater.from(this).inflate(R.layout.list_stock_price_header, null);
					mPullDownView0.mListView.addHeaderView(v_header_myStocks, null, false);
				}
				// The header views are looked up again on each load so the label shows the current
				// field, for example fields[1] after one tap on a value cell.
				tv_stock_other = (TextView) v_header_myStocks.findViewById(R.id.tv_stock_other);
				tv_stock_other.setText(fields[fieldIndex]);
				iv_updown = (ImageView) v_header_myStocks.findViewById(R.id.iv_updown);
				View orderView = v_header_myStocks.findViewById(R.id.rl_order);
				// The listener is set again on every load, replacing the previous one.
				orderView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderFlag = (orderFlag == 2) ? 1 : 2;
						orderStocks();
					}
				});
			}
			// newsIndex is passed by value here, so the handler finishes the refresh of the tab
			// that was loaded even if the user has swiped to another tab meanwhile.
			new Thread(mTasks(newsIndex)).start();
		}
	}

	/**
	 * 获取自选股信息
	 */
    private List<PriceBean> getStocksData() {
    	// Runs on a worker thread and returns the priced list; the main thread makes it MYSTOCKS.
    	// Signed out, the list comes from the local table; signed in, it comes from the server
    	// account.
    	List<PriceBean> stocks = NetWork.MYSTOCKS;
    	// The sqlService null check covers its field initializer; reading the table may fail with
    	// SQLException, which shows a Toast on this worker thread and keeps the previous list.
    	if(TextUtils.isEmpty(NetWork.getAuthCode(this))) {
    		if(sqlService == null) {
        		sqlService = new SqlService(this);
        	}
    		try {
				stocks = sqlService.findAllStock();
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.sql_e_fail, Toast.LENGTH_SHORT).show();
			}
		} else {
			stocks = getStocksDataFromCY();
		}
    	
    	// With no stocks, the list goes back as it is without any network call, and the handler
    	// makes it MYSTOCKS.
    	if(stocks == null || stocks.size() == 0) {
    		return stocks;
    	}
    	
    	// Plain codes, not full ids, are joined for the quotes call, for example 600000,000001.
    	StringBuilder sb = new StringBuilder("");
		String code = null;
		for (int i = 0; i < stocks.size(); i++) {
			code = stocks.get(i).getCode();
			sb.append(code);
			if (i < stocks.size() - 1) {
				sb.append(",");
			}
		}
		
		try {
			// in3 carries the joined codes, in4 the wanted columns and in5 asks for JSON; the call
			// is a SOAP 1.1 request with .NET style encoding.
			SoapObject rpc = new SoapObject("http://priceCenterIndexData.service.quotes.example", "quanqiushichangextend");
			rpc.addProperty("in0", "stockAdvices");
			rpc.addProperty("in1", "009");
			rpc.addProperty("in2", "-1");
			rpc.addProperty("in3", sb.toString());
			rpc.addProperty("in4", WS_NEEDCOLUMNS);
			rpc.addProperty("in5", "json");
			rpc.addProperty("in6", "changeRate");
			rpc.addProperty("in7", "0");
			rpc.addProperty("in8", "");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE("http://service.quotes.example/ws/priceCenterIndexData");
			ht.debug = true;
			ht.call("http://priceCenterIndexData.service.quotes.example#quanqiushichangextend", envelope);
			// The reply is the first property of the response body, a JSON object whose result
			// array holds one array per stock.
			String strResult = ((SoapObject) envelope.bodyIn).getProperty(0).toString();

			// 解析数据
			JSONObject root = new JSONObject(strResult);
			JSONArray jsonArray = root.getJSONArray("result");
			if (jsonArray != null && jsonArray.length() > 0) {
				PriceBean bean = null;
				JSONArray beanArray = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					bean = null;
					beanArray = jsonArray.getJSONArray(i);
					String stockCode = beanArray.getString(0);
					// Rows are matched by code. Rows for codes not in the list are ignored, and
					// beans without a row keep their previous values.
					for(int j=0; j<stocks.size(); j++) {
						PriceBean myBean = stocks.get(j);
						if(myBean.getCode().equals(stockCode)) {
							bean = myBean;
							break;
						}
					}
					if(bean != null) {
						bean.setNowPrice(beanArray.getString(2));
						bean.setRate(beanArray.getString(3));
						bean.setChange(beanArray.getString(4));
						bean.setMarketValue(beanArray.getString(5));
						bean.setLowPrice(beanArray.getString(6));
					}
				}
			}
		} catch (Exception e) {
			// Any failure leaves the list with whatever prices it already had; mTasks still sends
			// message 0.
			e.printStackTrace();
		}
		return stocks;
    }
	
    /**
     * Returns the account's list only when ret is 0. For any other ret, or an exception, it
     * returns the previous list, MYSTOCKS.
     */
    private List<PriceBean> getStocksDataFromCY() {
    	try {
    		// Signed-in lists are read from the community endpoint; each entry gives a full id and
    		// a name, and no prices, which getStocksData adds afterwards.
    		String cy_stocks = "http://community.quotes.example/api.php?mod=stock&code=stock_list&type=1";
    		String jsonString = NetWork.getResponse(this, cy_stocks, 3);
    		
    		JSONObject jsonObj = new JSONObject(jsonString);
    		if (jsonObj.getInt("ret") == 0) {
    			JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("info");
    			List<PriceBean> list = new ArrayList<PriceBean>();
    			if (jsonArray != null && jsonArray.length() > 0) {
    				PriceBean bean;
    				JSONObject obj;
    				for (int i = 0; i < jsonArray.length(); i++) {
    					obj = jsonArray.getJSONObject(i);
    					bean = new PriceBean();
    					String fullId = obj.getString("secuCode");
    					bean.setFullId(fullId);
    					// The plain code is the full id without its two-letter prefix, so SH600000
    					// gives 600000.
    					bean.setCode(fullId.substring(2));
    					bean.setName(obj.getString("secuName"));
    					list.add(bean);
    				}
    			}
    			return list;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return NetWork.MYSTOCKS;
    }
    
	/**
	 * Fetches the tab newsIndex for all held stocks. Discussion (3) uses the community API with
	 * full ids; the other tabs use the stockNews service with plain codes, up to PAGE_NUM items.
	 * Results replace the list reference rather than filling the list, so showListViewItem builds
	 * a new adapter each time. On failure the list keeps its previous value.
	 */
	protected void getStocksNews(int newsIndex) {
		// Returns early with no stocks, so the tab's list keeps whatever it held.
		if (NetWork.MYSTOCKS == null || NetWork.MYSTOCKS.size() == 0) {
			return;
		}
		try {
			// Discussion sends full ids joined by commas; the other tabs send plain codes.
			if (newsIndex == 3) {
				StringBuilder sb = new StringBuilder("");
				String code = null;
				for (int i = 0; i < NetWork.MYSTOCKS.size(); i++) {
					code = NetWork.MYSTOCKS.get(i).getFullId();
					sb.append(code);
					if (i < NetWork.MYSTOCKS.size() - 1) {
						sb.append(",");
					}
				}
				
				String url = "http://community.quotes.example/api.php?mod=stock&code=topic_list";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("secuCode", sb.toString()));
				params.add(new BasicNameValuePair("type", "discuss"));

				String strResult = NetWork.getData(this, url, params);
				list4 = PullSTCNService.readComment(strResult);
			} else {
				StringBuilder sb = new StringBuilder("");
				String code = null;
				for (int i = 0; i < NetWork.MYSTOCKS.size(); i++) {
					code = NetWork.MYSTOCKS.get(i).getCode();
					sb.append(code);
					if (i < NetWork.MYSTOCKS.size() - 1) {
						sb.append(",");
					}
				}

				SoapObject rpc = new SoapObject("http://stockDetail.service.quotes.example", "stockNews");
				// in0 is the tab index (0, 1 or 2) and in3 the page size, so at most PAGE_NUM
				// items are asked for at once.
				rpc.addProperty("in0", newsIndex + "");
				rpc.addProperty("in1", sb.toString());
				rpc.addProperty("in2", "1");
				rpc.addProperty("in3", PAGE_NUM + "");
				rpc.addProperty("in4", "1");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE ht = new HttpTransportSE("http://service.quotes.example/ws/StockDetailService");
				ht.debug = true;
				ht.call("http://stockDetail.service.quotes.example#stockNews", envelope);
				String strResult = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
				
				List<BulletinBean> list = PullSTCNService.stockBulletin(strResult);
				// Tab 3 never reaches this switch, so only list1 to list3 can be replaced here.
				switch (newsIndex) {
				case 0:
					list1 = list;
					break;
				case 1:
					list2 = list;
					break;
				case 2:
					list3 = list;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds loaded data to the views on the main thread; newsIndex is the news tab that was loaded.
	 */
	protected void showListViewItem(int newsIndex) {
		// The title buttons are updated first so they match the stock list before the rows are
		// bound.
		settingTitleView();
		if(i_btn == R.id.btn_my_stocks) {
			if(stockAdapater == null) {
				stockAdapater = new StockPriceAdapater();
				mPullDownView0.mListView.setAdapter(stockAdapater);
			} else {
				stockAdapater.notifyDataSetChanged();
			}
			
			// Index quotes are fetched only while the quotes list shows its empty view.
			if(mPullDownView0.mListView.getEmptyView().getVisibility() == View.VISIBLE) {
				new Thread(mGetDaPanTasks).start();
			}
		} else {
			switch (newsIndex) {
			case 0:
				bAdapter1 = new BulletinAdapter<BulletinBean>(this, list1, false, 0);
				lv_news1.setAdapter(bAdapter1);
				mPullDownView1.onRefreshComplete();
				break;
			case 1:
				bAdapter2 = new BulletinAdapter<BulletinBean>(this, list2, false, 1);
				lv_news2.setAdapter(bAdapter2);
				mPullDownView2.onRefreshComplete();
				break;
			case 2:
				bAdapter3 = new BulletinAdapter<BulletinBean>(this, list3, false, 2);
				lv_news3.setAdapter(bAdapter3);
				mPullDownView3.onRefreshComplete();
				break;
			case 3:
				// A load that returns exactly 20 discussion items gets a load-more footer, added
				// at most once; fewer items add none.
				if (mListFooter == null && list4.size() == 20) {
					setupListFooter();
				}
				cAdapter = new CommentAdapter(this, list4);
				lv_news4.setAdapter(cAdapter);
				mPullDownView4.onRefreshComplete();
				break;
			}
		}
	}

	/**
	 * 自选股为空时隐藏标题栏中除搜索外的按钮
	 */
	private void settingTitleView() {
		// INVISIBLE rather than GONE keeps each hidden title view's space, so the search button
		// does not move.
		boolean isEmpty = NetWork.MYSTOCKS.size() == 0;
		for(int i=0; i<ll_title.getChildCount(); i++) {
			View v = ll_title.getChildAt(i);
			if(v.getId() != R.id.btn_search) {
				v.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	private void showSearchStock() {
		startActivity(new Intent(this, SearchStockActivity.class));
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	/**
	 * Sorts MYSTOCKS by the field in fieldIndex. Stocks with no, zero or at least 99999 low price
	 * (the same test the adapter uses to show a halted stock) are taken out first and appended
	 * after the sorted rest in their old order. Example: ascending by rate, 3.0, -1.2 and 0.5 plus
	 * one halted stock become -1.2, 0.5, 3.0, then the halted one.
	 */
	protected void orderStocks() {
		// Down arrow for descending (1), up arrow for ascending (2).
		switch (orderFlag) {
		case 1:
			iv_updown.setImageResource(R.drawable.icon_arrow_down);
			break;
		case 2:
			iv_updown.setImageResource(R.drawable.icon_arrow_up);
			break;
		}
		
		List<PriceBean> tmpList = new ArrayList<PriceBean>();
		if(NetWork.MYSTOCKS != null && NetWork.MYSTOCKS.size() > 0) {
			for(int i=0; i<NetWork.MYSTOCKS.size(); i++) {
				PriceBean bean = NetWork.MYSTOCKS.get(i);
				float f = 0;
				if(bean.getLowPrice() != null && !"".equals(bean.getLowPrice()))
					f = NetWork.String2Float(bean.getLowPrice());
				if(f == 0 || f >= 99999 ) {
					tmpList.add(bean);
				}
			}
		}
		NetWork.MYSTOCKS.removeAll(tmpList);
		Collections.sort(NetWork.MYSTOCKS, new Comparator<PriceBean>() {
			@Override
			public int compare(PriceBean lhs, PriceBean rhs) {
				Float f1 = 0f;
				Float f2 = 0f;
				// Descending swaps the operands instead of negating the result; field values are
				// parsed with Float.valueOf as stored text.
				if (orderFlag == 1) {
					if (fieldIndex == 0) {
						f1 = Float.valueOf(rhs.getRate());
						f2 = Float.valueOf(lhs.getRate());
					} else if (fieldIndex == 1) {
						f1 = Float.valueOf(rhs.getChange());
						f2 = Float.valueOf(lhs.getChange());
					} else if (fieldIndex == 2) {
						f1 = Float.valueOf(rhs.getMarketValue());
						f2 = Float.valueOf(lhs.getMarketValue());
					}
				} else {
					if (fieldIndex == 0) {
						f1 = Float.valueOf(lhs.getRate());
						f2 = Float.valueOf(rhs.getRate());
					} else if (fieldIndex == 1) {
						f1 = Float.valueOf(lhs.getChange());
						f2 = Float.valueOf(rhs.getChange());
					} else if (fieldIndex == 2) {
						f1 = Float.valueOf(lhs.getMarketValue());
						f2 = Float.valueOf(rhs.getMarketValue());
					}
				}
				return f1.compareTo(f2);

			}
		});
		NetWork.MYSTOCKS.addAll(tmpList);
		stockAdapater.notifyDataSetChanged();
	}

	/**
	 * Saves the current MYSTOCKS order and returns whether it worked. Signed in, it posts seqs as
	 * a brace list of full id to position from 1, for example {SH600000:1,SZ000001:2}, and
	 * succeeds only when ret is 0; signed out, it writes the list to the local table.
	 */
	protected boolean refreshStocksPx() {
		boolean flag = false;

		if (!TextUtils.isEmpty(NetWork.getAuthCode(this))) {
        	StringBuilder sb = new StringBuilder("{");
        	String code = null;
        	for(int i=0; i<NetWork.MYSTOCKS.size(); i++) {
        		code = NetWork.MYSTOCKS.get(i).getFullId();
        		sb.append(code).append(":").append(i+1);
				if (i < NetWork.MYSTOCKS.size() - 1) {
					sb.append(",");
				}
        	}
        	sb.append("}");
        	BasicNameValuePair pair = new BasicNameValuePair("seqs", sb.toString());
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(pair);
			String result = NetWork.getData(this, "http://community.quotes.example/api.php?mod=stock&code=update_stock_seqs", list);
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				flag = jsonObj.getInt("ret") == 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				sqlService.saveMyStocks(NetWork.MYSTOCKS);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Signed out, only a Toast is shown. Signed in, the reply popup is built on first use and
	 * shown at the bottom of the screen, and the soft keyboard is asked for 100 ms later from a
	 * Timer thread.
	 */
	private void editComment(View v) {
		if(TextUtils.isEmpty(NetWork.getAuthCode(this))) {
			Toast.makeText(this, R.string.login_to_comment, Toast.LENGTH_SHORT).show();
		} else {
			if(edit_comment == null) {
    	        edit_comment = getLayoutInflater().inflate(R.layout.edit_comment, null);
    	        TextView view1 = (TextView)edit_comment.findViewById(R.id.edit_titlestr);
    	        popupWindow = new PopupWindow(edit_comment, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    			popupWindow.setBackgroundDrawable(new BitmapDrawable());
    			popupWindow.setOutsideTouchable(true);
    			popupWindow.setAnimationStyle(R.style.PopupAnimation);
    			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    	        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    			
    			et_comment = (EditText)edit_comment.findViewById(R.id.et_comment);
    			edit_ok = (ImageButton)edit_comment.findViewById(R.id.edit_ok);
    			edit_cancel = (ImageButton)edit_comment.findViewById(R.id.edit_cancel);
    			
    			et_comment.addTextChangedListener(new TextWatcher() {
    	        	@Override
    	            public void onTextChanged(CharSequence s, int start, int before,
    	                    int count) {
    	            }
    	            @Override
    	            public void beforeTextChanged(CharSequence s, int start, int count,
    	                    int after) {
    	            }
    	            @Override
    	            public void afterTextChanged(Editable s) {
    	            	// The OK button looks selected only while the box holds text.
    	            	if(s.length() == 0){
    	            		edit_ok.setSelected(false);
    	            	}else{
    	            		edit_ok.setSelected(true);
    	            	}
    	            }
    	        });
    			
    			edit_ok.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// The text is read by replyTasks on its own thread, so it is not cleared
    					// here; clearComment empties it after the post is sent.
    					if(!TextUtils.isEmpty(et_comment.getText())) {
    						//提交数据并返回
    						new Thread(replyTasks).start();
    						//关闭对话框
    		            	if(popupWindow.isShowing())
    		            		popupWindow.dismiss();

    					} else {
    						Toast.makeText(TabStockActivity.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
    					}
    				}
    			});

    			edit_cancel.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					//关闭对话框
    	            	if(popupWindow.isShowing())
    	            		popupWindow.dismiss();
    	            	// Cancel drops the draft so the next reply starts empty.
    	            	et_comment.setText("");
    				}
    			});
    		}
			
			popupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			
			et_comment.setFocusable(true);
			Timer timer = new Timer();  
			timer.schedule(new TimerTask()  {  
			     public void run()  {  
			        InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			        inputManager.showSoftInput(et_comment, 0);  
			     }  
			}, 100);  
		}
	}
	
	// The reply box is a view of this screen, so it is cleared on the main thread.
	private Runnable clearComment = new Runnable() {
		@Override
		public void run() {
			et_comment.setText("");
		}
	};

	// 回复
	private Runnable replyTasks = new Runnable() {

		@Override
		public void run() {
			// Prepared so the Toasts below can be shown from this worker thread; the thread ends
			// through quitSafely and loop as in mTasks.
			Looper.prepare();
			
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The text and totid are read at run time, so they belong to the row whose reply
				// button was tapped last.
				params.add(new BasicNameValuePair("content", et_comment.getEditableText().toString()));
				params.add(new BasicNameValuePair("totid", totid));
				params.add(new BasicNameValuePair("from", "iphone"));
				params.add(new BasicNameValuePair("type", "both"));
				String strResult = NetWork.getData(TabStockActivity.this, "http://community.quotes.example/api.php?mod=topic&code=add", params);
				Log.i("add_reply", strResult);
				// Success is judged by the raw text containing "ret":0, without parsing the JSON.
				if(strResult.contains("\"ret\":0")) {
					Toast.makeText(TabStockActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TabStockActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				}
				runOnUiThread(clearComment);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TabStockActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				runOnUiThread(clearComment);
			}
			
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/**
	 * Three text views of one index entry, filled by settingDaPanView.
	 */
	class DaPanHolder {
		TextView tv_now_price;
		TextView tv_name;
		TextView tv_rate;
	}
	
	/**
	 * 讨论的
	 */
	class CommentAdapter extends BaseAdapter {
		
		private Context context;
		
		private List<CommentBean> list;
		
		private LayoutInflater inflater;
		
		public CommentAdapter(Context c, List<CommentBean> list) {
			super();
			this.context = c;
			this.list = list;
			
			inflater = LayoutInflater.from(c);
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
			// A negative position yields no row.
			if(position < 0) {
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
				holder.tv_full_text = (TextView) convertView.findViewById(R.id.tv_full_text);
				holder.btn_reply = (ImageButton) convertView.findViewById(R.id.btn_reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows start with the quote and full-text views hidden and no full-text tap.
				holder.tv_full_text.setVisibility(View.GONE);
				holder.tv_reply_content.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}

			holder.tv_nickname.setText(bean.getNickname());
			holder.tv_date.setText(bean.getDateline());
			String content = bean.getContent();
			
			// A post over 50 characters gets a full-screen popup built for it each time the row is
			// bound; a tap on the row opens that popup, and the row text is cut to 50 characters
			// plus "...", so an 80-character post shows its first 50.
			if (content.length() > 50) {
				// 全文
				View full_text = getLayoutInflater().inflate(R.layout.full_text, null, true);
				final PopupWindow popupWindow = new PopupWindow(full_text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(false);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);

				TextView tv_date = (TextView) full_text.findViewById(R.id.tv_date);
				TextView tv_nickname = (TextView) full_text.findViewById(R.id.tv_nickname);
				WebView wv_full_text = (WebView) full_text.findViewById(R.id.wv_full_text);
				
				// Scripts are off, and the WebViewClient returns true for every URL, so links in
				// the post do not navigate inside the popup.
				wv_full_text.getSettings().setJavaScriptEnabled(false);
				wv_full_text.setWebViewClient(new WebViewClient(){

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return true;
					}
				});
				wv_full_text.setVerticalScrollBarEnabled(false);
				// 0 is a fully transparent colour, letting the popup background show through.
				wv_full_text.setBackgroundColor(0); // 设置背景色
				wv_full_text.getSettings().setDefaultFontSize(18);
				
				TextView tv_close = (TextView) full_text.findViewById(R.id.tv_close);

				tv_date.setText(bean.getDateline());
				tv_nickname.setText(bean.getNickname());
				// A full text already held by NetWork is shown at once; otherwise the short
				// content is shown and GetFullTextTask is given the WebView for this tid.
				String full_content = NetWork.getFullText(bean.getTid());
				if (full_content != null) {
					// Non-breaking spaces (char 160) become two &nbsp; so they keep their width in
					// HTML; the body starts with an eight-space indent.
					char ch = (char) 160;
					full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} body{font-family:MSFont}</style></head>" 
							+ "<body style='line-height:200%'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + full_content.replaceAll(String.valueOf(ch), "&nbsp;&nbsp;") + "</body></html>";
					wv_full_text.loadDataWithBaseURL("about:blank", full_content,"text/html", "utf-8", null);
					wv_full_text.setBackgroundColor(0);
				} else {
					char ch = (char) 160;
					full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} body{font-family:MSFont}</style></head>" 
							+ "<body style='line-height:200%'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + content.replaceAll(String.valueOf(ch), "&nbsp;&nbsp;") + "</body></html>";
					wv_full_text.loadDataWithBaseURL("about:blank", full_content,"text/html", "utf-8", null);
					wv_full_text.setBackgroundColor(0);
					GetFullTextTask task = new GetFullTextTask(bean.getTid(), wv_full_text);
					task.execute();
				}

				tv_close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

				holder.tv_full_text.setVisibility(View.GONE);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
					}
				});

				// 截取50个字符
				content = content.substring(0, 50) + "...";
			}
			holder.tv_content.setText(content);
			// The tid goes into the shared totid before the popup opens, so replyTasks sends it
			// with the reply.
			holder.btn_reply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					totid = bean.getTid();
					editComment(v);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_nickname; //昵称
			TextView tv_date; //日期
			TextView tv_content; //内容
			ImageButton btn_reply; //回复
			TextView tv_reply_content; //引用内容
			TextView tv_full_text; //全文
		}
	}
	
	/**
	 * Rows come from NetWork.MYSTOCKS as it was at the last notifyDataSetChanged (a load that ends
	 * while the news page is shown replaces that list without binding it); code that changes that
	 * list calls notifyDataSetChanged afterwards.
	 */
	class StockPriceAdapater extends BaseAdapter {
		
		/**
		 * getView trusts list only in range; a position past the end yields no row.
		 */
		private List<PriceBean> list = NetWork.MYSTOCKS;
		
		@Override
		public void notifyDataSetChanged() {
			// Picks up the current MYSTOCKS reference before rebinding, because loads replace that
			// list rather than filling it.
			list = NetWork.MYSTOCKS;
			super.notifyDataSetChanged();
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
		
		class StockHolder {
			TextView tv_name;
			TextView tv_code;
			TextView tv_price;
			TextView tv_other;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A null or empty list, or a position past the end, yields no row.
			if((list == null || list.size() == 0) || list.size()-1 < position) {
				return null;
			}
			
			StockHolder holder;
			View v = convertView;
			if(v == null) {
				v = LayoutInflater.from(TabStockActivity.this).inflate(R.layout.stock_price_item, null);
				holder = new StockHolder();
				holder.tv_name = (TextView) v.findViewById(R.id.tv_stock_name);
				holder.tv_code = (TextView) v.findViewById(R.id.tv_stock_code);
				holder.tv_price = (TextView) v.findViewById(R.id.tv_stock_price);
				holder.tv_other = (TextView) v.findViewById(R.id.tv_stock_other);
				
				v.setTag(holder);
			} else {
				holder = (StockHolder) v.getTag();
			}

			PriceBean bean = (PriceBean) getItem(position);
			holder.tv_code.setText(bean.getCode());
			holder.tv_name.setText(bean.getName());
			// Prices are shown with two decimals; text that is not a number goes through
			// String2Float first.
			holder.tv_price.setText(String.format("%.2f", NetWork.String2Float(bean.getNowPrice())));
			
			switchStockItem(holder.tv_other, position);
			
			// A low price of 0 or at least 99999 marks the stock as halted: the price shows dashes
			// and the extra column shows the halted text on gray, replacing what switchStockItem
			// wrote.
			float lowPrice = NetWork.String2Float(bean.getLowPrice());
			if(lowPrice == 0 || lowPrice >= 99999 ) {
				holder.tv_price.setText("-----");
				holder.tv_other.setText(R.string.stock_stop);
				holder.tv_other.setBackgroundResource(R.color.font_gray);
			} else {
				if(!TextUtils.isEmpty(bean.getRate())) {
					boolean isRedUp = NetWork.red_rise(TabStockActivity.this);
					float rate = NetWork.String2Float(bean.getRate());
					int resid = R.drawable.btn2;
					// bg14 marks the rising colour scheme: with red for rising, rate 1.2 gets bg14
					// and -0.5 gets btn2; a rate of exactly 0 gets bg14 in both schemes.
					if((rate >= 0 && isRedUp) || (rate <= 0 && !isRedUp)) {
						resid = R.drawable.bg14;
					}
					holder.tv_other.setBackgroundResource(resid);
				} else {
					holder.tv_other.setBackgroundResource(R.color.font_gray);
				}
			}
			
			// A tap on any value cell moves every row to the next field, for example from rate (0)
			// to change (1), and with three labels from 2 back to 0; the header label follows and
			// all rows are rebound.
			holder.tv_other.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fieldIndex = (++fieldIndex) % fields.length;
					tv_stock_other.setText(fields[fieldIndex]);
					switchStockItem(v, position);
					notifyDataSetChanged();
				}
			});
			
			return v;
		}
		
		/**
		 * Formats the extra column from fieldIndex. The plus sign depends on the rate even when
		 * change is shown, so rate 1.5 gives +1.50% and change 0.3 gives +0.30, while a negative
		 * change keeps its own minus sign. Market value is divided by 100000000 and shown with the
		 * 亿 unit, so 123456789012 shows as 1234.57亿.
		 */
		protected void switchStockItem(View v, int position) {
			PriceBean bean = (PriceBean) getItem(position);
			String s_prefix = NetWork.String2Float(bean.getRate()) > 0 ? "+" : "";
			String txt = null;
			Float mc = 0f;
			switch (fieldIndex) {
			case 0://涨跌幅
				mc = NetWork.String2Float(bean.getRate());
				txt = new StringBuilder(s_prefix).append(String.format("%.2f%%", mc)).toString();
				break;
			case 1://涨跌额
				mc = NetWork.String2Float(bean.getChange());
				txt = new StringBuilder(s_prefix).append(String.format("%.2f", mc)).toString();
				break;
			case 2://市值
				mc = NetWork.String2Float(bean.getMarketValue()) / 100000000;
				txt = String.format("%.2f亿", mc);
				break;
			}
			((TextView) v).setText(txt);
		}
	}

	/**
	 * 切换自选股行情与自选股资讯
	 */
	@Override
	public void onClick(View v) {
		// i_btn records which half is visible; mTasks and the handler use it to decide what to
		// load and which refresh to end.
		i_btn = v.getId();
		FrameLayout layout_zxg_price = (FrameLayout) findViewById(R.id.layout_zxg_price);
		LinearLayout layout_zxg_news = (LinearLayout) findViewById(R.id.layout_zxg_news);
		if (i_btn == R.id.btn_my_stocks) {
			layout_zxg_news.setVisibility(View.INVISIBLE);
			layout_zxg_price.setVisibility(View.VISIBLE);
			ll_btns.setBackgroundResource(R.drawable.bg15);
			btn_my_stocks_news.setTextColor(getResources().getColor(R.color.font_gray));
			btn_my_stocks.setTextColor(getResources().getColor(R.color.white));

			// The quotes list is asked to scrollToUpdate each time that half is shown, as onCreate
			// does.
			mPullDownView0.scrollToUpdate(true);
		} else {
			layout_zxg_news.setVisibility(View.VISIBLE);
			layout_zxg_price.setVisibility(View.INVISIBLE);
			ll_btns.setBackgroundResource(R.drawable.bg16);
			btn_my_stocks.setTextColor(getResources().getColor(R.color.font_gray));
			btn_my_stocks_news.setTextColor(getResources().getColor(R.color.white));

			// The news half always opens on tab 0, moved without animation, and only an empty news
			// list is refreshed.
			vp.setCurrentItem(0, false);
			if (list1 == null || list1.size() == 0) {
				mPullDownView1.scrollToUpdate(true);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// Every pull-down list shares this callback; what gets loaded depends on i_btn and
		// newsIndex, not on which list was pulled.
		initAPP();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so no key reaches the default handling; only back shows
		// the exit dialog, whose OK ends the whole process.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.alert_dialog_exit)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			}).create().show();
			break;
		}
		return true;
	}

	/**
	 * 加载更多 task
	 */
	class GetMoreTask extends AsyncTask<Void, Integer, List> {
		/**
		 * Fetches the next page of discussion for all held stocks, using the tid and add time of
		 * the last item in list4 as lastid and lasttimestamp. Any exception returns null, which
		 * onPostExecute reports as no more items.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected List doInBackground(Void... params) {
			try {
				StringBuilder sb = new StringBuilder("");
				String code = null;
				for (int i = 0; i < NetWork.MYSTOCKS.size(); i++) {
					code = NetWork.MYSTOCKS.get(i).getFullId();
					sb.append(code);
					if (i < NetWork.MYSTOCKS.size() - 1) {
						sb.append(",");
					}
				}
				
				String url = "http://community.quotes.example/api.php?mod=stock&code=topic_list";
				List<NameValuePair> params_ = new ArrayList<NameValuePair>();
				params_.add(new BasicNameValuePair("secuCode", sb.toString()));
				params_.add(new BasicNameValuePair("type", "discuss"));
				params_.add(new BasicNameValuePair("lastid", list4.get(list4.size()-1).getTid()));
				params_.add(new BasicNameValuePair("lasttimestamp", list4.get(list4.size()-1).getAddtime()));

				String strResult = NetWork.getData(TabStockActivity.this, url, params_);
				Log.i("comment", strResult);
				return PullSTCNService.readComment(strResult);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List result) {
			// The spinner is hidden whatever the result; new items are appended to list4, which
			// cAdapter holds, before the list is refreshed.
			loadMoreGIF.setVisibility(View.GONE);
			if (result != null) {
				list4.addAll(result);
				cAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(TabStockActivity.this, R.string.list_no_more, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 底部加载更多
	 */
	private void setupListFooter() {
		// The footer is added as a non-selectable view; a tap shows the spinner and starts a
		// GetMoreTask unless one is already running.
		mListFooter = View.inflate(this, R.layout.listview_footer, null);
		lv_news4.addFooterView(mListFooter, null, false);
		mListFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreGIF.setVisibility(View.VISIBLE);
				if (mGetMoreTask == null || mGetMoreTask.getStatus() != GetMoreTask.Status.RUNNING) {
					mGetMoreTask = new GetMoreTask();
					mGetMoreTask.execute();
				}
			}
		});
		// loadMoreGIF is looked up here, before any tap can reach the click handler that uses it.
		loadMoreGIF = (ProgressBar) mListFooter.findViewById(R.id.rectangleProgressBar);
	}

	/**
	 * Fills the index strip in list order, two decimals for price and rate; an entry with a rate
	 * of 0 or more is coloured red and one below 0 green, for example -0.42 shows as -0.42% on
	 * green. Unlike the stock rows, the colour does not follow the red-for-rising setting.
	 */
	private void settingDaPanView() {
		for(int i=0; i<list_dapan.size(); i++) {
			PriceBean bean = list_dapan.get(i);
			DaPanHolder holder = list_holder.get(i);
			float f_rate = NetWork.String2Float(bean.getRate());
			
			holder.tv_now_price.setText(String.format("%.2f", NetWork.String2Float(bean.getNowPrice())));
			holder.tv_name.setText(bean.getName());
			holder.tv_rate.setText(new StringBuilder(String.format("%.2f", f_rate)).append("%").toString());
			
			if(f_rate >= 0) {
				holder.tv_name.setBackgroundResource(R.color.red);
				holder.tv_rate.setBackgroundResource(R.color.red);
			} else {
				holder.tv_name.setBackgroundResource(R.color.green);
				holder.tv_rate.setBackgroundResource(R.color.green);
			}
		}
	}
	
	/**
	 * Each of these three opens the detail screen for one index entry, by position 0, 1 or 2 of
	 * list_dapan.
	 */
	public void szzs(View v) {
		Intent intent = new Intent(this, StockDetailActivity.class);
		intent.putExtra("priceBean", list_dapan.get(0));
		startActivity(intent);
	}
	
	public void szcz(View v) {
		Intent intent = new Intent(this, StockDetailActivity.class);
		intent.putExtra("priceBean", list_dapan.get(1));
		startActivity(intent);
	}
	
	public void cybz(View v) {
		Intent intent = new Intent(this, StockDetailActivity.class);
		intent.putExtra("priceBean", list_dapan.get(2));
		startActivity(intent);
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Runs for swipes and tab button taps alike: it records the tab, selects only its button,
		 * and refreshes the tab when its list is empty or null.
		 */
		@Override
		public void onPageSelected(int index) {
			newsIndex = index;
			
			btn_xw.setSelected(false);
			btn_gg.setSelected(false);
			btn_yb.setSelected(false);
			btn_tl.setSelected(false);
			switch (index) {
			case 0:
				int x0 = btn_xw.getLeft();
				btn_xw.setSelected(true);
				if (list1 == null || list1.size() == 0) {
					mPullDownView1.scrollToUpdate(true);
				}
				break;
			case 1:
				int x1 = btn_gg.getLeft();
				btn_gg.setSelected(true);
				if (list2 == null || list2.size() == 0) {
					mPullDownView2.scrollToUpdate(true);
				}
				break;
			case 2:
				int x2 = btn_yb.getLeft();
				btn_yb.setSelected(true);
				if (list3 == null || list3.size() == 0) {
					mPullDownView3.scrollToUpdate(true);
				}
				break;
			case 3:
				int x3 = btn_tl.getLeft();
				btn_tl.setSelected(true);
				if (list4 == null || list4.size() == 0) {
					mPullDownView4.scrollToUpdate(true);
				}
				break;
			}
		}
	}
}
