package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.bean.TimePointBean;
import com.taldaro.stockadvice.bean.TimeShareBean;
import com.taldaro.stockadvice.util.NetWork;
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
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StockDetailTest {

	private ActivityController<StockDetailActivity> controller;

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
		Screens.waitFor("the first load", () -> !(list(a).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter() instanceof android.widget.ArrayAdapter));
		return a;
	}

	private static ListView list(StockDetailActivity a) {
		return ((PullDownListView) a.findViewById(R.id.pullDownListView1)).mListView;
	}

	private static ListAdapter rows(StockDetailActivity a) {
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View menu(StockDetailActivity a) {
		a.findViewById(R.id.btn_liebiao).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Draws the chart until its animation has ended; the last frame's canvas. */
	private static Canvas drawn(LineView v) {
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
		assertEquals(0xffff0000, ((TextView) w.findViewById(R.id.tv_rate)).getCurrentTextColor());
		assertEquals(View.VISIBLE, w.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.btn_liebiao).getVisibility());
		assertEquals(20, rows(a).getCount());
		assertEquals(1, list(a).getFooterViewsCount());
	}

	@Test
	public void riseColourFollowsRedRise() throws Exception {
		int green = RuntimeEnvironment.getApplication().getColor(R.color.green);
		View falling = open("SH600036", "招商银行").getWindow().getDecorView();
		assertEquals("-1.53%", text(falling, R.id.tv_rate));
		assertEquals(green, ((TextView) falling.findViewById(R.id.tv_stock_price)).getCurrentTextColor());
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
		assertNull(w.findViewById(R.id.tv_turnover));
		assertEquals(View.GONE, w.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals(View.INVISIBLE, w.findViewById(R.id.btn_liebiao).getVisibility());
		assertTrue(rows(a) instanceof StockDetailActivity.CommentAdapter);
	}

	@Test
	public void chartDrawsTheDaysMinutes() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
		Canvas c = drawn((LineView) a.findViewById(R.id.LineView));
		assertEquals(241, priceLine(c).size());
		List<String> labels = texts(c);
		for (String s : new String[] { "10.31", "3.10%", "10.00", "0.00%", "9.69", "09:30", "11:30/13:00", "15:00" }) {
			assertTrue(s + " in " + labels, labels.contains(s));
		}
	}

	/** The price range is made symmetric around the previous close, from the farther of high and low. */
	@Test
	public void lineViewScalesAroundThePreviousClose() throws Exception {
		StockDetailActivity a = open("SH600000", "浦发银行");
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
			LineView v = new LineView(a, null);
			v.setData(bean);
			Canvas c = drawn(v);
			assertTrue(texts(c).containsAll(Arrays.asList(labels[k])));
			List<ShadowPath.Point> pts = priceLine(c);
			float top = shadowOf(c).getDrawnRect(0).top, bottom = shadowOf(c).getDrawnRect(0).bottom;
			assertEquals(top, pts.get(1).getY(), 0.01);
			assertEquals(bottom, pts.get(2).getY(), 0.01);
			assertEquals((top + bottom) / 2, pts.get(0).getY(), 0.01);
		}
	}
}
