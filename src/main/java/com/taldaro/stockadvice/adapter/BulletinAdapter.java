/*
 * Binds a generic list to list rows, choosing a layout by item class: BulletinBean, HotTagBean or
 * CyKnowAskBean. For bulletins, the fixed bulletinType picks between a headline layout (-1 and -2)
 * and a stock news layout. Row clicks start detail activities. The reply area of a headline row
 * stores its bean in bulletinBean and opens one shared bottom popup; confirming it starts
 * commentTasks on a new thread, which reads bulletinBean and the popup text. Row images come from
 * NetWork's local cache, or from a DownloadImageTask that checks the ImageView's tag so a recycled
 * row never shows a stale picture.
 */
package com.taldaro.stockadvice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.activity.CommentActivity;
import com.taldaro.stockadvice.activity.CyKnowDetailActivity;
import com.taldaro.stockadvice.activity.NewsDetailActivity;
import com.taldaro.stockadvice.activity.R;
import com.taldaro.stockadvice.activity.ZhuantiActivity;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.BulletinDetailBean;
import com.taldaro.stockadvice.bean.CyKnowAnswerBean;
import com.taldaro.stockadvice.bean.CyKnowAskBean;
import com.taldaro.stockadvice.bean.HotTagBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The list is held by reference, so callers change rows by changing that list and notifying the
 * adapter.
 */
