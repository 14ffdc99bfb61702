/*
 * Robolectric tests that drive the app's News tab and its article, topic, comment and Q&A screens
 * through the real UI. Responses come from a stub server whose posts and hit counts the tests also
 * read. Most tests start from news(), which launches MainActivity on the News tab and waits for
 * the 精选 list. Private views, adapters and tasks are read by reflection. Touches are synthesised
 * by tap and swipe, and background loads are awaited with the Screens polling helpers. Row,
 * adapter and list helpers address list n through fields whose names end in n, so tab numbering
 * must match the activity's field names.
 */
package com.taldaro.stockadvice.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.stockadvice.AppTestRunner;
import com.taldaro.stockadvice.Screens;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.CyKnowAskBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.PullDownListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.vudroid.pdfdroid.PdfViewerActivity;

import stubserver.StubServer;
import stubserver.TopicArea;

/**
 * Each test builds its own activities; state kept across a test lives in the stub server's
 * TopicArea posts and hit counts, in shared preferences and in the sign-in made by signIn.
 */
@RunWith(AppTestRunner.class)
public class NewsTest {

	/**
	 * Title of the first 精选 row. It is reused to check list rows, share texts and the quoted
	 * source of comments.
	 */
	private static final String ARTICLE = "一季度经济数据发布 消费和投资稳中有升";

	/**
	 * Source of string resources and shared preferences. Its shadow also holds the started
	 * intents, popup windows and the latest toast.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by news(); the tab-refresh check later reaches the TabHost through it.
	 */
	private Activity main;

