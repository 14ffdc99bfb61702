/*
 * Reads and writes the stockList and futuresList tables through DataBaseOpenHelper. Each method
 * opens its own database handle, runs its statements and closes the handle before returning, so
 * calls share no open connection. Writers group their statements in one transaction, while readers
 * catch exceptions, print them and return whatever they had collected, so a failed query yields
 * empty results rather than an error.
 */
package com.taldaro.stockadvice.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taldaro.stockadvice.bean.FuturesBean;
import com.taldaro.stockadvice.bean.FuturesVarietiesBean;
import com.taldaro.stockadvice.bean.StockDataBase;

import java.util.ArrayList;
import java.util.List;

public class InfoSqlService
{

    private static final String TAG = "InfoSqlService";
    private DataBaseOpenHelper dbOpenHelper;
    private Context context;

    public InfoSqlService(Context context)
    {
        dbOpenHelper = new DataBaseOpenHelper(context);
        this.context = context;
    }

    /**
     * Writes every item in one transaction. Because f1 has a unique index, insert or replace swaps
     * out any existing row with the same f1, so saving an item whose f1 is already stored updates
     * f2 to f4 instead of adding a duplicate.
     */
    public void saveStock(List<StockDataBase> list) throws SQLException
    {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < list.size(); i++)
        {
            String f1 = list.get(i).getF1();
            String f2 = list.get(i).getF2();
            String f3 = list.get(i).getF3();
            String f4 = list.get(i).getF4();
            db.execSQL("insert or replace into stockList(f1,f2,f3,f4) values(?,?,?,?)", new Object[]
            { f1, f2, f3, f4 });
        }
        // Marking the transaction successful before endTransaction is what commits the inserts;
        // without it they are rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Removes all stock rows while keeping the table and its index.
     */
    public void delStock() throws SQLException
    {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        db.execSQL("delete from stockList");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public List<StockDataBase> matchStock(String key)
    {
        List<StockDataBase> list = new ArrayList<StockDataBase>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try
        {
            // Substring match: key "60" becomes "%60%", matching any row whose f1, f3 or f4
            // contains "60". f2 is not searched, at most 20 rows come back, and any % or _ inside
            // key acts as a wildcard.
            String pattern = "%" + key + "%";
            Cursor cursor = db.rawQuery("select f1, f2, f3, f4 from stockList where f1 like ? or f3 like ? or f4 like ? limit 20", new String[]
            { pattern, pattern, pattern });
            while (cursor.moveToNext())
            {
                StockDataBase sdb = new StockDataBase(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                list.add(sdb);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        return list;
    }

    /**
     * Returns each distinct jysName value once, since rows are grouped by jysName; an empty table
     * or a failed query gives an empty array.
     */
    public String[] getJYS()
    {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<String> list = new ArrayList<String>();

        try
        {
            Cursor cursor = db.rawQuery("select jysName from futuresList group by jysName", null);
            while (cursor.moveToNext())
            {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();

        String[] jys = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            jys[i] = list.get(i);
        }
        return jys;
    }

    /**
     * Lists every secuName whose jysName equals the argument, repeats included, or an empty array
     * when none match.
     */
    public String[] getSecuName(String jys)
    {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<String> list = new ArrayList<String>();

        try
        {
            Cursor cursor = db.rawQuery("select secuName from futuresList where jysName=?", new String[]
            { jys });
            while (cursor.moveToNext())
            {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();

        String[] secuName = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            secuName[i] = list.get(i);
        }
        return secuName;
    }

    /**
     * Looks up the secuCode for an exact secuName match.
     */
    public String getSecuCode(String secuName)
    {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String secuCode = "";

        try
        {
            Cursor cursor = db.rawQuery("select secuCode from futuresList where secuName=?", new String[]
            { secuName });
            // When no row matches, "" stays the result. If several rows share a secuName, only
            // the first is read.
            if (cursor.moveToNext())
            {
                secuCode = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        return secuCode;
    }

    /**
     * Queries a constant 1 rather than any column, since only whether a row exists matters.
     */
    public String checkFutureExist(String secuCode)
    {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String exists = "";

        try
        {
            Cursor cursor = db.rawQuery("select 1 from futuresList where secuCode=?", new String[]
            { secuCode });
            // Returns "1" when secuCode exists and "" otherwise.
            if (cursor.moveToNext())
            {
                exists = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        return exists;
    }

    /**
     * Same pattern as saveStock, keyed on secuCode: a stored secuCode has its name and jys values
     * replaced, and new codes are added.
     */
    public void saveFutures(FuturesVarietiesBean bean) throws SQLException
    {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();

        List<FuturesBean> list = bean.getList();

        for (int i = 0; i < list.size(); i++)
        {
            String secuCode = list.get(i).getSecuCode();
            String secuName = list.get(i).getSecuName();
            String jysCode = list.get(i).getJysCode();
            String jysName = list.get(i).getJysName();
            db.execSQL("insert or replace into futuresList(secuCode,secuName,jysCode,jysName) values(?,?,?,?)", new Object[]
            { secuCode, secuName, jysCode, jysName });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Clears every futures row in one committed transaction; the table and its unique index
     * remain.
     */
    public void delFutures() throws SQLException
    {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        db.execSQL("delete from futuresList");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

}
