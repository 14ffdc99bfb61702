/*
 * Shows five news tabs in a ViewPager, each tab a pull-down list, and keeps the tab buttons, the
 * pager page and the shared select index in step. A pull-down refresh on the selected tab starts a
 * worker thread. That thread fetches the tab's first page over SOAP, or over plain HTTP for the
 * last tab, parses it into one of the list fields and posts a message to mHandler. On the main
 * thread, mHandler then builds a fresh adapter and closes the spinner. Tapping a list footer runs
 * a GetMoreTask, which fetches the next page using the tab's page counter and appends it to the
 * same list. The first tab also gets a header pager of images, built from a second list parsed
 * from the same response.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.adapter.MyViewPagerAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.CyKnowAskBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.PullDownListView;
import com.taldaro.stockadvice.view.TabButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the refresh listener for all five pull-down lists, so onRefresh decides which tab to
 * load from select rather than from the view that was pulled.
 */
public class NewsActivity extends Activity implements PullDownListView.OnRefreshListener  {

	/**
	 * Tab buttons in index order 0 to 4; onClick and onPageSelected both map them to the same
	 * select values.
	 */
	private TabButtonView btn_handpick, btn_special, btn_market, btn_company, btn_hot;

	private ViewPager vp, vp2;
	private LinearLayout layout_dots;
	private TextView tv_title;
	private ImageView iv_showiask;
	/**
	 * pagers holds the five inflated list pages of vp; pagers2 holds the header images of vp2 and
	 * is rebuilt on each successful tab-0 load.
	 */
	private List<View> pagers, pagers2;

	private PullDownListView mPullDownView1, mPullDownView2, mPullDownView3, mPullDownView4, mPullDownView5;
	private ListView lv_home1, lv_home2, lv_home3, lv_home4, lv_home5;
	private BulletinAdapter bAdapter1, bAdapter2, bAdapter3, bAdapter4, bAdapter5;
	/**
	 * Loaded data per tab, null until that tab's first load succeeds; onPageSelected uses null to
	 * decide whether to start a load. list1a feeds tab 0's list and list1b its header pager, both
	 * parsed from one response.
	 */
	private List<BulletinBean> list1a, list1b, list2, list3, list4;
	private List<CyKnowAskBean> list5;
	
	private ViewFlipper vf;
	private View mListFooter1, mListFooter2, mListFooter3, mListFooter4, mListFooter5, header_handpick;
	private ProgressBar loadMoreGIF1, loadMoreGIF2, loadMoreGIF3, loadMoreGIF4, loadMoreGIF5;
	private GetMoreTask mGetMoreTask1, mGetMoreTask2, mGetMoreTask3, mGetMoreTask4, mGetMoreTask5;	
	/**
	 * Last page requested for tabs 0 to 3: onRefresh sets it to 1, a footer tap raises it, and it
	 * is lowered again when that load returns null.
	 */
	private int page1, page2, page3, page4;
	
	private Timer timer;
	/**
	 * Index of the shown tab. The tab buttons and the pager write it; onRefresh and the receiver
	 * read it. It starts at 0 to match the first pager page.
	 */
	private int select = 0;
	
	private RefreshReceiver receiver;
	