	@Test
	public void handpickShowsCarouselListAndMorePages() throws Exception {
		NewsActivity news = news();
		ViewPager header = ReflectionHelpers.getField(news, "vp2");
		LinearLayout dots = ReflectionHelpers.getField(news, "layout_dots");
		TextView caption = ReflectionHelpers.getField(news, "tv_title");
		// One carousel page and one indicator dot per picture, three of each.
		assertEquals(3, header.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", caption.getText().toString());
		// Dragging from 90% to 10% of the width moves the carousel forward one page. The caption
		// and the selected dot must then follow page 2.
		swipe(header, 0.9f, 0.1f);
		assertEquals("沪指震荡收涨 银行板块领涨两市", caption.getText().toString());
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		assertEquals(ARTICLE, title(row(news, 1, 0)));

		// "more" shows the footer's own progress bar while page 2 loads, then appends it
		View footer = ReflectionHelpers.getField(news, "mListFooter1");
		// The progress bar is looked up inside the footer itself, so the check is on the footer's
		// own bar.
		View bar = footer.findViewById(R.id.rectangleProgressBar);
		footer.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// a second tap while page 2 loads starts nothing and skips no page
		footer.performClick();
		// Ten rows after page 2 and eleven after page 3 only hold if neither the second tap nor
		// the failed request advanced the page count.
		Screens.waitFor("page 2", () -> adapter(news, 1).getCount() == 10);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("专题：银行股估值修复之路", title(row(news, 1, 5)));
		// a "more" that fails skips no page
		failOnce("classicBulletin");
		footer.performClick();
		// A failed "more" ends with the list_no_more toast rather than an error screen.
		Screens.waitFor("list_no_more", () -> app.getString(R.string.list_no_more).equals(ShadowToast.getTextOfLatestToast()));
		footer.performClick();
		Screens.waitFor("page 3", () -> adapter(news, 1).getCount() == 11);
	}

	@Test
	public void tabsSwitchByTapAndSwipeAndLoadOnFirstShow() throws Exception {
		NewsActivity news = news();
		Object handpick = adapter(news, 1);
		// The worker count taken here is later handed to Screens.waitForWorkers, so the view
		// checks only run once the loads started in between have settled.
		int workers = Screens.loopingWorkers();
		// A swipe on the outer pager selects 专题. The tab buttons' selected state must follow the
		// page, not only taps.
		swipe(news.findViewById(R.id.mViewPager), 0.9f, 0.1f);
		assertTrue(news.findViewById(R.id.btn_special).isSelected());
		assertFalse(news.findViewById(R.id.btn_handpick).isSelected());
		// 市场 tapped while 专题 loads: each load fills its own tab
		news.findViewById(R.id.btn_market).performClick();
		Screens.waitFor("专题 and 市场", () -> adapter(news, 2) != null && adapter(news, 3) != null);
		assertEquals("专题：年报季投资机会全解析", title(row(news, 2, 0)));
		assertEquals("两市融资余额连续五日增加", title(row(news, 3, 0)));
		assertTrue(news.findViewById(R.id.btn_market).isSelected());
		news.findViewById(R.id.btn_company).performClick();
		Screens.waitFor("公司", () -> adapter(news, 4) != null);
		assertEquals("招商银行零售业务保持领先", title(row(news, 4, 0)));
		Screens.waitForWorkers(workers);
		// The ask button stays hidden on the 公司 tab; it shows on the hot Q&A tab, as the last test
		// checks.
		assertEquals(View.GONE, news.findViewById(R.id.iv_showiask).getVisibility());
		// a 专题 pull that fails once 市场 is shown ends on 专题
		PullDownListView pull = ReflectionHelpers.getField(news, "mPullDownView2");
		news.findViewById(R.id.btn_special).performClick();
		failOnce("stockBulletin");
		swipe(pull, 0, 0);
		news.findViewById(R.id.btn_market).performClick();
		Screens.waitFor("专题's pull to end", () -> !Screens.text(pull).contains("正在刷新"));
		news.findViewById(R.id.btn_handpick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Going back to 精选 must reuse the adapter it already had, so the same object is expected,
		// not a reload.
		assertSame(handpick, adapter(news, 1));
	}

	@Test
	public void pullNewsTabAndNoNetworkRefresh() throws Exception {
		NewsActivity news = news();
		PullDownListView pull = ReflectionHelpers.getField(news, "mPullDownView1");
		Object first = adapter(news, 1);
		int workers = Screens.loopingWorkers();
		// Moves the carousel off its first picture first, so the caption check after the pull
		// proves the carousel was reset.
		swipe((View) ReflectionHelpers.getField(news, "vp2"), 0.9f, 0.1f);
		// Equal from and to values make swipe a vertical pull-down at the list's left edge.
		swipe(pull, 0, 0);
		// A reload is detected by the adapter field pointing at a new object, compared by
		// identity.
		Screens.waitFor("the pulled list", () -> adapter(news, 1) != first);
		Screens.waitForWorkers(workers);
		// the carousel starts again at its first picture, with that picture's caption
		assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", ((TextView) ReflectionHelpers.getField(news, "tv_title")).getText().toString());

		// tapping the News tab again sends NEWS_REFRESH
		Object second = adapter(news, 1);
		// The second tab's indicator is a view group; its first child receives the touch, as a
		// finger on the tab label would.
		View tab = ((ViewGroup) shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag("tab2"))
				.getIndicatorAsView()).getChildAt(0);
		tap(tab);
		Screens.waitFor("the refreshed list", () -> adapter(news, 1) != second);

		// 专题 opened while 精选 is pulled: each load sends its own request
		Object third = adapter(news, 1);
		swipe(pull, 0, 0);
		news.findViewById(R.id.btn_special).performClick();
		Screens.waitFor("精选 and 专题", () -> adapter(news, 1) != third && adapter(news, 2) != null);
		assertEquals(ARTICLE, title(row(news, 1, 0)));

		// Every network the connectivity shadow reports is marked disconnected, so the app's
		// connectivity check fails.
		for (NetworkInfo net : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		swipe(pull, 0, 0);
		// The setNetwork toast is expected at once, with no wait, so the pull must check the
		// network before starting any background work.
		assertEquals(app.getString(R.string.setNetwork), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchOpensAndBackAsksBeforeExit() throws Exception {
		NewsActivity news = news();
		news.searchStock(null);
		assertEquals(SearchStockActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(app.getString(R.string.alert_dialog_exit), shadowOf(exit).getMessage().toString());
		assertFalse(news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void articlePageShowsBodyPagesAndPictures() throws Exception {
		// Written before the activities are built, so the article screen reads a text size of 24
		// when it sets up its WebView.
		app.getSharedPreferences(NetWork.USERSP, 0).edit().putInt(NetWork.TEXTSIZE, 24).commit();
		NewsActivity news = news();
		NewsDetailActivity d = article(news, 1, 0);
		// The date line joins "新闻中心", four spaces and the list bean's publish time.
		assertEquals("新闻中心    " + ((BulletinBean) adapter(news, 1).getItem(0)).getPubtime(), text(d, R.id.tv_date));
		assertEquals("精选", text(d, R.id.type_name));
		WebView wv = (WebView) d.findViewById(R.id.wv_news);
		assertEquals(24, wv.getSettings().getDefaultFontSize());
		// Each paragraph starts with eight non-breaking spaces, so the body check includes them.
		assertTrue(body(d).contains("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;统计部门今日公布"));

		// three pages: next, previous and the page picker
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_change_page).getVisibility());
		// The article body is split into three pages, shown as current over total.
		assertEquals("1 / 3", text(d, R.id.btn_select_page));
		d.nextPage(null);
		assertEquals("2 / 3", text(d, R.id.btn_select_page));
		assertTrue(body(d).contains("从投资结构看") && !body(d).contains("统计部门今日公布"));
		d.previousPage(null);
		assertTrue(body(d).contains("统计部门今日公布"));
		d.findViewById(R.id.btn_select_page).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "第1页", "第2页", "第3页" }, shadowOf(pick).getItems());
		// Picking the third item jumps straight to page 3. On the last page the next button is no
		// longer selected.
		shadowOf(pick).clickOnItem(2);
		assertEquals("3 / 3", text(d, R.id.btn_select_page));
		assertTrue(body(d).contains("展望后市"));
		assertFalse(d.findViewById(R.id.btn_next).isSelected());

		// its two pictures; one opens full screen and a tap closes it
		LinearLayout pictures = (LinearLayout) d.findViewById(R.id.LinearLayout2);
		// Each picture sits in its own container, and the image is that container's first child.
		assertEquals(2, pictures.getChildCount());
		View picture = ((ViewGroup) pictures.getChildAt(0)).getChildAt(0);
		// The click listener is only attached once the picture has loaded, so the test waits for
		// it before tapping.
		Screens.waitFor("the picture", () -> picture.hasOnClickListeners());
		picture.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The tap goes to the popup's root view; a tap anywhere on the full-screen picture closes
		// it.
		tap(popup.getContentView().getRootView());
		assertFalse(popup.isShowing());
	}

	@Test
	public void announcementDownloadsItsPdf() throws Exception {
		// The first kind-1 item of the first stock, fetched as a stock screen would fetch it.
		BulletinBean notice = stockNews(1).get(0);
		NewsDetailActivity d = announcement(notice);
		assertEquals(notice.getTitle(), text(d, R.id.tv_title));
		// The date line is the bean's timestamp in milliseconds, formatted as year-month-day
		// hours:minutes:seconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(notice.getTimestamp())), text(d, R.id.tv_date));
		assertTrue(body(d).contains(app.getString(R.string.yuanwen_hint)));
		assertEquals(View.VISIBLE, d.findViewById(R.id.RelativeLayout1).getVisibility());
		int workers = Screens.loopingWorkers();
		d.adobe(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.check_download), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] viewer = new Intent[1];
		Screens.waitFor("the PDF viewer", () -> (viewer[0] = started()) != null);
		assertEquals(PdfViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
		Screens.waitForWorkers(workers);
		// The file handed to the viewer must match the stub's PDF byte for byte, so the whole
		// download must have been written.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/notice.pdf").toPath()),
				Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath()));
	}

	@Test
	public void announcementDiscussionTakesAComment() throws Exception {
		BulletinBean notice = stockNews(1).get(0);
		NewsDetailActivity d = announcement(notice);
		signIn();
		// Comments on the announcement are the shared posts whose fromid is its id; the count
		// before sending is the baseline.
		int comments = TopicArea.where("fromid", notice.getId()).size();
		d.findViewById(R.id.btn_comment).performClick();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started()).setup().get();
		assertEquals(notice.getTitle(), text(c, R.id.tv_title));
		((EditText) c.findViewById(R.id.et_comment)).setText("公告讨论");
		c.sendComment(null);
		Screens.waitFor("the comment", () -> TopicArea.where("fromid", notice.getId()).size() == comments + 1);
		// The newest post comes first. Its quoted source starts with the title in 【】 and one
		// space.
		assertTrue(((String) TopicArea.where("fromid", notice.getId()).get(0).get("content_source"))
				.startsWith("【" + notice.getTitle() + "】 "));
	}

