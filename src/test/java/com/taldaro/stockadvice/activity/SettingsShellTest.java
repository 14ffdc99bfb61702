/*
 * Tests MainActivity's tab shell and the Settings tab's screens by checking what they broadcast
 * and start. Most checks use sent(): it idles the main looper, turns the application's recorded
 * broadcasts into words such as STOCK_REFRESH:101 or REFRESH_RATE_CHANGED:30, and clears them.
 * Each sent() therefore sees only broadcasts since the previous call, and clearSent resets before
 * the step under test. launch builds MainActivity from the launcher intent with optional extras,
 * settings shows tab4's activity, and click, open and opened drive screens by the text on their
 * views. Some tests change server data or stored preferences in place;
 * versionCheckCurrentOrFailing puts its data back in finally.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.service.StockAdviceNotificationService;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.view.SlipButton;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.ConfigArea;

/** The main shell (tabs, auto refresh, deep links, push, statistics) and the Settings tab's screens. */
@RunWith(AppTestRunner.class)
public class SettingsShellTest {

	/**
	 * Robolectric's application, which records sent broadcasts and started activities and services
	 * for every test here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tabButtonsSwitchAndRetapRefreshes() throws Exception {
		Activity main = launch(null).get();
		TabHost tabs = ((TabActivity) main).getTabHost();
		String[] tags = { "tab1", "tab2", "tab3", "tab4" };
		// Visits the tabs out of order, 0, 2, 3 then 1, by click only, and checks each becomes
		// current.
		for (int i : new int[] { 0, 2, 3, 1 }) {
			tabButton(main, tags[i]).performClick();
			assertEquals(i, tabs.getCurrentTab());
		}
		clearSent();
		// Starting from tab index 1, each first tap switches tabs and sends nothing, and each
		// second tap refreshes its tab. tab1 sends STOCK_REFRESH:101, tab2 NEWS_REFRESH, tab3
		// RANK_REFRESH, and tab4 sends nothing.
		tap(tabButton(main, "tab1"));
		assertEquals(0, tabs.getCurrentTab());
		tap(tabButton(main, "tab1"));
		tap(tabButton(main, "tab2"));
		tap(tabButton(main, "tab2"));
		tap(tabButton(main, "tab3"));
		tap(tabButton(main, "tab3"));
		tap(tabButton(main, "tab4"));
		tap(tabButton(main, "tab4"));
		assertEquals("STOCK_REFRESH:101 NEWS_REFRESH RANK_REFRESH", sent());
	}

	@Test
	public void refreshRateIsStoredAndToldToMain() throws Exception {
		Activity config = settings();
		RefreshConfigActivity refresh = open(config, R.string.refresh_rate, RefreshConfigActivity.class);
		// The never-refresh mark shows before any choice is made.
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.img_refresh_never).getVisibility());
		clearSent();
		click(refresh, "30秒");
		// Choosing the already-selected 30 s row again sends no second broadcast; the expected
		// list has only one REFRESH_RATE_CHANGED:30.
		click(refresh, "30秒");
		assertEquals(30, NetWork.refresh(app));
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.img_refresh_30).getVisibility());
		// The first rate broadcast is delivered to MainActivity.RefreshReceiver, so the running
		// shell learns of the change.
		Intent told = shadowOf(app).getBroadcastIntents().get(0);
		assertTrue(shadowOf(app).getReceiversForIntent(told).get(0) instanceof MainActivity.RefreshReceiver);
		click(refresh, "60秒");
		click(refresh, "不刷新");
		assertEquals(0, NetWork.refresh(app));
		assertEquals("REFRESH_RATE_CHANGED:30 REFRESH_RATE_CHANGED:60 REFRESH_RATE_CHANGED:0", sent());
	}

	/** The timer follows REFRESH_RATE_CHANGED; a Timer never fires early, so quiet spans are exact. */
	@Test
	public void timerFollowsRateChangesAndStops() throws Exception {
		launch(null);
		// At 1 s each tick sends STOCK_REFRESH with change 101 and then RANK_REFRESH.
		rate(1);
		Screens.waitFor("a tick", () -> sent().equals("STOCK_REFRESH:101 RANK_REFRESH"));
		rate(2);
		// One second is half the new 2 s period, so nothing may be sent yet.
		idleFor(1000);
		assertEquals("", sent());
		Screens.waitFor("a tick at 2 s", () -> sent().equals("STOCK_REFRESH:101 RANK_REFRESH"));
		rate(0);
		// 2500 ms is longer than a full 2 s period, so silence shows the timer stopped.
		idleFor(2500);
		assertEquals("", sent());
	}

