package com.taldaro.stockadvice.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldaro.stockadvice.bean.PriceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-out user's stocks (table myStock, in the user's order) and the recently viewed
 * stocks (table recentStock), in their own database. The constructor opens nothing, so it may
 * run in field initialisers. Each call closes the database it opened, so calls on one instance
 * (e.g. from two loading threads) run one at a time.
 */
public class SqlService {

	private Context context;
	private MyStockOpenHelper dbOpenHelper;

	public SqlService(Context context) {
		this.context = context;
	}

	private SQLiteDatabase getDB() {
		if (dbOpenHelper == null) {
			dbOpenHelper = new MyStockOpenHelper(context);
		}
		return dbOpenHelper.getWritableDatabase();
	}

	/**
	 * The saved stocks in their saved order, with fullId, code and name; empty when none.
	 */
	public synchronized List<PriceBean> findAllStock() {
		return findStocks("select fullId, code, name from myStock order by id");
	}

	/**
	 * Recently viewed stocks, the latest first.
	 */
	public synchronized List<PriceBean> findRecentStocks() {
		return findStocks("select fullId, code, name from recentStock order by id desc");
	}

	private List<PriceBean> findStocks(String sql) {
		List<PriceBean> list = new ArrayList<PriceBean>();
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			PriceBean bean = new PriceBean();
			bean.setFullId(cursor.getString(0));
			bean.setCode(cursor.getString(1));
			bean.setName(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized boolean findStock(String fullId) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery("select 1 from myStock where fullId=?", new String[]
		{ fullId });
		boolean found = cursor.moveToNext();
		cursor.close();
		db.close();
		return found;
	}

	/**
	 * Adds the stock at the end of the list (a stock saved again moves to the end).
	 */
	public synchronized void saveMyStock(PriceBean bean) {
		SQLiteDatabase db = getDB();
		db.execSQL("insert or replace into myStock(fullId,code,name) values(?,?,?)", new Object[]
		{ bean.getFullId(), bean.getCode(), bean.getName() });
		db.close();
	}

	/**
	 * Rewrites the table in the list's order.
	 */
	public synchronized void saveMyStocks(List<PriceBean> list) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		db.execSQL("delete from myStock");
		for (int i = 0; i < list.size(); i++) {
			PriceBean bean = list.get(i);
			db.execSQL("insert or replace into myStock(fullId,code,name) values(?,?,?)", new Object[]
			{ bean.getFullId(), bean.getCode(), bean.getName() });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public synchronized void delStock(String fullId) {
		SQLiteDatabase db = getDB();
		db.execSQL("delete from myStock where fullId=?", new Object[]
		{ fullId });
		db.close();
	}

	public synchronized void deleteAllStocks() {
		SQLiteDatabase db = getDB();
		db.execSQL("delete from myStock");
		db.close();
	}

	/**
	 * Records a viewed stock as the latest one.
	 */
	public synchronized void saveRecentStock(PriceBean bean) {
		SQLiteDatabase db = getDB();
		db.execSQL("insert or replace into recentStock(fullId,code,name) values(?,?,?)", new Object[]
		{ bean.getFullId(), bean.getCode(), bean.getName() });
		db.close();
	}

	private static class MyStockOpenHelper extends SQLiteOpenHelper {

		MyStockOpenHelper(Context context) {
			super(context, "mystock.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// fullId is unique, so "insert or replace" keeps one row per stock.
			db.execSQL("CREATE TABLE IF NOT EXISTS myStock(id integer primary key autoincrement, fullId varchar(20) unique, code varchar(20), name varchar(20) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS recentStock(id integer primary key autoincrement, fullId varchar(20) unique, code varchar(20), name varchar(20) )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