	@Test
	public void likeCountLoadsAndATapAddsOne() throws Exception {
		NewsActivity news = news();
		int workers = Screens.loopingWorkers();
		NewsDetailActivity d = article(news, 1, 0);
		// The like count arrives after the page opens, so the label is empty until it loads.
		Screens.waitFor("the like count", () -> text(d, R.id.tv_dig).length() > 0);
		int likes = Integer.parseInt(text(d, R.id.tv_dig));
		d.dig(null);
		// A like must raise the shown count by exactly one, e.g. 12 becomes 13.
		Screens.waitFor("one more like", () -> text(d, R.id.tv_dig).equals(String.valueOf(likes + 1)));
		Screens.waitForWorkers(workers);
	}

	@Test
	public void commentFromPageAndRowAndDiscussion() throws Exception {
		NewsActivity news = news();
		NewsDetailActivity d = article(news, 1, 0);
		View button = d.findViewById(R.id.btn_comment);
		d.editComment(button);
		assertEquals(app.getString(R.string.login_to_comment), ShadowToast.getTextOfLatestToast());
		View reply = row(news, 1, 0).findViewById(R.id.ll_reply);
		// Cleared so that the second login_to_comment check cannot pass on the first toast.
		ShadowToast.reset();
		reply.performClick();
		assertEquals(app.getString(R.string.login_to_comment), ShadowToast.getTextOfLatestToast());

		signIn();
		// 3004 is the id of the first 精选 row, as the statistics test also checks.
		int comments = TopicArea.where("fromid", "3004").size();
		int workers = Screens.loopingWorkers();
		d.editComment(button);
		// An empty comment gives comment_null and posts nothing, so only two of these three sends
		// add posts.
		comment("", R.string.comment_null);
		comment("数据不错", R.string.comment_success);
		reply.performClick();
		comment("列表里评论", R.string.comment_success);
		Screens.waitForWorkers(workers);
		List<Map<String, Object>> posts = TopicArea.where("fromid", "3004");
		assertEquals(comments + 2, posts.size());
		// The server lists the newest post first: the row reply comes first, the page comment
		// second.
		assertEquals("列表里评论", posts.get(0).get("content"));
		assertEquals("张三", posts.get(1).get("nickname"));
		// The page comment quotes the article: its title in 【】, a space, then the start of the
		// HTML body.
		assertTrue(((String) posts.get(1).get("content_source")).startsWith("【" + ARTICLE + "】 <p>统计部门"));

		// 讨论 lists the article's comments, where one can post too
		button.performClick();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started()).setup().get();
		ListView list = (ListView) c.findViewById(R.id.list);
		assertEquals(ARTICLE, text(c, R.id.tv_title));
		Screens.waitFor("the comments", () -> list.getAdapter().getCount() == comments + 2);
		ShadowToast.reset();
		((EditText) c.findViewById(R.id.et_comment)).setText("讨论区发言");
		c.sendComment(null);
		Screens.waitFor("the new comment", () -> list.getAdapter().getCount() == comments + 3);
		assertEquals(app.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());

