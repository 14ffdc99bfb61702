/*
 * Lets the user edit the shared stock list NetWork.MYSTOCKS in a drag-sortable list with per-row
 * delete, move-to-top and alert buttons. The adapter wraps MYSTOCKS itself, so reorder and delete
 * change the shared list directly. On creation a worker fetches each stock's push settings into
 * alertMap while the list is drawn at once. MyHandler redraws and dismisses the progress dialog
 * when workers report back, and returning from the alert screen refetches alertMap. isChange
 * records any edit; leaving through the finish button or back key then broadcasts a refresh to
 * other screens.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.MyBroadcastReceiver;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.SqlService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockEditActivity extends Activity implements GestureDetector.OnGestureListener {

	private StockEditAdapter adapter;
	private SqlService sqlService = new SqlService(this);
	/**
	 * Built on the main thread during construction, so every message from the worker threads is
	 * handled there.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Set by a drag, move-to-top, confirmed delete or returned change flag; read only when
	 * leaving, to decide whether to broadcast.
	 */
	private boolean isChange = false;
	public static final int SEARCH_REQUESTCODE_4_EDIT = 21;
	public static final int Stock_ALERT = 88;
	private DragSortListView dslv;

	private GestureDetector mGestureDetector;
	private MyBroadcastReceiver myReceiver;
	private Context cxt = this;
	private ProgressDialog progressDialog = null;
	/**
	 * Volatile because worker threads replace the map while getView reads it on the main thread.
	 */
	private volatile Map<String, String> alertMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_edit);
		initUI();
		// The dialog shows before the push-settings worker starts, and that worker's what-0
		// message dismisses it; meanwhile the list is bound at once from whatever MYSTOCKS already
		// holds.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();
		new Thread(mTasks2).start();
		showListItem();
	}
	
	protected void getStocksData() {

		// With no auth code the list comes from the local database; otherwise it comes from the
		// remote stock list.
		if (TextUtils.isEmpty(NetWork.getAuthCode(this))) {
			try {
				NetWork.MYSTOCKS = sqlService.findAllStock();
			} catch (SQLException e) {
				e.printStackTrace();
				// This runs on a worker thread whose Looper.prepare lets the Toast be built off
				// the main thread.
				Toast.makeText(cxt, R.string.sql_e_fail, Toast.LENGTH_SHORT)
						.show();
			}
		} else {

			try {
				String cy_stocks = "http://cy.stockportal.example/portal_api.php?mod=stock&code=stock_list";		
				String jsonString = NetWork.getResponse(this, cy_stocks, 3);
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("ret") == 0) {
					JSONObject jsonData = jsonObj.getJSONObject("data");
					JSONArray jsonArray = jsonData.getJSONArray("info");
					List<PriceBean> list = new ArrayList<PriceBean>();
					// An empty info array leaves MYSTOCKS as it was, so an empty server reply does
					// not clear the list.
					if(jsonArray != null && jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							PriceBean bean = new PriceBean();
							String fullId = obj.getString("secuCode");
							bean.setFullId(fullId);
							// The first two characters of secuCode are dropped for the display
							// code; for example XX600000 gives 600000.
							bean.setCode(fullId.substring(2));
							bean.setName(obj.getString("secuName"));
							list.add(bean);
						}
						NetWork.MYSTOCKS = list;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void getStocksPushData() {
		// Filled apart and handed over whole, as rows are drawn from alertMap meanwhile.
		Map<String, String> map = alertMap;
		try {
			if (NetWork.MYSTOCKS != null && NetWork.MYSTOCKS.size() > 0) {
				map = new HashMap<String, String>();
				for (int i = 0; i < NetWork.MYSTOCKS.size(); i++) {
					String fullidString = NetWork.MYSTOCKS.get(i).getFullId();
					String cy_url = "http://cy.stockportal.example/portal_api.php?mod=stock&code=get_push_settings&secuCode="
							+ fullidString;
					String s_json = NetWork.getResponse(this, cy_url, 3);
					JSONObject root = new JSONObject(s_json);
					// A stock counts as alerted if either flag is "1"; a stock whose reply has a
					// ret other than 0 gets no entry and is drawn as not alerted.
					if (root.getInt("ret") == 0) {
						JSONObject data = root.getJSONObject("data");
						if ("1".equals(data.getString("ggFlag")) || "1".equals(data.getString("ybFlag"))) {
							map.put(fullidString, "1");
						} else {
							map.put(fullidString, "0");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		alertMap = map;
        if(alertMap != null){
        	 for (String str : alertMap.keySet()) {  
                 System.out.println(str + "  : " + alertMap.get(str));  
             }  
        }
	}
	
	private void initAPP(){
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();
		new Thread(mTasks).start();
	}
	
	private void showListItem(){
		// The adapter is created once over MYSTOCKS; later calls only redraw.
		if (adapter == null) {
			adapter = new StockEditAdapter();
			dslv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void initUI() {

		mGestureDetector = new GestureDetector(this, this);
		
		Button btn_finish = (Button)findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(isChange)
				   sendBroadcast4Edit();
				StockEditActivity.this.finish();
			}
		});

		dslv = (DragSortListView) findViewById(R.id.dslv_stock);
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);
		dslv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		View header = LayoutInflater.from(cxt).inflate(R.layout.list_edit_header, null);
		// The header is not selectable and shifts item positions by one, which onItemClick
		// subtracts.
		dslv.addHeaderView(header, null, false);

		dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, with one header, tapping position 3 opens MYSTOCKS.get(2).
				PriceBean bean = NetWork.MYSTOCKS.get(position-dslv.getHeaderViewsCount());
				Intent intent = new Intent(cxt, StockDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("priceBean", bean);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));
	}
	
	private Runnable mTasks = new Runnable() {
		public void run() {
			Looper.prepare();
			getStocksData();
			// obtainMessage leaves what at 0, so MyHandler treats this as a finished reload;
			// quitSafely then lets loop return at once.
			mHandler.sendMessage(mHandler.obtainMessage());
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	private Runnable mTasks2 = new Runnable() {
        public void run() {
            Looper.prepare();
            getStocksPushData();
            // This sends the same what-0 message, so the list redraws once the new alertMap is in
            // place.
            mHandler.sendMessage(mHandler.obtainMessage());
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
    
    private Runnable mDelStockTasks = new Runnable() {
        public void run() {
            Looper.prepare();
            // The delete dialog sets delBean before starting this thread; the result travels
            // through isDel to the handler's what-1 branch.
            isDel = NetWork.deleteStock(delBean, cxt);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
    
    private PriceBean delBean = null;
    private boolean isDel = false;

	static class MyHandler extends Handler {
		/**
		 * A weak reference keeps pending messages from holding a finished activity alive.
		 */
		WeakReference<StockEditActivity> mActivity;

		public MyHandler(StockEditActivity activity) {
			mActivity = new WeakReference<StockEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StockEditActivity activity = mActivity.get();
			switch (msg.what) {
			case 0:
				try {
					activity.showListItem();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					activity.progressDialog.dismiss();
				}
				this.removeCallbacks(activity.mTasks);
				break;
			case 1:
				try {
					if(activity.isDel){
						// Removing through the adapter also removes the bean from MYSTOCKS and
						// redraws the list.
						activity.adapter.remove(activity.delBean);
						activity.isChange = true;
					}else
						Toast.makeText(activity.cxt, R.string.del_failure, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					activity.progressDialog.dismiss();
				}
				this.removeCallbacks(activity.mDelStockTasks);
				break;
			}
		}
	}
		private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Trace for [A,B,C,D] dropped from 0 to 2: removing A gives [B,C,D], and inserting
				// at 2 gives [B,C,A,D]. Both adapter calls write through to MYSTOCKS.
				if (from != to) {
					PriceBean bean = adapter.getItem(from);
					adapter.remove(bean);
					adapter.insert(bean, to);
					isChange = true;
				}
			}
		};

		private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
			// Swipe removal does nothing here; stocks are deleted only through the row's delete
			// button and the server call.
			@Override
			public void remove(int which) {
			}
		};

		private class StockEditAdapter extends ArrayAdapter<PriceBean> {

			public StockEditAdapter() {
				super(cxt, R.layout.stock_edit_item, NetWork.MYSTOCKS);
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = null;
				if (NetWork.MYSTOCKS == null || NetWork.MYSTOCKS.size() == 0 || NetWork.MYSTOCKS.size() - 1 < position) {
					view = null;
				} else {
					view = convertView;
					StockEditHolder holder;
					if (view == null) {
						view = LayoutInflater.from(cxt).inflate(
								R.layout.stock_edit_item, parent, false);
						holder = new StockEditHolder();
						ImageButton ibtn_delete = (ImageButton) view
								.findViewById(R.id.ibtn_delete);
						TextView tv_name = (TextView) view
								.findViewById(R.id.tv_stock_name);
						TextView tv_code = (TextView) view
								.findViewById(R.id.tv_stock_code);
						final ImageButton ibtn_alert = (ImageButton) view
								.findViewById(R.id.ibtn_alert);
						ImageButton ibtn_top = (ImageButton) view
								.findViewById(R.id.ibtn_top);
						holder.ibtn_delete = ibtn_delete;
						holder.tv_name = tv_name;
						holder.tv_code = tv_code;
						holder.ibtn_alert = ibtn_alert;
						holder.ibtn_top = ibtn_top;
						view.setTag(holder);
					} else {
						holder = (StockEditHolder) view.getTag();
					}
					// The listeners below are set again on every bind, so a recycled row acts on
					// the bean now at its position.
					final PriceBean bean = NetWork.MYSTOCKS.get(position);
					
					// Icons change only once alertMap holds entries; red means at least one of the
					// two alert flags is on.
					if(alertMap != null && alertMap.size() > 0){
						if("1".equals(alertMap.get(bean.getFullId()))){
							holder.ibtn_alert.setImageResource(R.drawable.alert_red);
						}else{
							holder.ibtn_alert.setImageResource(R.drawable.bg27);
						}
					}

					holder.ibtn_alert
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The alert screen requires an auth code; without one the user
									// only sees a login hint.
									if (TextUtils.isEmpty(NetWork
											.getAuthCode(cxt))) {
										Toast.makeText(StockEditActivity.this,
												R.string.cy_login_hint,
												Toast.LENGTH_SHORT).show();

									} else {
										Intent intent = new Intent(cxt,
												StockAlertActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("priceBean",
												bean);
										intent.putExtras(bundle);
										// The Stock_ALERT request code makes onActivityResult
										// refetch the alert flags.
										startActivityForResult(intent,
												Stock_ALERT);
									}
								}
							});

					holder.ibtn_top.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							insertToTop(bean);
						}
					});
					holder.ibtn_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									StockEditActivity.this);
							builder.setTitle("确定要删除吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											progressDialog.show();
											// The runnable reads delBean, so the bean must be
											// stored there before the thread starts.
											delBean = bean;
											new Thread(mDelStockTasks).start();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});
							builder.create().show();
						}
					});
					holder.tv_code.setText(bean.getCode());
					holder.tv_name.setText(bean.getName());
				}

				return view;
			}

			protected void insertToTop(PriceBean bean) {
				// Removing and then inserting at 0 moves the bean to the top; for example [A,B,C]
				// with C gives [C,A,B].
				this.remove(bean);
				this.insert(bean, 0);
				this.notifyDataSetChanged();
				isChange = true;
			}

			class StockEditHolder {
				ImageButton ibtn_delete;
				TextView tv_name;
				TextView tv_code;
				ImageButton ibtn_alert;
				ImageButton ibtn_top;
			}

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case Stock_ALERT:
				// The alert screen can close by swipe without setting a result
				boolean alert_refresh = data != null && data.getBooleanExtra("alert_refresh", false);
				// A refetch starts and the list redraws at once with the old map; the worker's
				// what-0 message redraws it again with the new one.
				if(alert_refresh){
					new Thread(mTasks2).start();
					showListItem();
				}
				break;
			default :
				// Other request codes redraw on RESULT_OK and treat a change extra of true as an
				// edit.
				if (resultCode == RESULT_OK) {
					adapter.notifyDataSetChanged();
					if (data != null) {
						System.out.println("data != null");
						boolean b_change = data
								.getBooleanExtra("change", false);
						if (b_change)
							isChange = b_change;
					}
				}
				break;
			}
		}

		/**
		 * 滑动监听 *
		 */
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x_distance = e2.getX() - e1.getX();
			float y_distance = e2.getY() - e1.getY();

			// A rightward swipe over 200 px, under 150 px vertically and faster than 100 px/s
			// closes the screen; finishing this way sends no refresh broadcast.
			if (x_distance > 200 && Math.abs(y_distance) < 150
					&& Math.abs(velocityX) > 100) {
				finish();

				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}

			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		private void sendBroadcast4Edit() {

			Intent intent = new Intent();
			// The extra carries TabStockActivity.SORTCODE under "change" for receivers of this
			// action.
			intent.setAction("android.intent.action.STOCK_REFRESH");
			int intvalue = TabStockActivity.SORTCODE;
			intent.putExtra("change", intvalue);
			sendBroadcast(intent);
			Log.i("editStock", "sendBroadcast");

		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The broadcast is sent before super handles the key, so it goes out before normal
				// back handling closes the screen.
				if(isChange)
					sendBroadcast4Edit();
			}
			return super.onKeyDown(keyCode, event);
		}

	}
