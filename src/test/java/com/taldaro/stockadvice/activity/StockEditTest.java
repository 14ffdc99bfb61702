/*
 * Robolectric tests drive the my-stocks tab through its search, edit and alert screens against the
 * stub server area, and check the phone database, the account's stock list and its push flags.
 * Each screen is built from the intent the previous one recorded, via next, and rows are then
 * found by stock name among the laid-out children. The two edit tests take the looping worker
 * count as a baseline and wait for it again after background saves, so one step's work ends before
 * the next begins. Setup and tab helpers come from MyStocksTest.
 */
package com.taldaro.stockadvice.activity;

import static com.taldaro.stockadvice.activity.MyStocksTest.app;
import static com.taldaro.stockadvice.activity.MyStocksTest.names;
import static com.taldaro.stockadvice.activity.MyStocksTest.open;
import static com.taldaro.stockadvice.activity.MyStocksTest.resume;
import static com.taldaro.stockadvice.activity.MyStocksTest.rows;
import static com.taldaro.stockadvice.activity.MyStocksTest.saveLocal;
import static com.taldaro.stockadvice.activity.MyStocksTest.serverList;
import static com.taldaro.stockadvice.activity.MyStocksTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.SqlService;
import com.taldaro.stockadvice.view.SlipButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MyStocksArea;

/** Search, edit and alert screens of the my-stocks tab. */
@RunWith(AppTestRunner.class)
public class StockEditTest {

