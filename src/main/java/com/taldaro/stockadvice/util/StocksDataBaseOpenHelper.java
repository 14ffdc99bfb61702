package com.taldaro.stockadvice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stock dictionary that CyApp fills once a day from the stock list: table Stock with
 * stockId, stockCode, stockName and stockAbbr (F1 to F4).
 */
public class StocksDataBaseOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "stocks.db";//数据库名字
	static final int DBVERSION = 1;//数据库版本号

	public StocksDataBaseOpenHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Stock(id integer primary key autoincrement, stockId varchar(20), stockCode varchar(20), stockName varchar(20), stockAbbr varchar(20) )");
		// The unique index on stockId makes CyApp's CONFLICT_REPLACE overwrite a stock instead of
		// adding it twice.
		db.execSQL("CREATE Unique INDEX IF NOT EXISTS stockIdIndex ON Stock(stockId)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