	/** A MainActivity created again (a rotation) leaves one timer: a tick a second, none after 不刷新. */
	@Test
	public void recreatedMainKeepsOneTimer() throws Exception {
		// The stored rate of 1 s is set before launch, so the timer starts with the activity.
		app.getSharedPreferences(NetWork.USERSP, 0).edit().putInt(NetWork.REFRESH, 1).commit();
		launch(null).recreate();
		clearSent();
		idleFor(4500);
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences. One timer gives about four ticks in 4.5 s, and 3 to 6 allows for slack; two
		// timers would give about eight.
		int ticks = sent().split("STOCK_REFRESH:101", -1).length - 1;
		assertTrue(ticks + " ticks", ticks >= 3 && ticks <= 6);
		rate(0);
		idleFor(2500);
		assertEquals("", sent());
	}

	@Test
	public void deepLinksOpenTheirTab() throws Exception {
		// URI 2 opens tab index 1, checked here while logged in. Logged out, URIs 0 and 1 open tab
		// 0 and send STOCK_REFRESH with change 13 or 14.
		NetWork.cy_login(app, "zhangsan", "abc123");
		assertEquals(1, ((TabActivity) launch(uri("2")).get()).getTabHost().getCurrentTab());
		NetWork.cy_empty(app);
		for (String u : new String[] { "0", "1" }) {
			clearSent();
			assertEquals(0, ((TabActivity) launch(uri(u)).get()).getTabHost().getCurrentTab());
			assertEquals("STOCK_REFRESH:" + (u.equals("0") ? 13 : 14), sent());
		}
		ActivityController<MainActivity> main = launch(null);
		TabHost tabs = main.get().getTabHost();
		// A new intent to the running activity follows the same mapping: URI 2 gives tab 1, and
		// gotab alone returns to tab 0.
		main.newIntent(new Intent(app, MainActivity.class).putExtras(uri("2")));
		assertEquals(1, tabs.getCurrentTab());
		main.newIntent(new Intent(app, MainActivity.class).putExtra("gotab", true));
		assertEquals(0, tabs.getCurrentTab());
		tabs.setCurrentTab(1);
		clearSent();
		// From tab 1, URI 0 switches back to tab 0 and sends change 13.
		main.newIntent(new Intent(app, MainActivity.class).putExtras(uri("0")));
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("STOCK_REFRESH:13", sent());
	}

