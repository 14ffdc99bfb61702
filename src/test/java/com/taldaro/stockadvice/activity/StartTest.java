/*
 * Robolectric tests of how the app starts. MainActivity is launched from the package's own launch
 * intent, and the test checks which tab it opens on. It opens on the news tab (index 1) with no
 * stored auth code, and on the My Stocks tab (index 0) with one. A third test checks that the
 * daily stock list fills the Stock table from the stub server. That list must not be fetched again
 * when the application is created a second time on the same day.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.StocksDataBaseOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {

	/**
	 * Grants the manifest permissions first, then builds MainActivity with the intent a launcher
	 * would send; setup() takes it through create, start and resume.
	 */
	private Activity launch() throws Exception {
		Screens.grantManifestPermissions();
		Context app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	@Test
	public void signedOutOpensOnNews() throws Exception {
		Activity main = launch();
		assertEquals(1, ((TabActivity) main).getTabHost().getCurrentTab());
		assertTrue(Screens.showCurrentTab(main) instanceof NewsActivity);
	}

	@Test
	public void signedInOpensOnMyStocks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Storing an authcode in the user preferences before launch is what moves the first tab
		// from news (1) to My Stocks (0).
		app.getSharedPreferences(NetWork.USERSP, 0).edit().putString("authcode", "a1").commit();
		Activity main = launch();
		assertEquals(0, ((TabActivity) main).getTabHost().getCurrentTab());
		assertTrue(Screens.showCurrentTab(main) instanceof TabStockActivity);
	}

	@Test
	public void stockListDownloadsOncePerDay() throws Exception {
		final CyApp app = (CyApp) RuntimeEnvironment.getApplication();
		final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// The download counts as done once lastTimeUpdate equals today's date in yyyy-MM-dd form,
		// such as "2025-01-31"; the "" default can never match a date.
		Screens.waitFor("the daily stock list", () -> today.equals(
				app.getSharedPreferences(NetWork.USERSP, 0).getString("lastTimeUpdate", "")));
		assertEquals(Screens.server().list("stocks.json").size(), stockRows(app));
		// The download count is taken before onCreate runs again, so an unchanged count afterwards
		// means the second create skipped the download.
		int downloads = Screens.server().hits.get("aigustocks.js");
		app.onCreate();
		// Gives any download started by onCreate half a second to reach the stub server and be
		// counted.
		Thread.sleep(500);
		assertEquals(downloads, (int) Screens.server().hits.get("aigustocks.js"));
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst lands on it; the cursor is closed
	 * before returning.
	 */
	private static int stockRows(Context c) {
		SQLiteDatabase db = new StocksDataBaseOpenHelper(c).getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from Stock", null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}
}