	/**
	 * Restarts the pull-down update on whichever tab is selected when a NEWS_REFRESH broadcast
	 * arrives; a select value outside 0 to 4 does nothing.
	 */
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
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
			case 4:
				mPullDownView5.scrollToUpdate(true);
				break;
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_news);
		// initUI must run first, because it binds the tab buttons and the five pull-down views
		// that the following lines use.
		initUI();
		btn_handpick.setSelected(true);

		iv_showiask = (ImageView) findViewById(R.id.iv_showiask);
		iv_showiask.setVisibility(View.GONE);

		// Starts the first update for tab 0, matching select's initial value of 0.
		mPullDownView1.scrollToUpdate(true);
		
		receiver = new RefreshReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("android.intent.action.NEWS_REFRESH");
		// The receiver is registered only after the views exist, since onReceive reaches the
		// pull-down views directly.
		this.registerReceiver(receiver, filter);
		
	}

	private void initUI() {
		vp = (ViewPager) findViewById(R.id.mViewPager);

		btn_handpick = (TabButtonView) findViewById(R.id.btn_handpick);
		btn_handpick.setTitle(getString(R.string.handpick));

		btn_special = (TabButtonView) findViewById(R.id.btn_special);
		btn_special.setTitle(getString(R.string.special));

		btn_market = (TabButtonView) findViewById(R.id.btn_market);
		btn_market.setTitle(getString(R.string.market));

		btn_company = (TabButtonView) findViewById(R.id.btn_company);
		btn_company.setTitle(getString(R.string.company));

		btn_hot = (TabButtonView) findViewById(R.id.btn_hot);
		btn_hot.setTitle(getString(R.string.hot));

		btn_handpick.setOnClickListener(onclickListener);
		btn_special.setOnClickListener(onclickListener);
		btn_market.setOnClickListener(onclickListener);
		btn_company.setOnClickListener(onclickListener);
		btn_hot.setOnClickListener(onclickListener);

		// Each tab page is a separate inflation of the same list layout, so each pull-down view
		// below is found inside its own page view rather than through the activity.
		pagers = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.list, null);
		View view2 = inflater.inflate(R.layout.list, null);
		View view3 = inflater.inflate(R.layout.list, null);
		View view4 = inflater.inflate(R.layout.list, null);
		View view5 = inflater.inflate(R.layout.list, null);
		pagers.add(view1);
		pagers.add(view2);
		pagers.add(view3);
		pagers.add(view4);
		pagers.add(view5);

		vp.setAdapter(new MyViewPagerAdapter(pagers));
		vp.setOnPageChangeListener(new MyOnPageChangeListener());

		mPullDownView1 = (PullDownListView) view1.findViewById(R.id.pulldownview);
		mPullDownView1.setRefreshListener(this);
		mPullDownView1.setMore(false);
		// The inner ListView of each pull-down view is kept so the handler and footer code can set
		// adapters and footers on it.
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

		mPullDownView5 = (PullDownListView) view5.findViewById(R.id.pulldownview);
		mPullDownView5.setRefreshListener(this);
		mPullDownView5.setMore(false);
		lv_home5 = mPullDownView5.mListView;

	}

	 //跳转到搜索页面
	public void searchStock(View v) {
		// Opens the stock search screen; nothing is passed with it.
		Intent intent = new Intent(this, SearchStockActivity.class);
		startActivity(intent);
	}

	/**
	 * Results from the worker threads arrive here on the main thread. arg1 is the tab index 0 to 4
	 * whose list has just been filled, -1 when a load threw (arg2 is then its tab), and -2 to
	 * advance the header flipper.
	 */
	final Handler mHandler = new Handler() {

		// Runs on the main thread, where mHandler was created, so it is the one place worker
		// results reach the views. Each success case builds a new adapter over the list a worker
		// has just replaced, rather than notifying the old adapter, because the list field now
		// refers to a different object.
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 0:
				// The header is added or removed before the new adapter is set, so on the first
				// load the list already holds its header when setAdapter runs; older Android
				// ListView versions reject addHeaderView once an adapter is set.
				addViewFlipper();
				// Each footer is made once, on its tab's first successful load; the null test
				// keeps later refreshes from adding a second footer.
				if(mListFooter1 == null)setupListFooter(0);
				bAdapter1 = new BulletinAdapter<BulletinBean>(NewsActivity.this, list1a, true, -2);
				bAdapter1.setType(getString(R.string.handpick));				
				lv_home1.setAdapter(bAdapter1);
				mPullDownView1.onRefreshComplete();
				break;
			case 1:
				if(mListFooter2 == null)setupListFooter(1);
				bAdapter2 = new BulletinAdapter<BulletinBean>(NewsActivity.this, list2, false, -1);
				bAdapter2.setType(getString(R.string.special));
				lv_home2.setAdapter(bAdapter2);				
				mPullDownView2.onRefreshComplete();
				break;
			case 2:
				if(mListFooter3 == null)setupListFooter(2);
				bAdapter3 = new BulletinAdapter<BulletinBean>(NewsActivity.this, list3, false, -1);
				bAdapter3.setType(getString(R.string.market));
				lv_home3.setAdapter(bAdapter3);					
				mPullDownView3.onRefreshComplete();
				break;
			case 3:
				if(mListFooter4 == null)setupListFooter(3);
				bAdapter4 = new BulletinAdapter<BulletinBean>(NewsActivity.this, list4, false, -1);
				bAdapter4.setType(getString(R.string.company));
				lv_home4.setAdapter(bAdapter4);				
				mPullDownView4.onRefreshComplete();
				break;
			case 4:
				// For tab 4, setupListFooter may add nothing and leave mListFooter5 null, so the
				// footer is tried again on each later refresh until the data reports a next page.
				if(mListFooter5 == null)setupListFooter(4);
				// Tab 4's adapter is built over CyKnowAskBean items and, unlike tabs 0 to 3, is
				// given no type string.
				bAdapter5 = new BulletinAdapter<CyKnowAskBean>(NewsActivity.this, list5, false, -1);
				lv_home5.setAdapter(bAdapter5);				
				mPullDownView5.onRefreshComplete();
				break;				
			// The spinner closed here belongs to the tab that started the load, given in arg2,
			// whichever tab is selected when the message is handled.
			case -1:
				switch (msg.arg2) {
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
				case 4:
					mPullDownView5.onRefreshComplete();
					break;
				}
				break;
			case -2:
				paging();
				break;

			}
		}
		
	};
	
	//下拉获得数据
	@Override
	public void onRefresh() {
		// Any of the five pull-down views calls this; the tab loaded is the one in select, not
		// necessarily the view that was pulled. Each tab's page counter goes back to 1, so a later
		// footer tap asks for page 2.
		SoapSerializationEnvelope envelope;
		if(NetWork.checkActiveNetwork(this)){
			switch(select){
			case 0:
				page1 = 1;
				
				// Tab 0 calls classicBulletin with the first page, "1", in in1; tabs 1 to 3 call
				// stockBulletin with their own in0 value and the first page in in2.
				SoapObject rpc1 = new SoapObject("http://stockDetail.service.example", "classicBulletin");
				rpc1.addProperty("in0", "20");
				rpc1.addProperty("in1", "1");
				// The worker is given the envelope as it starts, so a load started after this one
				// does not change its request.
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc1;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc1);
				// Tab 0 uses hpTasks because one response fills both list1a and list1b.
				new Thread(hpTasks(envelope)).start();
			    break;
			case 1:
				page2 = 1;
				
				SoapObject rpc2 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
				rpc2.addProperty("in0", "4");
				rpc2.addProperty("in1", "20");
				rpc2.addProperty("in2", "1");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc2;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc2);				
				// select is passed by value, so the worker fills the list of the tab that started
				// it even if the user switches tab before it returns.
				new Thread(mTasks(select, envelope)).start();
				break;
			case 2:

				page3 = 1;
				
				SoapObject rpc3 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
				rpc3.addProperty("in0", "5");
				rpc3.addProperty("in1", "20");
				rpc3.addProperty("in2", "1");
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc3;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc3);				
				new Thread(mTasks(select, envelope)).start();
			    break;
			case 3:

		       page4 = 1;
				
		       SoapObject rpc4 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
		       rpc4.addProperty("in0", "6");
		       rpc4.addProperty("in1", "20");
		       rpc4.addProperty("in2", "1");
		       envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		       envelope.bodyOut = rpc4;
		       envelope.dotNet = true;
		       envelope.setOutputSoapObject(rpc4);				
		       new Thread(mTasks(select, envelope)).start();
			    break;
			case 4:
				// Tab 4 reuses the single hotCyKnow runnable, each time on a new thread; it needs
				// no page counter because later pages are asked for by the last item's sort value.
				new Thread(hotCyKnow).start();
				break;
			}			
		}else{
			// Without an active network nothing is fetched and only the toast is shown.
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Serves tabs 1 to 3 only. The list that gets filled and the arg1 that is sent both follow
	 * the tab, and the request, given when the load is started.
	 */
	private Runnable mTasks(final int select, final SoapSerializationEnvelope envelope) {
		// The worker prepares a Looper of its own, then asks it to quit safely before calling
		// loop, so loop returns once its queue is empty and the thread ends.
		return new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			HttpTransportSE ht = new HttpTransportSE("http://service.example/ws/StockDetailService");
			ht.debug = true;
			try {
				// The same endpoint and stockBulletin action serve tabs 1 to 3; only the envelope
				// differs.
				ht.call("http://stockDetail.service.example#stockBulletin", envelope);
				SoapObject so = (SoapObject) envelope.bodyIn;
				// The first property of the response body carries the whole result as a string for
				// the parser; a missing body or property throws and takes the catch path.
				String strResult = so.getProperty(0).toString();
				Log.i("bulletin" + select, strResult);
				switch(select){
				case 1:
					list2 = PullSTCNService.stockBulletin(strResult);
					break;
				case 2:
					list3 = PullSTCNService.stockBulletin(strResult);
					break;
				case 3:
					list4 = PullSTCNService.stockBulletin(strResult);
					break;
				}
			
				// The message carries only the tab index; the handler reads the list from the
				// field written just above.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = select;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				// Any failure, in the call or in the parse, still sends a message so the handler
				// can close the spinner of the tab that started this load.
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				msg.arg2 = select;
				 //如果出现错误那么返回-1
           		mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}

	};
	}
	

	/**
	 * Loads tab 0. One classicBulletin response is parsed twice: with flag 1 into list1a for the
	 * list, and with flag 0 into list1b for the header pager. Success is reported with arg1 0.
	 */
	private Runnable hpTasks(final SoapSerializationEnvelope envelope) {
		return new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			HttpTransportSE ht = new HttpTransportSE("http://service.example/ws/StockDetailService");
			ht.debug = true;
			try {
				ht.call("http://stockDetail.service.example#classicBulletin", envelope);
				SoapObject so = (SoapObject) envelope.bodyIn;
				String strResult = so.getProperty(0).toString();
				Log.i("bulletin", strResult);
				list1a = PullSTCNService.classicBulletin(strResult, 1);
				list1b = PullSTCNService.classicBulletin(strResult, 0);

				Message msg = mHandler.obtainMessage();
				msg.arg1 = 0;
           		mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				msg.arg2 = 0;
				 //如果出现错误那么返回-1
           		mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}

	};
	}
	
	/**
	 * Loads tab 4 with a plain HTTP GET instead of SOAP, asking for the start of the list, and
	 * reports arg1 4, or arg1 -1 with arg2 4 on failure.
	 */
	private Runnable hotCyKnow = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			try {
				String strResult = NetWork.getData("http://cy.example/news_api.php?mod=cyknow&code=q_a_list");
				Log.i("bulletin4", strResult);
				list5 = PullSTCNService.readCyKnow(strResult);

				Message msg = mHandler.obtainMessage();
				msg.arg1 = 4;
           		mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				msg.arg2 = 4;
				 //如果出现错误那么返回-1
           		mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}

	};
	
	/**
	 * Maps each tab button to its index and moves the pager there with animation; the pager's page
	 * listener then marks the buttons and starts a load if needed.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_handpick:
				select = 0;
				break;
			case R.id.btn_special:
				select = 1;
				break;
			case R.id.btn_market:
				select = 2;
				break;
			case R.id.btn_company:
				select = 3;
				break;
			case R.id.btn_hot:
				select = 4;
				break;
			}
			// An id outside the five buttons leaves select unchanged, so this re-selects the
			// current page.
			vp.setCurrentItem(select, true);
		}
	};

	/**
	 * Keeps the tab buttons, select and the ask button, shown on tab 4 only, in step with the page
	 * that is shown.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			select = position;

			// All five buttons are cleared first, so exactly one is selected after the switch for
			// any position from 0 to 4.
			btn_handpick.setSelected(false);
			btn_special.setSelected(false);
			btn_market.setSelected(false);
			btn_company.setSelected(false);
			btn_hot.setSelected(false);			

			// The ask button is hidden on every page change and shown again only for position 4.
			iv_showiask.setVisibility(View.GONE);

			switch (position) {
			case 0:
				int left = btn_handpick.getLeft();
				btn_handpick.setSelected(true);

				// A tab is loaded on its first visit only; once its list is non-null, returning to
				// it keeps the old data until a pull-down or broadcast refresh.
				if(list1a == null)
					mPullDownView1.scrollToUpdate(true);
				break;
			case 1:
				left = btn_special.getLeft();
				btn_special.setSelected(true);

				if(list2 == null)
					mPullDownView2.scrollToUpdate(true);				
				break;
			case 2:
				left = btn_market.getLeft();
				btn_market.setSelected(true);

				if(list3 == null)
					mPullDownView3.scrollToUpdate(true);
				break;
			case 3:
				left = btn_company.getLeft();
				btn_company.setSelected(true);

				if(list4 == null)
					mPullDownView4.scrollToUpdate(true);
				break;
			case 4:
				left = btn_hot.getLeft();
				btn_hot.setSelected(true);
				
				iv_showiask.setVisibility(View.VISIBLE);
				
				if(list5 == null)
					mPullDownView5.scrollToUpdate(true);
				break;
			}

		}

	}
	

	
	
	/**
	 * Rebuilds tab 0's header from list1b. When the list has items, the header is inflated once
	 * and reused, with its pages, dots and title replaced. When the list is empty, any existing
	 * header is removed.
	 */
	private void addViewFlipper() {
		if(list1b.size() != 0){
			if(header_handpick == null){
				header_handpick = getLayoutInflater().inflate(R.layout.header_handpick, null);
				
				vp2 = (ViewPager) header_handpick.findViewById(R.id.vp);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				// Keeps the header pager at a 640:360 shape for the screen width; on a
				// 1080-pixel-wide screen, 1080 * 360 / 640 gives 607 pixels after integer
				// division.
				lp.height = (dm.widthPixels * 360) / 640;
				vp2.setLayoutParams(lp);
				
				tv_title = (TextView) header_handpick.findViewById(R.id.tv_title);
				layout_dots = (LinearLayout) header_handpick.findViewById(R.id.LinearLayout_dots);
				// The header is added only when first inflated; later loads reuse it, so the list
				// never holds two copies.
				lv_home1.addHeaderView(header_handpick);
				
			}
			tv_title.setText(list1b.get(0).getTitle());
			// Old dots are removed so the dot count matches the new list1b size.
			layout_dots.removeAllViews();
			
			pagers2 = new ArrayList<View>();
			for (final BulletinBean bean : list1b) {

				ImageView imageview = new ImageView(this);
				imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setImageResource(R.drawable.loading_placeholder_big);
				// The tag records which address this view should show; DownloadImageTask compares
				// it with its own address before downloading and again before setting the image.
				imageview.setTag("http://upload.example/" + bean.getImage());
				
				// A cached bitmap is shown at once; otherwise the placeholder stays until the
				// download task sets the image.
				Bitmap bitmap = NetWork.getLocalBitmap("http://upload.example/" + bean.getImage());
				if(bitmap == null){
					DownloadImageTask task = new DownloadImageTask(imageview, "http://upload.example/" + bean.getImage());
					task.execute();
				}else{
					imageview.setImageBitmap(bitmap);
				}	
				
				// Tapping an image opens NewsDetailActivity with that image's bean under the
				// "bulletin" extra.
				imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String s = "http://www.portal.example/common/finalpage/cms/"
								+ bean.getMonth() + "/" + bean.getDay() + "/"
								+ bean.getId() + ".xml";
						Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
						intent.putExtra("bulletin", bean);
						startActivity(intent);
					}
				});

				pagers2.add(imageview);
				
				// One dot is added per item, so dot i lines up with page i of vp2.
				ImageView btn = new ImageView(this);
				btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btn.setImageResource(R.drawable.page_indicator_bg);
				btn.setPadding(5, 0, 5, 0);
				layout_dots.addView(btn);
			}

			if (pagers2.size() > 0) {

				vp2.setAdapter(new MyViewPagerAdapter(pagers2));
				// While a finger is on the header pager, pull-down scrolling is switched off and
				// the list is asked not to intercept, so a sideways swipe reaches the pager;
				// ACTION_UP or ACTION_CANCEL restores both. Returning false leaves the event for
				// the pager itself.
				vp2.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
							if (event.getAction() == MotionEvent.ACTION_CANCEL
									|| event.getAction() == MotionEvent.ACTION_UP) {
								mPullDownView1.canScroll = true;
								lv_home1.requestDisallowInterceptTouchEvent(false);
							} else {
								mPullDownView1.canScroll = false;					
								lv_home1.requestDisallowInterceptTouchEvent(true);
							}

						return false;
					}
				});

				// This branch runs only with a non-empty pagers2, so dot 0 exists; it is marked to
				// match the title, which was set from item 0.
				layout_dots.getChildAt(0).setSelected(true);
				vp2.setOnPageChangeListener(new MyOnPageChangeListener2());		
			}
		}else if(list1b.size() == 0){
			if(header_handpick != null){
				lv_home1.removeHeaderView(header_handpick);
				header_handpick = null;
			}
		}
	}
	
	/**
	 * Keeps the header title and dots on the header pager's current page; position indexes list1b,
	 * the list the pages were built from.
	 */
	public class MyOnPageChangeListener2 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			tv_title.setText(list1b.get(position).getTitle());
			for (int i = 0; i < layout_dots.getChildCount(); i++) {
				layout_dots.getChildAt(i).setSelected(i == position);
			}
		}
	}
	
	/**
	 * Advances the flipper by one child and shows the title and dot for the child now displayed;
	 * it relies on the flipper's children matching list1b item for item.
	 */
	private void paging() {
		vf.showNext();
		int current = vf.getDisplayedChild();
		tv_title.setText(list1b.get(current).getTitle());

		for (int i = 0; i < layout_dots.getChildCount(); i++) {
			layout_dots.getChildAt(i).setSelected(i == current);
		}
	}
	
	//点击获取更多数据
	private void setupListFooter(int select) {	
		// Adds a tap-to-load footer, not selectable, to the given tab's list and binds its
		// spinner. Each click handler checks only its tab's own GetMoreTask field, so a tap while
		// that task is running shows the spinner and starts nothing.
		switch(select){
		case 0:
			mListFooter1 = View.inflate(this, R.layout.listview_footer, null);
			lv_home1.addFooterView(mListFooter1, null, false);
			mListFooter1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadMoreGIF1.setVisibility(View.VISIBLE);
					if (mGetMoreTask1 == null
							|| mGetMoreTask1.getStatus() != AsyncTask.Status.RUNNING) {
						// The page counter is raised only for a load that starts, before the
						// task is created, because doInBackground reads it to build the request.
						page1++;
						mGetMoreTask1 = new GetMoreTask();
						mGetMoreTask1.execute(0);
					}
				}
			});
			// The spinner is looked up after the listener is set, which works because the listener
			// reads it only when tapped.
			loadMoreGIF1 = (ProgressBar) mListFooter1.findViewById(R.id.rectangleProgressBar);
			break;
		case 1:
			mListFooter2 = View.inflate(this, R.layout.listview_footer, null);
			lv_home2.addFooterView(mListFooter2, null, false);
			mListFooter2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadMoreGIF2.setVisibility(View.VISIBLE);
					if (mGetMoreTask2 == null
							|| mGetMoreTask2.getStatus() != AsyncTask.Status.RUNNING) {
						page2++;
						mGetMoreTask2 = new GetMoreTask();
						mGetMoreTask2.execute(1);
					}
				}
			});
			loadMoreGIF2 = (ProgressBar) mListFooter2.findViewById(R.id.rectangleProgressBar);
			break;
		case 2:
			mListFooter3 = View.inflate(this, R.layout.listview_footer, null);
			lv_home3.addFooterView(mListFooter3, null, false);
			mListFooter3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadMoreGIF3.setVisibility(View.VISIBLE);
					if (mGetMoreTask3 == null
							|| mGetMoreTask3.getStatus() != AsyncTask.Status.RUNNING) {
						page3++;
						mGetMoreTask3 = new GetMoreTask();
						mGetMoreTask3.execute(2);
					}
				}
			});
			loadMoreGIF3 = (ProgressBar) mListFooter3.findViewById(R.id.rectangleProgressBar);
			break;
		case 3:
			mListFooter4 = View.inflate(this, R.layout.listview_footer, null);
			lv_home4.addFooterView(mListFooter4, null, false);
			mListFooter4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadMoreGIF4.setVisibility(View.VISIBLE);
					if (mGetMoreTask4 == null
							|| mGetMoreTask4.getStatus() != AsyncTask.Status.RUNNING) {
						page4++;
						mGetMoreTask4 = new GetMoreTask();
						mGetMoreTask4.execute(3);
					}
				}
			});
			loadMoreGIF4 = (ProgressBar) mListFooter4.findViewById(R.id.rectangleProgressBar);
			break;
		case 4:
			// Tab 4 gets a footer only when its first item reports a next page with hasnext 1; a
			// null or empty list gets none.
			if(list5 != null && list5.size() > 0 && list5.get(0).getHasnext() == 1){
				mListFooter5 = View.inflate(this, R.layout.listview_footer, null);
				lv_home5.addFooterView(mListFooter5, null, false);
				mListFooter5.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v){
						loadMoreGIF5.setVisibility(View.VISIBLE);
						if (mGetMoreTask5 == null
								|| mGetMoreTask5.getStatus() != AsyncTask.Status.RUNNING) {
							// Tab 4 has no page counter to raise; GetMoreTask pages it by the sort
							// value of the last loaded item.
							mGetMoreTask5 = new GetMoreTask();
							mGetMoreTask5.execute(4);
						}
					}
				});
				loadMoreGIF5 = (ProgressBar) mListFooter5.findViewById(R.id.rectangleProgressBar);
			}
			break;
		}	

	}

	/**
	 * Fetches one further page for the tab index given to execute and, on the main thread, appends
	 * it to that tab's list. Each instance serves one tab: which is set in doInBackground and read
	 * in onPostExecute, and AsyncTask runs onPostExecute after doInBackground.
	 */
	class GetMoreTask extends AsyncTask<Integer, Integer, List> {
		private int which;
		@Override
		protected List doInBackground(Integer... params) {
			which = params[0];
			try {
				
				HttpTransportSE ht = new HttpTransportSE("http://service.example/ws/StockDetailService");
				ht.debug = true;
				switch(which){
				case 0:
					SoapObject rpc1 = new SoapObject("http://stockDetail.service.example", "classicBulletin");
					rpc1.addProperty("in0", "20");
					// page1 is read here, on the worker, after the click handler has raised it; on
					// the first tap after a refresh this sends "2".
					rpc1.addProperty("in1", page1+"");
					
					// This task's own envelope, declared here for every case.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc1;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc1);
					
					ht.call("http://stockDetail.service.example#classicBulletin", envelope);
					
					SoapObject so = (SoapObject) envelope.bodyIn;
					String news = so.getProperty(0).toString();
					
					Log.i("bulletin", news);
					
					// Only the flag-1 parse is returned, so more pages extend tab 0's list and
					// never its header.
					return PullSTCNService.classicBulletin(news, 1);
				case 1:
					SoapObject rpc2 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
					rpc2.addProperty("in0", "4");
					rpc2.addProperty("in1", "20");
					rpc2.addProperty("in2", page2+"");
					
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc2;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc2);
					
					ht.call("http://stockDetail.service.example#stockBulletin", envelope);
					
					so = (SoapObject) envelope.bodyIn;
					news = so.getProperty(0).toString();
					
					Log.i("bulletin" + select, news);
					
					return PullSTCNService.stockBulletin(news);
				case 2:
					SoapObject rpc3 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
					rpc3.addProperty("in0", "5");
					rpc3.addProperty("in1", "20");
					rpc3.addProperty("in2", page3+"");
					
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc3;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc3);
					
					ht.call("http://stockDetail.service.example#stockBulletin", envelope);
					
					so = (SoapObject) envelope.bodyIn;
					news = so.getProperty(0).toString();
					
					Log.i("bulletin" + select, news);
					
					return PullSTCNService.stockBulletin(news);
				case 3:
					SoapObject rpc4 = new SoapObject("http://stockDetail.service.example", "stockBulletin");
					rpc4.addProperty("in0", "6");
					rpc4.addProperty("in1", "20");
					rpc4.addProperty("in2", page4+"");
					
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc4;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc4);
					
					ht.call("http://stockDetail.service.example#stockBulletin", envelope);
					
					so = (SoapObject) envelope.bodyIn;
					news = so.getProperty(0).toString();
					
					Log.i("bulletin" + select, news);
					
					return PullSTCNService.stockBulletin(news);
				case 4:
					// The next tab-4 page is asked for by the sort value of the last item now in
					// list5, so results continue from what is already shown.
					String newsList = NetWork.getData("http://cy.example/news_api.php?mod=cyknow&code=q_a_list&sortFieldValue="+list5.get(list5.size()-1).getSortFieldValue());
					Log.i("bulletin4", newsList);
					return PullSTCNService.readCyKnow(newsList);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any exception, or an unknown index, ends with null. onPostExecute reports null with
			// the list_no_more toast, so a failed request shows that same message, and takes back
			// the page it raised, so the next tap asks for that page again.
			return null;
		}

		@Override
		protected void onPostExecute(List result) {
			// Each case hides its tab's spinner first, whether or not a result came back.
			switch(which){
			case 0:
				loadMoreGIF1.setVisibility(View.GONE);
				if (result != null) {
					// The list is appended in place and the existing adapter is notified, since
					// that adapter still refers to this same list object.
					list1a.addAll(result);
					bAdapter1.notifyDataSetChanged();
				} else {
					page1--;
					Toast.makeText(NewsActivity.this, R.string.list_no_more,
							Toast.LENGTH_SHORT).show();					
				}
				break;
			case 1:
				loadMoreGIF2.setVisibility(View.GONE);
				if (result != null) {
					list2.addAll(result);
					bAdapter2.notifyDataSetChanged();
				} else {
					page2--;
					Toast.makeText(NewsActivity.this, R.string.list_no_more,
							Toast.LENGTH_SHORT).show();					
				}
				break;
			case 2:
				loadMoreGIF3.setVisibility(View.GONE);
				if (result != null) {
					list3.addAll(result);
					bAdapter3.notifyDataSetChanged();
				} else {
					page3--;
					Toast.makeText(NewsActivity.this, R.string.list_no_more,
							Toast.LENGTH_SHORT).show();					
				}
				break;
			case 3:
				loadMoreGIF4.setVisibility(View.GONE);
				if (result != null) {
					list4.addAll(result);
					bAdapter4.notifyDataSetChanged();
				} else {
					page4--;
					Toast.makeText(NewsActivity.this, R.string.list_no_more,
							Toast.LENGTH_SHORT).show();					
				}
				break;
			case 4:
				loadMoreGIF5.setVisibility(View.GONE);
				if (result != null) {
					List<CyKnowAskBean> cyknow_list = result;
					// The first item's hasnext decides whether another page exists. On 0, or on an
					// empty page, the footer is removed and cleared, so setupListFooter can add it
					// again after a later refresh.
					if(cyknow_list.size() == 0 || cyknow_list.get(0).getHasnext() == 0){
						lv_home5.removeFooterView(mListFooter5);
						mListFooter5 = null;
		    		}			
					list5.addAll(cyknow_list);
					bAdapter5.notifyDataSetChanged();
				} else {
					// Tab 4 has no counter to take back, so after a failure the next tap sends the
					// same request.
					Toast.makeText(NewsActivity.this, R.string.list_no_more,
							Toast.LENGTH_SHORT).show();					
				}
				break;	
			}

		}

	
	}	
	
	/**
	 * Opens the ask screen only for a user with a stored name; an empty or null name shows the
	 * login hint instead.
	 */
	public void showiask(View v) {
		String username = NetWork.getUSERNAME(this);
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.cy_login_hint, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, CyKnowAskActivity.class);
			startActivity(intent);
		}
	}

	private PopupWindow iaskmenu;	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed by returning true and answered with an exit dialog. Confirming kills
		// this app's whole process; cancel simply closes the dialog.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.alert_dialog_exit)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
			return true;
		}
		// Only BACK is this screen's own; every other key goes on as usual.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads one header image for a given view and address. The view is held weakly so the task
	 * does not keep it alive. Its tag is checked both before fetching and before setting, so a
	 * view that now shows a different address is left alone.
	 */
	class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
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
			if (view != null && ((String)view.getTag()).equals(url)) {
				// The local cache is checked again on the worker, since another task may have
				// stored the same image after this one was created.
				bitmap = NetWork.getLocalBitmap(url);
				if(bitmap == null){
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
				// Every downloaded bitmap goes into the local cache, even when the view is gone,
				// so the next header build finds it.
				NetWork.setLocalBitmap(url, result);
				if (view != null && ((String)view.getTag()).equals(url)) {
					view.setImageBitmap(result);
				} else {
					cancel(true);
				}
			} else {
				cancel(true);
			}
			super.onPostExecute(result);
		}

	}
	
}
