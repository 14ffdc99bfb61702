/*
 * Shows market rankings in four swipeable tabs: select 0 to 3 are Shanghai/Shenzhen, Hong Kong, US
 * and fund flow. Each tab is a pull-down list, and the first three lists also carry a header row
 * of market indexes. A pull calls onRefresh, which, when a network is up, starts one worker thread
 * for the index request and one built by zdTasks for the current tab's SOAP request. Workers parse
 * the reply into the list fields and post a Message to mHandler, whose arg1 gives the outcome and
 * whose arg2 names the tab; the handler then rebuilds that tab's adapter or runs fillIndex on the
 * main thread. The select field is shared by the tab buttons, the pager listener, onRefresh and
 * RefreshReceiver, and must name the visible tab before a refresh starts.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.adapter.MyViewPagerAdapter;
import com.taldaro.stockadvice.adapter.RankAdapter;
import com.taldaro.stockadvice.bean.AHBean;
import com.taldaro.stockadvice.bean.FlowBean;
import com.taldaro.stockadvice.bean.IndexBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.MyGridView;
import com.taldaro.stockadvice.view.PullDownListView;
import com.taldaro.stockadvice.view.PullDownListView.OnRefreshListener;
import com.taldaro.stockadvice.view.TabButtonView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 涨跌幅
 */
public class RankActivity extends Activity implements OnRefreshListener {
	private ViewPager vp;
	private TabButtonView btn_ab, btn_hk, btn_us, btn_zjlx;

	/**
	 * The suffixes 1 to 4 match select 0 to 3, so mPullDownView2, lv_home2 and rAdapter2 all
	 * belong to the Hong Kong tab.
	 */
	private PullDownListView mPullDownView1, mPullDownView2, mPullDownView3, mPullDownView4;
	private ListView lv_home1, lv_home2, lv_home3, lv_home4;
	private RankAdapter rAdapter1, rAdapter2, rAdapter3, rAdapter4;
	private List<View> pagers;

	private MyGridView mGridView;
	private GridAdapter gAdapter;

	/**
	 * These fields are written by worker threads and read by mHandler on the main thread after the
	 * matching message arrives. list_ah and list2 both come from the Hong Kong reply.
	 */
	private List<PriceBean> list1, list2, list3;
	private List<AHBean> list_ah;
	private List<FlowBean> list4;
	private List<IndexBean> list_index;

	/**
	 * header_index1 is attached to tab 0's list, header_index2 to tab 1's and header_index3 to tab
	 * 2's. The fund-flow tab has no index header.
	 */
	private LinearLayout header_index1, header_index2, header_index3;

	private int select = 0;// select==0,1,2,3 分别代表沪深,港股,美股,资金流动

	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, so it only acts while
	 * this activity exists.
	 */
	private RefreshReceiver receiver;

