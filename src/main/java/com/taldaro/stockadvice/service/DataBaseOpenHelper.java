/*
 * Creates and opens the local SQLite file holding the stock and futures lookup tables, each with a
 * unique index that lets insert-or-replace writes overwrite rows by key.
 */
package com.taldaro.stockadvice.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "cy.db";//数据库名字
	static final int DBVERSION = 1;//数据库版本号
    
	public DataBaseOpenHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String sql = "CREATE TABLE IF NOT EXISTS stockList(id integer primary key autoincrement, f1 varchar(20), f2 varchar(20), f3 varchar(20), f4 varchar(20) )";
		db.execSQL(sql);
		db.execSQL("CREATE Unique INDEX IF NOT EXISTS stockIndex ON stockList(f1)");
		
		sql = "CREATE TABLE IF NOT EXISTS futuresList(id integer primary key autoincrement, secuCode varchar(10), secuName varchar(10), jysCode varchar(10), jysName varchar(10) )";
		db.execSQL(sql);
		db.execSQL("CREATE Unique INDEX IF NOT EXISTS futuresIndex ON futuresList(secuCode)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-runs the creation statements; with IF NOT EXISTS, tables already present keep their
		// columns and rows, and only missing ones are created.
		onCreate(db);
	}

}
