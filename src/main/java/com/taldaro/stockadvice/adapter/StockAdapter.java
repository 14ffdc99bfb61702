/*
 * Adapter for a one-line dropdown of stock matches: each StockDataBase item shows getF1 followed
 * by getF3 in white on the platform's simple_dropdown_item_1line layout. reset swaps in a new list
 * and triggers a redraw. displayButton and clearButton change the visibility of buttons held in
 * btnMap, keyed by security code.
 */
package com.taldaro.stockadvice.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taldaro.stockadvice.activity.R;
import com.taldaro.stockadvice.bean.StockDataBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StockAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	private LayoutInflater mInflater;

	private Resources resource;
	private ColorStateList csl;

	private Map<String, Button> btnMap;

	public StockAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		resource = context.getResources();
		csl = resource.getColorStateList(R.color.green);

		btnMap = new HashMap<String, Button>();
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

		if (position < 0) {
			return null;
		}

		View contentView = convertView;

		// With a null list, getView still returns an unbound dropdown row instead of reading the
		// list.
		if (list == null) {
			if (contentView == null) {
				contentView = mInflater.inflate(
						android.R.layout.simple_dropdown_item_1line, null);
			}
			return contentView;
		}

		final T object = list.get(position);

		if (object instanceof StockDataBase) {

			if (contentView == null) {
				contentView = mInflater.inflate(
						android.R.layout.simple_dropdown_item_1line, null);
			}

			final StockDataBase sdb = (StockDataBase) object;

			TextView tv_match = (TextView) contentView
					.findViewById(android.R.id.text1);
			// String.valueOf makes F1 text, so it is joined to F3 directly with no separator.
			tv_match.setText(String.valueOf(sdb.getF1()) + sdb.getF3());
			tv_match.setTextColor(Color.WHITE);
			// Padding is applied on every bind, including recycled rows, so it stays 10 on all
			// four sides.
			contentView.setPadding(10, 10, 10, 10);
		}

		return contentView;
	}

	/**
	 * notifyDataSetChanged makes the attached view call getCount and getView again, now against
	 * the new list.
	 */
	public void reset(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Only a code already present in btnMap is affected; any other code does nothing.
	 */
	public void displayButton(String secuCode) {
		if (btnMap.containsKey(secuCode)) {
			btnMap.get(secuCode).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides every button in the map but keeps the entries, so displayButton can show them again
	 * later.
	 */
	public void clearButton() {
		Iterator<Button> it = btnMap.values().iterator();
		while (it.hasNext()) {
			Button button = it.next();
			button.setVisibility(View.GONE);
		}
	}
}
