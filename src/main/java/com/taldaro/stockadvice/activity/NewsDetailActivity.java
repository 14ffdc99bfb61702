/*
 * Displays one news or announcement item that arrives in the intent extras, and offers liking,
 * commenting and sharing for it. onCreate sets up the sharing SDKs and then calls initUI before
 * initAPP, because initAPP reads the bulletinBean and the views that initUI sets. Announcements
 * (isGonggao) show a hint page and offer a PDF download. Other items fetch their XML on a worker
 * thread and page through the parsed content in a WebView. Each worker Runnable reports to
 * mHandler on the UI thread through an arg1 code: 0 for article loaded, 1 for like count, 2 for
 * PDF result. The shared field bean is read by paging, discussion, like, comment and share.
 */
package com.taldaro.stockadvice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.BulletinDetailBean;
import com.taldaro.stockadvice.share.weixin.Util;
import com.taldaro.stockadvice.util.HttpDownLoader;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.CustomScrollView;
import com.taldaro.stockadvice.view.DragImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.vudroid.pdfdroid.PdfViewerActivity;

@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends Activity implements OnGestureListener,
		IWeiboHandler.Response {

	/**
	 * Intent extra keys. BULLETIN carries the BulletinBean read in initUI. TYPE carries the string
	 * that is shown in type_name and sent as columnName in the statistics JSON.
	 */
	public static final String BULLETIN = "bulletin";
	public static final String TYPE = "type";

	/**
	 * Passed to WXAPIFactory and WeiboShareSDK in onCreate. Both share buttons and the Weibo
	 * response path depend on these being registered.
	 */
	private String WX_APP_ID = "YOUR_WX_APP_ID";
	private String WB_APP_KEY = "YOUR_WB_APP_KEY";
	// 微博API
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Renders either the current page built by loadPage or the announcement hint page built in
	 * initAPP.
	 */
	private WebView webView;
	/**
	 * Container that receives one inflated image row per picture URL. loadPage re-lays it out
	 * after each page change.
	 */
	private LinearLayout linearLayout2;
	/**
	 * Parsed detail of the item. It is null until mTasks parses the fetched XML, or until initAPP
	 * fills it for an announcement. The handler, loadPage, paging, comment, like and share tasks
	 * all read it.
	 */
	private BulletinDetailBean bean;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private IWXAPI api;
	private ProgressBar progressBar;
	/**
	 * progressDialog1 covers both the article fetch and the PDF download. progressDialog2 is
	 * created only on the first call to share().
	 */
	private ProgressDialog progressDialog1, progressDialog2;
	private LinearLayout layout_change_page;
	private CustomScrollView scrollView;

	private TextView tv_title;
	private TextView tv_date;
	private TextView tv_dig;
	/**
	 * List item taken from the intent extras. It supplies the id, month, day, source and URL that
	 * every request here is built from.
	 */
	private BulletinBean bulletinBean;
	private ImageButton btn_previous;
	private ImageButton btn_next;
	private Button btn_select_page;
	private GestureDetector mGestureDetector;

	/**
	 * Current page, 1-based, kept between 1 and bean.getPage() by previousPage, nextPage and the
	 * page picker.
	 */
	private int page = 1;

	private TextView type_name;
	private String type;

	private Button btn_comment;

	private View edit_comment;
	private ImageButton edit_ok;
	private ImageButton edit_cancel;
	private EditText et_comment;
	/**
	 * mPopupWindow1 is the comment editor and mPopupWindow2 is the share sheet. Each is built on
	 * first use and then reused.
	 */
	private PopupWindow mPopupWindow1, mPopupWindow2;
	
	private View share_dialog;

	/**
	 * Written by the like worker threads and shown by handler case 1 on the UI thread. If a
	 * request fails, the value stays as it was.
	 */
	private String dig_count = "0";
	/**
	 * Set by mTasks to the XML address it fetched, and later sent as the article url in
	 * structJSON. It is null before mTasks runs.
	 */
	private String url;


	/**
	 * Created during construction on the main thread, so handleMessage runs there. That is why the
	 * workers send messages here instead of touching views themselves.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 picks the branch. What in the message differs per branch: case 2 also reads
			// msg.what.
			switch (msg.arg1) {
			case 0:
				// Runs once mTasks has parsed bean, so bean's title and pages are available from
				// here on.
				tv_title.setText(bean.getTitle());
				tv_date.setText(bulletinBean.getFrom() + "    "
						+ bulletinBean.getPubtime());
				// Always shows the first page. The page field also starts at 1, so the label and
				// the content agree.
				loadPage(1);
				// A single-page item leaves the paging bar as the layout defines it. Only
				// multi-page items get the label and the picker.
				if (bean.getPage() > 1) {
					layout_change_page.setVisibility(View.VISIBLE);
					btn_select_page.setText(page + " / " + bean.getPage());
					btn_previous.setSelected(false);
					if (bean.getPage() > 1)
						btn_next.setSelected(true);
					// One label per page. For 3 pages the labels are 第1页, 第2页 and 第3页, and
					// choosing index which means page which+1.
					final String[] choices = new String[bean.getPage()];

					for (int i = 0; i < bean.getPage(); i++) {
						choices[i] = "第" + (i + 1) + "页";
					}
					btn_select_page.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							AlertDialog dlg = new AlertDialog.Builder(
									NewsDetailActivity.this)
									.setItems(
											choices,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// which is 0-based. Choosing the page already shown
													// skips the reload: on page 2, which is 1, which
													// equals page-1, so nothing reloads.
													if (which != page - 1) {
														page = which + 1;
														loadPage(page);
													}
													// The selected state marks which arrow can still
													// move. Previous is off on page 1, and next is off
													// on the last page.
													btn_previous
															.setSelected(page != 1);

													btn_next
															.setSelected(page != bean
																	.getPage());
													dialog.dismiss();
												}
											}).create();
							dlg.show();

						}
					});
				}
				break;
			// Every path of digTasks and dcTasks sends this code, so the spinner is hidden whether
			// the request succeeded or not.
			case 1:
				tv_dig.setText(dig_count);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case 2:
				// Rebuilds the path from the same "stcn/" folder, id and ".PDF" suffix that
				// pdfTasks gives downFile. The two must be changed together.
				String SDPATH = Environment.getExternalStorageDirectory() + "/";
				File pdfFile = new File(SDPATH + "stcn/"
						+ bulletinBean.getId() + ".PDF");
				switch (msg.what) {
				// For result -1, the user gets a toast and any file at that path is removed, so a
				// later open does not pick it up.
				case -1:
					Toast.makeText(NewsDetailActivity.this, "下载出错", Toast.LENGTH_SHORT).show();
					if (pdfFile.exists())
						pdfFile.delete();
					break;
				case 0:
					showPDF(pdfFile);
					break;
				case 1:
					showPDF(pdfFile);
					break;
				}
				// Dismissed for every result code, including codes other than -1, 0 and 1, which
				// only close the dialog.
				progressDialog1.dismiss();
				mHandler.removeCallbacks(pdfTasks);
				break;
			}
		}
	};

	/**
	 * Builds the item's XML address from month, day and id under the yb directory for yanbao
	 * items, or the cms directory otherwise. For month 05, day 12 and id 123 the path ends in
	 * /05/12/123.xml. It then fetches and parses the XML into bean, and notifies the handler.
	 */
	private Runnable mTasks = new Runnable() {

		public void run() {

			// Each worker gets its own Looper so Toasts made on this thread can be created and
			// shown. Looper.loop() then processes them and returns, as the looper is told to quit
			// first, so the thread ends.
			Looper.prepare();// 主要用来初始化当前的Looper
			try {
				// Cleared first, so the statistics JSON never carries the address from an earlier
				// item.
				url = "";
				if (bulletinBean.isYanbao())
					url = "http://www.publisher.example/common/finalpage/yb/"
							+ bulletinBean.getMonth() + "/"
							+ bulletinBean.getDay() + "/"
							+ bulletinBean.getId() + ".xml";
				else
					url = "http://www.publisher.example/common/finalpage/cms/"
							+ bulletinBean.getMonth() + "/"
							+ bulletinBean.getDay() + "/"
							+ bulletinBean.getId() + ".xml";
				String strResult = NetWork.getData(url);
				Log.i("bulletin", strResult);
				bean = PullSTCNService.readContent(strResult);
				// A bare obtainMessage() has arg1 0, which is what sends it to the article-loaded
				// branch. It goes before the optional statistics request, so one that fails does not
				// keep the article from showing. When the article itself fails no message is sent,
				// so the title, body and pager stay unfilled.
				mHandler.sendMessage(mHandler.obtainMessage());

				// Statistics are sent only for non-yanbao items, as a "param" form field holding
				// structJSON's output. The reply is only logged.
				if (!bulletinBean.isYanbao()) {

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("param", structJSON()));
					Log.i("param", structJSON());
					strResult = NetWork
							.getData(
									"http://vote.publisher.example/mobile/mobilepv.jsp?interfaceName=appArticleStatistics",
									list);
					Log.i("statis", strResult);

				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				progressDialog1.dismiss();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	/**
	 * Sends a like for the item, along with a content_source summary: "【title】 ", then the first
	 * page's text, then a space and the item URL. If bean is still null, the NullPointerException
	 * is caught and only the spinner is hidden.
	 */
	private Runnable digTasks = new Runnable() {

		public void run() {
			Looper.prepare();// 主要用来初始化当前的Looper
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fromsource", bulletinBean
						.getFromsource()));
				params.add(new BasicNameValuePair("fromid", bulletinBean
						.getId()));
				params.add(new BasicNameValuePair("fromtype", "1"));

				StringBuilder sb = new StringBuilder();
				sb.append("【" + bean.getTitle() + "】 ");
				String content = bean.getContent(1);
				// Text longer than 100 characters keeps its first 99 characters and gets "..."
				// added. A 150-character page becomes 99 characters plus "...", while an
				// 80-character page is kept whole.
				if (content.length() > 100)
					content = content.substring(0, 99) + "...";
				sb.append(content);
				sb.append(" " + bulletinBean.getUrl());
				params.add(new BasicNameValuePair("content_source", sb
						.toString()));

				String strResult = NetWork
						.getData(NewsDetailActivity.this,
								"http://cy.publisher.example/news_api.php?mod=topic&code=dig",
								params);
				Log.i("dig_count", strResult);
				// Success is judged by the raw reply containing "ret":0. Only then is dig_count
				// replaced. Both branches still send code 1 so the spinner goes away.
				if (strResult.contains("\"ret\":0")) {
					dig_count = PullSTCNService.dig(strResult);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {

				// The failure path also sends code 1, so the spinner shown by dig() or initAPP is
				// always cleared.
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	/**
	 * Reads the current like count for the item without adding one. It sends only the source and
	 * id, and does not read bean, so it can run before the article has loaded.
	 */
	private Runnable dcTasks = new Runnable() {

		public void run() {
			Looper.prepare();// 主要用来初始化当前的Looper
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fromsource", bulletinBean
						.getFromsource()));
				params.add(new BasicNameValuePair("fromid", bulletinBean
						.getId()));

				String strResult = NetWork
						.getData(NewsDetailActivity.this,
								"http://cy.publisher.example/news_api.php?mod=topic&code=dig_counts",
								params);
				Log.i("dig_count", strResult);
				if (strResult.contains("\"ret\":0")) {
					dig_count = PullSTCNService.dig(strResult);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {

				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	/**
	 * Posts "title url" as a new topic. It is started only after share() has checked for a
	 * non-empty auth code. The Toasts are built on this worker thread, which is why the thread
	 * prepares its own Looper.
	 */
	private Runnable shareTasks = new Runnable() {

		public void run() {
			Looper.prepare();// 主要用来初始化当前的Looper
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", bean.getTitle()
						+ " " + bulletinBean.getUrl()));
				params.add(new BasicNameValuePair("from", "stockadvices"));

				String strResult = NetWork
						.getData(NewsDetailActivity.this,
								"http://cy.publisher.example/news_api.php?mod=topic&code=add",
								params);
				Log.i("share", strResult);
				if (strResult.contains("\"ret\":0")) {
					Toast.makeText(NewsDetailActivity.this,
							R.string.share_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewsDetailActivity.this,
							R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				progressDialog2.dismiss();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	/**
	 * Reads the editor text when the thread runs, not when the button was tapped. Submitting does
	 * not clear the field, so the text is still there the next time the popup opens.
	 */
	private Runnable commentTasks = new Runnable() {

		public void run() {
			Looper.prepare();// 主要用来初始化当前的Looper
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", et_comment
						.getEditableText().toString()));

				params.add(new BasicNameValuePair("fromid", bulletinBean
						.getId()));
				params.add(new BasicNameValuePair("fromsource", bulletinBean
						.getFromsource()));
				params.add(new BasicNameValuePair("fromtype", "1"));
				params.add(new BasicNameValuePair("type", "both"));

				StringBuilder sb = new StringBuilder();
				sb.append("【" + bean.getTitle() + "】 ");
				String content = bean.getContent(1);
				if (content.length() > 100)
					content = content.substring(0, 99) + "...";
				sb.append(content);
				sb.append(" " + bulletinBean.getUrl());
				params.add(new BasicNameValuePair("content_source", sb
						.toString()));

				String strResult = NetWork
						.getData(NewsDetailActivity.this,
								"http://cy.publisher.example/news_api.php?mod=topic&code=comment",

								params);
				Log.i("add_comment", strResult);

				if (strResult.contains("\"ret\":0")) {
					Toast.makeText(NewsDetailActivity.this,
							R.string.comment_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewsDetailActivity.this,
							R.string.comment_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				// An exception shows the same failure toast as a reply without "ret":0.
				e.printStackTrace();
				Toast.makeText(NewsDetailActivity.this,
						R.string.comment_fail, Toast.LENGTH_SHORT).show();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	/**
	 * Downloads the announcement PDF into "stcn/" as id.PDF. It hands downFile's result code to
	 * the handler as msg.what, with arg1 2 to select the PDF branch. The local url hides the field
	 * url, so the statistics address is not changed.
	 */
	private Runnable pdfTasks = new Runnable() {

		public void run() {

			Looper.prepare();// 主要用来初始化当前的Looper
			// 下载新的信批
			HttpDownLoader downloader = new HttpDownLoader();
			String url = "http://xinpi.publisher.example/finalpage/"
					+ bulletinBean.getMonth() + "/" + bulletinBean.getDay()
					+ "/" + bulletinBean.getId() + ".PDF";
			int result = downloader.downFile(url, "stcn/",
					bulletinBean.getId() + ".PDF");
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 2;
			msg.what = result;
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();// 调用该方法才执行 message
		}
	};

	private Runnable statsTasks = new Runnable() {

		public void run() {
			Looper.prepare();// 主要用来初始化当前的Looper
			structJSON();
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * Prefixes the type to the current millisecond count. For "webpage" that gives "webpage"
	 * followed by the digits; for a null type it gives the digits alone.
	 */
	private String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * requestWindowFeature must come before setContentView, because Android rejects window
	 * features once content is set. initUI must run before initAPP.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);

		// 创建微博API接口对象
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WB_APP_KEY);
		// The Weibo app is registered only when its client is installed. The share button checks
		// the same condition again before sending.
		if (mWeiboShareAPI.isWeiboAppInstalled())
			mWeiboShareAPI.registerApp();
		setContentView(R.layout.activity_news_detail);

		initUI();
		initAPP();
	}

	/**
	 * Every touch goes to the gesture detector first, so onFling sees a swipe even when the
	 * WebView or scroll view consumes it. The detector's return value is ignored, so children
	 * still receive the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Requires the intent to carry extras with BULLETIN and TYPE. Reads them, sets up the WebView,
	 * looks up the views, wires the discussion button, and creates the gesture detector.
	 */
	private void initUI() {
		progressDialog1 = new ProgressDialog(this);
		progressDialog1
				.setTitle(R.string.dialog_proc_title);
		progressDialog1
				.setMessage(getString(R.string.dialog_proc_body));

		Bundle bundle = getIntent().getExtras();
		bulletinBean = (BulletinBean) bundle.get(BULLETIN);

		type = bundle.getString(TYPE);

		webView = (WebView) findViewById(R.id.wv_news);
		// JavaScript is off because the pages shown are HTML assembled here from the parsed
		// content.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// The fully transparent background, together with the body's zero-alpha CSS background,
		// lets the layout behind show through.
		webView.setBackgroundColor(0x00000000);
		// The starting font size comes from NetWork.textsize, and loadPage applies it again on
		// every page change.
		webView.getSettings().setDefaultFontSize(
				NetWork.textsize(NewsDetailActivity.this));

		Log.i("textSize", NetWork.textsize(NewsDetailActivity.this) + "");

		linearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		progressBar = (ProgressBar) findViewById(R.id.rectangleProgressBar);

		scrollView = (CustomScrollView) findViewById(R.id.scrollView);

		layout_change_page = (LinearLayout) findViewById(R.id.layout_change_page);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_dig = (TextView) findViewById(R.id.tv_dig);

		btn_previous = (ImageButton) findViewById(R.id.btn_previous);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_select_page = (Button) findViewById(R.id.btn_select_page);

		type_name = (TextView) findViewById(R.id.type_name);
		type_name.setText(type);
		
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setText("讨论");
		btn_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads bean: an article's is set once mTasks has loaded it, an announcement's
				// in initAPP. Until then the tap does nothing.
				if (bean == null)
					return;
				Intent intent=new Intent(NewsDetailActivity.this, CommentActivity.class);
				intent.putExtra(CommentActivity.ID, bulletinBean.getId());
				intent.putExtra(CommentActivity.SOURCE, bulletinBean.getFromsource());
				
				// The same "【title】 content... url" summary as digTasks, so a text longer than 100
				// characters becomes its first 99 plus "...".
				StringBuilder sb = new StringBuilder();
				sb.append("【" + bean.getTitle() + "】 ");
				String content = bean.getContent(1);
				if (content.length() > 100)
					content = content.substring(0, 99) + "...";
				sb.append(content);
				sb.append(" " + bulletinBean.getUrl());
				
				intent.putExtra(CommentActivity.CONTENT, sb.toString());
				intent.putExtra(CommentActivity.TITLE, bean.getTitle());
				startActivity(intent);
			}
		});
		mGestureDetector = new GestureDetector(this, this);
	}

	/**
	 * Without an active network it only shows a toast. No request starts, bean stays null, and the
	 * taps that depend on bean do nothing or fail quietly.
	 */
	private void initAPP() {
		if (NetWork.checkActiveNetwork(NewsDetailActivity.this)) {

			// The gonggao path never fetches the article body. It shows the title, a formatted
			// time and a hint page, and offers the PDF download layout instead. bean takes the
			// list's title and abstract, for discussion, like, comment and share.
			if (bulletinBean.isGonggao()) {

				bean = new BulletinDetailBean();
				bean.setTitle(bulletinBean.getTitle());
				bean.setContent(bulletinBean.getAbstract());
				tv_title.setText(bulletinBean.getTitle());
				try {
					SimpleDateFormat myFmt = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// getTimestamp is read as milliseconds since the epoch and formatted in the
					// device's default time zone.
					Date date = new Date(bulletinBean.getTimestamp());
					tv_date.setText(myFmt.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				RelativeLayout layout_download = (RelativeLayout) findViewById(R.id.RelativeLayout1);
				layout_download.setVisibility(View.VISIBLE);

				StringBuilder strBuilder = new StringBuilder();
				strBuilder
						.append("<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')}");
				strBuilder
						.append(" body{font-family:MSFont; color:#2E2E2E; background-color:rgba(221, 221, 221, 0);}</style></head>");
				strBuilder.append("<body style='line-height:150%'>");
				strBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				strBuilder.append(getResources().getString(
						R.string.yuanwen_hint));
				strBuilder.append("</body></html>");
				webView.loadDataWithBaseURL("about:blank",
						strBuilder.toString(), "text/html", "utf-8", null);
			}

			else {
				// Dismissed in mTasks' finally block, whether the fetch succeeded or not.
				progressDialog1.show();

				new Thread(mTasks).start();

				// Adds one row per picture URL, in list order, before any image has arrived. A row
				// stays empty when getBitmap returns null.
				for (String url : bulletinBean.getPicUrl()) {

					LinearLayout layout_image = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.image_view, null);
					ImageView img = (ImageView) layout_image.getChildAt(0);

					linearLayout2.addView(layout_image);

					DownloadImageTask task = new DownloadImageTask(img);
					task.execute(url);
				}
			}

			// Runs for both kinds of item. The spinner shown here is hidden by handler case 1 when
			// the count comes back.
			new Thread(dcTasks).start();
			progressBar.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(NewsDetailActivity.this, R.string.setNetwork, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Fetches one bitmap in the background and, back on the UI thread, places it in its row's
	 * ImageView. It then makes that image open a full-screen zoom popup when tapped.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imgview;

		public DownloadImageTask(ImageView imgview) {
			this.imgview = imgview;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			return NetWork.getBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if (result != null) {
				imgview.setImageBitmap(result);
				imgview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						View popup_image = getLayoutInflater().inflate(
								R.layout.popup_image, null);

						// Full-screen and focusable. With a background drawable set, the popup
						// receives the back key and outside touches.
						final PopupWindow popupWindow = new PopupWindow(
								popup_image, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, true);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());

						popupWindow
								.setAnimationStyle(R.style.PopupAnimation);

						WindowManager wm = getWindowManager();
						int window_width = wm.getDefaultDisplay().getWidth();
						int window_height = wm.getDefaultDisplay().getHeight();

						DragImageView img_popup = (DragImageView) popup_image
								.findViewById(R.id.img_popup);
						// DragImageView is given the screen size and the activity before the
						// bitmap is set.
						img_popup.setScreen_W(window_width);
						img_popup.setScreen_H(window_height);
						img_popup.setmActivity(NewsDetailActivity.this);

						img_popup.setImageBitmap(result);

						popupWindow.showAtLocation(imgview, Gravity.NO_GRAVITY, 0,
								0);
						// A touch counts as a tap when ACTION_UP lands under 5 px from the
						// ACTION_DOWN point on both axes, and a tap closes the popup. Down at
						// (100,200) with up at (103,198) closes it. Up at (110,200) returns false,
						// so the event goes on to the image for dragging.
						popupWindow.setTouchInterceptor(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									touch_x = event.getX();
									touch_y = event.getY();
								}

								if (event.getAction() == MotionEvent.ACTION_UP
										&& Math.abs(touch_x - event.getX()) < 5
										&& Math.abs(touch_y - event.getY()) < 5) {
									popupWindow.dismiss();
									return true;
								}
								return false;
							}
						});

					}
				});
			}

		}
	}

	/**
	 * Position of the last ACTION_DOWN in a zoom popup, compared with the ACTION_UP position
	 * above.
	 */
	private float touch_x, touch_y;

	/**
	 * The parameter hides the field page, and callers pass the field. Each "<p>" gains eight
	 * non-breaking spaces as a first-line indent: "<p>Hi" becomes "<p>" plus eight &nbsp; then
	 * "Hi". Each raw U+00A0 becomes two &nbsp; entities. The body is wrapped in HTML that uses the
	 * bundled MSYH.TTF font.
	 */
	private void loadPage(int page) {

		String content = bean.getContent(page).replaceAll("<p>",
				"<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

		StringBuilder strBuilder = new StringBuilder();
		strBuilder
				.append("<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')}");
		strBuilder
				.append(" body{font-family:MSFont; color:#2E2E2E; background-color:rgba(221, 221, 221, 0);}</style></head>");

		strBuilder.append("<body style='line-height:150%'>");
		content = content.replaceAll(String.valueOf('\u00A0'), "&nbsp;&nbsp;");
		strBuilder.append(content);
		strBuilder.append("</body></html>");
		webView.loadDataWithBaseURL("about:blank", strBuilder.toString(),
				"text/html", "utf-8", null);
		linearLayout2.requestLayout();
		// Keeps the "N / total" label in step with whichever path changed the page.
		btn_select_page.setText(page + " / " + bean.getPage());
		// Scrolls back to the WebView's top, so a new page starts at its beginning rather than
		// where the old page was left.
		scrollView.smoothScrollTo(0, webView.getTop());
		
		WebSettings ws = webView.getSettings();
		ws.setDefaultFontSize(NetWork.textsize(NewsDetailActivity.this));

	}

	/**
	 * Starts a like request and shows the spinner, which handler case 1 hides.
	 */
	public void dig(View v) {
		new Thread(digTasks).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * Confirms before downloading. Only the button labelled alert_download_ok starts pdfTasks
	 * under progressDialog1, which the handler's PDF branch dismisses.
	 */
	public void adobe(View v) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.check_download)
				.setNegativeButton(R.string.alert_download_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								progressDialog1.show();
								new Thread(pdfTasks).start();
							}
						})
				.setPositiveButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Does nothing below page 1, then updates the arrows. Going from page 2 of 3 to page 1 turns
	 * previous off and leaves next on.
	 */
	public void previousPage(View v) {
		if (page > 1) {
			page--;
			loadPage(page);

		}
		if (page == 1)
			btn_previous.setSelected(false);

		if (page < bean.getPage())
			btn_next.setSelected(true);
	}

	/**
	 * Stops at the last page. Going from page 2 of 3 to page 3 turns next off and previous on.
	 */
	public void nextPage(View v) {
		if (page < bean.getPage()) {
			page++;

			loadPage(page);
		}
		if (page == bean.getPage())
			btn_next.setSelected(false);

		if (page > 1)
			btn_previous.setSelected(true);

	}

	/**
	 * Builds the share sheet and its listeners once, then shows it at the bottom of the screen on
	 * each call.
	 */
	@SuppressWarnings("deprecation")
	public void share(View v) {

		if (share_dialog == null) {
			share_dialog = getLayoutInflater().inflate(R.layout.share, null);

			mPopupWindow2 = new PopupWindow(share_dialog,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow2.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow2.setAnimationStyle(R.style.PopupAnimation);

			progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage(getString(R.string.sharing));

			ImageButton btn_share = (ImageButton) share_dialog
					.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The in-app share needs a non-empty auth code. Without one, a login toast
					// appears and the sheet stays open.
					if (TextUtils.isEmpty(NetWork
							.getAuthCode(NewsDetailActivity.this)))
						Toast.makeText(NewsDetailActivity.this,
								R.string.please_login, Toast.LENGTH_SHORT).show();
					else {
						progressDialog2.show();
						new Thread(shareTasks).start();
						mPopupWindow2.dismiss();
					}

				}
			});
			Button btn_cancel = (Button) share_dialog
					.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mPopupWindow2.dismiss();
				}
			});


			ImageButton btn_share_sinaButton = (ImageButton) share_dialog
					.findViewById(R.id.btn_share_sina);
			ImageButton btn_share_wxButton = (ImageButton) share_dialog
					.findViewById(R.id.btn_share_wx);
			ImageButton btn_share_frButton = (ImageButton) share_dialog
					.findViewById(R.id.btn_share_fr);
			ImageButton btn_share_dxButton = (ImageButton) share_dialog
					.findViewById(R.id.btn_share_dx);
			ImageButton btn_share_emButton = (ImageButton) share_dialog
					.findViewById(R.id.btn_share_em);
			
			// Shares the item as a webpage object with its title, abstract, app icon thumbnail and
			// URL. The request is identified by the current millisecond count, and the client's
			// answer comes back through onNewIntent to onResponse.
			btn_share_sinaButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mWeiboShareAPI.isWeiboAppInstalled()) {
						Toast.makeText(NewsDetailActivity.this,
								R.string.weibosdk_demo_toast_uninstall_client,
								Toast.LENGTH_LONG).show();
					} else {
						WeiboMessage mWeiboMessage = new WeiboMessage();
						WebpageObject mMediaObject = new WebpageObject();

						mMediaObject.identify = Utility.generateGUID();
						mMediaObject.title = bulletinBean.getTitle();
						mMediaObject.description = bulletinBean.getAbstract();
						// 设置 Bitmap 类型的缩略图
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);
						mMediaObject.setThumbImage(bmp);
						mMediaObject.actionUrl = bulletinBean.getUrl();
						mMediaObject.defaultText = bulletinBean.getTitle();
						mWeiboMessage.mediaObject = mMediaObject;

						// 初始化从第三方到微博的消息请求
						SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
						// 用transaction唯一标识一个请求
						request.transaction = String.valueOf(System
								.currentTimeMillis());
						request.message = mWeiboMessage;

						// 发送请求消息到微博，唤起微博分享界面
						mWeiboShareAPI.sendRequest(request);

					}
				}
			});

			// Sends to a single chat (WXSceneSession). After handing the request to the app, it
			// closes the sheet and finishes this activity.
			btn_share_wxButton.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (!api.isWXAppInstalled()) {
						Toast.makeText(NewsDetailActivity.this, R.string.weixinsdk_demo_toast_uninstall_client, Toast.LENGTH_LONG)
								.show();
					} else {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = bulletinBean.getUrl();
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = bulletinBean.getTitle();
						msg.description = bulletinBean.getAbstract();
						Bitmap thumb = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);
						msg.thumbData = Util.bmpToByteArray(thumb, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);

						mPopupWindow2.dismiss();
						finish();
					}
				}
			});

			// Same message as the chat share, but sent to the timeline scene. It too finishes the
			// activity afterwards.
			btn_share_frButton.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (!api.isWXAppInstalled()) {
						Toast.makeText(NewsDetailActivity.this, R.string.weixinsdk_demo_toast_uninstall_client, Toast.LENGTH_LONG)
								.show();
					} else {

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = bulletinBean.getUrl();
						WXMediaMessage msg = new WXMediaMessage(webpage);

						msg.title = bulletinBean.getTitle();
						msg.description = bulletinBean.getAbstract();
						Bitmap thumb = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);
						msg.thumbData = Util.bmpToByteArray(thumb, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;

						api.sendReq(req);

						mPopupWindow2.dismiss();
						finish();
					}
				}
			});

			// Opens the SMS composer with the body "title:url".
			btn_share_dxButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("sms_body", bulletinBean.getTitle() + ":"
							+ bulletinBean.getUrl());
					startActivity(intent);
				}
			});

			// Opens a mail composer with the title as the subject and "abstract:url" as the body.
			btn_share_emButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent(Intent.ACTION_SENDTO);

					data.setData(Uri.parse("mailto:接收邮件地址"));

					data.putExtra(Intent.EXTRA_SUBJECT, bulletinBean.getTitle());

					data.putExtra(Intent.EXTRA_TEXT, bulletinBean.getAbstract()
							+ ":" + bulletinBean.getUrl());

					startActivity(data);
				}
			});
		}
		mPopupWindow2.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Requires a non-empty auth code. The editor popup is built once, with the soft keyboard
	 * allowed to resize it, and reused on later calls.
	 */
	public void editComment(View v) {

		if (TextUtils.isEmpty(NetWork.getAuthCode(NewsDetailActivity.this)))
			Toast.makeText(NewsDetailActivity.this, R.string.login_to_comment,
					Toast.LENGTH_SHORT).show();
		else {
			if (edit_comment == null) {
				edit_comment = getLayoutInflater().inflate(
						R.layout.edit_comment, null);

				mPopupWindow1 = new PopupWindow(edit_comment,
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

				mPopupWindow1.setBackgroundDrawable(new BitmapDrawable());

				mPopupWindow1.setOutsideTouchable(true);

				mPopupWindow1.setAnimationStyle(R.style.PopupAnimation);

				mPopupWindow1
						.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				mPopupWindow1
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				et_comment = (EditText) edit_comment
						.findViewById(R.id.et_comment);
				edit_ok = (ImageButton) edit_comment.findViewById(R.id.edit_ok);
				edit_cancel = (ImageButton) edit_comment
						.findViewById(R.id.edit_cancel);
				TextView edit_titlestr = (TextView) edit_comment
						.findViewById(R.id.edit_titlestr);

				et_comment.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					// The OK button's selected state follows whether the field holds any text.
					public void afterTextChanged(Editable s) {
						if (s.length() == 0)
							edit_ok.setSelected(false);
						else
							edit_ok.setSelected(true);

					}
				});

				edit_ok.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Empty text is refused with a toast and the popup stays open. Otherwise
						// commentTasks starts and the popup closes.
						if (!TextUtils.isEmpty(et_comment.getText())) {

							new Thread(commentTasks).start();
							if (mPopupWindow1.isShowing())
								mPopupWindow1.dismiss();

						} else {
							Toast.makeText(NewsDetailActivity.this,
									R.string.comment_null, Toast.LENGTH_SHORT).show();
						}
					}

				});

				edit_cancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (mPopupWindow1.isShowing())
							mPopupWindow1.dismiss();

						// Cancel is the only path that empties the field.
						et_comment.setText("");
					}
				});
			}

			mPopupWindow1.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			et_comment.setFocusable(true);
			// Waits 100 ms after showing the popup before asking for the soft keyboard on
			// et_comment.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_comment, 0);
				}
			}, 100);

		}

	}

	/**
	 * Opens the downloaded file in PdfViewerActivity by naming that class explicitly, with the
	 * file URI as the intent data.
	 */
	private void showPDF(File file) {
		Uri pdf = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW, pdf);
		intent.setClass(getApplication(), PdfViewerActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A left-to-right swipe closes the screen with a slide animation when it covers more than 200
	 * px horizontally, drifts under 150 px vertically and moves faster than 100 px/s. From
	 * (50,300) to (300,350) at 800 px/s gives dx 250 and dy 50, so it closes. Right-to-left swipes
	 * have negative dx and never close it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 150
				&& Math.abs(velocityX) > 100) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Builds the statistics JSON: app, OS, version, network, model and device fields, plus an
	 * article object. Fields are added in order, so an exception stops at that point. If
	 * getVersionName throws, only appName, os and osVersion remain. If bean is null, "article" is
	 * left out.
	 */
	private String structJSON() {
		JSONObject param = new JSONObject();
		try {
			param.put("appName", "stockAdvices");
			param.put("os", "Android");
			param.put("osVersion", Build.VERSION.RELEASE);
			param.put("appVersion", getVersionName());
			param.put("networkState", getWifiState());
			param.put("deviceModel", Build.MODEL);
			param.put("deviceToken", getIMIE());

			JSONObject article = new JSONObject();
			article.put("title", bean.getTitle());
			article.put("id", bulletinBean.getId());
			article.put("dataSource", bulletinBean.getFromsource());
			article.put("columnName", type);
			article.put("url", url);
			article.put("pubDate", bulletinBean.getPubtime());

			param.put("article", article);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param.toString();
	}

	/**
	 * Reads versionName for this package. A lookup failure reaches structJSON, which catches it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Looks at whether the Wi-Fi radio is enabled, not whether a connection is active.
	 */
	private String getWifiState() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Every other state, including no network, is reported as "EDGE".
		if (null != wifiManager && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return "WIFI";
		} else {
			return "EDGE";
		}
	}

	/**
	 * Returns TelephonyManager.getDeviceId(), which structJSON sends as deviceToken.
	 */
	private String getIMIE() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Called through handleWeiboResponse in onNewIntent. Codes 0, 1 and 2 show the success,
	 * canceled and failed toasts that their resource names describe, the last with the SDK's error
	 * message. Any other code shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this,
					R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG)
					.show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

}
