/*
 * Finds stocks and adds them to the user's own stock list. Typing filters a local SQLite stock
 * table. With an empty box, the list shows either hot stocks fetched once at start or recently
 * viewed stocks from SqlService, as chosen by the radio group. Every text change, radio choice,
 * resume or hot-list arrival goes through showList, which rebuilds the single list the adapter
 * reads. Tapping a row opens the detail screen. The add button calls NetWork.addStock on a worker
 * thread and reports back through mHandler, which on success broadcasts a refresh to the stock
 * tab.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.util.StocksDataBaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票搜索：输入代码、名称或简拼匹配本地股票表；未输入时显示热门或最近浏览的股票
 */
public class SearchStockActivity extends Activity {

	private EditText et_search;
	private RadioButton rb_hot;
	private StockAddAdapter adapter;
	/**
	 * Rows currently shown; only showList changes this list, and it does so on the main thread.
	 */
	private List<PriceBean> list = new ArrayList<PriceBean>();
	/**
	 * Hot stocks; mHotTask replaces the whole list rather than editing it, and it stays empty
	 * until that task finishes.
	 */
	private List<PriceBean> hotList = new ArrayList<PriceBean>();

	/**
	 * msg.what: 0 = 热门股票已取回, 1 = 添加自选股结果
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showList();
				break;
			case 1:
				if (msg.arg1 == 1) {
					Toast.makeText(SearchStockActivity.this, R.string.save_sucess, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction(TabStockActivity.TAB1ACTION);
					intent.putExtra(TabStockActivity.CHANGE, TabStockActivity.REFRESHCODE);
					sendBroadcast(intent);
				} else {
					Toast.makeText(SearchStockActivity.this, R.string.save_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private Runnable mHotTask = new Runnable() {
		// Parses data.info from the response. Each secuCode becomes the full id, and without its
		// first two characters it becomes the code, so "SH600000" gives code "600000". If parsing
		// throws midway, the entries built before the failure are kept.
		public void run() {
			List<PriceBean> hot = new ArrayList<PriceBean>();
			try {
				String s_json = NetWork.getResponse(SearchStockActivity.this, NetWork.CY_HOST + "?" + NetWork.CY_HOT_STOCK, 3);
				JSONArray info = new JSONObject(s_json).getJSONObject("data").getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject obj = info.getJSONObject(i);
					PriceBean bean = new PriceBean();
					bean.setFullId(obj.getString("secuCode"));
					bean.setCode(obj.getString("secuCode").substring(2));
					bean.setName(obj.getString("secuName"));
					hot.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Assigned on the worker thread; message 0 then makes the main thread redraw, so the
			// hot tab fills in once the fetch returns.
			hotList = hot;
			mHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_search);

		rb_hot = (RadioButton) findViewById(R.id.rb_hot);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showList();
			}
		});

		ListView lv_stock = (ListView) findViewById(R.id.lv_stock);
		adapter = new StockAddAdapter(this);
		lv_stock.setAdapter(adapter);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showList();
			}
		});

		// No showList call is needed here, since onResume follows onCreate and fills the list.
		new Thread(mHotTask).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情页返回时最近浏览的股票可能已变
		showList();
	}

	/**
	 * 有输入时显示匹配结果，否则显示选中的热门或最近列表
	 */
	private void showList() {
		// Example: typing " 600 " trims to "600" and shows the matches. Clearing the box falls
		// back to the hot list when rb_hot is checked, or else to the recent stocks, which are
		// read from SqlService on each call.
		String key = et_search.getText().toString().trim();
		list.clear();
		if (key.length() > 0) {
			list.addAll(matchStock(key));
		} else if (rb_hot.isChecked()) {
			list.addAll(hotList);
		} else {
			list.addAll(new SqlService(this).findRecentStocks());
		}
		adapter.notifyDataSetChanged();
	}

	private List<PriceBean> matchStock(String key) {
		List<PriceBean> result = new ArrayList<PriceBean>();
		SQLiteDatabase db = new StocksDataBaseOpenHelper(this).getReadableDatabase();
		try {
			// The key is bound as a parameter rather than spliced into the SQL, but % and _ typed
			// by the user still act as LIKE wildcards. At most 20 rows come back.
			String pattern = "%" + key + "%";
			Cursor cursor = db.rawQuery("select stockId, stockName from Stock where stockId like ? or stockCode like ? or stockName like ? or stockAbbr like ? limit 20",
					new String[] { pattern, pattern, pattern, pattern });
			while (cursor.moveToNext()) {
				String code = cursor.getString(0);
				PriceBean bean = new PriceBean();
				bean.setCode(code);
				bean.setName(cursor.getString(1));
				// 6、9开头为沪市，其余为深市
				if (code.startsWith("6") || code.startsWith("9")) {
					// Example: "600000" gives "SH600000", while "000001" takes the else branch and
					// gives "SZ000001".
					bean.setFullId("SH" + code);
				} else {
					bean.setFullId("SZ" + code);
				}
				result.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the loop whether or not the query threw; on an exception, the rows read so
		// far are still returned.
		db.close();
		return result;
	}

	public void goBack(View v) {
		finish();
	}

	class StockAddAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public StockAddAdapter(Context c) {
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
			if (convertView == null) {
				// Rows are recycled, so the texts and both click listeners are set again on every
				// call, and the listeners capture this position's bean as final.
				convertView = inflater.inflate(R.layout.stock_add_item, null);
			}
			final PriceBean bean = list.get(position);
			TextView tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			TextView tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			ImageButton btn_stock_add = (ImageButton) convertView.findViewById(R.id.btn_stock_add);
			tv_stock_name.setText(bean.getName());
			tv_stock_code.setText(bean.getCode());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchStockActivity.this, StockDetailActivity.class);
					// PriceBean is Serializable, which lets it travel as the priceBean extra.
					intent.putExtra("priceBean", bean);
					startActivity(intent);
				}
			});
			btn_stock_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							// Runs off the main thread; the boolean travels as arg1, 1 or 0, to
							// case 1 of mHandler.
							boolean isAdd = NetWork.addStock(bean, SearchStockActivity.this);
							mHandler.sendMessage(mHandler.obtainMessage(1, isAdd ? 1 : 0, 0));
						}
					}.start();
				}
			});
			return convertView;
		}
	}
}
