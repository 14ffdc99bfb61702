package com.taldaro.stockadvice.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.stockadvice.activity.R;
import com.taldaro.stockadvice.bean.QuestionTemplateBean;
import com.taldaro.stockadvice.bean.StockDataBase;

import java.util.List;

/**
 * Only QuestionTemplateBean items render, and only when stock is set. In every other case
 * the row is left as it is, an empty template row when there is no view to reuse.
 */
public class CyKnowAdapter<T> extends BaseAdapter {

	
	private Context context;
	private LayoutInflater mInflater;
	private List<T> list;
	private Handler handler;
	private StockDataBase stock;
	
	public CyKnowAdapter(Context context, List<T> list) {
		this.context =context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		
	}
	
	/**
	 * This constructor is needed for clicks to work. The two-argument one leaves handler and stock
	 * null, so the rows stay empty.
	 */
	public CyKnowAdapter(Context context, List<T> list,Handler handler,StockDataBase stock) {
		this.context =context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.stock=stock;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position<0){
			return null;
		}
		Log.i("adpapter", "position:"+position);
		T bulletin = list.get(position);
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_template, null);
		}
		if (bulletin instanceof QuestionTemplateBean&&stock!=null) {
			final QuestionTemplateBean bean = (QuestionTemplateBean) bulletin;
			TextView item_text = (TextView) convertView.findViewById(R.id.item_text);
			// The prompt word and the code placeholder are stripped: "请问@secuCode@的业绩如何" becomes
			// "的业绩如何".
			item_text.setText(bean.getQuestion().replace("请问", "").replace("@secuCode@", ""));
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends what=1 with selIndex equal to position. The receiver must map the
					// index back to its own list.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("selIndex", position);
					msg.setData(data);
					msg.what=1;
					handler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Swaps the list reference, with no copy, and redraws.
	 */
	public void reset(List<T> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