	/** The activity the tab (or screen) started last, created as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric removes this intent from the started queue, so each call sees the next
		// start. Checking the class name first makes a wrong screen fail with a clear message.
		// setup() then runs create, start and resume with the intent's extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Scans laid-out children, not the adapter, so the row must be on screen. Children without a
	 * name view are skipped, and no match throws.
	 */
	static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_stock_name);
			if (tv != null && tv.getText().toString().equals(name)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static List<String> ids(List<PriceBean> l) {
		return l.stream().map(PriceBean::getFullId).collect(Collectors.toList());
	}

	@Test
	public void searchListsMatchesHotAndRecentStocksAndAddsOne() throws Exception {
		TabStockActivity tab = open(false);
		tab.findViewById(R.id.btn_search).performClick();
		SearchStockActivity search = next(tab, SearchStockActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.lv_stock);
		// Hot stocks arrive in the background. The test expects ten, led by 300750.
		Screens.waitFor("the hot stocks", () -> lv.getAdapter().getCount() == 10);
		assertEquals("300750", ((PriceBean) lv.getAdapter().getItem(0)).getCode());
		// Saving item 1 as recent and switching to the recent tab should list only that stock,
		// SZ002594.
		new SqlService(app()).saveRecentStock((PriceBean) lv.getAdapter().getItem(1));
		((RadioButton) search.findViewById(R.id.rb_recent)).setChecked(true);
		assertEquals(Arrays.asList("SZ002594"), ids(list(lv)));
		// by code, name or abbreviation (the stock list the app downloads at start)
		EditText et = (EditText) search.findViewById(R.id.et_search);
		// Text is re-entered on every poll because the stock table is still downloading. Filtering
		// retries until exactly one row matches.
		Screens.waitFor("the stock table", () -> {
			et.setText("600036");
			return lv.getAdapter().getCount() == 1;
		});
		assertEquals("招商银行", ((PriceBean) lv.getAdapter().getItem(0)).getName());
		et.setText("茅台");
		assertEquals(Arrays.asList("SH600519"), ids(list(lv)));
		et.setText("nothing");
		assertEquals(0, lv.getAdapter().getCount());
		et.setText("pfyh");
		assertEquals(Arrays.asList("SH600000"), ids(list(lv)));
		// Without a layout pass the ListView creates no children, and getChildAt(0) would be null.
		lv.layout(0, 0, 480, 800);
		lv.getChildAt(0).performClick();
		assertEquals("SH600000", MyStocksTest.detail(search));
		// signed out, the stock is saved on the phone; the tab is told to reload
		lv.getChildAt(0).findViewById(R.id.btn_stock_add).performClick();
		Screens.waitFor("the add", () -> search.getString(R.string.save_sucess).equals(toast()));
		assertEquals(Arrays.asList("SH600000"), ids(new SqlService(app()).findAllStock()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast must carry REFRESHCODE under CHANGE. A missing extra reads as 0 and
		// fails.
		assertEquals(TabStockActivity.REFRESHCODE, sent.get(sent.size() - 1).getIntExtra(TabStockActivity.CHANGE, 0));
		// signed in, on the account
		serverList("SZ000001");
		assertTrue(NetWork.cy_login(app(), "zhangsan", "abc123"));
		// Clears the earlier save toast so this wait cannot pass on the old message.
		ShadowToast.reset();
		lv.getChildAt(0).findViewById(R.id.btn_stock_add).performClick();
		Screens.waitFor("the add", () -> search.getString(R.string.save_sucess).equals(toast()));
		assertEquals(Arrays.asList("SZ000001", "SH600000"), MyStocksArea.stocks.get("zhangsan"));
	}

	static List<PriceBean> list(ListView lv) {
		// Reads adapter items, so off-screen stocks count too.
		return IntStream.range(0, lv.getAdapter().getCount()).mapToObj(i -> (PriceBean) lv.getAdapter().getItem(i)).collect(Collectors.toList());
	}

	static int icon(View row) {
		// The resource id the drawable was created from, compared with alert_red or bg27.
		return shadowOf(((ImageButton) row.findViewById(R.id.ibtn_alert)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void editReordersDeletesSetsAlertsAndSavesOnTheAccount() throws Exception {
		serverList("SH600000", "SZ000001", "SZ300750");
		MyStocksArea.push.get("zhangsan").clear();
		// ggFlag 1 and ybFlag 0 for SH600000. The alert screen should open with the announcement
		// switch on, and a report click should turn ybFlag to "1".
		MyStocksArea.push.get("zhangsan").put("SH600000", new HashMap<String, String>(Map.of("ggFlag", "1", "ybFlag", "0")));
		TabStockActivity tab = open(true);
		Screens.waitFor("prices", () -> rows(tab).getChildCount() == 4);
		// Baseline of looping workers, used later to wait until background saves finish.
		int workers = Screens.loopingWorkers();
		tab.findViewById(R.id.btn_edit).performClick();
		StockEditActivity edit = next(tab, StockEditActivity.class);
		ListView lv = (ListView) edit.findViewById(R.id.dslv_stock);
		Screens.waitFor("the alert icons", () -> icon(row(lv, "浦发银行")) == R.drawable.alert_red);
		Screens.waitForWorkers(workers);
		assertEquals(R.drawable.bg27, icon(row(lv, "宁德时代")));
		// 宁德时代 to the top, 平安银行 deleted after the confirm dialog
		row(lv, "宁德时代").findViewById(R.id.ibtn_top).performClick();
		row(lv, "平安银行").findViewById(R.id.ibtn_delete).performClick();
		// The delete happens only after the positive button of the confirm dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the delete", () -> lv.getAdapter().getCount() == 3);
		// The server drops SZ000001 at once but keeps the old order, because the move to the top
		// is saved only on finish.
		assertEquals(Arrays.asList("SH600000", "SZ300750"), MyStocksArea.stocks.get("zhangsan"));
		Screens.waitForWorkers(workers);
		// the alert screen of 浦发银行: research alerts on too
		row(lv, "浦发银行").findViewById(R.id.ibtn_alert).performClick();
		// The intent is kept so it can be reused for receiveResult and for rebuilding the screen
		// in the failure case.
		Intent alertIntent = shadowOf(edit).getNextStartedActivity();
		StockAlertActivity alert = Robolectric.buildActivity(StockAlertActivity.class, alertIntent).setup().get();
		SlipButton anno = (SlipButton) alert.findViewById(R.id.slip_btn_anno);
		Screens.waitFor("the switches", () -> anno.isChecked());
		Screens.waitForWorkers(workers);
		assertTrue(((TextView) alert.findViewById(R.id.tv_stock_info)).getText().toString().startsWith("浦发银行"));
		alert.findViewById(R.id.slip_btn_report).performClick();
		Screens.waitFor("the save", () -> alert.getString(R.string.save_sucess).equals(toast()));
		assertEquals("1", MyStocksArea.push.get("zhangsan").get("SH600000").get("ybFlag"));
		Screens.waitForWorkers(workers);
		alert.findViewById(R.id.btn_back).performClick();
		assertTrue(shadowOf(alert).getResultIntent().getBooleanExtra("alert_refresh", false));
		// Hands the alert's result to the edit screen, as the system would on return.
		shadowOf(edit).receiveResult(alertIntent, Activity.RESULT_OK, shadowOf(alert).getResultIntent());
		Screens.waitForWorkers(workers);
		// a load that fails (the authcode expired and the password changed meanwhile) says so and shows no switch on
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putString(NetWork.AUTHCODE, "stale")
				.putString(NetWork.USERPASSWORD, "changed").commit();
		StockAlertActivity failed = Robolectric.buildActivity(StockAlertActivity.class, alertIntent).setup().get();
		Screens.waitFor("the message", () -> failed.getString(R.string.show_error).equals(toast()));
		assertFalse(((SlipButton) failed.findViewById(R.id.slip_btn_anno)).isChecked());
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putString(NetWork.USERPASSWORD, "abc123").commit();
		// a row opens the detail
		lv.performItemClick(row(lv, "宁德时代"), 1, 1);
		assertEquals("SZ300750", MyStocksTest.detail(edit));
		// done: the tab saves the new order on the account and reloads
		edit.findViewById(R.id.btn_finish).performClick();
		assertTrue(edit.isFinishing());
		// The tab must receive the result under SORTCODE. resume then makes it save the order and
		// reload.
		Screens.waitFor("code 12", () -> MyStocksTest.requestCode(tab) == TabStockActivity.SORTCODE);
		resume(tab);
		Screens.waitFor("the new order", () -> MyStocksArea.stocks.get("zhangsan").equals(Arrays.asList("SZ300750", "SH600000")));
		Screens.waitFor("the reload", () -> names(rows(tab)).equals("宁德时代,浦发银行"));
		Screens.waitForWorkers(workers);
	}

	@Test
	public void editSignedOutSavesOnThePhone() throws Exception {
		saveLocal("SH600000", "600000", "浦发银行");
		saveLocal("SZ000001", "000001", "平安银行");
		saveLocal("SZ300750", "300750", "宁德时代");
		TabStockActivity tab = open(false);
		Screens.waitFor("prices", () -> rows(tab).getChildCount() == 4);
		int workers = Screens.loopingWorkers();
		tab.findViewById(R.id.btn_edit).performClick();
		StockEditActivity edit = next(tab, StockEditActivity.class);
		ListView lv = (ListView) edit.findViewById(R.id.dslv_stock);
		Screens.waitFor("the rows", () -> lv.getChildCount() == 4);
		row(lv, "浦发银行").findViewById(R.id.ibtn_alert).performClick();
		// Signed out, the alert button only shows the login hint and starts no screen.
		assertEquals(edit.getString(R.string.cy_login_hint), toast());
		// dragged from the first place to the second
		((DragSortListView.DropListener) ReflectionHelpers.getField(edit, "onDrop")).drop(0, 1);
		row(lv, "宁德时代").findViewById(R.id.ibtn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the delete", () -> lv.getAdapter().getCount() == 3);
		// The back key should end the screen with the same SORTCODE result as the finish button.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.waitFor("code 12", () -> MyStocksTest.requestCode(tab) == TabStockActivity.SORTCODE);
		resume(tab);
		Screens.waitFor("the reload", () -> names(rows(tab)).equals("平安银行,浦发银行"));
		// the order is saved in the background
		Screens.waitFor("the saved order", () -> ids(new SqlService(app()).findAllStock()).equals(Arrays.asList("SZ000001", "SH600000")));
		Screens.waitForWorkers(workers);
	}
}
