/*
 * Tests the rankings tab, which openTab reaches by launching MainActivity from the launcher intent
 * and switching to tab index 2, keeping the tab's RankActivity in rank. The screen is a ViewPager
 * of four pages, each with a list named lv_home1 to lv_home4; the first three also have a
 * header_indexN group of index tiles. loaded waits until a page's adapter is replaced and its
 * tiles exist, then returns the rows as one line of text. field and soap are package-private so
 * RankDetailTest reuses them. Tests that wrap a SOAP handler put the original back in finally.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.bean.PriceBean;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rankings tab (tab 3) against the replacement server. */
@RunWith(AppTestRunner.class)
public class RankTest {

	private Activity main;
	private RankActivity rank;

	private void openTab() throws Exception {
		Screens.grantManifestPermissions();
		Context app = RuntimeEnvironment.getApplication();
		// Starting from the launcher intent gives MainActivity the same intent as a launch from
		// the home screen.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		((TabActivity) main).getTabHost().setCurrentTab(2);
		// showCurrentTab returns the activity of the now-current tab, here RankActivity.
		rank = (RankActivity) Screens.showCurrentTab(main);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Puts the wrapped handler in place of the server's handler of a SOAP method; returns the one it replaced. */
	static StubServer.Handler soap(String method, Function<StubServer.Handler, StubServer.Handler> wrap) throws Exception {
		// Takes the current handler from the server's private soap map; Map.get gives null when no
		// handler is registered, and wrap then receives null.
		StubServer.Handler h = RankTest.<Map<String, StubServer.Handler>>field(Screens.server(), "soap").get(method);
		Screens.server().soap(method, wrap.apply(h));
		// Callers keep this handler and restore it later with soap(method, h -> old).
		return h;
	}

	private ListView list(int page) throws Exception {
		// Pages are counted from 0 here, while the fields are numbered lv_home1 to lv_home4.
		return field(rank, "lv_home" + (page + 1));
	}

	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwrapping skips the list's header and footer rows and yields the adapter the screen
		// itself set, which the identity check in loaded relies on.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits for a page's list to show a new set of rows (and the index tiles) and returns its text. */
	private String loaded(final int page, final ListAdapter before) throws Exception {
		final ListView lv = list(page);
		// Pass null for a first load, or the adapter seen before a refresh, in which case the
		// screen must set a new adapter object. Pages 0 to 2 also need at least one tile; page 3's
		// tiles are not checked.
		Screens.waitFor("page " + page, () -> rows(lv) != null && rows(lv) != before
				&& (page == 3 || ((ViewGroup) field(rank, "header_index" + (page + 1))).getChildCount() > 0));
		return text(lv);
	}

	/** The rows of a list as the user sees them, on one line. */
	static String text(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Uses the list's own adapter, so header and footer views are included in the text.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(Screens.text(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString().replace('\n', ' ');
	}

	/** The row view of the stock with this name on a page. */
	private View row(int page, String name) throws Exception {
		// Finds a row by the PriceBean's name and skips items that are not PriceBeans; the
		// AssertionError carries the name that was not found.
		ListAdapter a = rows(list(page));
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof PriceBean && name.equals(((PriceBean) o).getName())) {
				return a.getView(i, null, list(page));
			}
		}
		throw new AssertionError(name);
	}

	private View tile(int page, String name) throws Exception {
		ViewGroup header = field(rank, "header_index" + (page + 1));
		for (int i = 0; i < header.getChildCount(); i++) {
			// Prefix match, because the tile's value and change follow the name in the same view's
			// text.
			if (Screens.text(header.getChildAt(i)).startsWith(name)) {
				return header.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	private int color(int id) {
		return rank.getResources().getColor(id);
	}

	private int tileColor(int page, String name) throws Exception {
		// The tile's colour is its LinearLayout1's background; any drawable other than a
		// ColorDrawable fails the cast.
		return ((ColorDrawable) tile(page, name).findViewById(R.id.LinearLayout1).getBackground()).getColor();
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 20 px from the right edge at mid-height and moves 60 px left per step, five steps
		// in 50 ms, lifting 300 px left of the start: a fast fling to the next page.
		int y = v.getHeight() / 2, x = v.getWidth() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
	}

	@Test
	public void fourPagesLoadByTabAndSwipe() throws Exception {
		openTab();
		String hs = loaded(0, null);
		assertTrue(hs, hs.startsWith("上证指数 3078.56 +0.93% 深证成指 9712.35 +0.64% 创业板指 1921.60 +1.66% 概念涨幅榜 医药 1493.71 +3.00%"));
		assertTrue(hs, hs.contains("涨幅榜 东方财富 300059 15.62 +4.13% 恒瑞医药 600276 46.35 +3.00%"));
		assertTrue(hs, hs.contains("跌幅榜 比亚迪 002594 243.20 -2.72% 平安银行"));
		assertTrue(hs, hs.contains("换手率榜 东方财富 300059 15.62 2.06%") && hs.contains("振幅榜 东方财富 300059 15.62 5.67%"));
		// By default a rise is red and a fall green: +0.93% on the first tile and +4.13% in a row
		// are red, and -2.72% is green.
		assertEquals(color(R.color.red), tileColor(0, "上证指数"));
		assertEquals(color(R.color.red), ((TextView) row(0, "东方财富").findViewById(R.id.tv_stock_other)).getCurrentTextColor());
		assertEquals(color(R.color.green), ((TextView) row(0, "比亚迪").findViewById(R.id.tv_stock_other)).getCurrentTextColor());
		// Only the shown page loads; page 1 has no adapter until its button is tapped.
		assertNull(list(1).getAdapter());

		rank.findViewById(R.id.btn_hk).performClick();
		String hk = loaded(1, null);
		assertTrue(rank.findViewById(R.id.btn_hk).isSelected() && !rank.findViewById(R.id.btn_ab).isSelected());
		assertTrue(hk, hk.startsWith("恒生指数 17520.80 -0.73% 国企指数 6175.30 -0.57% 红筹指数 3745.90 +0.69% AH股比价 中国平安 H股  41.05 A股  49.02"));
		assertTrue(hk, hk.contains("蓝筹股 中国平安 02318 41.05 +2.11%") && hk.contains("国企股 万科企业") && hk.contains("红筹股 中国海外发展")
				&& hk.contains("创业板 东方科创 08001 0.55 +5.77%"));
		assertEquals(color(R.color.green), tileColor(1, "恒生指数"));
		assertEquals(4, ((GridView) field(rank, "mGridView")).getAdapter().getCount());

		ViewPager vp = field(rank, "vp");
		// Each swipe moves one page: here from page 1 to 2, and below from 2 to 3.
		swipeLeft(vp);
		String us = loaded(2, null);
		assertEquals(2, vp.getCurrentItem());
		assertTrue(rank.findViewById(R.id.btn_us).isSelected());
		assertTrue(us, us.startsWith("道琼斯 39110.60 +0.54% 纳斯达克 16180.30 -0.43% 中国概念股 拼多多 PDD 124.60 +3.57%"));
		assertTrue(us, us.contains("纽交所 阿里巴巴") && us.contains("美交所 铀能源") && us.contains("纳斯达克 拼多多"));
		// header_index3 is page 2's tile group.
		assertEquals(3, ((ViewGroup) field(rank, "header_index3")).getChildCount());

		swipeLeft(vp);
		String flow = loaded(3, null);
		assertTrue(flow, flow.startsWith("市场资金流向 名称/代码 最新价 资金流量 沪市 3078.56 +3.71 深市 9712.35 +3.20"));
		assertTrue(flow, flow.contains("个股资金流入 名称/代码 最新价 资金流量 东方财富 300059 15.62 +4.00"));
		assertTrue(flow, flow.contains("个股资金流出 名称/代码 最新价 资金流量 比亚迪 002594 243.20 -3.50"));
		assertTrue(flow, flow.contains("个股流入异动") && flow.contains("个股流出异动"));
	}

	@Test
	public void pullBroadcastAndTabRetapRefresh() throws Exception {
		openTab();
		loaded(0, null);
		// A 300 px downward drag from y=50 to 350, released in place, triggers the pull refresh.
		View pull = field(rank, "mPullDownView1");
		int workers = Screens.loopingWorkers();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 350, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 350, 0));
		// rows(list(0)) is evaluated before the wait, so it is the adapter shown before the
		// refresh, and loaded returns only once a new one replaces it.
		loaded(0, rows(list(0)));
		Screens.waitForWorkers(workers);

		// a second tap on the rankings tab
		View tab3 = ((ViewGroup) shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag("tab3")).getIndicatorAsView()).getChildAt(0);
		t = SystemClock.uptimeMillis();
		// The events reach the button through dispatchTouchEvent. Since tab3 is already current,
		// this is a repeated tap on the current tab, and page 0 reloads.
		tab3.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tab3.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		loaded(0, rows(list(0)));

		// the colour setting changed: rises turn green
		DisplayConfigActivity display = Robolectric.buildActivity(DisplayConfigActivity.class).setup().get();
		// Calls the click methods directly with a null View: the preference changes and, on
		// leaving the screen, the lists reload.
		display.greenRise(null);
		display.goBack(null);
		loaded(0, rows(list(0)));
		// The tiles are checked in a separate wait after the rows have reloaded.
		Screens.waitFor("green tiles", () -> color(R.color.green) == tileColor(0, "上证指数"));
		assertEquals(color(R.color.green), ((TextView) row(0, "东方财富").findViewById(R.id.tv_stock_other)).getCurrentTextColor());

		// With every network disconnected, the RANK_REFRESH broadcast ends in the setNetwork
		// toast.
		for (NetworkInfo info : ((ConnectivityManager) rank.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		rank.sendBroadcast(new Intent("android.intent.action.RANK_REFRESH"));
		Screens.waitFor("the toast", () -> rank.getString(R.string.setNetwork).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A flow row shows its price, 130.00 too, and the dash for a zero one: on the page and in a detail list. */
	@Test
	public void flowRowsShowEveryPriceButZero() throws Exception {
		// Edits the server's data for two stocks in place, setting prices to 130.0 and 0.0; the
		// old values are put back in finally.
		Map<String, Object> wly = StockDetailTest.stock("000858"), cmb = StockDetailTest.stock("600036");
		Object wlyNow = wly.put("now", 130.0), cmbNow = cmb.put("now", 0.0);
		try {
			openTab();
			rank.findViewById(R.id.btn_zjlx).performClick();
			String flow = loaded(3, null);
			RankDetailActivity detail = Robolectric.buildActivity(RankDetailActivity.class,
					new Intent(rank, RankDetailActivity.class).putExtra("type", "ggzjlc")).setup().get();
			ListView lv = field(detail, "lv_home");
			Screens.waitFor("the outflows", () -> lv.getAdapter() != null);
			for (String rows : new String[] { flow, text(lv) }) {
				assertTrue(rows, rows.contains("五粮液 000858 130.00 -0.80"));
				// The pattern allows any number of spaces around the dash shown for the zero
				// price.
				assertTrue(rows, rows.matches(".*招商银行 600036 +—— +-1\\.30.*"));
			}
		} finally {
			wly.put("now", wlyNow);
			cmb.put("now", cmbNow);
		}
	}

	/** A tab opened while the first tab still loads: each load fills its own tab. */
	@Test
	public void tabSwitchedDuringALoadAndScreenDestroyed() throws Exception {
		// The latch holds the hszdfindex reply, so page 0 cannot finish loading until countDown
		// while page 1 loads meanwhile.
		final CountDownLatch held = new CountDownLatch(1);
		StubServer.Handler hs = soap("hszdfindex", h -> r -> {
			held.await();
			return h.handle(r);
		});
		try {
			Screens.grantManifestPermissions();
			// RankActivity is built alone, without MainActivity, so main stays unset in this test.
			ActivityController<RankActivity> c = Robolectric.buildActivity(RankActivity.class).setup();
			rank = c.get();
			rank.findViewById(R.id.btn_hk).performClick();
			// Page 1's rows arrive while page 0's request is still blocked.
			assertTrue(loaded(1, null).contains("蓝筹股 中国平安"));
			held.countDown();
			assertTrue(loaded(0, null).contains("涨幅榜 东方财富"));
			// After destroy, no receiver remains registered for RANK_REFRESH.
			c.pause().stop().destroy();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication())
					.getReceiversForIntent(new Intent("android.intent.action.RANK_REFRESH")).isEmpty());
		} finally {
			// A second countDown does nothing once the latch is at zero. It releases the server
			// thread if an assert failed earlier.
			held.countDown();
			soap("hszdfindex", h -> hs);
		}
	}

	@Test
	public void rowsTilesAndSectionsOpenTheirScreens() throws Exception {
		openTab();
		loaded(0, null);
		// The price cell and the name cell each start StockDetailActivity with the row's
		// PriceBean.
		row(0, "浦发银行").findViewById(R.id.tv_stock_price).performClick();
		assertEquals("SH600000", stock(shadowOf(rank).getNextStartedActivity()).getFullId());
		row(0, "万科A").findViewById(R.id.tv_stock_name).performClick();
		PriceBean bean = stock(shadowOf(rank).getNextStartedActivity());
		assertEquals("SZ000002 000002 万科A", bean.getFullId() + " " + bean.getCode() + " " + bean.getName());
		// Index tiles also open the stock detail, with the index's full id.
		tile(0, "创业板指").performClick();
		assertEquals("SZ399006", stock(shadowOf(rank).getNextStartedActivity()).getFullId());
		tile(0, "上证指数").performClick();
		assertEquals("SH000001", stock(shadowOf(rank).getNextStartedActivity()).getFullId());

		// title_go on the section's first row starts the full list, with the section's type as an
		// extra.
		row(0, "东方财富").findViewById(R.id.title_go).performClick();
		Intent more = shadowOf(rank).getNextStartedActivity();
		assertEquals(RankDetailActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("zfb", more.getStringExtra("type"));
		// A concept row starts the detail list with type gnzfb and the concept's name as
		// titlename.
		row(0, "医药").performClick();
		Intent concept = shadowOf(rank).getNextStartedActivity();
		assertEquals("gnzfb 医药", concept.getStringExtra("type") + " " + concept.getStringExtra("titlename"));
	}

	private static PriceBean stock(Intent intent) {
		assertEquals(StockDetailActivity.class.getName(), intent.getComponent().getClassName());
		return (PriceBean) intent.getSerializableExtra("priceBean");
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		openTab();
		loaded(0, null);
		// Back is consumed (true) and shows the exit dialog, while an unhandled key such as volume
		// up returns false.
		assertTrue(rank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rank.getString(R.string.alert_dialog_exit), shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and the screen keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor("the dialog to close", () -> !dialog.isShowing());
		assertFalse(rank.isFinishing());
		assertFalse(rank.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
