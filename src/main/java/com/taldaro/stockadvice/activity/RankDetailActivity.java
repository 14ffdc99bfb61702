/*
 * Shows one ranked stock list picked by the intent's "type" extra, fetched from a SOAP web service
 * and shown in a pull-to-refresh list. A pull-down refresh in onRefresh builds the request for
 * page 1 into the shared rpc and envelope fields and runs mTasks on a new thread. mTasks parses
 * the reply per type and posts the list to mHandler, which swaps the list and adapter on the UI
 * thread. For paged types a footer tap calls doGetMore, which raises page, builds the next request
 * and runs one GetMoreTask that appends its result. Tapping the header re-sorts the loaded rows in
 * place, and a rightward fling closes the screen.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.bean.FlowBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.PullDownListView;
import com.taldaro.stockadvice.view.PullDownListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RankDetailActivity extends Activity implements
		OnGestureListener, OnRefreshListener {

	/**
	 * Fed every touch on the list so onFling can detect the swipe that closes the activity.
	 */
	private GestureDetector mGestureDetector;
	private PullDownListView mPullDownView;
	private ListView lv_home;
	private View mListFooter;
	private ProgressBar loadMoreGIF;
	/**
	 * Raw list holding either PriceBean or FlowBean rows, depending on which parser filled it; the
	 * adapter and orderStocks both read this field directly.
	 */
	private List list;
	private RankDetailAdapter rAdapter;
	/**
	 * Request body of the latest refresh or load-more call; each of those rebuilds it from scratch
	 * before use.
	 */
	private SoapObject rpc;
	/**
	 * Envelope built by onRefresh and read by mTasks on its worker thread, so onRefresh must set
	 * it before starting that thread.
	 */
	private SoapSerializationEnvelope envelope;

	/**
	 * Last load-more task started, kept so doGetMore can tell whether one is still running.
	 */
	private GetMoreTask mGetMoreTask;
	public static final String TYPE = "type";

	private TextView tv_title;
	private TextView tv_now_price;
	private View orderView;
	private TextView tv_rate;
	private ImageView iv_updown;
	/**
	 * 排序方向标志，点击时在1和2之间切换
	 */
	private int orderFlag = 1;
	/**
	 * Key that selects the title, the remote method, its arguments, the parser and whether paging
	 * is offered; any value not matched falls to the default branches.
	 */
	private String type;
	/**
	 * One-based page of the last loaded batch: onRefresh resets it to 1 and doGetMore adds one per
	 * accepted tap.
	 */
	private int page = 1;
	/**
	 * Read from the intent only when type is "gnzfb", and sent as the in1 argument for that type.
	 */
	private String titlename = "";

	/**
	 * Builds the views, then triggers the first load through the pull-down view.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_detail);
		initUI();
		// Called after initUI so the refresh listener is already registered on the pull-down view.
		mPullDownView.scrollToUpdate(true);
	}

	/**
	 * Reads the type extra and sets the title and column labels to match it; the intent must carry
	 * extras, since getExtras() returns null without them.
	 */
	private void initUI() {

		Intent intent = getIntent();
		type = intent.getExtras().getString(TYPE);
		if ("gnzfb".equals(type)) {
			titlename = intent.getExtras().getString("titlename");
		}
		mPullDownView = (PullDownListView) findViewById(R.id.include1)
				.findViewById(R.id.pulldownview);
		mPullDownView.setRefreshListener(this);
		// Paging is not handled by the pull-down view here; setupListFooter adds its own footer
		// instead.
		mPullDownView.setMore(false);
		lv_home = mPullDownView.mListView;
		mGestureDetector = new GestureDetector(this, this);
		// The touch listener only feeds the gesture detector; returning false lets the list still
		// scroll and handle clicks itself.
		lv_home.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手势事件
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		orderView = findViewById(R.id.rl_order);
		tv_rate = (TextView) orderView.findViewById(R.id.tv_rate);
		iv_updown = (ImageView) orderView.findViewById(R.id.iv_updown);
		if ("gnzfb".equals(type)) {
			tv_title.setText(R.string.gnzfb);
			// An empty titlename keeps the generic title string; anything else replaces it.
			if (!"".equals(titlename))
				tv_title.setText(titlename);
		} else if ("zfb".equals(type)) {
			tv_title.setText(R.string.zfb);
		} else if ("dfb".equals(type)) {
			tv_title.setText(R.string.dfb);
		} else if ("hslb".equals(type)) {
			tv_title.setText(R.string.hslb);
			tv_rate.setText(R.string.hsl);
		} else if ("zhenfb".equals(type)) {
			tv_title.setText(R.string.zhenfb);
			tv_rate.setText(R.string.zf);
		} else if ("lxsz".equals(type)) {
			tv_title.setText(R.string.lxsz);
		} else if ("cjtz".equals(type)) {
			tv_title.setText(R.string.cjtz);
		} else if ("lcg".equals(type)) {
			tv_title.setText(R.string.lcg);
		} else if ("gqg".equals(type)) {
			tv_title.setText(R.string.gqg);
		} else if ("hcg".equals(type)) {
			tv_title.setText(R.string.hcg);
		} else if ("cyb".equals(type)) {
			tv_title.setText(R.string.cyb);
		} else if ("zggng".equals(type)) {
			tv_title.setText(R.string.zggng);
		} else if ("njs".equals(type)) {
			tv_title.setText(R.string.njs);
		} else if ("mjs".equals(type)) {
			tv_title.setText(R.string.mjs);
		} else if ("nsdk".equals(type)) {
			tv_title.setText(R.string.nsdk);
		} else if ("sczjlx".equals(type)) {
			tv_title.setText(R.string.sczjlx);
			// The fund-flow types relabel both columns, matching the FlowBean rows that
			// readFlowMore yields for them.
			tv_now_price.setText(R.string.zxj);
			tv_rate.setText(R.string.zjll);
		} else if ("ggzjlr".equals(type)) {
			tv_title.setText(R.string.ggzjlr);
			tv_now_price.setText(R.string.zxj);
			tv_rate.setText(R.string.zjll);
		} else if ("ggzjlc".equals(type)) {
			tv_title.setText(R.string.ggzjlc);
			tv_now_price.setText(R.string.zxj);
			tv_rate.setText(R.string.zjll);
		} else if ("gglryd".equals(type)) {
			tv_title.setText(R.string.gglryd);
			tv_now_price.setText(R.string.zxj);
			tv_rate.setText(R.string.zjll);
		} else if ("gglcyd".equals(type)) {
			tv_title.setText(R.string.gglcyd);
			tv_now_price.setText(R.string.zxj);
			tv_rate.setText(R.string.zjll);
		} else
			tv_title.setText(type);
		// Each tap on the header flips between descending (1) and ascending (2) and re-sorts at
		// once.
		orderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderFlag = (orderFlag == 2) ? 1 : 2;
				orderStocks();
			}
		});
	}

	/**
	 * Sets the arrow icon for orderFlag, then sorts the loaded rows in place and refreshes the
	 * adapter.
	 */
	protected void orderStocks() {
		switch (orderFlag) {
		case 1: {
			iv_updown.setImageResource(R.drawable.icon_arrow_down);
			break;
		}
		case 2: {
			iv_updown.setImageResource(R.drawable.icon_arrow_up);
		}
		}
		// The row class is judged from the first element only, since one load holds a single bean
		// type; before any data has loaded only the icon changes.
		if (list != null && list.size() > 0) {
			Object object = list.get(0);
			if (object instanceof PriceBean) {
				// Float.valueOf throws NumberFormatException on a non-numeric rate, which would
				// abort the sort.
				Collections.sort(list, new Comparator<PriceBean>() {
					@Override
					public int compare(PriceBean lhs, PriceBean rhs) {
						Float f0 = Float.valueOf(0);
						Float f1 = Float.valueOf(0);
						// With flag 1 most types sort by rate highest first: rates 2.5 and -1 give
						// compare(2.5, -1) = (-1).compareTo(2.5) < 0, so 2.5 comes first. "dfb"
						// reverses both directions, so flag 1 puts its lowest rate first.
						if (orderFlag == 1) {
							if (!"dfb".equals(type)) {
								f0 = Float.valueOf(rhs.getRate());
								f1 = Float.valueOf(lhs.getRate());
							} else {
								f0 = Float.valueOf(lhs.getRate());
								f1 = Float.valueOf(rhs.getRate());
							}
						} else {
							if (!"dfb".equals(type)) {
								f0 = Float.valueOf(lhs.getRate());
								f1 = Float.valueOf(rhs.getRate());
							} else {
								f0 = Float.valueOf(rhs.getRate());
								f1 = Float.valueOf(lhs.getRate());
							}
						}
						return f0.compareTo(f1);
					}
				});
			} else if (object instanceof FlowBean) {
				// FlowBean rows sort on getNowPrice, the value shown in the right-hand column,
				// with the same flag meaning: 1 is highest first, 2 lowest first.
				Collections.sort(list, new Comparator<FlowBean>() {
					@Override
					public int compare(FlowBean lhs, FlowBean rhs) {
						Float f0 = Float.valueOf(0);
						Float f1 = Float.valueOf(0);
						if (orderFlag == 1) {
							f0 = Float.valueOf(rhs.getNowPrice());
							f1 = Float.valueOf(lhs.getNowPrice());
						} else {
							f0 = Float.valueOf(lhs.getNowPrice());
							f1 = Float.valueOf(rhs.getNowPrice());
						}
						return f0.compareTo(f1);
					}
				});
			}
		}
		// 数据尚未加载时适配器还未创建
		if (rAdapter != null)
			rAdapter.notifyDataSetChanged();
	}

	/**
	 * Bound to a view in the layout, so it must stay public and take a View.
	 */
	public void goBack(View v) {
		finish();
	}

	public void searchStock(View v) {
		Intent intent = new Intent(this, SearchStockActivity.class);
		startActivity(intent);
	}

	/**
	 * Pull-down callback: resets to page 1, rebuilds rpc for the current type and fetches on a
	 * background thread. With no network it only shows a toast and sends nothing.
	 */
	public void onRefresh() {
		if (NetWork.checkActiveNetwork(this)) {
			page = 1;
			if ("gnzfb".equals(type)) {
				tv_title.setText(R.string.gnzfb);
				if (!"".equals(titlename))
					tv_title.setText(titlename);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				// For most "hszdfmore" requests in0 selects the list, in1 is a name filter, in2 is
				// the page size (10) and in3 is the page number.
				rpc.addProperty("in0", "0");
				rpc.addProperty("in1", titlename);
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("zfb".equals(type)) {
				tv_title.setText(R.string.zfb);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "1");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("dfb".equals(type)) {
				tv_title.setText(R.string.dfb);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "2");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("hslb".equals(type)) {
				tv_title.setText(R.string.hslb);
				tv_rate.setText(R.string.hsl);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "3");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("zhenfb".equals(type)) {
				tv_title.setText(R.string.zhenfb);
				tv_rate.setText(R.string.zf);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "4");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("lxsz".equals(type)) {
				tv_title.setText(R.string.lxsz);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "5");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("cjtz".equals(type)) {
				tv_title.setText(R.string.cjtz);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "6");
				rpc.addProperty("in1", "");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("lcg".equals(type)) {
				tv_title.setText(R.string.lcg);
				// The "hkzdfmore" and "uszdfmore" requests carry only in0, with no page size or
				// page number; these types also get no load-more footer.
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hkzdfmore");
				rpc.addProperty("in0", "0");
			} else if ("gqg".equals(type)) {
				tv_title.setText(R.string.gqg);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hkzdfmore");
				rpc.addProperty("in0", "1");
			} else if ("hcg".equals(type)) {
				tv_title.setText(R.string.hcg);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hkzdfmore");
				rpc.addProperty("in0", "2");
			} else if ("cyb".equals(type)) {
				tv_title.setText(R.string.cyb);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hkzdfmore");
				rpc.addProperty("in0", "3");
			} else if ("zggng".equals(type)) {
				tv_title.setText(R.string.zggng);
				// "uscngngzdfmore" takes the page size in in0 and the page number in in1, unlike
				// the other paged methods.
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "uscngngzdfmore");
				rpc.addProperty("in0", "10");
				rpc.addProperty("in1", "1");
			} else if ("njs".equals(type)) {
				tv_title.setText(R.string.njs);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "uszdfmore");
				rpc.addProperty("in0", "0");
			} else if ("mjs".equals(type)) {
				tv_title.setText(R.string.mjs);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "uszdfmore");
				rpc.addProperty("in0", "1");
			} else if ("nsdk".equals(type)) {
				tv_title.setText(R.string.nsdk);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "uszdfmore");
				rpc.addProperty("in0", "2");
			} else if ("sczjlx".equals(type)) {
				tv_title.setText(R.string.sczjlx);
				// The "zjllzdfmore" requests send in0, in2 and in3 but never in1.
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "zjllzdfmore");
				rpc.addProperty("in0", "0");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("ggzjlr".equals(type)) {
				tv_title.setText(R.string.ggzjlr);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "zjllzdfmore");
				rpc.addProperty("in0", "1");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("ggzjlc".equals(type)) {
				tv_title.setText(R.string.ggzjlc);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "zjllzdfmore");
				rpc.addProperty("in0", "2");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("gglryd".equals(type)) {
				tv_title.setText(R.string.gglryd);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "zjllzdfmore");
				rpc.addProperty("in0", "3");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else if ("gglcyd".equals(type)) {
				tv_title.setText(R.string.gglcyd);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "zjllzdfmore");
				rpc.addProperty("in0", "4");
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			} else {
				tv_title.setText(type);
				rpc = new SoapObject(
						"http://stockDetail.service.quotes.example", "hszdfmore");
				rpc.addProperty("in0", "0");
				rpc.addProperty("in1", type);
				rpc.addProperty("in2", "10");
				rpc.addProperty("in3", "1");
			}
			/** 使用SOAP1.1协议创建Envelop对象 */
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// bodyOut is set here and again by setOutputSoapObject below; both put the same rpc
			// into the envelope.
			envelope.bodyOut = rpc;
			/** 设置是否调用的是.Net开发的WebService */
			envelope.dotNet = true;
			/** 等价于envelope.bodyOut = rpc; */
			envelope.setOutputSoapObject(rpc);
			// A fresh thread for each refresh; mTasks reads rpc and envelope as they stand when it
			// runs.
			new Thread(mTasks).start();
		} else {
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Adds the "load more" footer for paged types only; the handler calls it once, guarded by
	 * mListFooter being null.
	 */
	private void setupListFooter() {
		if ("lcg".equals(type) || "gqg".equals(type) || "hcg".equals(type)
				|| "cyb".equals(type) || "njs".equals(type)
				|| "mjs".equals(type) || "nsdk".equals(type)
				|| "sczjlx".equals(type)) {
			// 这些类型不分页，不添加加载更多
		} else {
			mListFooter = View.inflate(this, R.layout.listview_footer, null);
			// Passing false makes the footer unselectable as a list item, so only its own click
			// listener reacts.
			lv_home.addFooterView(mListFooter, null, false);
			mListFooter.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							// loadMoreGIF is assigned just after this listener, which is fine
							// since the click happens later; GetMoreTask hides it again when done.
							loadMoreGIF.setVisibility(View.VISIBLE);
							doGetMore();
						}
					});
			loadMoreGIF = (ProgressBar) mListFooter.findViewById(R.id.rectangleProgressBar);
		}
	}

	/**
	 * Builds the request for the next page into rpc and starts a GetMoreTask, which copies rpc
	 * when it is created.
	 */
	private void doGetMore() {
		// Incremented before the request is built, so in3 carries the new page: after a refresh
		// page 1 becomes 2.
		page++;
		if ("gnzfb".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "0");
			rpc.addProperty("in1", titlename);
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("zfb".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "1");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("dfb".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "2");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("hslb".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "3");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("zhenfb".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "4");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("lxsz".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "5");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("cjtz".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "6");
			rpc.addProperty("in1", "");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("zggng".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"uscngngzdfmore");
			rpc.addProperty("in0", "10");
			rpc.addProperty("in1", String.valueOf(page));
		} else if ("ggzjlr".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"zjllzdfmore");
			rpc.addProperty("in0", "1");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("ggzjlc".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"zjllzdfmore");
			rpc.addProperty("in0", "2");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("gglryd".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"zjllzdfmore");
			rpc.addProperty("in0", "3");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else if ("gglcyd".equals(type)) {
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"zjllzdfmore");
			rpc.addProperty("in0", "4");
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		} else {
			// Same default request as onRefresh, with type as the filter, so unknown types can
			// also load further pages.
			rpc = new SoapObject("http://stockDetail.service.quotes.example",
					"hszdfmore");
			rpc.addProperty("in0", "0");
			rpc.addProperty("in1", type);
			rpc.addProperty("in2", "10");
			rpc.addProperty("in3", String.valueOf(page));
		}
		// Only one load-more task runs at a time; a tap during a running task starts nothing new
		// and leaves the page as it was.
		if (mGetMoreTask == null
				|| mGetMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMoreTask = new GetMoreTask();
			mGetMoreTask.execute();
		} else {
			// Undoes the increment above, so the next accepted tap asks for the same page again.
			page--;
		}
	}

	/**
	 * Fetches one further page off the UI thread and appends it to the activity's list; a null
	 * result means the call or parsing failed.
	 */
	class GetMoreTask extends AsyncTask<Void, Integer, List> {
		// The request doGetMore built for this task, kept from a later refresh or tap.
		private final SoapObject rpc = RankDetailActivity.this.rpc;

		@Override
		protected List doInBackground(Void... params) {
			// Same endpoint as mTasks, with a transport of its own per task.
			HttpTransportSE ht = new HttpTransportSE(
					"http://service.quotes.example/ws/StockDetailService");
			ht.debug = true;
			// The value returned if parsing yields this empty default; an empty page is appended
			// as nothing, with no toast.
			List list = new ArrayList<PriceBean>();
			try {
				// The task's own envelope, so a refresh's envelope is left alone.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				/** 设置是否调用的是.Net开发的WebService */
				envelope.dotNet = true;
				/** 等价于envelope.bodyOut = rpc; */
				envelope.setOutputSoapObject(rpc);
				/** 调用WebService */
				ht.call(rpc.getNamespace() + "#" + rpc.getName(), envelope);
				/** 通过bodyIn获得WebService方法的返回结果 */

				SoapObject detail = (SoapObject) envelope.bodyIn;

				// 获取返回的数据
				String strResult = detail.getProperty(0).toString();
				// The tag reads the activity's page while the task runs, so a later refresh can
				// change it.
				Log.i("rank" + page, strResult);
				// The parser is chosen by type as in mTasks, but only for paged types; the others
				// never get a footer and so never reach here.
				if ("gnzfb".equals(type) || "zfb".equals(type)
						|| "dfb".equals(type) || "hslb".equals(type)
						|| "zhenfb".equals(type) || "lxsz".equals(type)
						|| "cjtz".equals(type)) {
					list = PullSTCNService.readHSZDFMore(strResult);
				} else if ("zggng".equals(type)) {
					list = PullSTCNService.readUSCNGNGZDFMore(strResult);
				} else if ("ggzjlr".equals(type) || "ggzjlc".equals(type)
						|| "gglryd".equals(type) || "gglcyd".equals(type)) {
					list = PullSTCNService.readFlowMore(strResult);
				} else {
					list = PullSTCNService.readHSZDFMore(strResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, from the network call to a missing property in the reply, becomes
				// null, which onPostExecute reports as no more data.
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			// Runs on the UI thread; the progress bar is hidden whether or not the page arrived.
			loadMoreGIF.setVisibility(View.GONE);
			if (result != null) {
				// Appends to the current list rather than replacing it, so loaded rows keep their
				// order and the new page follows unsorted.
				RankDetailActivity.this.list.addAll(result);
				rAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(RankDetailActivity.this, R.string.list_no_more,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Success messages come from obtainMessage(0, list), which leaves arg1 at 0, so they
			// land in case 0; failures set arg1 to -1 explicitly.
			switch (msg.arg1) {
			case 0:
				if (mListFooter == null)
					setupListFooter();
				// The new list replaces the old one and is shown unsorted, even if the header
				// arrow still shows an earlier order.
				list = (List) msg.obj;
				// A new adapter per refresh; it reads the list field on each call rather than
				// keeping its own copy.
				rAdapter = new RankDetailAdapter();
				lv_home.setAdapter(rAdapter);
				mPullDownView.onRefreshComplete();
				break;
			case -1:
				// On failure the old rows stay in place and only the refresh indicator is closed.
				mPullDownView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on a plain thread started by onRefresh. It hands the new list to the handler, which
	 * puts it in the activity's list field and shows it.
	 */
	private Runnable mTasks = new Runnable() {
		// Makes the SOAP call with the rpc and envelope prepared by onRefresh, picks a parser by
		// type and posts the result to mHandler.
		public void run() {
			Looper.prepare();
			String url = "http://service.quotes.example/ws/StockDetailService";
			HttpTransportSE ht = new HttpTransportSE(url);
			ht.debug = true;
			try {
				List list;
				/** 使用call方法调用WebService方法 */
				ht.call(rpc.getNamespace() + "#" + rpc.getName(), envelope);
				/** 通过bodyIn获得WebService方法的返回结果 */

				SoapObject detail = (SoapObject) envelope.bodyIn;

				// 获取返回的数据
				String strResult = detail.getProperty(0).toString();
				Log.i("rank", strResult);
				// Types here match onRefresh's branches: the "hszdfmore" types and unknown types
				// use one parser, and each other method gets its own.
				if ("gnzfb".equals(type) || "zfb".equals(type)
						|| "dfb".equals(type) || "hslb".equals(type)
						|| "zhenfb".equals(type) || "lxsz".equals(type)
						|| "cjtz".equals(type)) {
					list = PullSTCNService.readHSZDFMore(strResult);
				} else if ("lcg".equals(type) || "gqg".equals(type)
						|| "hcg".equals(type) || "cyb".equals(type)) {
					list = PullSTCNService.readHKZDFMore(strResult);
				} else if ("zggng".equals(type)){
					list = PullSTCNService.readUSCNGNGZDFMore(strResult);
				} else if ("njs".equals(type) || "mjs".equals(type) || "nsdk".equals(type)){
					list = PullSTCNService.readUSZDFMore(strResult);
				} else if ("sczjlx".equals(type) || "ggzjlr".equals(type) || "ggzjlc".equals(type) ||
						"gglryd".equals(type) || "gglcyd".equals(type)){
					// All five fund-flow types share readFlowMore, which yields the FlowBean rows
					// the adapter draws in its second branch.
					list = PullSTCNService.readFlowMore(strResult);
				} else{
					list = PullSTCNService.readHSZDFMore(strResult);
				}
				// 将获取的消息放到消息队列中
				mHandler.sendMessage(mHandler.obtainMessage(0, list));
			} catch (Exception e) {
				e.printStackTrace();
				// A blank message with arg1 -1 is enough for the handler to end the refresh state.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/**
	 * Only onFling acts on gestures; the other callbacks here return false or do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Draws each entry of the activity's list, using the same row layout for PriceBean and
	 * FlowBean rows.
	 */
	class RankDetailAdapter<T> extends BaseAdapter {

		private LayoutInflater inflater;
		private ColorStateList red, green;

		public RankDetailAdapter() {
			inflater = getLayoutInflater();
			// Colours are read once per adapter, that is once per refresh, and picked per row by
			// the sign of its value.
			red = getResources().getColorStateList(R.color.red);
			green = getResources().getColorStateList(R.color.green);
		}

		/**
		 * Reads the activity's list on each call, so entries appended by GetMoreTask show up after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (position < 0) {
				return null;
			}
			// Views are reused across both bean types because both branches inflate the same
			// layout and use the same holder class.
			Object object = list.get(position);

			if (object instanceof PriceBean) {
				final PriceBean bean = (PriceBean) object;
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.stock_price_item,
							null);
					holder = new ViewHolder();
					holder.tv_stock_name = (TextView) convertView
							.findViewById(R.id.tv_stock_name);
					holder.tv_stock_code = (TextView) convertView
							.findViewById(R.id.tv_stock_code);
					holder.tv_stock_price = (TextView) convertView
							.findViewById(R.id.tv_stock_price);
					holder.tv_stock_other = (TextView) convertView
							.findViewById(R.id.tv_stock_other);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// A reused row may have hidden its name or code for an earlier bean, so both
					// are shown again before this bean decides.
					holder.tv_stock_name.setVisibility(View.VISIBLE);
					holder.tv_stock_code.setVisibility(View.VISIBLE);
				}

				// Opens the detail screen with a new PriceBean holding name, code and a prefixed
				// id.
				OnClickListener click = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RankDetailActivity.this,
								StockDetailActivity.class);
						PriceBean priceBean = new PriceBean();
						priceBean.setName(bean.getName());
						priceBean.setCode(bean.getCode());
						// Codes starting with "6" or "9" get the prefix "SH" and all others "SZ":
						// "600000" becomes "SH600000", "000001" becomes "SZ000001".
						priceBean
								.setFullId((bean.getCode().startsWith("6") || bean
										.getCode().startsWith("9")) ? "SH"
										+ bean.getCode() : "SZ" + bean.getCode());
						intent.putExtra("priceBean", priceBean);
						startActivity(intent);
					}

				};
				// Clicks open details only for types in this list; the check is a substring test
				// against the space-padded string.
				String hs = " gnzfb , zfb , dfb , hslb , zhenfb , lxsz , cjtz ";
				if (hs.contains(type)) {
					holder.tv_stock_name.setOnClickListener(click);
					holder.tv_stock_code.setOnClickListener(click);
					holder.tv_stock_price.setOnClickListener(click);
					holder.tv_stock_other.setOnClickListener(click);
				}

				holder.tv_stock_name.setText(bean.getName());
				holder.tv_stock_code.setText(bean.getCode());
				// Price is always shown with two decimals: "12.3" becomes "12.30".
				float now_price = NetWork.String2Float(bean.getNowPrice());
				holder.tv_stock_price
						.setText(String.format("%.2f", now_price));
				float rate = NetWork.String2Float(bean.getRate());
				// red_rise decides the colour scheme: when it is true a rise is red and a fall
				// green, otherwise the reverse; zero is black.
				boolean red_rise = NetWork.red_rise(RankDetailActivity.this);
				if (rate > 0) {
					holder.tv_stock_other.setTextColor(red_rise ? red : green);
				} else if (rate < 0) {
					holder.tv_stock_other.setTextColor(red_rise ? green : red);
				} else {
					holder.tv_stock_other.setTextColor(Color.BLACK);
				}
				// Rate 1.234 shows "+1.23%", rate -0.5 shows "-0.50%" and zero shows "0.00%"; only
				// positives get an explicit plus sign.
				holder.tv_stock_other.setText(rate > 0 ? "+"
						+ String.format("%.2f", rate) + "%" : String.format(
						"%.2f", rate) + "%");
				// Hidden after setText so rows with no name or code close the gap; the reuse
				// branch above shows them again.
				if (TextUtils.isEmpty(bean.getName())) {
					holder.tv_stock_name.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(bean.getCode())) {
					holder.tv_stock_code.setVisibility(View.GONE);
				}
			} else if (object instanceof FlowBean) {
				FlowBean bean = (FlowBean) object;

				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.stock_price_item,
							null);
					holder = new ViewHolder();
					holder.tv_stock_name = (TextView) convertView
							.findViewById(R.id.tv_stock_name);
					holder.tv_stock_code = (TextView) convertView
							.findViewById(R.id.tv_stock_code);
					holder.tv_stock_price = (TextView) convertView
							.findViewById(R.id.tv_stock_price);
					holder.tv_stock_other = (TextView) convertView
							.findViewById(R.id.tv_stock_other);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// Only the code view is reset on reuse; FlowBean rows never hide their name.
					holder.tv_stock_code.setVisibility(View.VISIBLE);
				}

				holder.tv_stock_name.setText(bean.getName());
				// A zero flow value is shown as a dash instead of the value.
				if(NetWork.String2Float(bean.getFlow()) == 0){
					holder.tv_stock_price.setText(" —— ");
				} else
					holder.tv_stock_price.setText(bean.getFlow().trim());
				// The right-hand column here colours and signs the now price with the same
				// red_rise rule as the rate above, but with no percent sign.
				boolean red_rise = NetWork.red_rise(RankDetailActivity.this);
				float now_price = NetWork.String2Float(bean.getNowPrice());
				if (now_price > 0) {
					holder.tv_stock_other.setTextColor(red_rise ? red : green);
				} else if (now_price < 0) {
					holder.tv_stock_other.setTextColor(red_rise ? green : red);
				} else {
					holder.tv_stock_other.setTextColor(Color.BLACK);
				}
				// Now price 3.456 shows "+3.46", -2 shows "-2.00" and zero "0.00".
				holder.tv_stock_other.setText((now_price > 0 ? "+" : "")
						+ String.format("%.2f", now_price));
				// An empty code hides the code view and leaves its old text; a non-empty one sets
				// the text.
				if (TextUtils.isEmpty(bean.getCode())) {
					holder.tv_stock_code.setVisibility(View.GONE);
				}else{
					holder.tv_stock_code.setText(bean.getCode());
				}

			}

			// Rows that are neither bean type return convertView unchanged, which is null for a
			// fresh row.
			return convertView;
		}

		/**
		 * Holds the four text views of one row so reused rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_stock_name;/* 股票名称 */
			TextView tv_stock_code;/* 股票代码 */
			TextView tv_stock_price;/* 股票价格 */
			/**
			 * Shows the rate for PriceBean rows and the now price for FlowBean rows.
			 */
			TextView tv_stock_other;/* 股票涨跌/成交额/概念版块涨跌等 */
		}

	}

	/**
	 * Closes the screen on a mostly horizontal swipe to the right: for example a move of 250 px
	 * right with 40 px vertical drift at 300 px/s qualifies, while a 250 px move with 200 px drift
	 * does not.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if ((e2.getX() - e1.getX()) > 200
					&& Math.abs(e2.getY() - e1.getY()) < 150
					&& Math.abs(velocityX) > 100) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whether or not the swipe qualified.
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
