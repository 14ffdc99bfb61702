/*
 * Shows one question with its answers: the question as a list header and the answers as rows,
 * loaded page by page from a community API, with ways to post an answer and to send a ding for a
 * reply. Network calls run on plain threads or an AsyncTask and report back through mHandler,
 * whose arg1 picks the UI step: 0 rebuilds header, footer and adapter, 1 starts a new pull-down
 * update, 2 refreshes a ding count, and -1 ends a failed refresh. The fields question, list and
 * lastAnswerTid are shared between those workers and the UI thread. requestQuestionInfoAPI(true)
 * must run before any load-more, because the paging footer only appears after a first page whose
 * hasnext is 1.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.bean.CyKnowAnswerBean;
import com.taldaro.stockadvice.bean.CyKnowAskBean;
import com.taldaro.stockadvice.util.FileUtils;
import com.taldaro.stockadvice.util.GetFullTextTask;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.PullDownListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CyKnowDetailActivity extends Activity implements
		GestureDetector.OnGestureListener, PullDownListView.OnRefreshListener {
	/**
	 * Intent extra key under which the caller passes the question id; initUI reads it into askid.
	 */
	public static String ASK_ID = "askid";
	/**
	 * Page size sent as the perpage parameter on every question request.
	 */
	public static final int PER_PAGE = 20;

	private String askid = "";
	private View mListHeader;
	private View mListFooter;
	private ProgressBar loadMoreGIF;
	private ListView lv_home;
	private PullDownListView mPullDownView; // 下拉刷新

	private List<CyKnowAnswerBean> list;
	private CommentAdapter cAdapter;

	private CyKnowAskBean question;
	private CyKnowAnswerBean answer;
	/**
	 * Sort value from the last page received. It is sent as sortFieldValue when loading more, and
	 * it stays 0 until a non-empty page arrives.
	 */
	private long lastAnswerTid = 0l;
	/**
	 * Id of the answer whose ding is in flight. A row click writes it on the UI thread, and
	 * dingTasks reads it on its worker thread.
	 */
	private long tid = 0l;
	private GetMoreTask mGetMoreTask;
	/**
	 * Row view that the next case-2 handler message updates; it is set together with tid.
	 */
	private TextView tv_ding;

	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cyknow_detail);
		initUI();
		// The first load starts 500 ms after creation by asking the pull-down view to update.
		// replyTasks reuses the same call through handler case 1.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPullDownView.scrollToUpdate(true);
			}
		}, 500);

	}

	private void initUI() {
		Bundle extra = getIntent().getExtras();
		// If the key is absent, askid becomes null, and requestQuestionInfoAPI then makes no
		// request.
		askid = extra.getString(ASK_ID);

		mPullDownView = (PullDownListView) findViewById(R.id.pulldownview);
		mPullDownView.setRefreshListener(this);
		mPullDownView.setMore(false);

		lv_home = mPullDownView.mListView;

		mGestureDetector = new GestureDetector(this, this);
		// Touches are fed to the gesture detector for the swipe-back in onFling. Returning false
		// leaves the event to the list, so scrolling still works.
		lv_home.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		Button btn_edit_comment = (Button) this
				.findViewById(R.id.btn_edit_comment);
		btn_edit_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answering only works once the first load has set question, because replyTasks
				// needs its ask tid.
				if (question != null)
					editComment(v);
			}
		});
	}

	public void goBack(View v) {
		finish();
	}

	private PopupWindow popupWindow;
	private View edit_comment;
	private EditText et_comment;
	private ImageButton edit_ok;
	private ImageButton edit_cancel;
	public static final int LOGIN = 101;

	public void editComment(View v) {
		// An empty auth code opens the login screen for result with request code LOGIN, and the
		// popup is not shown.
		if (NetWork.getAuthCode(this).equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN);
		} else {
			// The popup and its listeners are built once and reused, so typed text stays in
			// et_comment across openings unless cancel clears it.
			if (edit_comment == null) {
				edit_comment = getLayoutInflater().inflate(
						R.layout.edit_comment, null);
				popupWindow = new PopupWindow(edit_comment,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popupWindow
						.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				et_comment = (EditText) edit_comment
						.findViewById(R.id.et_comment);

				edit_ok = (ImageButton) edit_comment
						.findViewById(R.id.edit_ok);
				edit_cancel = (ImageButton) edit_comment
						.findViewById(R.id.edit_cancel);
				TextView tv = (TextView) edit_comment
						.findViewById(R.id.edit_titlestr);
				tv.setText("我的回答");

				et_comment.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The selected state of the confirm button mirrors whether any text is
						// present.
						if (s.length() == 0)
							edit_ok.setSelected(false);
						else
							edit_ok.setSelected(true);
					}
				});

				edit_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Non-empty text is posted on a new thread by replyTasks, which reads
						// et_comment itself. The popup closes at once, without waiting for the
						// result.
						if (!TextUtils.isEmpty(et_comment.getText())) {
							Thread t = new Thread(replyTasks);
							t.start();
							if (popupWindow.isShowing())
								popupWindow.dismiss();
						} else {
							Toast.makeText(CyKnowDetailActivity.this,
									R.string.comment_null, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

				edit_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing())
							popupWindow.dismiss();
						et_comment.setText("");
					}
				});
			}

			popupWindow
					.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);

			et_comment.setFocusable(true);

			// 延时弹出软键盘
			Timer timer = new Timer();
			// The task runs on the Timer's own thread 100 ms after the popup is shown, then asks
			// the input method to show the keyboard for et_comment.
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_comment, 0);
				}

			}, 100);
		}

	}

	@Override
	public void onRefresh() {
		// Each pull-down refresh starts a new thread that reloads the first page through mTasks.
		Thread t = new Thread(mTasks);
		t.start();
	}

	private void setListViewHeader() {
		// The header is inflated and added once, as non-selectable; later refreshes only rewrite
		// its texts from the current question.
		if (mListHeader == null) {
			mListHeader = View.inflate(this, R.layout.cyknow_detail_question,
					null);
			lv_home.addHeaderView(mListHeader, null, false);
		}
		TextView tv = (TextView) mListHeader.findViewById(R.id.cyzd_question_content);
		tv.setText(question.getAsk_content());

		TextView tv1 = (TextView) mListHeader.findViewById(R.id.cyzd_question_date);
		tv1.setText(question.getAsk_dateline());

		TextView tv2 = (TextView) mListHeader.findViewById(R.id.cyzd_question_count);
		// A missing answer count is shown as 0 followed by the label.
		String s = question.getAsk_answerCount() != null ? question
				.getAsk_answerCount() : "0";
		tv2.setText(s + getString(R.string.cyzd_answer_num_label));
	}

	private void setupListFooter() {
		// The footer exists only while the server reports more pages. GetMoreTask removes it and
		// nulls mListFooter when hasnext becomes 0.
		mListFooter = View.inflate(this, R.layout.listview_footer, null);
		lv_home.addFooterView(mListFooter, null, false);
		mListFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreGIF.setVisibility(View.VISIBLE);
				// A click while a GetMoreTask is still running only shows the progress bar, so at
				// most one page request from here is in flight.
				if (mGetMoreTask == null
						|| mGetMoreTask.getStatus() != GetMoreTask.Status.RUNNING) {
					mGetMoreTask = new GetMoreTask();
					// 开始执行后台任务
					mGetMoreTask.execute();
				}
			}
		});
		loadMoreGIF = (ProgressBar) mListFooter.findViewById(R.id.rectangleProgressBar);
	}

	/**
	 * Adapter over the shared answer list. It holds the same list object, so GetMoreTask's addAll
	 * followed by notifyDataSetChanged is enough to show new rows.
	 */
	class CommentAdapter extends BaseAdapter {

		private List<CyKnowAnswerBean> list;
		private LayoutInflater inflater;
		private Context context;

		public CommentAdapter(Context c, List<CyKnowAnswerBean> list) {
			this.context = c;
			this.list = list;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView tv_icon;
			TextView tv_nickname;
			TextView tv_dateline;
			TextView tv_content;
			TextView tv_ding;
			LinearLayout cyzd_answer_box;
			TextView tv_from_string;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0) {
				return null;
			}

			try {
				final CyKnowAnswerBean bean = list.get(position);
				ViewHolder holder = null;

				if (convertView == null) {
					// 使用行的布局文件来做为该条目的视图
					convertView = inflater.inflate(
							R.layout.cyknow_detail_answer, null);
					holder = new ViewHolder();
					holder.cyzd_answer_box = (LinearLayout) convertView.findViewById(R.id.cyzd_answer_box);
					holder.tv_from_string = (TextView) convertView
							.findViewById(R.id.cyzd_answer_from_string);
					holder.tv_dateline = (TextView) convertView
							.findViewById(R.id.cyzd_answer_date);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.cyzd_answer_content);
					holder.tv_ding = (TextView) convertView
							.findViewById(R.id.cyzd_answer_ding);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The first row gets 18 dp of top padding, converted to pixels through
				// FileUtils.dip2px.
				if (position == 0) {
					holder.cyzd_answer_box.setPadding(0, FileUtils.dip2px(context, 18), 0, 0);
				}
				
				holder.tv_from_string.setText(bean.getAnswer_from_string());

				// addtime is Unix seconds, multiplied by 1000L to get milliseconds. Another day
				// shows month and day, e.g. 03月\n15日. The same day in another hour shows hour and
				// minute, e.g. 09时\n30分. The same hour shows the minute field of the elapsed time:
				// 300000 ms elapsed gives 05分\n钟前 in a whole-hour time zone. A value above
				// 2147483647 makes parseInt throw; the outer catch logs it and the row is returned
				// as far as it was filled.
				String addtime = bean.getAnswer_addtime().trim();
				if (addtime != null && !addtime.equals("")) {
					int addtime_int = Integer.parseInt(addtime);
					SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat dd = new SimpleDateFormat("dd");
					SimpleDateFormat MM = new SimpleDateFormat("MM");
					SimpleDateFormat HH = new SimpleDateFormat("HH");
					SimpleDateFormat mm = new SimpleDateFormat("mm");
					addtime = YMD.format(new Date(addtime_int * 1000L));
					if (addtime.equals(YMD.format(new Date()))) {
						addtime = HH.format(new Date(addtime_int * 1000L));
						if (addtime.equals(HH.format(new Date()))) {
							long date_int = new Date().getTime();
							date_int = date_int - (addtime_int * 1000L);
							addtime = mm.format(new Date(date_int)) + "分\n钟前";
						} else
							addtime = HH.format(new Date(addtime_int * 1000L))
									+ "时\n"
									+ mm.format(new Date(addtime_int * 1000L))
									+ "分";
					} else {
						addtime = MM.format(new Date(addtime_int * 1000L))
								+ "月\n"
								+ dd.format(new Date(addtime_int * 1000L))
								+ "日";
					}
					holder.tv_dateline.setText(addtime);
				}

				long longtextid = 0l;
				// The displayed text is "nickname: content", or empty when the answer has no
				// content.
				String content = TextUtils.isEmpty(bean.getAnswer_content()) ? ""
						: (bean.getAnswer_nickname() + ": " + bean.getAnswer_content());
				// A missing or unparsable long-text id leaves longtextid at 0, which means the row
				// gets no full-text link.
				try {
					if (!TextUtils.isEmpty(bean.getAnswer_longtextid())) {
						longtextid = Long.parseLong(bean.getAnswer_longtextid());
					}
				} catch(Exception e) {}
				if (longtextid > 0l) {
					holder.tv_content.setVisibility(View.VISIBLE);
					content = content + "...";
				}
				
				SpannableStringBuilder sp = new SpannableStringBuilder(content);
				// Colors the nickname plus the following colon (length + 1 characters). For
				// nickname "abc", indices 0 to 3 are colored, which is "abc:".
				sp.setSpan(
						new ForegroundColorSpan(context.getResources()
								.getColor(R.color.font_lightblue)),
						0,
						bean.getAnswer_nickname().length() + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				if (longtextid > 0l) {
					ClickableSpan clickSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							showLongTextViewer(widget, bean);
						}
					};
					
					// The clickable range is the last six characters: the final three of the
					// answer text plus the appended "...". Tapping it opens showLongTextViewer for
					// this row's bean.
					sp.setSpan(clickSpan, content.length() - 6, content.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								
					holder.tv_content.setText(sp);
					holder.tv_content.setLinkTextColor(context.getResources().getColor(
							R.color.font_lightblack));
					// LinkMovementMethod is what lets the ClickableSpan receive taps.
					holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				} else
					holder.tv_content.setText(sp);
			
				// An empty count and "0" both show as (0).
				String s = (TextUtils.isEmpty(bean.getAnswer_digcounts()) || "0"
						.equals(bean.getAnswer_digcounts())) ? "(0)"
						: ("(" + bean.getAnswer_digcounts() + ")");
				holder.tv_ding.setText(s);
				
				final ViewHolder holder1 = holder;
				// A new listener is set on every bind and captures this row's bean and holder, so
				// a recycled view always dings the bean it currently shows.
				holder.tv_ding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetWork.getAuthCode(CyKnowDetailActivity.this).equals("")) {
							Intent intent = new Intent(CyKnowDetailActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, LOGIN);
						} else {
							// An unparsable answer tid is caught here, tid is reset to 0, and no
							// request is sent.
							try {
								String id = bean.getAnswer_tid();
								if (id != null && id.length() > 0) {
									tid = Long.parseLong(id);
									if (tid > 0) {
										// tid and tv_ding are single shared fields, so a second
										// click before dingTasks finishes retargets both.
										tv_ding = holder1.tv_ding;
										Thread t = new Thread(dingTasks);
										t.start();
									}
								}
							} catch (Exception e) {
								tid = 0l;
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private PopupWindow longtextViewer;
		private TextView longtext_close;
		private TextView longtext_date;
		private TextView longtext_nickname;
		private WebView longtext_content;

		/**
		 * Full-screen popup that renders an answer's long text in a WebView. It is built on first
		 * use and reused afterwards; any exception in this method is swallowed, and then the popup
		 * does not appear.
		 */
		protected void showLongTextViewer(View view, CyKnowAnswerBean bean) {
			try {
				String content = TextUtils.isEmpty(bean.getAnswer_content()) ? ""
						: bean.getAnswer_content();
				if (longtextViewer == null) {
					View full_text = getLayoutInflater().inflate(R.layout.full_text,
							null, true);
					longtextViewer = new PopupWindow(full_text,
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
							true);
					longtextViewer.setBackgroundDrawable(new BitmapDrawable());
					longtextViewer.setOutsideTouchable(false);
					longtextViewer.setAnimationStyle(R.style.PopupAnimation);

					longtext_date = (TextView) full_text.findViewById(R.id.tv_date);
					longtext_nickname = (TextView) full_text
							.findViewById(R.id.tv_nickname);
					longtext_content = (WebView) full_text
							.findViewById(R.id.wv_full_text);
					longtext_close = (TextView) full_text
							.findViewById(R.id.tv_close);

					// JavaScript is off, and shouldOverrideUrlLoading returns true, so links
					// inside the loaded HTML do not navigate.
					longtext_content.getSettings().setJavaScriptEnabled(false);
					longtext_content.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							return true;
						}
					});
					longtext_content.setVerticalScrollBarEnabled(false);
					longtext_content.setBackgroundColor(0);
					longtext_content.getSettings().setDefaultFontSize(18);

					longtext_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							longtextViewer.dismiss();
						}
					});
				}

				longtext_date.setText(bean.getAnswer_dateline());
				longtext_nickname.setText(bean.getAnswer_nickname());
	
				// A non-null result from NetWork.getFullText is shown directly. On null, the short
				// answer content is shown, and GetFullTextTask is started with the answer tid and
				// this WebView.
				String full_content = NetWork.getFullText(bean.getAnswer_tid());
				if (full_content != null) {
					// The HTML wrapper applies a bundled font, 200% line height and eight
					// non-breaking spaces as a first-line indent. Each U+00A0 character in the
					// text is replaced by two &nbsp; entities.
					full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} " +
							"body{font-family:MSFont}</style></head><body style='line-height:200%'>" +
							"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + 
							 full_content.replaceAll(String.valueOf('\u00a0'), "&nbsp;&nbsp;") + "</body></html>";
					longtext_content.loadDataWithBaseURL("about:blank",
							full_content, "text/html", "utf-8", null);
					longtext_content.setBackgroundColor(0);
				} else {
					full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} " +
							"body{font-family:MSFont}</style></head><body style='line-height:200%'>" +
							"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + 
							 content.replaceAll(String.valueOf('\u00a0'), "&nbsp;&nbsp;") + "</body></html>";
					longtext_content.loadDataWithBaseURL("about:blank",
							full_content, "text/html", "utf-8", null);
					longtext_content.setBackgroundColor(0);
					GetFullTextTask task = new GetFullTextTask(bean.getAnswer_tid(), longtext_content);
					task.execute();
				}
				longtextViewer.showAtLocation(view.getRootView(),
						Gravity.CENTER, 0, 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the UI thread through handler case 2, using the answer that dingTasks parsed. Unlike
	 * the rows, an empty or zero count shows empty text here instead of (0).
	 */
	private void updateDingTextView() {
		String s = (TextUtils.isEmpty(answer.getAnswer_digcounts()) || "0"
				.equals(answer.getAnswer_digcounts())) ? ""
				: ("(" + answer.getAnswer_digcounts() + ")");
		tv_ding.setText(s);
	}

	// 灵活处理不同线程带来的UI事件
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 picks the step. A plain obtainMessage, as sent by requestQuestionInfoAPI(true),
			// carries arg1 0.
			switch (msg.arg1) {
			case 0: {
				if (question != null)
					setListViewHeader();

				// The footer is added once, and only when a first page reports hasnext 1.
				if (mListFooter == null && question != null
						&& question.getHasnext() == 1)
					setupListFooter();

				// Each first-page load gets a fresh adapter over the current list.
				cAdapter = new CommentAdapter(CyKnowDetailActivity.this, list);
				lv_home.setAdapter(cAdapter);
				mPullDownView.onRefreshComplete();
				break;
			}
			case 1: {
				mPullDownView.scrollToUpdate(true);
				break;
			}
			case 2: {
				updateDingTextView();
				break;
			}
			case -1: {
				mPullDownView.onRefreshComplete();
				break;
			}
			}
		}
	};

	/**
	 * Loads the next page off the UI thread and appends it on the UI thread in onPostExecute.
	 */
	class GetMoreTask extends AsyncTask<Void, Integer, List> {
		@Override
		protected List doInBackground(Void... arrays) {
			List list = null;
			try {
				// Exceptions are logged and give a null result, which onPostExecute reports with
				// the no-more toast.
				list = requestQuestionInfoAPI(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			loadMoreGIF.setVisibility(View.GONE);
			if (result != null) {
				// hasnext here comes from the page just fetched, because requestQuestionInfoAPI
				// overwrote question.
				if (question != null && question.getHasnext() == 0) {
					lv_home.removeFooterView(mListFooter);
					mListFooter = null;
				}
				list.addAll(result);
				cAdapter.notifyDataSetChanged();
			} else
				Toast.makeText(CyKnowDetailActivity.this,
						R.string.list_no_more, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取网络数据问题详情+回答列表
	 * 
	 * @param firstPage
	 *            true 时刷新第一页，false 时加载下一页
	 * */
	private List<CyKnowAnswerBean> requestQuestionInfoAPI(boolean firstPage)
			throws JSONException {
		// A null or empty askid skips the request and returns the current list.
		if (askid != null && askid.length() > 0) {
			final String url = "http://community.example/api.php?mod=cyknow&code=question_and_answers";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("questiontid", askid));
			params.add(new BasicNameValuePair("perpage", String.valueOf(PER_PAGE)));
			// On the first page, or while no sort value is known, sortFieldValue is left out, so
			// the server starts from the top.
			if (!firstPage && lastAnswerTid > 0)
				params.add(new BasicNameValuePair("sortFieldValue", String
						.valueOf(lastAnswerTid)));

			String strResult = NetWork.getData(this, url, params);
			Log.i("comment", strResult);

			question = PullSTCNService.fetchCyKnowAskDetailInfo(strResult);
			// Only the first page replaces list; later pages are returned to GetMoreTask, which
			// appends them.
			if (firstPage)
				list = (question.getAnswer_list() != null) ? question
						.getAnswer_list() : new ArrayList<CyKnowAnswerBean>();

			// A page with sortFieldValue "1234" sets lastAnswerTid to 1234. An unparsable value
			// sets 0, so the next load-more starts from the top.
			if (list.size() > 0) {
				try {
					lastAnswerTid = Long.parseLong(question.getSortFieldValue());
				} catch (Exception e) {
					lastAnswerTid = 0l;
				}
			}

			// The first page reports through a handler message with arg1 0 rather than through the
			// return value.
			if (question != null) {
				if (!firstPage)
					return question.getAnswer_list();
				else
					mHandler.sendMessage(mHandler.obtainMessage());
			} else
				Toast.makeText(CyKnowDetailActivity.this, R.string.cyzd_error,
						Toast.LENGTH_SHORT).show();
		}
		return list;
	}

	private Runnable mTasks = new Runnable() {
		public void run() {
			Looper.prepare(); // 因为子线程不能启动Toast
			try {
				// Any failure sends arg1 -1, so the pull-down indicator stops.
				requestQuestionInfoAPI(true);
			} catch (Exception e) {
				e.printStackTrace();
				// 数据异常返回
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
			// quitSafely before loop makes loop deliver the messages already due, such as the
			// Toast ones, and then return, so the worker thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	private Runnable dingTasks = new Runnable() {
		public void run() {
			Looper.prepare(); // 因为子线程不能启动Toast
			try {
				// tid 0 means no valid answer id, and nothing is sent.
				if (tid > 0) {
					final String url = "http://community.example/api.php?mod=cyknow&code=gore";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
					String strResult = NetWork.getData(
							CyKnowDetailActivity.this, url, params);
					Log.i("ding", strResult);
					int code = -1;
					if (strResult != null && strResult.length() > 0) {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						// ret is the result code. With 0, the data object carries tid and
						// digcounts, which become the answer bean read by updateDingTextView.
						code = jsonObj.getInt("ret");
						if (code == 0) {
							Object tmp = jsonObj.get("data");
							if (tmp != null) {
								JSONObject data = (JSONObject) tmp;
								answer = new CyKnowAnswerBean();
								answer.setAnswer_tid(data.getString("tid"));
								answer.setAnswer_digcounts(String.valueOf(data
										.getInt("digcounts")));
							}
						}
					}

					// The count is applied only if the returned tid matches the one requested.
					// Code 18008 shows the repeat error, and every other outcome shows the generic
					// error.
					if (code == 0
							&& answer != null
							&& String.valueOf(tid).equals(answer.getAnswer_tid())) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					} else if (code == 18008)
						Toast.makeText(CyKnowDetailActivity.this,
								R.string.cyzd_error_repeat, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(CyKnowDetailActivity.this,
								R.string.cyzd_error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// JSON parsing or cast failures also end up here with the generic error.
				Toast.makeText(CyKnowDetailActivity.this, R.string.cyzd_error,
						Toast.LENGTH_SHORT).show();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	private Runnable replyTasks = new Runnable() {
		public void run() {
			Looper.prepare(); //因为子线程不能启动Toast
			try {
				final String url = "http://community.example/api.php?mod=topic&code=add";
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Posts the popup text as an answer to the question whose ask tid is sent as
				// totid.
				params.add(new BasicNameValuePair("content", et_comment.getEditableText().toString()));
				params.add(new BasicNameValuePair("type", "both"));
				params.add(new BasicNameValuePair("is_cyknow", "1"));
				params.add(new BasicNameValuePair("totid", question.getAsk_tid()));
				params.add(new BasicNameValuePair("from", "stockAdvices"));
				
				String strResult = NetWork.getData(CyKnowDetailActivity.this, url, params);
				Log.i("add_comment", strResult);

				// Success is detected by the substring "ret":0 in the raw response, not by parsing
				// JSON. A case-1 message then starts a reload so the new answer appears.
				if(strResult.contains("\"ret\":0")) {
					Toast.makeText(CyKnowDetailActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
					
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
					
				} else
					Toast.makeText(CyKnowDetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(CyKnowDetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				
				// The text is cleared only on an exception; after a success or a non-zero ret it
				// stays in the field.
				et_comment.setText("");
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Example: start x 50, end x 300 (250 > 200), vertical travel 40 and velocity 800
			// finish the activity with the push_left animations. The horizontal difference is not
			// absolute, so only left-to-right swipes count.
			if (e1 != null && e2 != null && (e2.getX() - e1.getX()) > 200
					&& Math.abs(e2.getY() - e1.getY()) < 150
					&& (Math.abs(velocityX)) > 100) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		} catch (Exception e) {
		}
		// Returning true reports the fling as consumed even when it did not qualify.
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

}