	/**
	 * 更新市场数据
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 selects the outcome: 0 means rank data was parsed, -1 means the rank request
			// failed, and -2 means index data is ready; arg2 is the tab the rank request was for.
			// The handler is created on the main thread, so all view updates run there.
			switch (msg.arg1) {
			case 0:
				// The branch is the tab the request was sent for, whichever tab is shown now.
				switch (msg.arg2) {
				case 0:
					// A fresh adapter is made on each successful load over the list the worker
					// just stored, instead of updating the old one.
					rAdapter1 = new RankAdapter<PriceBean>(RankActivity.this, list1);
					lv_home1.setAdapter(rAdapter1);
					mPullDownView1.onRefreshComplete();
					break;
				case 1:
					rAdapter2 = new RankAdapter<PriceBean>(RankActivity.this, list2);

					// The AH grid header is inflated and added only on the first successful Hong
					// Kong load. It goes in below header_index2, and later loads only swap the
					// grid's adapter. On that first pass addHeaderView runs before setAdapter.
					if (null == mGridView) {
						View header_ah = getLayoutInflater().inflate(R.layout.header_ah, null);
						mGridView = (MyGridView) header_ah.findViewById(R.id.mGridView);
						mGridView.setEnabled(false);
						lv_home2.addHeaderView(header_ah);
					}
					gAdapter = new GridAdapter(list_ah);
					mGridView.setAdapter(gAdapter);

					lv_home2.setAdapter(rAdapter2);

					mPullDownView2.onRefreshComplete();
					break;
				case 2:
					rAdapter3 = new RankAdapter<PriceBean>(RankActivity.this, list3);
					lv_home3.setAdapter(rAdapter3);
					mPullDownView3.onRefreshComplete();
					break;
				case 3:
					rAdapter4 = new RankAdapter<FlowBean>(RankActivity.this, list4);
					lv_home4.setAdapter(rAdapter4);
					mPullDownView4.onRefreshComplete();
					break;
				default:
					break;
				}
				break;
			case -1:
				switch (msg.arg2) {
				case 0:
					// On failure only the refresh indicator is closed; the previous adapter and
					// its rows stay on screen.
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
				default:
					break;
				}
				break;
			case -2:
				fillIndex();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * One shared Runnable, and each refresh starts a new Thread on it. On success it stores
	 * list_index and posts arg1 -2. On an exception it posts nothing, so the index headers keep
	 * their last content, or stay hidden if never filled.
	 */
	private Runnable indexTasks = new Runnable() {
		@Override
		public void run() {

			// Gives this worker thread its own message queue. The looper is quit before
			// Looper.loop at the end, so the thread ends after the request completes.
			Looper.prepare();

			try {
				// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
				SoapObject rpc = new SoapObject("http://stockDetail.service.quotes.example", "zhishuData");
				rpc.addProperty("in0", "");
				// This envelope is the index request's own, apart from the one zdTasks is given.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true; // 设置是调用的.NET的 WebService
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE ht = new HttpTransportSE("http://service.quotes.example/ws/StockDetailService");
				ht.debug = true;

				// 使用call方法发起远程调用。参数是SoapAction,它用于标识该请求的用途。
				ht.call("http://stockDetail.service.quotes.example#zhishuData", envelope);

				// 获取返回的数据
				SoapObject root = (SoapObject) envelope.bodyIn;
				// The reply's first property is the text that PullSTCNService.readIndex parses
				// into IndexBean items.
				String strResult = root.getProperty(0).toString();
				list_index = PullSTCNService.readIndex(strResult);
				Log.i("rank index", strResult);

				Message msg = mHandler.obtainMessage();
				msg.arg1 = -2;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// 處理錯誤資訊
				e.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/** Loads the given tab with the given request, both taken when the load is started. */
	private Runnable zdTasks(final int select, final SoapSerializationEnvelope envelope) {
		// The returned Runnable uses the select parameter, which shadows the field. If the user
		// switches tabs while the request runs, the result still goes to the tab that asked,
		// through arg2.
		return new Runnable() {
		@Override
		public void run() {
			String strResult = "";
			Looper.prepare();

			// Each run makes its own transport, so requests for different tabs can run at the same
			// time.
			HttpTransportSE ht = new HttpTransportSE("http://service.quotes.example/ws/StockDetailService");
			ht.debug = true;
			SoapObject root;
			try {
				// 使用call方法发起远程调用。参数是SoapAction,它用于标识该请求的用途。
				switch (select) {
				case 0:
					ht.call("http://stockDetail.service.quotes.example#hszdfindex", envelope);
					// 获取返回的数据
					root = (SoapObject) envelope.bodyIn;
					strResult = root.getProperty(0).toString();
					list1 = PullSTCNService.readHSZDF(strResult);

					break;
				case 1:
					ht.call("http://stockDetail.service.quotes.example#hkzdfindex", envelope);
					// 获取返回的数据
					root = (SoapObject) envelope.bodyIn;
					strResult = root.getProperty(0).toString();
					// One Hong Kong reply feeds two parsers: the ranking rows and the A/H
					// comparison grid.
					list2 = PullSTCNService.readHKZDF(strResult);
					list_ah = PullSTCNService.readHKAH(strResult);
					break;
				case 2:
					ht.call("http://stockDetail.service.quotes.example#uszdfindex", envelope);
					// 获取返回的数据
					root = (SoapObject) envelope.bodyIn;
					strResult = root.getProperty(0).toString();
					list3 = PullSTCNService.readUSZDF(strResult);

					break;
				case 3:
					ht.call("http://stockDetail.service.quotes.example#zjllzdfindex", envelope);
					// 获取返回的数据
					root = (SoapObject) envelope.bodyIn;
					strResult = root.getProperty(0).toString();
					list4 = PullSTCNService.readFlow(strResult);

					break;
				default:
					break;
				}
				Log.i("rank" + select, strResult);
				// arg1 0 is success, and the handler rebuilds the adapter of the tab in arg2.
				mHandler.sendMessage(mHandler.obtainMessage(0, 0, select));
			} catch (Exception e) {
				// 處理錯誤資訊
				e.printStackTrace();
				// On any exception, including a failed call or a reply without the expected body,
				// the tab still gets a -1 message so its refresh indicator is closed.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				msg.arg2 = select;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	}

	/**
	 * 标题点击事件
	 */
	private OnClickListener onclickListener = new OnClickListener() {
		// Only select and the pager position are set here. Button highlighting and loading happen
		// in onPageSelected when the page changes.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ab:
				select = 0;
				break;
			case R.id.btn_hk:
				select = 1;
				break;
			case R.id.btn_us:
				select = 2;
				break;
			case R.id.btn_zjlx:
				select = 3;
				break;
			default:
				break;

			}
			vp.setCurrentItem(select, true);
		}
	};

	/**
	 * The pager starts on page 0, so onCreate does by hand for that page what onPageSelected does
	 * for the others: highlight the button and call scrollToUpdate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initUI();

		btn_ab.setSelected(true);
		mPullDownView1.scrollToUpdate(true);

		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.RANK_REFRESH");
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * The four pages are inflated from the same list layout, so each one's pull-down view must be
	 * found inside its own page view, not through the activity.
	 */
	private void initUI() {
		vp = (ViewPager) findViewById(R.id.mViewPager);
		btn_ab = (TabButtonView) findViewById(R.id.btn_ab);
		btn_ab.setTitle(getString(R.string.ab));
		btn_hk = (TabButtonView) findViewById(R.id.btn_hk);
		btn_hk.setTitle(getString(R.string.hk));
		btn_us = (TabButtonView) findViewById(R.id.btn_us);
		btn_us.setTitle(getString(R.string.us));
		btn_zjlx = (TabButtonView) findViewById(R.id.btn_zjlx);
		btn_zjlx.setTitle(getString(R.string.zjlx));

		// 设置标题点击事件
		btn_ab.setOnClickListener(onclickListener);
		btn_hk.setOnClickListener(onclickListener);
		btn_us.setOnClickListener(onclickListener);
		btn_zjlx.setOnClickListener(onclickListener);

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
		lv_home1 = mPullDownView1.mListView;

		mPullDownView2 = (PullDownListView) view2.findViewById(R.id.pulldownview);
		mPullDownView2.setRefreshListener(this);
		mPullDownView2.setMore(false);
		lv_home2 = mPullDownView2.mListView;

		mPullDownView3 = (PullDownListView) view3.findViewById(R.id.pulldownview);
		mPullDownView3.setRefreshListener(this);
		mPullDownView3.setMore(false);
		lv_home3 = mPullDownView3.mListView;

		mPullDownView4 = (PullDownListView) view4.findViewById(R.id.pulldownview);
		mPullDownView4.setRefreshListener(this);
		mPullDownView4.setMore(false);
		lv_home4 = mPullDownView4.mListView;

		// 指数
		header_index1 = (LinearLayout) getLayoutInflater().inflate(R.layout.header_index, null);
		// The index headers start hidden and only become visible once fillIndex has filled them.
		header_index1.setVisibility(View.GONE);
		lv_home1.addHeaderView(header_index1);
		lv_home1.setHeaderDividersEnabled(false);

		header_index2 = (LinearLayout) getLayoutInflater().inflate(R.layout.header_index, null);
		header_index2.setVisibility(View.GONE);
		lv_home2.addHeaderView(header_index2);
		lv_home2.setHeaderDividersEnabled(false);

		header_index3 = (LinearLayout) getLayoutInflater().inflate(R.layout.header_index, null);
		header_index3.setVisibility(View.GONE);
		lv_home3.addHeaderView(header_index3);
		lv_home3.setHeaderDividersEnabled(false);
	}

	// 查找
	public void searchStock(View v) {
		Intent intent = new Intent(this, SearchStockActivity.class);
		startActivity(intent);
	}

	/**
	 * 填充指数板块
	 */
	private void fillIndex() {
		// 超过8个指数则不添加
		if (list_index.size() > 8) {
			return;
		}
		// Rows are cleared first, so repeated refreshes replace the index items instead of adding
		// to them.
		header_index1.removeAllViews();
		header_index2.removeAllViews();
		header_index3.removeAllViews();
		for (int i = 0; i < list_index.size(); i++) {
			final IndexBean bean = list_index.get(i);
			// 设置布局
			View v = getLayoutInflater().inflate(R.layout.header_index_item, null);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.LinearLayout1);
			TextView tv_now_price = (TextView) v.findViewById(R.id.tv_now_price);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_rate = (TextView) v.findViewById(R.id.tv_rate);
			// The price text is parsed by NetWork.String2Float and shown with two decimals.
			tv_now_price.setText(String.format("%.2f", NetWork.String2Float(bean.getNowPrice())));
			tv_name.setText(bean.getName());

			// Zero counts as a rise for the colour, but only a positive rate gets a plus sign. For
			// example, 1.5 gives "+1.50%", 0 gives "0.00%" in the rise colour, and -0.3 gives
			// "-0.30%" in the fall colour. red_rise swaps which colour means rise.
			float rate = NetWork.String2Float(bean.getRate().trim());
			boolean red_rise = NetWork.red_rise(this);
			if (rate >= 0) {
				ll.setBackgroundColor(getResources().getColor(red_rise ? R.color.red : R.color.green));
			} else {
				ll.setBackgroundColor(
						getResources().getColor(red_rise ? R.color.green : R.color.red));
			}
			tv_rate.setText((rate > 0 ? "+" : "") + String.format("%.2f", rate) + "%");

			// Width 0 with weight 1 gives each item an equal share of its row, so three items each
			// take a third.
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			// 实时指数
			if (" 000001 , 399001 , 399006 ".contains(bean.getCode())) {
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail screen gets a PriceBean whose full id has an exchange prefix.
						// For example, 000001 becomes SH000001, and 399001 becomes SZ399001.
						PriceBean priceBean = new PriceBean();
						String code = bean.getCode();
						priceBean.setCode(code);
						priceBean.setName(bean.getName());
						if (code.equals("000001")) {
							priceBean.setFullId("SH" + code);
						} else {
							priceBean.setFullId("SZ" + code);
						}
						Intent intent = new Intent(RankActivity.this, StockDetailActivity.class);
						intent.putExtra("priceBean", priceBean);
						startActivity(intent);
					}
				});
			}

			// 添加到包裹
			if (i < 3) {
				// Indexes 0 to 2 go to tab 0's header, 3 to 5 to tab 1's, and 6 and 7 to tab 2's.
				// With the limit of 8, the last row holds at most two.
				header_index1.addView(v);
			} else if (i < 6) {
				header_index2.addView(v);
			} else {
				header_index3.addView(v);
			}
		}
		// 在第三行，如果要增加一列透明的，防止最后一列太宽
		if (header_index3.getChildCount() == 2) {
			// With two items in the last row, an invisible spacer of weight 0.5 goes between them.
			// The weights become 1, 0.5 and 1, so each real item takes 40% of the width instead of
			// 50%.
			View v = getLayoutInflater().inflate(R.layout.header_index_item, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
			v.setVisibility(View.INVISIBLE);
			header_index3.addView(v, 1);
		}
		// All three rows are made visible even when one is empty. With four indexes, for instance,
		// header_index3 has no children.
		header_index1.setVisibility(View.VISIBLE);
		header_index2.setVisibility(View.VISIBLE);
		header_index3.setVisibility(View.VISIBLE);
	}

	/**
	 * All four pull-down views share this listener, so the load follows select, not which view was
	 * pulled.
	 */
	@Override
	public void onRefresh() {
		SoapSerializationEnvelope envelope;
		if (NetWork.checkActiveNetwork(this)) {
			// The index request runs on every refresh, whichever tab is shown.
			new Thread(indexTasks).start();

			// The four cases differ only in the SOAP method name. Each must match the SOAP action
			// that zdTasks uses for the same select value.
			switch (select) {
			case 0:
				SoapObject rpc = new SoapObject("http://stockDetail.service.quotes.example", "hszdfindex");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true; // 设置是调用的.NET的 WebService
				envelope.setOutputSoapObject(rpc);
				// zdTasks takes the envelope and the tab when the thread is created.
				new Thread(zdTasks(select, envelope)).start();
				break;
			case 1:
				SoapObject rpc1 = new SoapObject("http://stockDetail.service.quotes.example", "hkzdfindex");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc1;
				envelope.dotNet = true; // 设置是调用的.NET的 WebService
				envelope.setOutputSoapObject(rpc1);
				new Thread(zdTasks(select, envelope)).start();
				break;
			case 2:
				SoapObject rpc2 = new SoapObject("http://stockDetail.service.quotes.example", "uszdfindex");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc2;
				envelope.dotNet = true; // 设置是调用的.NET的 WebService
				envelope.setOutputSoapObject(rpc2);
				new Thread(zdTasks(select, envelope)).start();
				break;
			case 3:
				SoapObject rpc3 = new SoapObject("http://stockDetail.service.quotes.example", "zjllzdfindex");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc3;
				envelope.dotNet = true; // 设置是调用的.NET的 WebService
				envelope.setOutputSoapObject(rpc3);
				new Thread(zdTasks(select, envelope)).start();
				break;
			default:
				break;
			}
		} else {
			// Without a network no thread starts and no message is posted to mHandler.
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not finish the activity. It asks for confirmation, and the OK button ends
			// the whole app process with killProcess.
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(R.string.alert_dialog_exit).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			dialog.show();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is this screen's own; every other key goes to the default handling.
		return true;

	}

	/*
	 * AH对比的Adapter
	 */
	class GridAdapter extends BaseAdapter {

		/**
		 * The adapter keeps the list it was given and reads from it on every getCount and getView.
		 * A new GridAdapter is made for each Hong Kong load.
		 */
		private List<AHBean> list;
		private LayoutInflater mInflater;

		public GridAdapter(List<AHBean> list) {
			this.list = list;
			mInflater = getLayoutInflater();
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
			// 1、初始化Convertview；2、初始化控件；3、填充控件
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ah_price_item, null);
			}
			// Views are looked up on every call, including when a recycled convertView is reused.
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_stock_price_hk = (TextView) convertView.findViewById(R.id.tv_stock_price_hk);
			TextView tv_stock_price_ch = (TextView) convertView.findViewById(R.id.tv_stock_price_ch);

			// Each cell shows the A-share name with the H-share and A-share prices, both parsed
			// and shown with two decimals.
			tv_name.setText(list.get(position).getNameA());

			tv_stock_price_hk
					.setText(String.format("%.2f", NetWork.String2Float(list.get(position).getNowPriceH())));
			tv_stock_price_ch
					.setText(String.format("%.2f", NetWork.String2Float(list.get(position).getNowPriceA())));

			return convertView;
		}

	}

	/**
	 * ViewPager监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		// 页面切换后调用，index为新的页面位置
		@Override
		public void onPageSelected(int index) {
			// select must be updated before scrollToUpdate, because onRefresh reads it to decide
			// which market to load.
			select = index;
			// All four buttons are cleared first so that only the new page's button is left
			// selected.
			btn_ab.setSelected(false);
			btn_hk.setSelected(false);
			btn_us.setSelected(false);
			btn_zjlx.setSelected(false);
			switch (index) {
			case 0:
				btn_ab.getLeft();
				btn_ab.setSelected(true);
				// This is the same call that onCreate and RefreshReceiver make for the tab being
				// shown.
				mPullDownView1.scrollToUpdate(true);
				break;
			case 1:
				btn_hk.getLeft();
				btn_hk.setSelected(true);
				mPullDownView2.scrollToUpdate(true);
				break;
			case 2:
				btn_us.getLeft();
				btn_us.setSelected(true);
				mPullDownView3.scrollToUpdate(true);
				break;
			case 3:
				btn_zjlx.getLeft();
				btn_zjlx.setSelected(true);
				mPullDownView4.scrollToUpdate(true);
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * 刷新数据
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast reloads only the tab currently shown, using the same scrollToUpdate
			// path as a page change.
			switch (select) {
			case 0:
				mPullDownView1.scrollToUpdate(true);
				break;
			case 1:
				mPullDownView2.scrollToUpdate(true);
				break;
			case 2:
				mPullDownView3.scrollToUpdate(true);
				break;
			case 3:
				mPullDownView4.scrollToUpdate(true);
				break;
			default:
				break;
			}
		}
	}

}