public class BulletinAdapter<T> extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<T> list;
	private boolean hasImage=false;
	/**
	 * Set only in the constructor. A value of -1 or -2 selects list_bulletin; any other value
	 * selects list_stock_news.
	 */
	private int bulletinType = 0;
	/**
	 * Written by a reply click on the UI thread and read later by commentTasks on a worker thread;
	 * the last row whose reply area was clicked wins.
	 */
	private BulletinBean bulletinBean;
	/**
	 * Sent as the "type" extra to NewsDetailActivity; it stays empty unless setType is called.
	 */
	private String type="";
	/**
	 * The int argument goes to bulletinType, not to the String field type.
	 */
	public BulletinAdapter(Context c, List<T> list,boolean hasimage,int type) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.list = list;
		this.hasImage = hasimage;
		this.bulletinType = type;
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

	/**
	 * Turns three HTML entities into characters, e.g. "&ldquo;A&rdquo;&nbsp;B" becomes "“A” B".
	 * replaceAll takes a regex, but these patterns hold no special characters. A null argument
	 * throws.
	 */
	public String DLEC(String str){
		str=str.replaceAll("&ldquo;", "“");
		str=str.replaceAll("&rdquo;", "”");
		str=str.replaceAll("&nbsp;", " ");
		return str;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// A negative position returns null before the list is touched.
		if(position<0){
			return v;
		}
		v = convertView;
		final ViewHolder holder;
		T bulletin = list.get(position);
		if (bulletin instanceof BulletinBean) {
			final BulletinBean bean = (BulletinBean) bulletin;
			// Only this branch fills a ViewHolder with image, abstract and reply views.
			if(bulletinType==-1||bulletinType==-2){
				if (v == null) {
					v = inflater.inflate(R.layout.list_bulletin, null);
					holder=new ViewHolder();
					holder.list_img = (ImageView) v
							.findViewById(R.id.list_img);
					holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
					holder.tv_abstract = (TextView) v
							.findViewById(R.id.tv_abstract);
					holder.ll_reply = v.findViewById(R.id.ll_reply);
					holder.tv_reply = (TextView) v.findViewById(R.id.tv_reply);
					holder.tv_reply_icon = (ImageView) v
							.findViewById(R.id.tv_reply_icon);
					holder.news_zt = (ImageView) v.findViewById(R.id.news_zt);
					v.setTag(holder);
				}else{
					holder=(ViewHolder) v.getTag();
					holder.list_img.setVisibility(View.GONE);
				}
				// For -2, the reply views are hidden and the topic marker shows only when the
				// weight string is "84". For -1, these visibilities are never touched.
				if(bulletinType==-2){
					holder.tv_reply.setVisibility(View.GONE);
					holder.tv_reply_icon.setVisibility(View.GONE);
					if("84".equals(bean.getWeightString())){
						holder.news_zt.setVisibility(View.VISIBLE);
					}else{
						holder.news_zt.setVisibility(View.GONE);
					}
				}
				
				holder.tv_title.setText(bean.getTitle());

				// DLEC throws on a null abstract, so the bean must supply one.
				String subTitle = DLEC(bean.getAbstract());
				
				// A 45-char abstract becomes its first 30 chars plus "...", 33 chars in all.
				// Trimming runs after the cut, so leading spaces count toward the 30.
				if (subTitle.length() > 30) {
					subTitle = subTitle.substring(0, 30) + "...";
				}

				holder.tv_abstract.setText(subTitle.trim());
				holder.tv_reply.setText("讨论");
				if (hasImage) {
					holder.list_img.setVisibility(View.VISIBLE);
					// The tag must be set before the download starts, because DownloadImageTask
					// compares it with its own URL both before and after fetching.
					holder.list_img.setImageResource(R.drawable.loading_placeholder);
					holder.list_img.setTag("http://upload.news-portal.example/"+bean.getImage());
					// A cache hit is shown at once; a miss leaves the placeholder until the task
					// finishes.
					Bitmap bitmap = NetWork.getLocalBitmap("http://upload.news-portal.example/"+bean.getImage());
					if(bitmap == null){
						DownloadImageTask downloadImageTask = new DownloadImageTask(holder.list_img,"http://upload.news-portal.example/"+bean.getImage());
						downloadImageTask.execute();
					}else{
						holder.list_img.setImageBitmap(bitmap);
					}
					
				} 
				
				holder.ll_reply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The field, not the local bean, is what the comment thread reads.
						bulletinBean=bean;
						editComment(v);
					}
				});
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The "84" rule that shows the marker also routes the click to
						// ZhuantiActivity; every other bulletin opens NewsDetailActivity.
						if(bulletinType==-2 && "84".equals(bean.getWeightString())){
							Intent intent = new Intent(context, ZhuantiActivity.class);
					    	intent.putExtra("bulletin", bean);
					    	context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, NewsDetailActivity.class);
							// This changes the bean in the adapter's list before it is put into
							// the intent.
							bean.setBulletinType(bulletinType);
					    	intent.putExtra("bulletin", bean);
					    	intent.putExtra("type", type);
					    	context.startActivity(intent);
						}
					}
				});
			}else{
				// This layout binds only title, publish time and the stock abbreviation, shown in
				// brackets, e.g. "[ABC]".
				if (v == null) {
					v = inflater.inflate(R.layout.list_stock_news, null);
					holder=new ViewHolder();
					holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
					holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
					holder.tv_stock_name = (TextView) v
							.findViewById(R.id.tv_stock_name);
					v.setTag(holder);
				}else{
					holder=(ViewHolder) v.getTag();
				}
				holder.tv_title.setText(bean.getTitle());
				holder.tv_time.setText(bean.getPubtime());
				holder.tv_stock_name.setText("[" + bean.getStockAbbr() + "]");
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewsDetailActivity.class);
						bean.setBulletinType(bulletinType);
						intent.putExtra("bulletin", bean);
						intent.putExtra("type", type);
						context.startActivity(intent);
					}
				});
			}
		}else if(bulletin instanceof HotTagBean){
			// No ViewHolder is used here; views are looked up on every bind.
			if (v == null) {
				v = inflater.inflate(R.layout.list_bulletin, null);
			}
			final HotTagBean bean = (HotTagBean) bulletin;
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			TextView tv_abstract = (TextView) v.findViewById(R.id.tv_abstract);
			TextView tv_reply = (TextView) v.findViewById(R.id.tv_reply);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CyKnowDetailActivity.class);
					intent.putExtra(CommentActivity.TAG, bean.getName());
					context.startActivity(intent);
				}
			});
			tv_title.setText(bean.getName());
			tv_reply.setText(bean.getTopic_count()+"评论");
			String subTitle = DLEC(bean.getMemo());
			// The memo is cut at 50 chars, so a 60-char memo shows 50 chars plus "...".
			if(subTitle.length()>50){
				subTitle= subTitle.substring(0, 50)+"...";
			}
			tv_abstract.setText(subTitle);
		}else if(bulletin instanceof CyKnowAskBean){
		// Each ask row needs a non-null answer, whose source, date and nickname fill two of the
		// views.
		if (v == null) {
			v = inflater.inflate(R.layout.list_cyknow, null);
		}
		final CyKnowAskBean bean = (CyKnowAskBean) bulletin;
		TextView tv_ask_content = (TextView) v.findViewById(R.id.tv_ask_content);
		TextView tv_ask_dateline = (TextView) v.findViewById(R.id.tv_ask_dateline);
		TextView tv_ask_answerCount = (TextView) v.findViewById(R.id.tv_ask_answerCount);
		TextView tv_answer_content = (TextView) v.findViewById(R.id.tv_answer_content);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CyKnowDetailActivity.class);
				intent.putExtra(CyKnowDetailActivity.ASK_ID, bean.getAsk_tid());
				context.startActivity(intent);
			}
		});
		CyKnowAnswerBean answerBean = bean.getAnswer();
		tv_ask_content.setText(bean.getAsk_content());
		tv_ask_dateline.setText(answerBean.getAnswer_from_string()+" "+ answerBean.getAnswer_dateline()+"  ");
		tv_ask_answerCount.setText(bean.getAsk_answerCount()+"回答");
		CyKnowAnswerBean answer = bean.getAnswer();
		String answer_content = answer.getAnswer_nickname()+"："+answer.getAnswer_content();
		// For a 4-char nickname the span runs from 0 to 5, covering the nickname and the
		// full-width colon at index 4.
		SpannableStringBuilder mSpannableStringBuilder =new SpannableStringBuilder(answer_content);
		// colour the nickname and the following colon
		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.font_lightblue)), 0, 
				answer.getAnswer_nickname().length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		tv_answer_content.setText(mSpannableStringBuilder);
		}
		return v;
	}

	/**
	 * Each layout fills only some of these fields: the stock news layout sets title, time and
	 * stock name only.
	 */
	class ViewHolder{
		ImageView list_img;
		TextView tv_title;
		TextView tv_abstract;
		View ll_reply;
		TextView tv_reply;
		ImageView tv_reply_icon;
		TextView tv_stock_name;
		TextView tv_time;
		ImageView news_zt;
	}
	
	/**
	 * Must be called before a row is clicked to reach the detail screen.
	 */
	public void setType(String type){
		this.type = type;
	}
	
	/**
	 * These popup views are built on the first editComment call and then shared by every row.
	 */
	private View edit_comment;
	private PopupWindow popupWindow1;
	private EditText et_comment;
	private ImageButton edit_ok;
	private ImageButton edit_cancel;
	public void editComment(View v){
		// Without an auth code, only a toast is shown and no popup opens.
		if(TextUtils.isEmpty(NetWork.getAuthCode(context))){
			Toast.makeText(context, R.string.login_to_comment, Toast.LENGTH_SHORT).show();
		}else{
			// Later calls reshow the same popup. Text left after OK stays in the box; only cancel
			// clears it.
			if(edit_comment==null){
				// The cast needs the adapter to have been built with an Activity as its context.
				edit_comment =((Activity)context).getLayoutInflater().inflate(R.layout.edit_comment, null);
				popupWindow1 = new PopupWindow(edit_comment, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				// The empty background lets setOutsideTouchable dismiss the popup on a touch
				// outside it.
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());
				popupWindow1.setOutsideTouchable(true);
				popupWindow1.setAnimationStyle(R.style.PopupAnimation);

				// The popup asks for the keyboard and resizes with it rather than being covered.
				popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


				et_comment = (EditText)edit_comment.findViewById(R.id.et_comment);
				edit_ok = (ImageButton)edit_comment.findViewById(R.id.edit_ok);
				edit_cancel = (ImageButton)edit_comment.findViewById(R.id.edit_cancel);
				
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
						// The OK button's selected state tracks whether the box has any text.
						if(s.length()==0){
							edit_ok.setSelected(false);
						}else{
							edit_ok.setSelected(true);
						}
					}
				});
				
				edit_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup closes without waiting for the result. The text is not cleared
						// here because commentTasks reads it from et_comment when it runs.
						if(!TextUtils.isEmpty(et_comment.getText())) {
							new Thread(commentTasks).start();
							if(popupWindow1.isShowing()) {
								popupWindow1.dismiss();
							}
						}else {
							Toast.makeText(context, R.string.comment_null, Toast.LENGTH_SHORT).show();
						} 
					}
				});

				edit_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// 关闭popupWindow
						if(popupWindow1.isShowing()) {
							popupWindow1.dismiss();
						}
						et_comment.setText("");
					}
				});
			}
			// Shown at the bottom of the window that holds the clicked view.
			popupWindow1.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			et_comment.setFocusable(true);
			// The keyboard request runs on a Timer thread 100 ms after the popup is shown.
			Timer timer = new Timer();  
	        timer.schedule(new TimerTask() {  
	            public void run() {  
	            	InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
	                inputManager.showSoftInput(et_comment, 0);
	            }  
	            
	        }, 100);  
		}
	}
	/**
	 * Filled on the comment thread from the parsed article XML.
	 */
	private BulletinDetailBean bean;
	/**
	 * Fetches the article XML for bulletinBean to build content_source, then posts the comment.
	 * prepare() gives this worker thread a Looper, which Toast needs. loop() shows the queued
	 * toasts and returns, as the looper is told to quit first, so the thread ends.
	 */
	private Runnable commentTasks = new Runnable(){  
        public void run(){  
	        Looper.prepare();  
			try {
				String url ="";
				// Research reports and other articles differ only in the path segment; month, day
				// and id complete the path.
				if(bulletinBean.isYanbao()){
					url ="http://www.news-portal.example/common/finalpage/yb/"+bulletinBean.getMonth()+"/"+bulletinBean.getDay()+"/"+bulletinBean.getId()+".xml";
				}else{
					url ="http://www.news-portal.example/common/finalpage/cms/"+bulletinBean.getMonth()+"/"+bulletinBean.getDay()+"/"+bulletinBean.getId()+".xml";
				}
				String retString = NetWork.getData(url);
				bean = PullSTCNService.readContent(retString);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The comment text is read from the EditText on this worker thread, at run time.
				params.add(new BasicNameValuePair("content",et_comment.getEditableText().toString()));
				params.add(new BasicNameValuePair("fromid",bulletinBean.getId()));
				params.add(new BasicNameValuePair("fromsource",bulletinBean.getFromsource()));
				params.add(new BasicNameValuePair("fromtype","1"));
				params.add(new BasicNameValuePair("type","both"));
				StringBuilder sb = new StringBuilder();
				// content_source is "【title】 " plus an excerpt, a space and the article URL. A
				// 150-char body gives its first 99 chars plus "...", 102 chars; a body of exactly
				// 100 chars is kept whole.
				sb.append("【"+bean.getTitle()+"】 ");
				String s = bean.getContent(1);
				if(s.length()>100){
					s= s.substring(0, 99)+"...";
				}
				sb.append(s);
				sb.append(" "+bulletinBean.getUrl());
				params.add(new BasicNameValuePair("content_source",sb.toString()));
				String strResult = NetWork.getData(context,"http://cy.news-portal.example/api.php?mod=topic&code=comment", params);
				Log.i("add_comment", strResult);
				// Success is judged only by the raw response containing "ret":0. Any other
				// response, or any exception above, shows the fail toast.
				if(strResult.contains("\"ret\":0")) {
					Toast.makeText(context, R.string.comment_success, Toast.LENGTH_SHORT).show(); 
				}else {
					Toast.makeText(context, R.string.comment_fail, Toast.LENGTH_SHORT).show(); 
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.comment_fail, Toast.LENGTH_SHORT).show(); 
			}  
	        Looper.myLooper().quitSafely();
	        Looper.loop();  
        }  
         
    };
    
    
    class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * The weak reference keeps a pending download from holding an ImageView that the list no
		 * longer uses.
		 */
		private WeakReference<ImageView> viewReference;
		private String url;

		public DownloadImageTask(ImageView view, String url) {
			viewReference = new WeakReference<ImageView>(view);
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			ImageView view = viewReference.get();

			// If the row was rebound to another URL before this ran, nothing is fetched.
			if (view == null || !((String) view.getTag()).equals(url)) {
				return null;
			}
			// The cache is checked again because another task may have filled it since getView
			// looked.
			Bitmap bitmap = NetWork.getLocalBitmap(url);
			if(bitmap == null){
				Log.i("pic", url);
				bitmap = NetWork.getBitmap(url);
			}
			return bitmap;
		}

		/**
		 * A downloaded bitmap is cached even when its row has moved on, so a later bind of that
		 * URL hits the cache.
		 */
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				ImageView view = viewReference.get();
				NetWork.setLocalBitmap(url, bitmap);
				if (view != null && ((String) view.getTag()).equals(url)) {
					view.setImageBitmap(bitmap);
				} else {
					this.cancel(true);
				}
			} else {
				this.cancel(true);
			}
			super.onPostExecute(bitmap);
		}
	}
}
