/*
 * Robolectric tests of the stock detail screen, opened with a PriceBean extra and checked against
 * values served by the stub server. Helpers open the activity and wait for its first list load.
 * They also unwrap the pull-down list's adapter, open the popup menu and read back what the
 * LineView chart drew onto shadow canvases. The tests cover the quote header and its colours, the
 * index layout, chart scaling, pull-to-refresh, the news tabs and paging, the finance popup and
 * the menu actions that need a sign-in. They also cover recent stocks, closing the screen,
 * discussion replies and favourites. Tests that change shared stub state put it back in finally
 * blocks or remove what they added.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.bean.TimePointBean;
import com.taldaro.stockadvice.bean.TimeShareBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.view.LineView;
import com.taldaro.stockadvice.view.PullDownListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import stubserver.MyStocksArea;
import stubserver.StubServer;
import stubserver.TopicArea;

@RunWith(AppTestRunner.class)
public class StockDetailTest {

	/**
	 * Replaced by every call to open, so a later pause().stop().destroy() acts on the most
	 * recently opened activity.
	 */
	private ActivityController<StockDetailActivity> controller;

	/**
	 * The code is the full id without its two-letter exchange prefix, so "SH600000" gives
	 * "600000".
	 */
	private StockDetailActivity open(String fullId, String name) throws Exception {
		Screens.grantManifestPermissions();
		PriceBean bean = new PriceBean();
		bean.setFullId(fullId);
		bean.setCode(fullId.substring(2));
		bean.setName(name);
		// as the search screen and the rankings start it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class);
		intent.putExtra("priceBean", bean);
		controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
		final StockDetailActivity a = controller.get();
		// Until the wrapped adapter stops being an ArrayAdapter, the first load is treated as
		// unfinished.
		Screens.waitFor("the first load", () -> !(rows(a) instanceof ArrayAdapter));
		return a;
	}

	private static ListView list(StockDetailActivity a) {
		return ((PullDownListView) a.findViewById(R.id.pullDownListView1)).mListView;
	}

	private static ListAdapter rows(StockDetailActivity a) {
		// Headers and the load-more footer make the ListView wrap the screen's adapter, so counts
		// here leave the footer out.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each call clicks the menu button and returns the newest popup, so a menu fetched after a
	 * state change reflects that change.
	 */
	private static View menu(StockDetailActivity a) {
		a.findViewById(R.id.btn_liebiao).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Draws the chart until its animation has ended; the last frame's canvas. */
	private static Canvas drawn(LineView v) {
		// A fresh canvas per frame keeps the returned canvas's history to the last frame only; 120
		// frames is taken as longer than the animation.
		Canvas c = null;
		for (int i = 0; i < 120; i++) {
			c = new Canvas();
			v.draw(c);
		}
		return c;
	}

	private static List<String> texts(Canvas c) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
			l.add(shadowOf(c).getDrawnTextEvent(i).text);
		}
		return l;
	}

	/** The points of the price line (the first path in its colour). */
	private static List<ShadowPath.Point> priceLine(Canvas c) {
		int i = 0;
		// Scans the drawn paths in draw order and stops at the first painted in the price-line
		// colour.
		while (shadowOf(c).getDrawnPathPaint(i).getColor() != Color.rgb(68, 122, 184)) {
			i++;
		}
		return shadowOf(shadowOf(c).getDrawnPath(i)).getPoints();
	}

	@Test
	public void stockShowsItsQuote() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		View w = a.getWindow().getDecorView();
		assertEquals("浦发银行", text(w, R.id.tv_stock_name));
		assertEquals("600000", text(w, R.id.tv_stock_code));
		String[] shown = { "10.20", "10.00", "10.05", "+0.20", "+2.00%", "52.34万手", "5.34亿元", "10.31", "9.98",
				"0.18%", "10.84%", "10.14", "15:00" };
		int[] ids = { R.id.tv_stock_price, R.id.tv_yes_price, R.id.tv_start_price, R.id.tv_updownprice, R.id.tv_rate,
				R.id.tv_volume, R.id.tv_transaction, R.id.tv_highest_price, R.id.tv_lowest_price, R.id.tv_turnover,
				R.id.tv_committee, R.id.tv_avg_price, R.id.tv_rightnow };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(w, ids[i]));
		}
		// 0xffff0000 is opaque red, the default colour for a rise such as +2.00%.
		assertEquals(0xffff0000, ((TextView) w.findViewById(R.id.tv_rate)).getCurrentTextColor());
		assertEquals(View.VISIBLE, w.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.btn_liebiao).getVisibility());
		// The first page of the news list has 20 rows, plus one footer for loading more.
		assertEquals(20, rows(a).getCount());
		assertEquals(1, list(a).getFooterViewsCount());
	}

	@Test
	public void riseColourFollowsRedRise() throws Exception {
		int green = RuntimeEnvironment.getApplication().getColor(R.color.green);
		View falling = open("SH600036", "招商银行").getWindow().getDecorView();
		assertEquals("-1.53%", text(falling, R.id.tv_rate));
		assertEquals(green, ((TextView) falling.findViewById(R.id.tv_stock_price)).getCurrentTextColor());
		// SH600036 falls (-1.53%) and is green by default; once redrise is false, the rising
		// SH600000 is also green, so the setting swaps the colours.
		RuntimeEnvironment.getApplication().getSharedPreferences(NetWork.USERSP, 0).edit()
				.putBoolean("redrise", false).commit();
		View rising = open("SH600000", "浦发银行").getWindow().getDecorView();
		assertEquals(green, ((TextView) rising.findViewById(R.id.tv_updownprice)).getCurrentTextColor());
	}

	@Test
	public void indexUsesTheIndexHeaderWithComments() throws Exception {
		StockDetailActivity a = open("SH000001", "上证指数");
		View w = a.getWindow().getDecorView();
		assertEquals("3078.56", text(w, R.id.tv_stock_price));
		assertEquals("+28.44", text(w, R.id.tv_updownprice));
		// The index header has no turnover field, the tab radio group is gone and the menu button
		// is hidden while keeping its space.
		assertNull(w.findViewById(R.id.tv_turnover));
		assertEquals(View.GONE, w.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals(View.INVISIBLE, w.findViewById(R.id.btn_liebiao).getVisibility());
		assertTrue(rows(a) instanceof StockDetailActivity.CommentAdapter);
	}

	/** The quote request fails: the page still shows its news list. */
	@Test
	public void failedQuoteStillShowsTheNews() throws Exception {
		// Every quote request now throws; the handler that soap returns is put back in finally so
		// later tests get normal quotes.
		StubServer.Handler quote = RankTest.soap("quanqiushichangextend", h -> r -> {
			throw new Exception("no quote");
		});
		try {
			assertEquals(20, rows(open("SH600000", "浦发银行")).getCount());
		} finally {
			RankTest.soap("quanqiushichangextend", h -> quote);
		}
	}

	@Test
	public void chartDrawsTheDaysMinutes() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		LineView chart = (LineView) a.findViewById(R.id.LineView);
		Canvas c = drawn(chart);
		// 241 points, one for each minute from 09:30 to 11:30 and from 13:00 to 15:00 counting
		// both ends (120 + 120 + 1).
		assertEquals(241, priceLine(c).size());
		List<String> labels = texts(c);
		// The range is symmetric around the 10.00 previous close: 10.31 is 0.31 above it (3.10%)
		// and 9.69 is 0.31 below.
		for (String s : new String[] { "10.31", "3.10%", "10.00", "0.00%", "9.69", "09:30", "11:30/13:00", "15:00" }) {
			assertTrue(s + " in " + labels, labels.contains(s));
		}

		// a shorter day, then a day with no points: each is drawn to its end, then the chart stops redrawing
		TimeShareBean day = new TimeShareBean();
		// Three default points give a three-point line; the empty bean after it must still finish
		// drawing and then stop asking to be redrawn.
		for (int i = 0; i < 3; i++) {
			day.getList().add(new TimePointBean());
		}
		chart.setData(day);
		assertEquals(3, priceLine(drawn(chart)).size());
		chart.setData(new TimeShareBean());
		drawn(chart);
		assertFalse(chart.isDirty());
	}

	/** The price range is made symmetric around the previous close, from the farther of high and low. */
	@Test
	public void lineViewScalesAroundThePreviousClose() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		// Each case is {previous close, high, low}. In the first, the high 10.5 is 0.5 away
		// against 0.1 for the low, giving 9.50 to 10.50 with 10.25 and 9.75 between. In the
		// second, the low 9.6 is farther (0.4), giving 9.60 to 10.40 with 10.20 and 9.80 between.
		double[][] cases = { { 10, 10.5, 9.9 }, { 10, 10.1, 9.6 } };
		String[][] labels = { { "10.50", "5.00%", "10.25", "2.50%", "9.75", "9.50" },
				{ "10.40", "4.00%", "10.20", "2.00%", "9.80", "9.60" } };
		for (int k = 0; k < cases.length; k++) {
			TimeShareBean bean = new TimeShareBean();
			bean.setPrevClosePrice(cases[k][0]);
			bean.setHighPrice(cases[k][1]);
			bean.setLowPrice(cases[k][2]);
			bean.setHighVolume(100);
			// the previous close, then the top and the bottom of the expected range
			double half = Double.parseDouble(labels[k][0]) - cases[k][0];
			for (double p : new double[] { cases[k][0], cases[k][0] + half, cases[k][0] - half }) {
				TimePointBean point = new TimePointBean();
				point.setNewPrice(p);
				point.setAvgPrice(p);
				point.setVolume(100);
				bean.getList().add(point);
			}
			// A detached LineView works here because drawn() calls draw directly.
			LineView v = new LineView(a, null);
			v.setData(bean);
			Canvas c = drawn(v);
			assertTrue(texts(c).containsAll(Arrays.asList(labels[k])));
			List<ShadowPath.Point> pts = priceLine(c);
			// The first rectangle drawn is taken as the chart frame, and the top and bottom points
			// must sit on its edges with the close at its centre.
			float top = shadowOf(c).getDrawnRect(0).top, bottom = shadowOf(c).getDrawnRect(0).bottom;
			assertEquals(top, pts.get(1).getY(), 0.01);
			assertEquals(bottom, pts.get(2).getY(), 0.01);
			assertEquals((top + bottom) / 2, pts.get(0).getY(), 0.01);
		}
	}

	@Test
	public void pullToRefreshReloadsQuoteChartAndList() throws Exception {
		final StockDetailActivity a = open("SH600000", "浦发银行");
		ListAdapter news = rows(a);
		LineView chart = (LineView) a.findViewById(R.id.LineView);
		// Index 240 is the last of the 241 minute points; its y is kept to compare after the
		// refresh.
		float last = priceLine(drawn(chart)).get(240).getY();
		// The map is the server's own entry, so setting now to 10.25 changes the quote it serves;
		// finally resets it to 10.2.
		Map<String, Object> st = stock("600000");
		st.put("now", 10.25);
		try {
			PullDownListView pull = (PullDownListView) a.findViewById(R.id.pullDownListView1);
			int workers = Screens.loopingWorkers();
			// Each pair is {action, y}: down at 100, move to 200 and 400, up at 400, which pulls
			// the list down by 300 pixels.
			for (int[] e : new int[][] { { 0, 100 }, { 2, 200 }, { 2, 400 }, { 1, 400 } }) {
				long t = SystemClock.uptimeMillis();
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
			}
			// With the previous close at 10.00, the new price 10.25 shows as +2.50%.
			Screens.waitFor("the new quote", () -> "+2.50%".equals(text(a.getWindow().getDecorView(), R.id.tv_rate)));
			// Waiting on the worker count taken before the pull lets the chart and list reloads
			// finish before the asserts.
			Screens.waitForWorkers(workers);
		} finally {
			st.put("now", 10.2);
		}
		assertEquals("10.25", text(a.getWindow().getDecorView(), R.id.tv_stock_price));
		// Canvas y grows downward, so a higher last price gives a smaller y.
		assertTrue(priceLine(drawn(chart)).get(240).getY() < last);
		// The refresh must install a new adapter, not refill the old one.
		assertTrue(rows(a) != news && rows(a) instanceof BulletinAdapter && rows(a).getCount() == 20);
	}

	/**
	 * Returns the live map from the server's list, or null if no entry has that code.
	 */
	static Map<String, Object> stock(String code) throws Exception {
		for (Map<String, Object> st : Screens.server().list("stocks.json")) {
			if (code.equals(st.get("code"))) {
				return st;
			}
		}
		return null;
	}

	@Test
	public void newsTabsLoadMoreAndOpenARow() throws Exception {
		final StockDetailActivity a = open("SH600000", "浦发银行");
		// The footer sits after the headers and the 20 rows, so its position is header count + 20.
		View footer = ((HeaderViewListAdapter) list(a).getAdapter()).getView(list(a).getHeaderViewsCount() + 20, null, list(a));
		footer.performClick();
		assertEquals(View.VISIBLE, footer.findViewById(R.id.rectangleProgressBar).getVisibility());
		// Page 2 adds 5 rows, making 25; the progress bar shows during the load and hides
		// afterwards.
		Screens.waitFor("page 2", () -> rows(a).getCount() == 25);
		assertEquals(View.GONE, footer.findViewById(R.id.rectangleProgressBar).getVisibility());
		rows(a).getView(0, null, list(a)).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("新闻", detail.getStringExtra("type"));
		assertTrue(detail.getSerializableExtra("bulletin") instanceof BulletinBean);

		final View banner = a.findViewById(R.id.tuijian_app);
		int workers = Screens.loopingWorkers();
		// The announcements tab shows the tuijian_app banner; a4 starts a MyStockNews.apk link and
		// a5 hides the banner.
		a.findViewById(R.id.rbtn_announcement).performClick();
		Screens.waitFor("the announcements", () -> banner.getVisibility() == View.VISIBLE);
		Screens.waitForWorkers(workers);
		assertEquals(20, rows(a).getCount());
		a.findViewById(R.id.a4).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("MyStockNews.apk"));
		a.findViewById(R.id.a5).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		a.findViewById(R.id.rbtn_report).performClick();
		// The reports list has 4 rows and no load-more footer.
		Screens.waitFor("the reports", () -> rows(a).getCount() == 4);
		assertEquals(0, list(a).getFooterViewsCount());
	}

	@Test
	public void financeFromTheMenu() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		menu(a).findViewById(R.id.iv_stockdetail_liebiao_caiwu).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pw.getContentView();
		assertEquals("更新 : 2024-09-30", text(v, R.id.tv_time));
		String[] shown = { "1.25", "21.56", "0.87", "2.65", "0.45", "5.82%", "-3.21%", "4.35%", "1283.50", "367.20", "38.60%" };
		int[] ids = { R.id.tv_item01, R.id.tv_item02, R.id.tv_item03, R.id.tv_item04, R.id.tv_item05, R.id.tv_item06,
				R.id.tv_item07, R.id.tv_item08, R.id.tv_item09, R.id.tv_item10, R.id.tv_item11 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(v, ids[i]));
		}
		// The positive 4.35% is red and the negative -3.21% is opaque green (0xff00ff00).
		assertEquals(0xffff0000, ((TextView) v.findViewById(R.id.tv_item08)).getCurrentTextColor());
		assertEquals(0xff00ff00, ((TextView) v.findViewById(R.id.tv_item07)).getCurrentTextColor());
		v.findViewById(R.id.btn_close).performClick();
		assertTrue(!pw.isShowing());
	}

	@Test
	public void alertsAndShareNeedASignIn() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		View m = menu(a);
		// Signed out, the alert item is hidden and sharing only shows the please-sign-in toast.
		assertEquals(View.GONE, m.findViewById(R.id.iv_add_stock_alert).getVisibility());
		m.findViewById(R.id.iv_share_stock).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		signIn();
		// The screen is reopened after signing in so its menu is rebuilt for the signed-in state.
		a = open("SH600000", "浦发银行");
		menu(a).findViewById(R.id.iv_add_stock_alert).performClick();
		Intent alert = shadowOf(a).getNextStartedActivity();
		assertEquals(StockAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("SH600000", ((PriceBean) alert.getSerializableExtra("priceBean")).getFullId());
		int workers = Screens.loopingWorkers();
		menu(a).findViewById(R.id.iv_share_stock).performClick();
		Screens.waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitForWorkers(workers);
		Map<String, Object> post = TopicArea.posts.get(TopicArea.posts.size() - 1);
		// The shared post joins name, full id, price, change and rate in one line, posted under
		// the signed-in user.
		assertEquals("浦发银行(SH600000) 最新价：10.20，涨跌额：0.20，涨跌幅：2.00%", post.get("content"));
		assertEquals("zhangsan", post.get("username"));
	}

	private static void signIn() {
		assertTrue(NetWork.cy_login(RuntimeEnvironment.getApplication(), "zhangsan", "abc123"));
	}

	@Test
	public void recentlyViewedStocksShowInTheSearch() throws Exception {
		// The stock opened last comes first in the search screen's recent list.
		open("SZ000002", "万科A");
		open("SH600519", "贵州茅台");
		SearchStockActivity search = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
		((RadioButton) search.findViewById(R.id.rb_recent)).setChecked(true);
		ListAdapter l = ((ListView) search.findViewById(R.id.lv_stock)).getAdapter();
		assertEquals(2, l.getCount());
		assertEquals("SH600519", ((PriceBean) l.getItem(0)).getFullId());
		assertEquals("SZ000002", ((PriceBean) l.getItem(1)).getFullId());
	}

	@Test
	public void backAndARightSwipeClose() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		a.findViewById(R.id.btn_back_1).performClick();
		assertTrue(a.isFinishing());
		a = open("SH600000", "浦发银行");
		long t = SystemClock.uptimeMillis();
		// A swipe from x=20 to x=300 with only 10 pixels of vertical drift closes the screen.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 305, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 310, 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void discussionShowsFullTextAndTakesReplies() throws Exception {
		final StockDetailActivity a = open("SZ000001", "平安银行");
		a.findViewById(R.id.rbtn_comment).performClick();
		Screens.waitFor("the discussion", () -> rows(a) instanceof StockDetailActivity.CommentAdapter && rows(a).getCount() == 1);
		assertEquals("精彩评论", text(a.getWindow().getDecorView(), R.id.a2_t1));
		Map<String, Object> post = TopicArea.where("secuCode", "SZ000001").get(0);
		String content = (String) post.get("content");
		View row = rows(a).getView(0, null, list(a));
		// A comment longer than 50 characters is cut to its first 50, followed by "...".
		assertEquals(content.substring(0, 50) + "...", text(row, R.id.tv_content));
		row.performClick();
		final WebView full = (WebView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.wv_full_text);
		// The popup's web view must hold the text from beyond its first 100 characters, which the
		// cut row cannot show.
		Screens.waitFor("the full text", () -> content.equals(NetWork.getFullText(String.valueOf(post.get("tid"))))
				&& shadowOf(full).getLastLoadDataWithBaseURL().data.contains(content.substring(100)));

		row.findViewById(R.id.btn_reply).performClick();
		assertEquals("请先登录再评论", ShadowToast.getTextOfLatestToast());
		signIn();
		row.findViewById(R.id.btn_reply).performClick();
		View editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		editor.findViewById(R.id.edit_ok).performClick();
		// Signed out, a reply is refused with a toast; signed in, an empty reply is refused before
		// anything is sent.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) editor.findViewById(R.id.et_comment)).setText("同意");
		int workers = Screens.loopingWorkers();
		editor.findViewById(R.id.edit_ok).performClick();
		Screens.waitFor("the reply", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitForWorkers(workers);

		// the short reply shown in a recycled row of the long comment opens no full text
		a.findViewById(R.id.rbtn_comment).performClick();
		Screens.waitFor("the reply row", () -> rows(a).getCount() == 2);
		rows(a).getView(0, rows(a).getView(1, null, list(a)), list(a)).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Removing the reply keeps TopicArea as other tests expect; its totid ties it to the tid
		// of the commented post.
		Map<String, Object> reply = TopicArea.posts.remove(TopicArea.posts.size() - 1);
		assertEquals("同意", reply.get("content"));
		assertEquals(String.valueOf(post.get("tid")), reply.get("totid"));
	}

	@Test
	public void favouritesSignedOutAndMyStocksReload() throws Exception {
		Screens.grantManifestPermissions();
		// TabStockActivity is built first so its receiver is registered when the detail screen
		// broadcasts.
		ActivityController<TabStockActivity> tab = Robolectric.buildActivity(TabStockActivity.class).setup();
		StockDetailActivity a = open("SH600036", "招商银行");
		final PriceBean shown = (PriceBean) a.getIntent().getSerializableExtra("priceBean");
		View m = menu(a);
		assertEquals(View.GONE, m.findViewById(R.id.iv_cancel_stock).getVisibility());
		m.findViewById(R.id.iv_add_stock).performClick();
		final SqlService db = new SqlService(a);
		// Signed out, the favourite is saved only to the local database.
		Screens.waitFor("the stock saved", () -> db.findStock("SH600036") && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, menu(a).findViewById(R.id.iv_add_stock).getVisibility());
		// Destroying the detail screen sends STOCK_REFRESH with change 10; the test hands it to
		// the tab activity's receivers itself.
		controller.pause().stop().destroy();
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.STOCK_REFRESH", refresh.getAction());
		assertEquals(10, refresh.getIntExtra("change", 0));
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh)) {
			r.onReceive(tab.get(), refresh);
		}
		tab.pause().resume();
		// The reload must put a new PriceBean for SH600036 first, not the object passed to the
		// detail screen.
		Screens.waitFor("My Stocks reloaded", () -> NetWork.MYSTOCKS.size() > 0 && NetWork.MYSTOCKS.get(0) != shown
				&& "SH600036".equals(NetWork.MYSTOCKS.get(0).getFullId()));

		a = open("SH600036", "招商银行");
		menu(a).findViewById(R.id.iv_cancel_stock).performClick();
		Screens.waitFor("the stock removed", () -> !db.findStock("SH600036"));
	}

	/** Signed in, the menu follows info's is_follow; adding and removing again leaves My Stocks alone. */
	@Test
	public void favouritesSignedIn() throws Exception {
		signIn();
		View m = menu(open("SH600000", "浦发银行"));
		// For SH600000 the stub marks the signed-in user as following, so only the cancel item
		// shows.
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_cancel_stock).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.iv_add_stock).getVisibility());
		final StockDetailActivity a = open("SH600036", "招商银行");
		final List<String> mine = MyStocksArea.stocks.get("zhangsan");
		int workers = Screens.loopingWorkers();
		menu(a).findViewById(R.id.iv_add_stock).performClick();
		Screens.waitFor("the stock added", () -> mine.contains("SH600036") && !ShadowDialog.getLatestDialog().isShowing());
		menu(a).findViewById(R.id.iv_cancel_stock).performClick();
		Screens.waitFor("the stock removed", () -> !mine.contains("SH600036") && !ShadowDialog.getLatestDialog().isShowing());
		Screens.waitForWorkers(workers);
		controller.pause().stop().destroy();
		// After the stock was added and removed on the server, destroying the screen sends no
		// broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
