/*
 * Loads the comments for one item, named by the id and source extras, on a worker thread and shows
 * them in a list, and lets a logged-in user post a new comment. Both network calls run off the
 * main thread and report through mHandler, which is the only place the shared list is changed, so
 * the adapter reads it on the main thread. A successful post clears the input box and runs the
 * list task again, so the new comment appears after a fresh fetch.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.bean.CommentBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文章讨论：列出文章的评论并发表评论
 */
public class CommentActivity extends Activity {

	/**
	 * Keys for the intent extras read in onCreate; the id and source values are sent with every
	 * list and post request.
	 */
	public static final String ID = "id";
	public static final String SOURCE = "source";
	public static final String CONTENT = "content";
	public static final String TITLE = "title";
	public static final String TAG = "tag";

	private String id;
	private String source;
	private String content;
	private EditText et_comment;
	private CommentAdapter adapter;
	/**
	 * Backing list for the adapter; the handler refills it in place, so the adapter keeps the same
	 * reference.
	 */
	private List<CommentBean> list = new ArrayList<CommentBean>();

	/**
	 * msg.what: 0 = 评论列表已取回 (obj), 1 = 发表结果 (arg1 1 成功)
	 */
	final Handler mHandler = new Handler() {
		// Case 0 swaps in the fetched list, which is empty when the fetch or parse failed. Case 1
		// reads the post outcome from arg1 and, on success, starts mListTask again to reload.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.clear();
				list.addAll((List<CommentBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				if (msg.arg1 == 1) {
					Toast.makeText(CommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
					et_comment.setText("");
					new Thread(mListTask).start();
				} else {
					Toast.makeText(CommentActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private Runnable mListTask = new Runnable() {
		// Runs on a worker thread. It builds the fromid, fromsource and fromtype pairs, then
		// fetches and parses the list. It posts what 0 even when a step threw an exception, in
		// which case the list is empty, so the screen shows no comments rather than stale ones.
		public void run() {
			List<CommentBean> comments = new ArrayList<CommentBean>();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fromid", id));
				params.add(new BasicNameValuePair("fromsource", source));
				params.add(new BasicNameValuePair("fromtype", "1"));
				String strResult = NetWork.getData(CommentActivity.this, NetWork.CY_HOST + "?" + NetWork.CY_COMMENT_LIST, params);
				comments = PullSTCNService.readComment(strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.sendMessage(mHandler.obtainMessage(0, comments));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		id = getIntent().getStringExtra(ID);
		source = getIntent().getStringExtra(SOURCE);
		content = getIntent().getStringExtra(CONTENT);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra(TITLE));
		et_comment = (EditText) findViewById(R.id.et_comment);

		ListView lv_comment = (ListView) findViewById(R.id.list);
		adapter = new CommentAdapter(this);
		lv_comment.setAdapter(adapter);

		// This is the first load; later loads happen only after a successful post.
		new Thread(mListTask).start();
	}

	public void goBack(View v) {
		this.finish();
	}

	public void sendComment(View v) {
		// Checks run in order: a stored auth code is required before the text is looked at, and
		// text that is only whitespace counts as empty.
		if (TextUtils.isEmpty(NetWork.getAuthCode(this))) {
			Toast.makeText(this, R.string.login_to_comment, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
			Toast.makeText(this, R.string.comment_null, Toast.LENGTH_SHORT).show();
		} else {
			// The untrimmed text is what gets sent; the trim above only decides whether anything
			// was typed.
			final String text = et_comment.getText().toString();
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", text));
					params.add(new BasicNameValuePair("fromid", id));
					params.add(new BasicNameValuePair("fromsource", source));
					params.add(new BasicNameValuePair("fromtype", "1"));
					params.add(new BasicNameValuePair("type", "both"));
					params.add(new BasicNameValuePair("content_source", content));
					String strResult = NetWork.getData(CommentActivity.this, NetWork.CY_HOST + "?" + NetWork.CY_ADD_COMMENT, params);
					// Success is a substring test on the raw response. A body such as
					// {"ret":0,...} gives ok, while a null response, a different ret or a space
					// after the colon leads to the failure toast.
					boolean ok = strResult != null && strResult.contains("\"ret\":0");
					mHandler.sendMessage(mHandler.obtainMessage(1, ok ? 1 : 0, 0));
				}
			}.start();
		}
	}

	/**
	 * Adapter over the activity's list; item ids are just positions, and each row shows nickname,
	 * date and content.
	 */
	class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CommentAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows already have the reply button hidden, so that step runs only when a row
			// is first inflated. The three texts are rebound on every call because a recycled row
			// still holds the previous position's values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_comment, null);
				// 此处不提供回复
				convertView.findViewById(R.id.btn_reply).setVisibility(View.GONE);
			}
			CommentBean bean = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_nickname)).setText(bean.getNickname());
			((TextView) convertView.findViewById(R.id.tv_date)).setText(bean.getDateline());
			((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.getContent());
			return convertView;
		}
	}
}
