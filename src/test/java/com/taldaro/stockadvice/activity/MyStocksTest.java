/*
 * Drives the stocks tab (TabStockActivity, tab index 0 of the main activity) against the stub
 * server. Signed out, its quote list comes from the phone's saved stocks; signed in, from the
 * account's server list. Tests cover its colours, column switching and sorting, the index rows
 * shown with no stocks, the news and discussion pages, the broadcast codes it reacts to, and the
 * upload of local stocks on login. The phone list is seeded through SqlService, the server list
 * through MyStocksArea.stocks and posts through TopicArea.posts; open() then shows the tab and
 * waits for its adapter. Row 0 of the quote list is its header, so row helpers count stocks from
 * 1.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.MyBroadcastReceiver;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.view.PullDownListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MyStocksArea;
import stubserver.TopicArea;

@RunWith(AppTestRunner.class)
public class MyStocksTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** zhangsan's list on the server, reset. */
	static void serverList(String... ids) {
		// The ids are copied into an ArrayList so the stored list can grow; an Arrays.asList view
		// is fixed-size and writes through to the varargs array.
		MyStocksArea.stocks.put("zhangsan", Collections.synchronizedList(new ArrayList<String>(Arrays.asList(ids))));
	}

	static TabStockActivity open(boolean signedIn) throws Exception {
		Screens.grantManifestPermissions();
		if (signedIn) {
			assertTrue(NetWork.cy_login(app(), "zhangsan", "abc123"));
		}
		// NetWork.MYSTOCKS is static, so it is cleared to keep stocks from before this call out of
		// the tab's list.
		NetWork.MYSTOCKS.clear();
		Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		((TabActivity) main).getTabHost().setCurrentTab(0);
		final TabStockActivity tab = (TabStockActivity) Screens.showCurrentTab(main);
		// Only the adapter is awaited; prices arrive later, so tests wait for the row count
		// themselves.
		Screens.waitFor("the quote list", () -> rows(tab).getAdapter() != null);
		return tab;
	}

	static ListView rows(Activity tab) {
		return ((PullDownListView) tab.findViewById(R.id.layout_zxg_price)).mListView;
	}

	/** The text of row i's view with the id (row 0 is the list's header). */
	static String cell(ListView lv, int i, int id) {
		// getChildAt counts laid-out child views, so i reaches only rows currently on screen.
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	static int bg(ListView lv, int i) {
		// Robolectric records the resource a drawable was made from, so backgrounds are compared
		// as drawable or colour resource ids.
		return shadowOf(lv.getChildAt(i).findViewById(R.id.tv_stock_other).getBackground()).getCreatedFromResId();
	}

	static void saveLocal(String fullId, String code, String name) {
		PriceBean b = new PriceBean();
		b.setFullId(fullId);
		b.setCode(code);
		b.setName(name);
		new SqlService(app()).saveMyStock(b);
	}

	@Test
	public void signedOutListsLocalStocksAndOpensOne() throws Exception {
		saveLocal(null, "600000", "浦发银行");
		saveLocal("SZ000001", "000001", "平安银行");
		int workers = Screens.loopingWorkers();
		TabStockActivity tab = open(false);
		ListView lv = rows(tab);
		// Three children means the header plus the two saved stocks; the workers must have ended
		// before values are read.
		Screens.waitFor("prices", () -> lv.getChildCount() == 3);
		Screens.waitForWorkers(workers);
		assertEquals("浦发银行", cell(lv, 1, R.id.tv_stock_name));
		assertEquals("10.20", cell(lv, 1, R.id.tv_stock_price));
		assertEquals("-1.65%", cell(lv, 2, R.id.tv_stock_other));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_cy_login).getVisibility());
		// a stock saved without a full id opens as SH (codes starting with 6)
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("SH600000", detail(tab));
		// while a reload's result waits for the main thread, a tap opens the row shown
		new SqlService(app()).deleteAllStocks();
		saveLocal("SZ300750", "300750", "宁德时代");
		pull(tab);
		Handler handler = ReflectionHelpers.getField(tab, "mHandler");
		for (int i = 0; i < 1000 && !handler.hasMessages(0); i++) {
			Thread.sleep(20);
		}
		// Row 2 still draws 平安银行, and the tap opens that stock; the list changes to the new stock
		// only once waitFor idles the looper.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("SZ000001", detail(tab));
		Screens.waitFor("the reload", () -> names(lv).equals("宁德时代"));
	}

	@Test
	public void signedInListsServerStocksColouredAndSorted() throws Exception {
		// Four server stocks give five children with the header; row 1 is expected up 2.00% on
		// bg14, row 2 on btn2, and row 3 suspended, shown as dashes on the grey colour.
		serverList("SH600000", "SZ000001", "SH601988", "SZ300750");
		TabStockActivity tab = open(true);
		ListView lv = rows(tab);
		Screens.waitFor("prices", () -> lv.getChildCount() == 5);
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.btn_cy_login).getVisibility());
		assertEquals("+2.00%", cell(lv, 1, R.id.tv_stock_other));
		assertEquals(R.drawable.bg14, bg(lv, 1));
		assertEquals(R.drawable.btn2, bg(lv, 2));
		assertEquals("-----", cell(lv, 3, R.id.tv_stock_price));
		assertEquals("停牌", cell(lv, 3, R.id.tv_stock_other));
		assertEquals(R.color.font_gray, bg(lv, 3));
		// 涨跌幅 -> 涨跌额 -> 市值, then sort by it: down, then up; the suspended stock stays last
		lv.getChildAt(1).findViewById(R.id.tv_stock_other).performClick();
		// The second tap reaches the third column mode; the header then names it, and row 1 shows
		// its value, 2988.60亿.
		lv.getChildAt(1).findViewById(R.id.tv_stock_other).performClick();
		Screens.waitFor("the column", () -> cell(lv, 0, R.id.tv_stock_other).equals("市值"));
		assertEquals("2988.60亿", cell(lv, 1, R.id.tv_stock_other));
		lv.getChildAt(0).findViewById(R.id.rl_order).performClick();
		Screens.waitFor("the order", () -> names(lv).equals("宁德时代,浦发银行,平安银行,中国银行"));
		// drawing a row does not announce a change again
		int[] changes = { 0 };
		// The count lives in a one-element array because the anonymous observer can only capture
		// effectively final locals.
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		lv.getAdapter().getView(1, null, lv);
		assertEquals(0, changes[0]);
		lv.getChildAt(0).findViewById(R.id.rl_order).performClick();
		Screens.waitFor("the order", () -> names(lv).equals("平安银行,浦发银行,宁德时代,中国银行"));
		// red for falls once redrise is off
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putBoolean(NetWork.REDRISE, false).commit();
		// The pull rebuilds the rows after REDRISE is stored as false; the two drawables are then
		// expected with their rise and fall roles swapped.
		pull(tab);
		Screens.waitFor("the colours", () -> bg(lv, 1) == R.drawable.btn2 && bg(lv, 2) == R.drawable.bg14);
	}

	@Test
	public void noStocksShowsIndexRowsAndTheAddTip() throws Exception {
		int workers = Screens.loopingWorkers();
		TabStockActivity tab = open(false);
		// With no stocks, the tab shows the index rows, filled from the stub server's quotes, with
		// the rising rate on the red colour resource.
		Screens.waitFor("the index rows", () -> text(tab, R.id.tv_name_sz399006).equals("创业板指"));
		Screens.waitForWorkers(workers);
		assertEquals("3078.56", text(tab, R.id.tv_now_price_sh000001));
		assertEquals("0.93%", text(tab, R.id.tv_rate_sh000001));
		assertEquals(R.color.red, shadowOf(tab.findViewById(R.id.tv_rate_sh000001).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.btn_edit).getVisibility());
		((View) tab.findViewById(R.id.tv_name_sz399006).getParent()).performClick();
		// Tapping an index row's parent opens that index's detail, and the add tip starts the
		// search screen.
		assertEquals("SZ399006", detail(tab));
		tab.findViewById(R.id.iv_add_tip).performClick();
		assertEquals(SearchStockActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredAuthcodeSignsInAgain() throws Exception {
		serverList("SZ300750");
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putString(NetWork.AUTHCODE, "stale")
				.putString(NetWork.NICKNAME, "张三").putString(NetWork.USERPASSWORD, "abc123").commit();
		// open(false) does not sign in here; while the tab loads, the saved authcode "stale" is
		// expected to be replaced by one the server knows, and a pull then shows the account's
		// single server stock.
		TabStockActivity tab = open(false);
		assertTrue(Screens.server().sessions.containsKey(NetWork.getAuthCode(tab)));
		pull(tab);
		ListView lv = rows(tab);
		Screens.waitFor("the list", () -> lv.getChildCount() == 2 && names(lv).equals("宁德时代"));
	}

	@Test
	public void pullWithoutNetworkToastsAndBackAsksBeforeExit() throws Exception {
		TabStockActivity tab = open(false);
		// Mobile and Wi-Fi are both marked disconnected in the shadow ConnectivityManager, so the
		// pull finds no network and shows the setNetwork toast.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		pull(tab);
		Screens.waitFor("the toast", () -> tab.getString(R.string.setNetwork).equals(toast()));
		// Back on the tab is expected to ask before exiting, with an alert dialog showing the exit
		// message.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tab.getString(R.string.alert_dialog_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void newsTabsListTheHeldStocksNews() throws Exception {
		serverList("SH600000", "SZ000001");
		TabStockActivity tab = open(true);
		// The news button swaps the price page for the news page.
		tab.findViewById(R.id.btn_my_stocks_news).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_zxg_news).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.layout_zxg_price).getVisibility());
		// 公告 and 研报 tapped while 新闻 loads: each load fills its own tab
		tab.findViewById(R.id.btn_gg).performClick();
		tab.findViewById(R.id.btn_yb).performClick();
		// Lists lv_news1 to lv_news3 belong to the three news tabs; every stub item id starts with
		// its tab's number, 1 to 3, and every item must name one of the two held stocks.
		for (int i = 0; i < 3; i++) {
			ListView lv = ReflectionHelpers.getField(tab, "lv_news" + (i + 1));
			Screens.waitFor("tab " + i, () -> lv.getAdapter() instanceof BulletinAdapter && lv.getAdapter().getCount() > 0);
			for (int j = 0; j < lv.getAdapter().getCount(); j++) {
				BulletinBean b = (BulletinBean) lv.getAdapter().getItem(j);
				assertTrue(b.getId().startsWith(String.valueOf(i + 1)));
				assertTrue(b.getStockAbbr(), Arrays.asList("浦发银行", "平安银行").contains(b.getStockAbbr()));
			}
		}
	}

	/** A discussion post on the stock, by lisi, straight into the server's store. */
	static Map<String, Object> post(String secuCode, String content) {
		// Map.of builds an immutable map that rejects nulls, so it is copied into a LinkedHashMap
		// that can take the tid; the tid is then assigned under the list's lock as 1000 plus the
		// number of posts stored.
		Map<String, Object> p = new LinkedHashMap<String, Object>(Map.of("uid", 1002L, "username", "lisi", "nickname", "李四",
				"face", "", "type", "discuss", "secuCode", secuCode, "content", content, "addtime", System.currentTimeMillis() / 1000));
		synchronized (TopicArea.posts) {
			p.put("tid", 1000L + TopicArea.posts.size());
			TopicArea.posts.add(p);
		}
		return p;
	}

	@Test
	public void discussionShowsFullTextTakesRepliesAndLoadsMore() throws Exception {
		serverList("SH600276");
		// The long text is a 20-character sentence repeated 10 times (200 characters); with 24
		// short posts after it, the stock has 25 posts, more than the first page of 20.
		String longText = "恒瑞医药创新药管线丰富，研发投入占比高。".repeat(10);
		Map<String, Object> longPost = post("SH600276", longText);
		for (int i = 0; i < 24; i++) {
			post("SH600276", "第" + i + "楼");
		}
		TabStockActivity tab = open(true);
		int workers = Screens.loopingWorkers();
		tab.findViewById(R.id.btn_my_stocks_news).performClick();
		tab.findViewById(R.id.btn_tl).performClick();
		ListView lv = ReflectionHelpers.getField(tab, "lv_news4");
		Screens.waitFor("the discussion", () -> lv.getAdapter() instanceof HeaderViewListAdapter);
		assertEquals(20, comments(lv));
		// more: the footer is the last item
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// The wait compares with every post the server holds for the stock, so all of them must be
		// loaded after more.
		int all = TopicArea.where("secuCode", "SH600276").size();
		Screens.waitFor("the next page", () -> comments(lv) == all);
		// the long post, cut to 50 characters; a tap shows its full text
		int last = all - 1;
		View row = lv.getAdapter().getView(last, null, lv);
		assertEquals(longText.substring(0, 50) + "...", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		row.performClick();
		// A tap on the row opens a popup whose WebView is given data containing the full 200
		// characters.
		PopupWindow full = popup();
		assertTrue(full.isShowing());
		WebView wv = (WebView) full.getContentView().findViewById(R.id.wv_full_text);
		Screens.waitFor("the full text", () -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(longText));
		full.getContentView().findViewById(R.id.tv_close).performClick();
		// reply to it
		row.findViewById(R.id.btn_reply).performClick();
		// The reply button opens the edit popup: an empty text is refused with comment_null, and a
		// filled one is stored as a post whose totid is the long post's tid.
		PopupWindow edit = popup();
		EditText et = (EditText) edit.getContentView().findViewById(R.id.et_comment);
		edit.getContentView().findViewById(R.id.edit_ok).performClick();
		assertEquals(tab.getString(R.string.comment_null), toast());
		et.setText("赞同");
		edit.getContentView().findViewById(R.id.edit_ok).performClick();
		Screens.waitFor("the reply", () -> tab.getString(R.string.comment_success).equals(toast()));
		Screens.waitForWorkers(workers);
		Map<String, Object> reply = TopicArea.posts.get(TopicArea.posts.size() - 1);
		assertEquals("赞同 " + longPost.get("tid"), reply.get("content") + " " + reply.get("totid"));
		// signed out, no reply box
		NetWork.cy_empty(tab);
		// Once NetWork.cy_empty signs the tab out, the reply button only shows the
		// login_to_comment toast. Last, the long post's row view is reused for position 0, a short
		// post, and performClick returning false shows that no click listener is left on it.
		row.findViewById(R.id.btn_reply).performClick();
		assertEquals(tab.getString(R.string.login_to_comment), toast());
		// the long post's row drawn again for a short post: a tap opens no full text
		assertFalse(lv.getAdapter().getView(0, row, lv).performClick());
	}

	/** The tab shown again, e.g. after another screen closed. */
	static void resume(Activity a) {
		// Pausing and then resuming through the instrumentation runs onPause and onResume, where a
		// pending reload is expected to run.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	static Intent change(int code) {
		return new Intent(TabStockActivity.TAB1ACTION).putExtra(TabStockActivity.CHANGE, code);
	}

	@Test
	public void broadcastCodesReloadAndOpenNewsTabs() throws Exception {
		saveLocal("SH600000", "600000", "浦发银行");
		TabStockActivity tab = open(false);
		ListView lv = rows(tab);
		Screens.waitFor("prices", () -> lv.getChildCount() == 2);
		// The receiver is taken from the tab's field and called directly, so those codes act at
		// once without a broadcast.
		MyBroadcastReceiver receiver = ReflectionHelpers.getField(tab, "myReceiver");
		// 101: the tab's button tapped while shown
		saveLocal("SZ000001", "000001", "平安银行");
		receiver.onReceive(tab, change(TabStockActivity.CLICKREFRESHCODE));
		Screens.waitFor("the refresh", () -> names(lv).equals("浦发银行,平安银行"));
		// 10: sent by the search screen; the tab reloads when it shows again
		saveLocal("SZ300750", "300750", "宁德时代");
		// Sent through the application, code 10 only sets the receiver's request code; the list
		// stays as it was until resume() runs.
		app().sendBroadcast(change(TabStockActivity.REFRESHCODE));
		Screens.waitFor("code 10", () -> requestCode(tab) == TabStockActivity.REFRESHCODE);
		resume(tab);
		Screens.waitFor("the reload", () -> names(lv).equals("浦发银行,平安银行,宁德时代"));
		// 13 and 14: a pushed notice opens the 公告 or 研报 tab
		ViewPager vp = (ViewPager) tab.findViewById(R.id.mViewPager);
		// A pushed notice switches to the news page and sets the ViewPager to item 1 for 公告, then
		// to item 2 for 研报, whose list must then load.
		receiver.onReceive(tab, change(TabStockActivity.PUSH_STOCKNEWS_GG));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_zxg_news).getVisibility());
		assertEquals(1, vp.getCurrentItem());
		receiver.onReceive(tab, change(TabStockActivity.PUSH_STOCKNEWS_YB));
		assertEquals(2, vp.getCurrentItem());
		ListView research = ReflectionHelpers.getField(tab, "lv_news3");
		Screens.waitFor("the research", () -> research.getAdapter() instanceof BulletinAdapter && research.getAdapter().getCount() > 0);
	}

	@Test
	public void loginUploadsTheLocalStocks() throws Exception {
		serverList("SZ300750");
		saveLocal("SH600000", "600000", "浦发银行");
		TabStockActivity tab = open(false);
		// The tab's login button starts the login screen and login(null) is called directly;
		// workers are counted only after the login finishes, so the later wait covers the reload
		// alone.
		tab.findViewById(R.id.btn_cy_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_user_password)).setText("abc123");
		login.login(null);
		Screens.waitFor("the login", () -> login.isFinishing());
		int workers = Screens.loopingWorkers();
		resume(tab);
		ListView lv = rows(tab);
		// The server list comes first, followed by the local stock added by the upload, both on
		// screen and in MyStocksArea.
		Screens.waitFor("the account's list", () -> names(lv).equals("宁德时代,浦发银行"));
		Screens.waitForWorkers(workers);
		assertEquals(Arrays.asList("SZ300750", "SH600000"), MyStocksArea.stocks.get("zhangsan"));
		// the phone's list is emptied once the upload is accepted
		Screens.waitFor("the phone's list emptied", () -> new SqlService(app()).findAllStock().isEmpty());
	}

	/**
	 * Starts a reload through the PullDownListView without a touch gesture.
	 */
	static void pull(Activity tab) {
		((PullDownListView) tab.findViewById(R.id.layout_zxg_price)).scrollToUpdate(true);
	}

	static int comments(ListView lv) {
		// Counts comments only: the header and the more footer are outside the wrapped adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static PopupWindow popup() {
		// The latest PopupWindow the application shadow recorded, which is the one a click just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The full id of the stock whose detail screen the activity opened last. */
	static String detail(Activity from) {
		Intent detail = shadowOf(from).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The stock reaches StockDetailActivity as a serialized PriceBean under "priceBean"; its
		// full id, such as SH600000, identifies it.
		return ((PriceBean) detail.getSerializableExtra("priceBean")).getFullId();
	}

	static int requestCode(TabStockActivity tab) {
		// The receiver keeps the last code it was given, which is how code 10 is seen before the
		// tab resumes.
		return ((MyBroadcastReceiver) ReflectionHelpers.getField(tab, "myReceiver")).getRequestCode();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Row 0 is the header, so names start at child 1 and are joined with commas; two stocks
		// give "浦发银行,平安银行".
		for (int i = 1; i < lv.getChildCount(); i++) {
			sb.append(i > 1 ? "," : "").append(cell(lv, i, R.id.tv_stock_name));
		}
		return sb.toString();
	}
}
