/*
 * Drives RankDetailActivity under Robolectric. Each test starts it with a "type" extra, plus
 * "titlename" for a concept, and waits until a worker gives lv_home an adapter. It then reads rows
 * as text through that adapter's views, taps the paging footer and the sort header, and clicks
 * rows, search, back or a swipe. Private fields are read with RankTest.field, and RankTest.soap
 * wraps the server's SOAP handlers to record requests. The detail and lv fields are set by open
 * and used by every helper, so open must run first, and a later open replaces both.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.bean.PriceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The full ranking screen, started as a ranking section's "more" or a concept row starts it. */
@RunWith(AppTestRunner.class)
public class RankDetailTest {

	/**
	 * The screen under test; each call to open replaces it and lv together.
	 */
	private RankDetailActivity detail;
	private ListView lv;

	/**
	 * Grants permissions, runs the activity through setup (create, start, resume), then blocks
	 * until the loading worker has set an adapter. The type string is passed to waitFor as its
	 * description.
	 */
	private void open(String type, String titlename) throws Exception {
		Screens.grantManifestPermissions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankDetailActivity.class).putExtra("type", type);
		// When titlename is null the extra is left off entirely, so the activity sees no key at
		// all rather than a null value.
		if (titlename != null) {
			intent.putExtra("titlename", titlename);
		}
		detail = Robolectric.buildActivity(RankDetailActivity.class, intent).setup().get();
		lv = RankTest.field(detail, "lv_home");
		Screens.waitFor(type, () -> lv.getAdapter() != null);
	}

	/** Row i as the user sees it. */
	private String row(int i) {
		// Renders a fresh view with no recycled view and joins its lines with spaces after
		// trimming, so a two-line row compares as one string.
		return Screens.text(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' ');
	}

	private int rows() throws Exception {
		// Counts rAdapter and not lv's adapter: once a footer is added, ListView wraps its adapter
		// in a HeaderViewListAdapter whose count includes the footer view.
		return ((ListAdapter) RankTest.field(detail, "rAdapter")).getCount();
	}

	private String title() {
		return ((TextView) detail.findViewById(R.id.tv_title)).getText().toString();
	}

	private void more() throws Exception {
		final View footer = RankTest.field(detail, "mListFooter");
		footer.performClick();
		// The progress bar must be VISIBLE right after the click, which proves a load started; the
		// wait ends once it returns to GONE.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.rectangleProgressBar).getVisibility());
		Screens.waitFor("the next page", () -> footer.findViewById(R.id.rectangleProgressBar).getVisibility() == View.GONE);
	}

	private void sort(int arrow, String first) {
		detail.findViewById(R.id.rl_order).performClick();
		// Checks without waiting, so the arrow icon and the reordering must both change within the
		// click itself.
		assertEquals(arrow, shadowOf(((ImageView) detail.findViewById(R.id.iv_updown)).getDrawable()).getCreatedFromResId());
		assertTrue(row(0), row(0).startsWith(first));
	}

	@Test
	public void pagesSortAndRowOpenStock() throws Exception {
		open("zfb", null);
		assertEquals("涨幅榜", title());
		// Page 1 of this list holds 10 rows, from +4.13% at the top down to -1.65% at index 9.
		assertEquals(10, rows());
		assertEquals("东方财富 300059 15.62 +4.13%", row(0));
		assertEquals("平安银行 000001 11.31 -1.65%", row(9));
		final List<String> pages = new ArrayList<String>();
		// Records parameter in3, the page number, of each hszdfmore request and then delegates, so
		// the replies are unchanged.
		StubServer.Handler hs = RankTest.soap("hszdfmore", h -> r -> {
			pages.add(r.p("in3"));
			return h.handle(r);
		});
		// a second tap while page 2 loads starts nothing, so the next tap asks for page 3
		RankTest.<View>field(detail, "mListFooter").performClick();
		// more() taps again while page 2 is still loading; it then waits for that load, which adds
		// one row (10 to 11).
		more();
		assertEquals(11, rows());
		assertEquals("比亚迪 002594 243.20 -2.72%", row(10));
		more();
		// The page 3 reply adds no rows, so the count stays at 11.
		assertEquals(11, rows());
		// Restores the unwrapped handler so later requests are not recorded into pages.
		RankTest.soap("hszdfmore", h -> hs);
		// Exactly two requests were made, so the extra tap during loading sent none.
		assertEquals(Arrays.asList("2", "3"), pages);
		assertNull(ShadowToast.getTextOfLatestToast());

		// The first tap sorts ascending: -2.72% comes first and the highest row, +4.13%, moves to
		// the last index, 10.
		sort(R.drawable.icon_arrow_up, "比亚迪");
		assertTrue(row(10), row(10).startsWith("东方财富"));
		sort(R.drawable.icon_arrow_down, "东方财富");

		// After sorting back to descending, row 4 is SH600000. Both the change column and the name
		// start StockDetailActivity with that row's PriceBean.
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_stock_other).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), intent.getComponent().getClassName());
		PriceBean bean = (PriceBean) intent.getSerializableExtra("priceBean");
		assertEquals("SH600000 浦发银行", bean.getFullId() + " " + bean.getName());
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_stock_name).performClick();
		assertEquals("SZ000002", ((PriceBean) shadowOf(detail).getNextStartedActivity().getSerializableExtra("priceBean")).getFullId());

		// a refresh: the shown list keeps its 11 rows until the main thread puts page 1 in their place
		int workers = Screens.loopingWorkers();
		Handler handler = RankTest.field(detail, "mHandler");
		detail.onRefresh();
		// Polls with sleeps instead of idling the looper. Message 0 carries the worker's result,
		// and idling would deliver it before the old count could be checked.
		while (!handler.hasMessages(0)) {
			Thread.sleep(10);
		}
		assertEquals(11, rows());
		// The count drops to 10, page 1's size, only once the main looper handles that message.
		Screens.waitFor("page 1", () -> rows() == 10);
		Screens.waitForWorkers(workers);
	}

	@Test
	public void sortToggleFlipsLosersAndFlowsFirst() throws Exception {
		open("dfb", null);
		assertTrue(row(0).startsWith("比亚迪"));
		// The losers list flips the same way: the first tap brings the other end of the list to
		// the top, and the second tap restores it.
		sort(R.drawable.icon_arrow_up, "恒瑞医药");
		sort(R.drawable.icon_arrow_down, "比亚迪");

		// A second open in the same test replaces detail and lv; the first screen is simply left
		// as it was.
		open("ggzjlr", null);
		assertEquals("最新价 资金流量", ((TextView) detail.findViewById(R.id.tv_now_price)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.tv_rate)).getText());
		// Flow rows end in a signed amount with no percent sign.
		assertEquals("东方财富 300059 15.62 +4.00", row(0));
		assertEquals(7, rows());
		// Ascending order on the flow list brings the +0.31 row to the top.
		sort(R.drawable.icon_arrow_up, "浦发银行 600000 10.20 +0.31");
		sort(R.drawable.icon_arrow_down, "东方财富");
	}

	@Test
	public void eachListLoadsItsRows() throws Exception {
		// type, title, first row, rows, paged
		String[][] lists = { { "lcg", "蓝筹股", "中国平安 02318 41.05 +2.11%", "6", "false" },
				{ "njs", "纽交所", "阿里巴巴 BABA 77.80 +3.46%", "5", "false" },
				{ "zggng", "中国概念股", "拼多多 PDD 124.60 +3.57%", "5", "true" },
				{ "sczjlx", "市场资金流向", "沪市 3078.56 +3.71", "3", "false" },
				{ "hslb", "换手率榜", "东方财富 300059 15.62 +2.06%", "10", "true" } };
		// The last column checks mListFooter. Only paged lists create a footer; on the others the
		// field stays null.
		for (String[] l : lists) {
			open(l[0], null);
			assertEquals(l[1], title());
			assertEquals(l[2], row(0));
			// The type is the assert message, so a failure names the list that failed.
			assertEquals(l[0], Integer.parseInt(l[3]), rows());
			assertEquals(l[0], Boolean.parseBoolean(l[4]), RankTest.field(detail, "mListFooter") != null);
		}
		// After the loop detail is the hslb screen, and its rate column header reads 换手率.
		assertEquals("换手率", ((TextView) detail.findViewById(R.id.tv_rate)).getText());
	}

	@Test
	public void conceptShowsItsOwnStocks() throws Exception {
		open("gnzfb", "银行");
		// A concept screen's title comes from titlename, not from the type.
		assertEquals("银行", title());
		assertEquals(3, rows());
		assertEquals("浦发银行 600000 10.20 +2.00%", row(0));
		assertEquals("平安银行 000001 11.31 -1.65%", row(2));
		// more() still shows and hides the progress bar, but the concept's next page adds no rows.
		more();
		assertEquals(3, rows());
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly, or null. The loop
	 * condition tests instanceof, so a leaf view skips the loop.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void searchBackAndRightSwipe() throws Exception {
		open("zfb", null);
		// The search and back buttons are found by their visible label.
		find(detail.getWindow().getDecorView(), "搜索").performClick();
		assertEquals(SearchStockActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		find(detail.getWindow().getDecorView(), "返回").performClick();
		assertTrue(detail.isFinishing());

		open("zfb", null);
		long t = SystemClock.uptimeMillis();
		// The down event alone must not close the screen; only the full gesture does.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		assertFalse(detail.isFinishing());
		// Five 55 px steps move x from 20 to 295 over 50 ms, and the finger lifts at 300. The y
		// position drifts only 5 px, so the gesture reads as a quick right swipe.
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 55, 105, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 105, 0));
		assertTrue(detail.isFinishing());
	}
}