	@Test
	public void pushMessageNotifiesAndOpensMain() throws Exception {
		ActivityController<MainActivity> main = launch(null);
		// Launching MainActivity starts the notification service. Its intent is copied so the push
		// reaches the same component.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(StockAdviceNotificationService.class.getName(), service.getComponent().getClassName());
		// startCommand delivers title, message and uri "1" as one push, which posts exactly one
		// notification.
		Robolectric.buildService(StockAdviceNotificationService.class, new Intent(service)
				.putExtra("title", "研报").putExtra("message", "新研报发布").putExtra("uri", "1")).create().startCommand(0, 1);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("新研报发布", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// Sending the notification's PendingIntent records a start of MainActivity. Passing that
		// intent to newIntent shows tab 0 and sends change 14, as deep link 1 does.
		posted.get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		clearSent();
		main.newIntent(opened);
		assertEquals(0, main.get().getTabHost().getCurrentTab());
		assertEquals("STOCK_REFRESH:14", sent());
	}

	@Test
	public void visitIsCountedOncePerStart() throws Exception {
		// hits counts requests per SOAP method name on the server; getOrDefault covers a method
		// not yet called.
		final Map<String, Integer> hits = Screens.server().hits;
		final int before = hits.getOrDefault("userVisitStatistics", 0);
		ActivityController<MainActivity> main = launch(null);
		Screens.waitFor("the visit", () -> hits.getOrDefault("userVisitStatistics", 0) > before);
		int after = hits.get("userVisitStatistics");
		// Pausing and resuming, plus 300 ms of idling, must not send a second userVisitStatistics
		// request.
		main.pause().resume();
		idleFor(300);
		assertEquals(after, (int) hits.get("userVisitStatistics"));
	}

	@Test
	public void settingsShowAccountAndOpenScreens() throws Exception {
		Activity config = settings();
		// Reads three views in order, joined by newlines: the login state, the id line formatted
		// with an empty name, and the button text.
		assertEquals("未登录\n" + config.getString(R.string.id, "") + "\n登录", text(config, R.id.is_logined, R.id.login_id, R.id.tv_check));
		ImageView photo = (ImageView) config.findViewById(R.id.user_photo);
		assertEquals(R.drawable.user_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
		click(config, "登录");
		// peek leaves the for-result intent queued; the get below takes it to hand back the
		// result.
		assertEquals(LoginActivity.class.getName(), shadowOf(config).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(NetWork.cy_login(config, "zhangsan", "abc123"));
		// Stores a login and then returns RESULT_OK, so the screen reads the account again.
		shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("已登录\n" + config.getString(R.string.id, "张三") + "\n退出", text(config, R.id.is_logined, R.id.login_id, R.id.tv_check));
		// The photo loads on a worker. It must be the very Bitmap cached locally for the user's
		// face URL.
		Screens.waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap() == NetWork.getLocalBitmap(NetWork.getUSERFACE(app)));
		clearSent();
		click(config, "退出");
		AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.logouting), shadowOf(logout).getMessage());
		// ok also idles the looper, so the logout completes before the checks that follow.
		ok(logout);
		assertEquals("未登录", text(config, R.id.is_logined));
		assertEquals("", NetWork.getAuthCode(app));
		// Logging out sends STOCK_REFRESH with change 10.
		assertEquals("STOCK_REFRESH:10", sent());

		// Label and expected screen for each settings row.
		Object[][] rows = { { "股票搜索", SearchStockActivity.class }, { config.getString(R.string.display_config), DisplayConfigActivity.class },
				{ config.getString(R.string.msg_config), MessageConfigActivity.class }, { config.getString(R.string.app_notice), AppNoticeActivity.class } };
		for (Object[] row : rows) {
			click(config, (String) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.alert_dialog_exit), shadowOf(exit).getMessage());
		ok(exit);
		// Confirming the exit dialog kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newerVersionShowsBadgeAndOpensDetails() throws Exception {
		// Taken before the screen starts its version check, so waitForWorkers waits for that
		// worker.
		int workers = Screens.loopingWorkers();
		Activity config = settings();
		Screens.waitFor("the badge", () -> config.findViewById(R.id.app_version_code).getVisibility() == View.VISIBLE);
		Screens.waitForWorkers(workers);
		assertEquals("3.1版", text(config, R.id.app_version_code));
		assertEquals(View.VISIBLE, config.findViewById(R.id.app_new_icon).getVisibility());
		assertEquals(View.VISIBLE, config.findViewById(R.id.app2).getVisibility());
		config.findViewById(R.id.app_info_item).performClick();
		assertEquals(VersionActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void versionCheckCurrentOrFailing() throws Exception {
		// Removes the last StockAdvice release from the server's versions.json data in place; the
		// app's own version is then reported as current. finally adds it back.
		Map<String, Object> versions = (Map<String, Object>) Screens.server().data("versions.json");
		List<Object> releases = (List<Object>) versions.get("StockAdvice");
		Object newest = releases.remove(releases.size() - 1);
		try {
			ConfigActivity config = createSettings();
			// Created without being started, so the version reply is run only by awaitReply.
			awaitReply(config.mHandler);
			assertNull(ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, config.findViewById(R.id.app_version_code).getVisibility());
			config.findViewById(R.id.app_info_item).performClick();
			// With no newer release, the version row only shows the app_already_new toast and
			// starts nothing.
			assertEquals(config.getString(R.string.app_already_new), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(config).getNextStartedActivity());
			VersionActivity version = Robolectric.buildActivity(VersionActivity.class, new Intent(app, VersionActivity.class)).create().get();
			awaitReply(version.mHandler);
			// The update button also starts nothing when there is no newer version.
			version.findViewById(R.id.btn_update).performClick();
			assertNull(shadowOf(version).getNextStartedActivity());
			// With the StockAdvice entry gone, the check ends in the show_error toast.
			versions.remove("StockAdvice");
			config = createSettings();
			awaitReply(config.mHandler);
			assertEquals(config.getString(R.string.show_error), ShadowToast.getTextOfLatestToast());
		} finally {
			releases.add(newest);
			// Puts back the same list object, with the newest release at its end again.
			versions.put("StockAdvice", releases);
		}
	}

	@Test
	public void versionDetailsShowNotesAndDownload() throws Exception {
		Screens.grantManifestPermissions();
		int workers = Screens.loopingWorkers();
		Activity version = Robolectric.buildActivity(VersionActivity.class, new Intent(app, VersionActivity.class)).setup().get();
		// Waits until the version text is filled, then for the worker to finish, before reading
		// the notes.
		Screens.waitFor("the version", () -> text(version, R.id.appcode_upd).equals("3.1"));
		Screens.waitForWorkers(workers);
		assertTrue(text(version, R.id.imprint).startsWith("1. 自选股增加公告与研报提醒\n2. "));
		version.findViewById(R.id.btn_update).performClick();
		Intent view = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.publisher.example/download/StockAdvice_3.1.apk", view.getDataString());
	}

	@Test
	public void recommendedAppsListIconNameVersionAndLink() throws Exception {
		Activity config = settings();
		int workers = Screens.loopingWorkers();
		RecommendActivity rec = open(config, R.string.app_recommend, RecommendActivity.class);
		ListView list = (ListView) rec.findViewById(R.id.tuijian_apps);
		Screens.waitFor("the list", () -> list.getAdapter() != null);
		Screens.waitForWorkers(workers);
		// The expected rows come straight from the server's apps.json, in the same order.
		List<Map<String, Object>> apps = Screens.server().list("apps.json");
		ListAdapter adapter = list.getAdapter();
		assertEquals(apps.size(), adapter.getCount());
		for (int i = 0; i < apps.size(); i++) {
			View row = adapter.getView(i, null, list);
			Map<String, Object> a = apps.get(i);
			assertEquals(a.get("CName") + "\n" + a.get("version"), text(row, R.id.tj_app_name, R.id.tj_app_version));
			ImageView icon = (ImageView) row.findViewById(R.id.tj_app_icon);
			// Each icon must be the exact Bitmap cached locally for that app's iconUrl.
			Screens.waitFor("an icon", () -> icon.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) icon.getDrawable()).getBitmap() == NetWork.getLocalBitmap((String) a.get("iconUrl")));
			row.findViewById(R.id.btn_update).performClick();
			Intent view = shadowOf(rec).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + a.get("url"), view.getAction() + " " + view.getDataString());
		}
	}

	@Test
	public void newsAlertSavesThroughServerAndTextSizeRow() throws Exception {
		// Starts with no flag under the key "null", the key under which the saves below are
		// recorded.
		ConfigArea.pushFlags.remove("null");
		Activity config = settings();
		int workers = Screens.loopingWorkers();
		ActivityController<MessageConfigActivity> screen = opened(config, R.string.msg_config, MessageConfigActivity.class);
		MessageConfigActivity msg = screen.get();
		// The screen shows a dialog while it reads the setting; the wait ends when the dialog
		// closes.
		Screens.waitFor("the setting", () -> !ShadowDialog.getLatestDialog().isShowing());
		Screens.waitForWorkers(workers);
		SlipButton alert = (SlipButton) msg.findViewById(R.id.slip_btn_yw);
		assertTrue(alert.isChecked());
		// After the load the server holds 1 for that key and the switch is on.
		assertEquals("1", ConfigArea.pushFlags.get("null"));
		alert.performClick();
		Screens.waitFor("saved", () -> msg.getString(R.string.save_sucess).equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitForWorkers(workers);
		assertEquals("0", ConfigArea.pushFlags.get("null"));
		assertEquals("0", app.getSharedPreferences(NetWork.USERSP, 0).getString("ywsetting", ""));
		// With an empty device id the next save fails: save_failure is shown, the switch stays
		// off, and the stored ywsetting stays 0.
		shadowOf((TelephonyManager) msg.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
		alert.performClick();
		Screens.waitFor("not saved", () -> msg.getString(R.string.save_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alert.isChecked());
		assertEquals("0", app.getSharedPreferences(NetWork.USERSP, 0).getString("ywsetting", ""));

		assertEquals(msg.getString(R.string.textsize_mid), text(msg, R.id.tv_textsize));
		TextSizeActivity size = open(msg, R.string.news_textsize, TextSizeActivity.class);
		click(size, msg.getString(R.string.textsize_big));
		assertEquals(View.VISIBLE, size.findViewById(R.id.img_big_size).getVisibility());
		// The big text size is stored as 23.
		assertEquals(23, NetWork.textsize(app));
		size.finish();
		// Pausing and resuming makes the message screen read the stored size label again.
		screen.pause().resume();
		assertEquals(msg.getString(R.string.textsize_big), text(msg, R.id.tv_textsize));
	}

	@Test
	public void riseColourChangeRefreshesListsOnLeaving() throws Exception {
		Activity config = settings();
		DisplayConfigActivity display = open(config, R.string.display_config, DisplayConfigActivity.class);
		assertEquals(View.VISIBLE, display.findViewById(R.id.img_red_rise).getVisibility());
		clearSent();
		click(display, display.getString(R.string.green_rise));
		assertEquals(View.VISIBLE, display.findViewById(R.id.img_green_rise).getVisibility());
		assertFalse(NetWork.red_rise(app));
		// Choosing a colour sends nothing; the refresh is sent only when leaving the screen.
		assertEquals("", sent());
		click(display, display.getString(R.string.btn_back));
		assertEquals("STOCK_REFRESH:101 RANK_REFRESH", sent());
		display = open(config, R.string.display_config, DisplayConfigActivity.class);
		// Red then green again leaves the setting where it was, so leaving sends no refresh.
		click(display, display.getString(R.string.red_rise));
		click(display, display.getString(R.string.green_rise));
		click(display, display.getString(R.string.btn_back));
		assertEquals("", sent());
	}

	@Test
	public void noticeShowsAndSubScreensCloseByBackOrSwipe() throws Exception {
		Activity notice = open(settings(), R.string.app_notice, AppNoticeActivity.class);
		assertTrue(Screens.text(notice.getWindow().getDecorView()).contains(notice.getString(R.string.app_service_notice) + "\n欢迎使用"));
		Class<?>[] screens = { MessageConfigActivity.class, DisplayConfigActivity.class, TextSizeActivity.class,
				RefreshConfigActivity.class, VersionActivity.class, RecommendActivity.class, AppNoticeActivity.class };
		for (Class<?> c : screens) {
			// Each screen is built twice: once closed by its back button and once by a swipe.
			Activity a = build(c);
			click(a, a.getString(R.string.btn_back));
			assertTrue(c.getSimpleName(), a.isFinishing());
			a = build(c);
			swipeRight(a);
			assertTrue(c.getSimpleName() + " swipe", a.isFinishing());
		}
	}

	// ---- helpers

	private ActivityController<MainActivity> launch(Bundle extras) throws Exception {
		Screens.grantManifestPermissions();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Extras such as NOTIFICATION_URI are added to the launcher intent before setup, so
		// onCreate sees them.
		if (extras != null) {
			start.putExtras(extras);
		}
		return Robolectric.buildActivity(MainActivity.class, start).setup();
	}

	private static Bundle uri(String u) {
		Bundle b = new Bundle();
		b.putString("NOTIFICATION_URI", u);
		return b;
	}

	private Activity settings() throws Exception {
		Activity main = launch(null).get();
		tabButton(main, "tab4").performClick();
		// The tab4 click selects the settings tab; showCurrentTab returns its activity.
		return Screens.showCurrentTab(main);
	}

	/** The settings tab's activity, created from its tab intent and not yet shown. */
	private ConfigActivity createSettings() throws Exception {
		Activity main = launch(null).get();
		tabButton(main, "tab4").performClick();
		TabHost tabs = ((TabActivity) main).getTabHost();
		// The intent comes from the current tab spec's content intent, so the activity gets the
		// same intent the shell would give it.
		return Robolectric.buildActivity(ConfigActivity.class, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()).create().get();
	}

	/** Waits, without running the main looper, until the screen's worker has posted its result; then runs it. */
	private static void awaitReply(Handler h) throws Exception {
		// Fails with "no reply" after 20 s, checking every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!h.hasMessages(0)) {
			assertTrue("no reply", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Idling runs the posted result and anything it schedules in turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button tabButton(Activity main, String tag) {
		TabHost tabs = ((TabActivity) main).getTabHost();
		// The first child of the tab's indicator view is its Button.
		return (Button) ((ViewGroup) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()).getChildAt(0);
	}

	/** A finger's tap on a tab button: its touch listener sees the touch, then its click handler runs. */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling runs any broadcast or posted work from the click before the caller checks.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void rate(int seconds) {
		// Lets MainActivity handle the rate change, then clears it, so sent() reports only the
		// ticks that follow.
		app.sendBroadcast(new Intent("android.intent.action.REFRESH_RATE_CHANGED").putExtra("refresh_rate", seconds));
		shadowOf(Looper.getMainLooper()).idle();
		clearSent();
	}

	private static void idleFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Idles every 20 ms so timer work posted to the main looper is delivered within the span.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The refresh broadcasts sent since the last clear, as "ACTION[:change]" words. */
	private String sent() {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Drops the android.intent.action. prefix. If either extra is present, appends ":" and
			// the value of change, or refresh_rate when change is absent. For example, a
			// refresh_rate of 30 gives REFRESH_RATE_CHANGED:30.
			sb.append(sb.length() > 0 ? " " : "").append(i.getAction().replace("android.intent.action.", ""));
			if (i.hasExtra("change") || i.hasExtra("refresh_rate")) {
				sb.append(':').append(i.getIntExtra("change", i.getIntExtra("refresh_rate", 0)));
			}
		}
		clearSent();
		return sb.toString();
	}

	private void clearSent() {
		shadowOf(app).clearBroadcastIntents();
	}

	/** Clicks the row or button that shows the text, on the screen's view tree. */
	private static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// Climbs from the matching text to its nearest clickable ancestor, such as the row around
		// a label.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first TextView with exactly this text, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the row with the text and shows the screen it starts. */
	private <T extends Activity> T open(Activity from, int text, Class<T> screen) {
		return opened(from, text, screen).get();
	}

	private <T extends Activity> ActivityController<T> opened(Activity from, int text, Class<T> screen) {
		click(from, from.getString(text));
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks the started intent's class, then runs that screen through setup with the same
		// intent.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	@SuppressWarnings("unchecked")
	private Activity build(Class<?> c) {
		// Each screen is started with a bare intent that only names its class.
		return Robolectric.buildActivity((Class<Activity>) c, new Intent(app, c)).setup().get();
	}

	/** A quick right swipe along the title bar. */
	private static void swipeRight(Activity a) {
		View decor = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Starts near the top at (105, 24) and lifts at 310 within 60 ms: 205 px to the right with
		// only 4 px of vertical drift.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 105, 24, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 26, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 310, 28, 0));
	}

	private static String text(Activity a, int... ids) {
		return text(a.getWindow().getDecorView(), ids);
	}

	private static String text(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Joins the texts of the ids with newlines; an id missing from the tree fails with a
			// NullPointerException.
			sb.append(sb.length() > 0 ? "\n" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return sb.toString();
	}
}
