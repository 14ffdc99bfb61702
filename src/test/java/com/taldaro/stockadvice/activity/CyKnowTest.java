/*
 * Exercises the app's Q&A screens under Robolectric against the stub server: the hot Q&A list in
 * the main activity's second tab, the question detail screen with its answers, likes, replies and
 * paging, and the ask screen with its stock and template pickers. Questions and answers are seeded
 * by writing straight into TopicArea.posts, and results are checked both on screen and in the
 * server's stores (TopicArea, CyKnowArea, sessions). Loading runs on worker threads, so every wait
 * goes through Screens.waitFor, which idles the main looper between checks. Tests that start
 * workers note Screens.loopingWorkers first and end with waitForWorkers, so no worker is left
 * looping.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.service.InfoSqlService;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.view.PullDownListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.CyKnowArea;
import stubserver.TopicArea;

@RunWith(AppTestRunner.class)
public class CyKnowTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void signIn() {
		// Asserting the login result here means a later failure cannot come from a refused
		// sign-in; the screens opened afterwards find the account signed in.
		assertTrue(NetWork.cy_login(app(), "zhangsan", "abc123"));
	}

	/** The News tab showing the hot Q&A list. */
	private static Activity hotQA() throws Exception {
		// Permissions from the manifest are granted before the launch activity is built, as an
		// install would have granted them.
		Screens.grantManifestPermissions();
		Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		((TabActivity) main).getTabHost().setCurrentTab(1);
		// Tab index 1 holds the activity with the hot Q&A button; showCurrentTab starts it and
		// returns it.
		Activity news = Screens.showCurrentTab(main);
		news.findViewById(R.id.btn_hot).performClick();
		// The list is read from the activity's private field by reflection; it fills only after
		// the hot button's load finishes on a worker, hence the wait for a non-empty adapter.
		final ListView lv = ReflectionHelpers.getField(news, "lv_home5");
		Screens.waitFor("hot Q&A", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return news;
	}

	/** A question of lisi in the shared posts with an answer of zhangsan at each of the times. */
	private static String question(String content, long... answerTimes) {
		// The question is stamped with the current time in seconds, and each answer points back at
		// it through totid; for example question("x", t0, t1) stores three posts: the question,
		// then 回答0 at t0 and 回答1 at t1.
		String tid = post(null, content, System.currentTimeMillis() / 1000);
		for (int i = 0; i < answerTimes.length; i++) {
			post(tid, "回答" + i, answerTimes[i]);
		}
		return tid;
	}

	private static String post(String totid, String content, long addtime) {
		// A non-null totid marks an answer, posted as account 1001, the one signIn uses; a
		// question is posted as account 1002, so asker and answerer differ.
		boolean answer = totid != null;
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("is_cyknow", "1");
		p.put("content", content);
		p.put("from", "android");
		p.put("uid", answer ? 1001L : 1002L);
		p.put("username", answer ? "zhangsan" : "lisi");
		p.put("nickname", answer ? "张三" : "李四");
		p.put("face", "");
		if (answer) {
			p.put("totid", totid);
		}
		p.put("addtime", addtime);
		// The size read and the add happen under the list's lock, so two writers cannot take the
		// same tid; with 5 posts stored, the new one gets tid 1005.
		synchronized (TopicArea.posts) {
			p.put("tid", (long) (1000 + TopicArea.posts.size()));
			TopicArea.posts.add(p);
		}
		// The tid is returned as a string, the form used for the ASK_ID extra and for later totid
		// values.
		return String.valueOf(p.get("tid"));
	}

	/** The detail screen started as a hot Q&A row starts it, after its first load. */
	private static Activity detail(Intent intent) throws Exception {
		// idleFor moves the main looper's clock 500 ms ahead, running any messages due in that
		// span; the question header appears only once the first load returns, so its presence
		// marks the screen as loaded.
		final Activity d = Robolectric.buildActivity(CyKnowDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Screens.waitFor("the question", () -> list(d).getHeaderViewsCount() > 0);
		return d;
	}

	private static Activity detail(String tid) throws Exception {
		Screens.grantManifestPermissions();
		return detail(new Intent(app(), CyKnowDetailActivity.class).putExtra(CyKnowDetailActivity.ASK_ID, tid));
	}

	private static ListView list(Activity d) {
		// The answers sit in the ListView inside the PullDownListView, not in the pull-down view
		// itself.
		return ((PullDownListView) d.findViewById(R.id.pulldownview)).mListView;
	}

	private static ListAdapter answers(Activity d) {
		// The question header and the more footer wrap the answer adapter, so index 0 of the
		// wrapped adapter is the first answer, not the header.
		return ((HeaderViewListAdapter) list(d).getAdapter()).getWrappedAdapter();
	}

	private static View answer(Activity d, int i) {
		// A null convertView makes the adapter build a new row on each call, so the returned row
		// is a fresh view, not one laid out in the list.
		return answers(d).getView(i, null, list(d));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void waitToast(final String text) throws Exception {
		// The latest toast is compared on each pass of waitFor, so a toast raised later by a
		// worker's result still counts.
		Screens.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hotRowOpensTheQuestionWithItsAnswers() throws Exception {
		// Two answers three and two days old: the older short one goes in through question(), then
		// a 180-character one (six characters repeated 30 times).
		long now = System.currentTimeMillis() / 1000;
		String tid = question("请问长回答？", now - 3 * 86400);
		String full = "很长的回答。".repeat(30);
		final String answerTid = post(tid, full, now - 2 * 86400);
		Activity news = hotQA();
		ListView lv = ReflectionHelpers.getField(news, "lv_home5");
		ListAdapter hot = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Each hot row is built, and the one with this question's text is clicked; the intent that
		// click starts is what detail() turns into the detail screen.
		for (int i = 0; i < hot.getCount(); i++) {
			View row = hot.getView(i, null, lv);
			if (text(row, R.id.tv_ask_content).equals("请问长回答？")) {
				row.performClick();
			}
		}
		Activity d = detail(shadowOf(news).getNextStartedActivity());
		View header = ReflectionHelpers.getField(d, "mListHeader");
		assertEquals("请问长回答？", text(header, R.id.cyzd_question_content));
		// The question's date is expected as two digits, a dash, two digits, then hours and
		// minutes, as in 05-17 09:30.
		assertTrue(text(header, R.id.cyzd_question_date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("2个回答", text(header, R.id.cyzd_question_count));
		// Answers are listed newest first: index 0 is the long answer from two days ago and index
		// 1 the older 回答0, each prefixed with the answerer's nickname and a colon.
		assertEquals(2, answers(d).getCount());
		assertEquals("张三: 回答0", text(answer(d, 1), R.id.cyzd_answer_content));
		View row = answer(d, 0);
		assertEquals("来自android", text(row, R.id.cyzd_answer_from_string));
		assertEquals("(0)", text(row, R.id.cyzd_answer_ding));
		TextView content = (TextView) row.findViewById(R.id.cyzd_answer_content);
		// The long answer is cut to the first 140 of its 180 characters and followed by "...",
		// which carries a ClickableSpan.
		assertEquals("张三: " + full.substring(0, 140) + "...", content.getText().toString());
		// the "..." opens the full text
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		// Clicking the span fetches the full text on a worker; the wait ends once
		// NetWork.getFullText for the answer's tid gives all 180 characters.
		Screens.waitFor("the full text", () -> full.equals(NetWork.getFullText(answerTid)));
	}

	@Test
	public void moreLoadsTheNextTwentyAnswers() throws Exception {
		// All 21 answers share one time, two hours back, so only 20 fit the first page and the
		// 21st comes with the footer's more.
		long[] times = new long[21];
		for (int i = 0; i < times.length; i++) {
			times[i] = System.currentTimeMillis() / 1000 - 7200;
		}
		final Activity d = detail(question("请问分页？", times));
		assertEquals(20, answers(d).getCount());
		// With equal times, the last answer added (回答20) is expected first; substring(4) drops the
		// four-character prefix "张三: ".
		assertEquals("回答20", text(answer(d, 0), R.id.cyzd_answer_content).substring(4));
		View footer = ReflectionHelpers.getField(d, "mListFooter");
		// Clicking the footer loads the one remaining answer into index 20, after which the footer
		// is expected to be removed because nothing is left to load.
		footer.performClick();
		Screens.waitFor("the next page", () -> answers(d).getCount() == 21);
		assertEquals("回答0", text(answer(d, 20), R.id.cyzd_answer_content).substring(4));
		assertEquals(0, list(d).getFooterViewsCount());
	}

	@Test
	public void answerTimesAreRelative() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone offset below is ((12 − UTC hour + 36) mod 24) − 12 hours, which stays within
		// −12..+11 and makes the local hour 12: at 03:xx UTC it is +9, at 20:xx UTC it is −8. At
		// local noon, now − 2 h falls on the same day.
		long now = System.currentTimeMillis();
		// a zone where it is now between 12:00 and 13:00, a whole number of hours from UTC
		TimeZone.setDefault(new SimpleTimeZone((int) ((12 - now / 3600000 % 24 + 36) % 24 - 12) * 3600000, "T"));
		try {
			// In the last ten seconds of an hour, the test sleeps a second at a time and rereads
			// now; at 12:59:55 it waits until just past 13:00:00.
			while (now / 60000 % 60 == 59 && now / 1000 % 60 > 50) {
				Thread.sleep(1000);
				now = System.currentTimeMillis();
			}
			// Answers are passed oldest first but shown newest first, so index 0 is the one made
			// now, 1 the one from two hours back, and 2 the one from three days and two hours
			// back.
			Activity d = detail(question("请问时间？", now / 1000 - 3 * 86400 - 7200, now / 1000 - 7200, now / 1000));
			assertEquals("00分\n钟前", text(answer(d, 0), R.id.cyzd_answer_date));
			// SimpleDateFormat uses the default zone set above, so the expected strings are
			// computed in the test zone.
			assertEquals(new SimpleDateFormat("HH时\nmm分").format(now - 7200000), text(answer(d, 1), R.id.cyzd_answer_date));
			assertEquals(new SimpleDateFormat("MM月\ndd日").format(now - 3 * 86400000 - 7200000), text(answer(d, 2), R.id.cyzd_answer_date));
		} finally {
			// The previous default zone is restored even when an assertion fails, so later tests
			// run in the usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void likeAnAnswer() throws Exception {
		String tid = question("请问点赞？", System.currentTimeMillis() / 1000);
		// Looping workers are counted before the screen opens, so the end of the test can check
		// that the like and its repeat left none behind.
		int workers = Screens.loopingWorkers();
		Activity d = detail(tid);
		View row = answer(d, 0);
		final TextView ding = (TextView) row.findViewById(R.id.cyzd_answer_ding);
		assertEquals("(0)", ding.getText().toString());
		ding.performClick();
		// Signed out, a tap on the count only starts the login screen; after signIn, the same view
		// sends the like and the count becomes (1).
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		signIn();
		ding.performClick();
		Screens.waitFor("the new count", () -> "(1)".equals(ding.getText().toString()));
		ding.performClick();
		// A second like of the same answer ends with the repeat-error toast, and the server keeps
		// exactly one like under the answer's tid.
		waitToast(d.getString(R.string.cyzd_error_repeat));
		Screens.waitForWorkers(workers);
		assertEquals(1, CyKnowArea.likes.get(String.valueOf(TopicArea.where("totid", tid).get(0).get("tid"))).size());
	}

	@Test
	public void answerTheQuestion() throws Exception {
		final String tid = question("请问怎么回答？");
		int workers = Screens.loopingWorkers();
		final Activity d = detail(tid);
		assertEquals(0, answers(d).getCount());
		// As with likes, the answer button starts the login screen while signed out, and opens the
		// edit_comment popup once signed in.
		d.findViewById(R.id.btn_edit_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		signIn();
		d.findViewById(R.id.btn_edit_comment).performClick();
		View popup = ReflectionHelpers.getField(d, "edit_comment");
		popup.findViewById(R.id.edit_ok).performClick();
		// An empty text is refused at once with the comment_null toast, so this check needs no
		// wait.
		assertEquals(d.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_comment)).setText("先看季报再说");
		popup.findViewById(R.id.edit_ok).performClick();
		// After the success toast, the list is expected to reload with the new answer, and the
		// server stores it with totid set to the question's tid.
		waitToast(d.getString(R.string.comment_success));
		Screens.waitFor("the new answer", () -> answers(d).getCount() == 1);
		assertEquals("张三: 先看季报再说", text(answer(d, 0), R.id.cyzd_answer_content));
		assertEquals("先看季报再说", TopicArea.where("totid", tid).get(0).get("content"));
		Screens.waitForWorkers(workers);
	}

	/** The ask screen, started from the hot Q&A tab's ask button, once its stock list is stored. */
	private static Activity ask() throws Exception {
		// The ask screen is built from the intent the ask button started; it is ready only once a
		// worker has stored the stock list (probed by matching 600036 in the local database) and
		// the templates are in questionList.
		Activity news = hotQA();
		news.findViewById(R.id.iv_showiask).performClick();
		final Activity ask = Robolectric.buildActivity(CyKnowAskActivity.class, shadowOf(news).getNextStartedActivity())
				.setup().get();
		Screens.waitFor("stocks and templates", () -> new InfoSqlService(app()).matchStock("600036").size() == 1
				&& ReflectionHelpers.getField(ask, "questionList") != null);
		return ask;
	}

	private static void pickStock(Activity ask, String key) throws Exception {
		// The stock field is opened with a touch-down event rather than a click; the search text
		// is then set, and the first match is picked.
		ask.findViewById(R.id.et_stock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((EditText) ReflectionHelpers.getField(ask, "et_search")).setText(key);
		final ListView lv = ReflectionHelpers.getField(ask, "lv_search");
		Screens.waitFor("matches", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
	}

	private static void pickTemplate(Activity ask, int i) {
		// The select button shows the template list, row i is clicked on a freshly built row view,
		// and idling runs whatever the click posted.
		ask.findViewById(R.id.btn_select).performClick();
		ListView lv = ReflectionHelpers.getField(ask, "lv_question");
		lv.getAdapter().getView(i, null, lv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(Activity ask, String toast) throws Exception {
		// Toasts are reset first, so waitToast cannot match an earlier toast with the same text,
		// as when two posts in a row both show the success message.
		ShadowToast.reset();
		ask.findViewById(R.id.btn_send).performClick();
		waitToast(toast);
	}

	@Test
	public void askAboutAStockAndOther() throws Exception {
		// The picked stock and template fill both fields and compose the question; the stored post
		// keeps the stock code and "2" for the second template, while in other-question mode the
		// post has no secuCode and "-1".
		signIn();
		int workers = Screens.loopingWorkers();
		Activity ask = ask();
		pickStock(ask, "招商");
		assertEquals("600036", text(ask, R.id.et_stock));
		pickTemplate(ask, 1);
		assertEquals("的业绩怎么样？", text(ask, R.id.et_option));
		assertEquals("请问$招商银行(600036)$的业绩怎么样？", text(ask, R.id.et_ask));
		send(ask, "发表成功");
		assertEquals("", text(ask, R.id.et_ask));
		Map<String, Object> q = TopicArea.posts.get(TopicArea.posts.size() - 1);
		assertEquals("请问$招商银行(600036)$的业绩怎么样？", q.get("content"));
		assertEquals("600036", q.get("secuCode"));
		assertEquals("2", q.get("question"));
		ask.findViewById(R.id.btn_ask_other).performClick();
		assertEquals(View.GONE, ask.findViewById(R.id.rl_stock).getVisibility());
		((EditText) ask.findViewById(R.id.et_ask)).setText("银行股什么时候分红？");
		send(ask, "发表成功");
		q = TopicArea.posts.get(TopicArea.posts.size() - 1);
		assertEquals("银行股什么时候分红？", q.get("content"));
		assertNull(q.get("secuCode"));
		assertEquals("-1", q.get("question"));
		Screens.waitForWorkers(workers);
	}

	@Test
	public void askFormChecksInOrder() throws Exception {
		signIn();
		Activity ask = ask();
		int posts = TopicArea.posts.size();
		// Each send reports only the first missing piece: stock, then template option, then
		// question text. Template 3 leaves the text empty under its own hint, and other-question
		// mode still needs text; no post is added through all of this.
		send(ask, ask.getString(R.string.please_enter_stock));
		pickStock(ask, "PFYH");
		send(ask, ask.getString(R.string.please_enter_option));
		pickTemplate(ask, 3);
		assertEquals("请输入您对该股的其他问题", ((EditText) ask.findViewById(R.id.et_ask)).getHint().toString());
		send(ask, ask.getString(R.string.please_enter_ask));
		ask.findViewById(R.id.btn_ask_other).performClick();
		send(ask, ask.getString(R.string.please_enter_ask));
		assertEquals(posts, TopicArea.posts.size());
		// The ask screen is expected not to consume a volume key.
		assertFalse(ask.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void expiredAuthcodeLogsInAgain() throws Exception {
		// Each stale() call restores an authcode the server does not know, so the detail load, the
		// template load of ask() and the post each have to sign in again with the saved password;
		// afterwards the server maps the new authcode to the account.
		stale();
		detail(question("请问过期了吗？"));
		assertEquals("zhangsan", Screens.server().sessions.get(NetWork.getAuthCode(app())));
		stale();
		Activity ask = ask();
		assertEquals(4, ((List<?>) ReflectionHelpers.getField(ask, "questionList")).size());
		stale();
		ask.findViewById(R.id.btn_ask_other).performClick();
		((EditText) ask.findViewById(R.id.et_ask)).setText("过期了还能提问吗？");
		send(ask, "发表成功");
		assertEquals("zhangsan", TopicArea.posts.get(TopicArea.posts.size() - 1).get("username"));
		assertEquals("zhangsan", Screens.server().sessions.get(NetWork.getAuthCode(app())));
		// when signing in again fails too, the post ends with a message and no dialog left up
		stale();
		// Changing the saved password makes the automatic sign-in fail while the authcode stays
		// stale.
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putString(NetWork.USERPASSWORD, "changed").commit();
		((EditText) ask.findViewById(R.id.et_ask)).setText("密码改了还能提问吗？");
		send(ask, ask.getString(R.string.setNetwork));
		Dialog progress = ReflectionHelpers.getField(ask, "progressDialog");
		Screens.waitFor("the dialog to close", () -> !progress.isShowing());
	}

	/** A signed-in account whose authcode the server no longer knows. */
	private static void stale() {
		// commit() writes synchronously, so the next network call already reads these values.
		app().getSharedPreferences(NetWork.USERSP, 0).edit().putString(NetWork.NICKNAME, "张三")
				.putString(NetWork.USERPASSWORD, "abc123").putString(NetWork.AUTHCODE, "stale").commit();
	}
}