		// 讨论 on an article not loaded (yet, or at all: the server has no such page) opens nothing
		BulletinBean gone = stockNews(0).get(0);
		// An id of "0" stands for an article the server has no page for; tapping 讨论 must then
		// start no activity.
		gone.setId("0");
		NewsDetailActivity none = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(app, NewsDetailActivity.class).putExtra("bulletin", gone)).setup().get();
		none.findViewById(R.id.btn_comment).performClick();
		assertNull(started());
	}

	@Test
	public void shareToCommunityClientsSmsAndMailThenClose() throws Exception {
		NewsDetailActivity d = article(news(), 1, 0);
		View button = d.findViewById(R.id.btn_comment);
		d.share(button);
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		shareBy(panel, R.id.btn_share, R.string.please_login);
		// No third-party client is installed under Robolectric, so these buttons report the
		// missing client.
		shareBy(panel, R.id.btn_share_sina, R.string.weibosdk_demo_toast_uninstall_client);
		shareBy(panel, R.id.btn_share_wx, R.string.weixinsdk_demo_toast_uninstall_client);
		shareBy(panel, R.id.btn_share_fr, R.string.weixinsdk_demo_toast_uninstall_client);
		panel.findViewById(R.id.btn_share_dx).performClick();
		Intent sms = started();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body is the title, a colon, then the article's link.
		assertTrue(sms.getStringExtra("sms_body").startsWith(ARTICLE + ":http://www.news-portal.example/news/"));
		panel.findViewById(R.id.btn_share_em).performClick();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(ARTICLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));

		signIn();
		int shares = TopicArea.where("from", "stockadvices").size();
		int workers = Screens.loopingWorkers();
		panel.findViewById(R.id.btn_share).performClick();
		Screens.waitFor("the share", () -> TopicArea.where("from", "stockadvices").size() == shares + 1);
		// A community share is a post whose from is stockadvices. It is the title, a space and the
		// link.
		assertTrue(((String) TopicArea.where("from", "stockadvices").get(0).get("content")).startsWith(ARTICLE + " http://"));
		Screens.waitFor("share_success", () -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitForWorkers(workers);
		d.share(button);
		panel.findViewById(R.id.btn_cancel).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		d.goBack(null);
		assertTrue(d.isFinishing());
		NewsDetailActivity swiped = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)
				.putExtra("bulletin", stockNews(0).get(0))).setup().get();
		// A drag from 10% to 90% of the width, left to right, closes the article like the back
		// button.
		swipe(swiped.getWindow().getDecorView(), 0.1f, 0.9f);
		assertTrue(swiped.isFinishing());
	}

	@Test
	public void topicRowOpensTopicPage() throws Exception {
		NewsActivity news = news();
		// The second 精选 row is a topic; its topic marker is shown.
		assertEquals(View.VISIBLE, row(news, 1, 1).findViewById(R.id.news_zt).getVisibility());
		row(news, 1, 1).performClick();
		Intent intent = started();
		assertEquals(ZhuantiActivity.class.getName(), intent.getComponent().getClassName());
		int workers = Screens.loopingWorkers();
		ZhuantiActivity zt = Robolectric.buildActivity(ZhuantiActivity.class, intent).setup().get();
		// The description is indented with two tab characters.
		assertTrue(text(zt, R.id.ztdescription).startsWith("\t\t年报季来临"));
		// The picture's address is kept as the view's tag, so the test reads the tag instead of
		// the image.
		assertEquals("http://upload.example/pic/zt1.png", zt.findViewById(R.id.ztpic).getTag());
		Screens.waitFor("the topic's articles", () -> adapter(zt, 1) != null);
		assertEquals(3, adapter(zt, 1).getCount());
		Screens.waitForWorkers(workers);
		assertEquals("年报业绩超预期公司名单出炉", title(row(zt, 1, 0)));
		row(zt, 1, 0).performClick();
		// Rows in the topic list open the article with that row's bean, here id 5101.
		assertEquals("5101", ((BulletinBean) started().getSerializableExtra("bulletin")).getId());
		// Back returns to the list
		zt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		zt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(zt.isFinishing());
	}

	@Test
	public void statisticsPostedForNewsFromCmsNotForResearchFromYb() throws Exception {
		NewsActivity news = news();
		int posted = Screens.server().hits.getOrDefault("appArticleStatistics", 0);
		article(news, 1, 0);
		// Only the count growing by exactly one counts, so a second post for the same article
		// would fail later.
		Screens.waitFor("the statistics", () -> Screens.server().hits.getOrDefault("appArticleStatistics", 0) == posted + 1);
		List<ShadowLog.LogItem> params = ShadowLog.getLogsForTag("param");
		// The last param log entry is the one from this article's statistics request.
		String param = params.get(params.size() - 1).msg;
		assertTrue(param, param.contains("\"id\":\"3004\"") && param.contains("\\/common\\/finalpage\\/cms\\/"));

		List<BulletinBean> reports = stockNews(2);
		new BulletinAdapter<BulletinBean>(news, reports, false, 2).getView(0, null, null).performClick();
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, started()).setup().get();
		Screens.waitFor("the report", () -> text(d, R.id.tv_title).equals(reports.get(0).getTitle()));
		// The report has loaded, since its title is shown, so no further statistics post can be
		// pending from it.
		assertEquals(posted + 1, (int) Screens.server().hits.get("appArticleStatistics"));
	}

	@Test
	public void hotQuestionsPageByCursorAndAskNeedsSignIn() throws Exception {
		// Seeds ten questions, each with one answer; each answer's totid is its question's tid.
		for (int i = 0; i < 10; i++) {
			post("answer " + i, post("question " + i, null).get("tid"));
		}
		NewsActivity news = news();
		news.findViewById(R.id.btn_hot).performClick();
		Screens.waitFor("热门问答", () -> adapter(news, 5) != null);
		View row = row(news, 5, 0);
		// The newest seeded question comes first, with its one answer shown as nickname, a
		// full-width colon and the content.
		assertEquals("question 9", text(row, R.id.tv_ask_content));
		assertEquals("1回答", text(row, R.id.tv_ask_answerCount));
		assertEquals("张三：answer 9", text(row, R.id.tv_answer_content));
		List<CyKnowAskBean> questions = ReflectionHelpers.getField(news, "list5");
		assertEquals(10, questions.size());
		// "more" asks for the questions before the last one shown, until there are no more
		while (ReflectionHelpers.getField(news, "mListFooter5") != null) {
			((View) ReflectionHelpers.getField(news, "mListFooter5")).performClick();
			Screens.waitFor("more questions", () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(news, "mGetMoreTask5"))
					.getStatus() == AsyncTask.Status.FINISHED);
		}
		// Tids must fall strictly across every page, so no question repeats or comes out of order
		// between pages.
		for (int i = 1; i < questions.size(); i++) {
			assertTrue(Long.parseLong(questions.get(i).getAsk_tid()) < Long.parseLong(questions.get(i - 1).getAsk_tid()));
		}
		// After the seeded questions the list ends with the server's own oldest question.
		assertEquals("请问$招商银行(600036)$的业绩怎么样？", questions.get(questions.size() - 1).getAsk_content());
		row.performClick();
		assertEquals(questions.get(0).getAsk_tid(), started().getStringExtra(CyKnowDetailActivity.ASK_ID));

		View ask = news.findViewById(R.id.iv_showiask);
		assertEquals(View.VISIBLE, ask.getVisibility());
		// Asking needs sign-in: first a cy_login_hint toast, then after signIn the ask screen
		// opens.
		news.showiask(ask);
		assertEquals(app.getString(R.string.cy_login_hint), ShadowToast.getTextOfLatestToast());
		signIn();
		news.showiask(ask);
		assertEquals(CyKnowAskActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The app started from the launcher, on its News tab, with the 精选 list loaded. */
	private NewsActivity news() throws Exception {
		// Launches as the launcher would: manifest permissions granted, then the launch intent. It
		// switches the TabHost to index 1 and shows that tab's activity.
		Screens.grantManifestPermissions();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		((TabActivity) main).getTabHost().setCurrentTab(1);
		NewsActivity news = (NewsActivity) Screens.showCurrentTab(main);
		Screens.waitFor("the 精选 list", () -> adapter(news, 1) != null);
		View screen = main.getWindow().getDecorView();
		// A fixed 480×800 measure and layout gives views real sizes, which swipe uses for its
		// coordinates.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		return news;
	}

	private void signIn() {
		// Signs in as the stub server's user. The assertion makes a failed sign-in stop the test
		// at once.
		assertTrue(NetWork.cy_login(app, "zhangsan", "abc123"));
	}

	/** The News tab's list opens the announcement as a stock's lists do. */
	private NewsDetailActivity announcement(BulletinBean notice) throws Exception {
		// Builds a type-1 list adapter around the one bean, as the stock screens do, and clicks
		// its row to get the start intent.
		new BulletinAdapter<BulletinBean>(news(), Arrays.asList(notice), false, 1).getView(0, null, null).performClick();
		return Robolectric.buildActivity(NewsDetailActivity.class, started()).setup().get();
	}

	/** Taps row i of list n and opens the article it starts. */
	private NewsDetailActivity article(NewsActivity news, int n, int i) throws Exception {
		// The title is read before the click, so the wait below can tell that the detail screen
		// has finished loading.
		String title = title(row(news, n, i));
		row(news, n, i).performClick();
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, started()).setup().get();
		Screens.waitFor("the article", () -> text(d, R.id.tv_title).equals(title));
		return d;
	}

	/** Types the text into the open comment popup and sends it; waits for the toast. */
	private void comment(String text, int toast) throws Exception {
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_comment)).setText(text);
		// Reset before sending, so a toast left from an earlier send cannot end the wait early.
		ShadowToast.reset();
		popup.findViewById(R.id.edit_ok).performClick();
		Screens.waitFor(app.getString(toast), () -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void shareBy(View panel, int button, int toast) {
		panel.findViewById(button).performClick();
		// These buttons toast at once, so no wait is needed.
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** The articles of one kind of the first stock, as the stock screens' lists get them. */
	private static List<BulletinBean> stockNews(int kind) throws Exception {
		// Calls the stock-detail SOAP method the stock screens use. Kind goes in in0 and the stock
		// code in in1, and the reply is parsed by the app's own bulletin parser. The request has
		// no in2.
		SoapObject rpc = new SoapObject("http://stockDetail.service.portal.example", "stockNews");
		rpc.addProperty("in0", String.valueOf(kind));
		rpc.addProperty("in1", "600000");
		rpc.addProperty("in3", "20");
		rpc.addProperty("in4", "1");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(rpc);
		new HttpTransportSE("http://service.portal.example/ws/StockDetailService").call("", envelope);
		return PullSTCNService.stockBulletin(((SoapObject) envelope.bodyIn).getProperty(0).toString());
	}

	/** The server's next answer to the SOAP method is an error. */
	private static void failOnce(String method) throws Exception {
		StubServer server = Screens.server();
		// Swaps in a handler for one request: it first reinstalls the previous handler h, then
		// throws. The next call fails, and every later one goes to h as before.
		RankTest.soap(method, h -> r -> {
			server.soap(method, h);
			throw new IOException("down");
		});
	}

	/** A Q&A post of zhangsan in the server's shared posts: a question, or an answer to totid. */
	private static Map<String, Object> post(String content, Object totid) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("is_cyknow", "1");
		p.put("content", content);
		p.put("uid", 1001L);
		p.put("username", "zhangsan");
		p.put("nickname", "张三");
		p.put("face", "");
		p.put("from", "android");
		p.put("addtime", System.currentTimeMillis() / 1000);
		if (totid != null) {
			p.put("totid", totid);
		}
		// The tid is derived from the list size and added in one block locked on the posts list.
		// With an empty list the first post gets 1000 and the next 1001.
		synchronized (TopicArea.posts) {
			p.put("tid", (long) (1000 + TopicArea.posts.size()));
			TopicArea.posts.add(p);
		}
		// Returned so the caller can use its tid as the totid of an answer.
		return p;
	}

	private static BulletinAdapter<?> adapter(Activity a, int n) {
		// Null until list n has loaded; the tests poll on that.
		return ReflectionHelpers.getField(a, "bAdapter" + n);
	}

	/** Row i of list n as the list shows it. */
	private static View row(Activity a, int n, int i) {
		ListView list = ReflectionHelpers.getField(a, "lv_home" + n);
		// Builds a fresh row with no view to recycle, using the list as the parent, so row views
		// are new on each call.
		return adapter(a, n).getView(i, null, list);
	}

	private static String title(View row) {
		return text(row, R.id.tv_title);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String body(NewsDetailActivity d) {
		// The HTML last passed to loadDataWithBaseURL, which is the page currently shown.
		return shadowOf((WebView) d.findViewById(R.id.wv_news)).getLastLoadDataWithBaseURL().data;
	}

	private Intent started() {
		// Takes the next started intent off the shadow's queue, so each call consumes one. It is
		// null when nothing was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A tap that moves the finger by 2 px. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at (100, 100) and up 80 ms later at (102, 101), so the finger barely moves.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 102, 101, 0));
	}

	/** A finger drawn across the view, from and to a share of its width (0, 0: a pull down). */
	private static void swipe(View v, float from, float to) {
		// Width at least 480. The height is three quarters of the view's, in integer maths, or 200
		// before layout. On a 480×800 view y is 600.
		float w = Math.max(v.getWidth(), 480), y = v.getHeight() > 0 ? v.getHeight() * 3 / 4 : 200;
		boolean down = from == to;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from + 10, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five equal steps 20 ms apart. From 0.9 to 0.1 on 480 px, x goes from 442 to 365.2 at
			// the first step and reaches 58.
			float x = w * (from + (to - from) * i / 5) + 10;
			// For a pull, x stays at 10 and y drops 80 px per step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, down ? y + i * 80 : y, 0));
		}
		// Lifts at 110 ms at the end point, which is 400 px below the start for a pull.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * to + 10, down ? y + 400 : y, 0));
	}
}
