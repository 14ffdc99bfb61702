/*
 * Lets the user post a question, either about a chosen stock or of a general kind, to a remote
 * question service. onCreate wires the views and starts two background downloads: the stock list,
 * which mHandler saves into the local database, and the question templates. Typing in the search
 * popup runs a database match on a worker thread, and mHandler then shows the results in the list.
 * Once a stock is picked, the template dropdown can open; a pick comes back through handleMessage
 * and sets questionType. Sending validates the inputs, then mTasks posts them on a worker thread,
 * and mHandler shows the reply and clears the form on success.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.taldaro.stockadvice.adapter.CyKnowAdapter;
import com.taldaro.stockadvice.adapter.StockAdapter;
import com.taldaro.stockadvice.bean.AddWeiboBean;
import com.taldaro.stockadvice.bean.FuturesVarietiesBean;
import com.taldaro.stockadvice.bean.QuestionTemplateBean;
import com.taldaro.stockadvice.bean.StockDataBase;
import com.taldaro.stockadvice.service.InfoSqlService;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements Handler.Callback so that cyKnowHandler, given to the question adapter, delivers its
 * messages to handleMessage.
 */
public class CyKnowAskActivity extends Activity implements Handler.Callback{
	
	private List<QuestionTemplateBean> questionList;
	private List<StockDataBase> sdbs;
	/**
	 * Stock picked in the search popup; the template dropdown will not open until it is set, and
	 * its fields fill the template text.
	 */
	private StockDataBase stock;
	private FuturesVarietiesBean fvb;
	private InfoSqlService sqlService;
	private StockAdapter<StockDataBase> searchAdapter;
	private CyKnowAdapter cyKnowAdapter;
	private List<StockDataBase> searchList;
	private AddWeiboBean bean;
	
	/**
	 * Type of the picked template; null until one is picked and reset whenever the stock, the mode
	 * or the form is cleared.
	 */
	private String questionType;
	/**
	 * 0 = stock question (stock and template required), 1 = other question (stock rows hidden);
	 * starts at 0 to match ask_stock being selected.
	 */
	private int select;
	
	private Button ask_stock, ask_other;
	private EditText et_stock, et_option, et_ask,et_search;
	private LinearLayout rl_stock, rl_option;
	private ListView lv_search,lv_question;
	
	private View popupView2,popupView3;
	private PopupWindow popupWindow2,popupWindow3;
	
	private ProgressDialog progressDialog;
	
	private Handler cyKnowHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cyknow_ask);
		
		sqlService = new InfoSqlService(this);
		
		cyKnowHandler = new Handler(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_proc_title);
		progressDialog.setMessage(getString(R.string.dialog_proc_body));
		
		ask_stock = (Button)findViewById(R.id.btn_ask_stock);
		ask_other = (Button)findViewById(R.id.btn_ask_other);
		
		et_stock = (EditText)findViewById(R.id.et_stock);
		et_option = (EditText)findViewById(R.id.et_option);
		et_ask = (EditText)findViewById(R.id.et_ask);
		
		rl_stock = (LinearLayout)findViewById(R.id.rl_stock);
		rl_option = (LinearLayout)findViewById(R.id.rl_option);
		
		popupView2 = getLayoutInflater().inflate(R.layout.popup_search, null, true);
		popupView3 = getLayoutInflater().inflate(R.layout.popup_question,null, true);
		
		lv_question = (ListView)popupView3.findViewById(R.id.list);
		lv_search = (ListView)popupView2.findViewById(R.id.popup_search);
		
		ask_stock.setSelected(true);
		
		Button btn_cancel = (Button) popupView2.findViewById(R.id.btn_cancel);
		ImageView pull_image = (ImageView) findViewById(R.id.btn_select);
		Button btn_send = (Button)findViewById(R.id.btn_send);
		popupWindow2 = new PopupWindow(popupView2,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		
		
		// Touching the stock field opens the full-screen search popup; returning false lets the
		// field still handle the touch itself.
		et_stock.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				popupWindow2.showAtLocation(arg0, Gravity.NO_GRAVITY, 0, 0);
				InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
				return false;
			}
		});
		
		
		et_search = (EditText)popupView2.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change starts a new matchTasks thread that reads the current search text
				// itself, so several searches can run at once and whichever posts last sets the
				// list shown.
				new Thread(matchTasks).start();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		lv_search.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row is taken from the adapter that shows it: searchList may already hold a
				// later search's matches.
				stock = (StockDataBase) parent.getItemAtPosition(position);
				et_stock.setText(stock.getF1());
				// A new stock invalidates the chosen template and its filled-in text, so both are
				// cleared.
				et_option.setText("");
				questionType = null;
				et_ask.setText("");
				popupWindow2.dismiss();
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		ask_stock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching mode clears every input and the template type, so nothing from the
				// other mode is sent.
				select = 0;
				ask_stock.setTextColor(getResources().getColor(R.color.dark_blue));
				ask_other.setTextColor(getResources().getColor(R.color.font_gray));
				ask_stock.setSelected(true);
				ask_other.setSelected(false);
				rl_stock.setVisibility(View.VISIBLE);
				rl_option.setVisibility(View.VISIBLE);
				et_stock.setText("");
				et_option.setText("");
				questionType = null;
				et_ask.setText("");
			}
		});
		
		ask_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select = 1;
				ask_stock.setTextColor(getResources().getColor(R.color.font_gray));
				ask_other.setTextColor(getResources().getColor(R.color.dark_blue));
				ask_stock.setSelected(false);
				ask_other.setSelected(true);
				// The stock and template rows are hidden because other questions need neither.
				rl_stock.setVisibility(View.GONE);
				rl_option.setVisibility(View.GONE);
				et_stock.setText("");
				et_option.setText("");
				questionType = null;
				et_ask.setText("");
			}
		});
		
		pull_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built on the first click, when et_option has been laid out, so its width can
				// size the dropdown.
				if(popupWindow3 == null){
					popupWindow3 = new PopupWindow(popupView3, et_option.getWidth(), LayoutParams.WRAP_CONTENT, true); 
					// A background drawable is set so that outside touches can close the popup.
					popupWindow3.setBackgroundDrawable(new BitmapDrawable());
					popupWindow3.setOutsideTouchable(true); 
					popupWindow3.setAnimationStyle(R.style.PopupAnimation);
				}
				if(popupWindow3.isShowing()){
					popupWindow3.dismiss();
				}else{
					// the question list only opens once templates are loaded and a stock is chosen
					if(questionList != null && questionList.size() > 0 && stock != null){
						// The adapter is given cyKnowHandler, which routes to handleMessage; a
						// message with what 1 and a selIndex picks that template.
						cyKnowAdapter = new CyKnowAdapter<QuestionTemplateBean>(
								CyKnowAskActivity.this, questionList, cyKnowHandler, stock);
						lv_question.setAdapter(cyKnowAdapter);
						popupWindow3.showAsDropDown(et_option,0,-3);
					}
				}
			}
		});
		
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetWork.checkActiveNetwork(CyKnowAskActivity.this)){
					String secuCode = et_stock.getText().toString();
					String content = et_ask.getText().toString();
					// Checks run in order and stop at the first failure: stock, then template,
					// both only in stock mode, then non-blank question text.
					if(select == 0 && (secuCode == null || "".equals(secuCode))){
						Toast.makeText(CyKnowAskActivity.this, R.string.please_enter_stock, Toast.LENGTH_SHORT).show();
					}else if(select == 0 && (questionType == null || "".equals(questionType))){
						Toast.makeText(CyKnowAskActivity.this, R.string.please_enter_option, Toast.LENGTH_SHORT).show();
					}else if(content.trim().equals("")){
						Toast.makeText(CyKnowAskActivity.this, R.string.please_enter_ask, Toast.LENGTH_SHORT).show();
					}else{
						// The dialog stays up until mHandler case 0 or the catch block in mTasks
						// closes it.
						progressDialog.show();
						new Thread(mTasks).start();
					}
				}else{
					Toast.makeText(CyKnowAskActivity.this, R.string.setNetwork, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		
		new Thread(updateTasks).start();
		new Thread(questionTasks).start();
	}
	
	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			// This worker thread needs a Looper so that the catch block can show a Toast from it.
			Looper.prepare();
			try {
				// The form is read again here, on the worker thread, after btn_send validated it.
				String secuCode = et_stock.getText().toString();
				String content = et_ask.getText().toString();
				String strResult = "";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("is_cyknow","1"));
				params.add(new BasicNameValuePair("content",content));
				params.add(new BasicNameValuePair("type","first"));
				params.add(new BasicNameValuePair("from","android"));
				params.add(new BasicNameValuePair("score","0"));
				// With no template, as in other mode, "-1" is sent, and questionType itself is
				// overwritten with it.
				questionType = questionType == null || "".equals(questionType)? "-1":questionType;
				params.add(new BasicNameValuePair("question",questionType));
				// The stock code is only sent when one was chosen, so other questions go without
				// it.
				if(secuCode != null && !"".equals(secuCode)){
					params.add(new BasicNameValuePair("secuCode",secuCode));
				}
				strResult = PullSTCNService.getData(CyKnowAskActivity.this,"http://cy.taldaro.com/stcn_api.php?mod=topic&code=add&htmlflag=1", params);
				Log.i("strResult", strResult);
				bean = PullSTCNService.addweibo(strResult);
				Log.i("AddQuestion", strResult);
				// The message's arg1 stays 0, which selects case 0 in mHandler, where bean is
				// read.
				mHandler.sendMessage(mHandler.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
				// A request or reply that fails closes the dialog with the network message.
				Toast.makeText(CyKnowAskActivity.this, R.string.setNetwork, Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
			// Quitting before loop() makes loop() return instead of blocking this thread.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	private Runnable questionTasks = new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();
			try {
				String strResult = "";
				strResult = PullSTCNService.getData(CyKnowAskActivity.this,"http://cy.taldaro.com/stcn_api.php?mod=cyknow&code=question_templates");
				Log.i("QuestionTemplates", strResult);
				// Until questionList is set here, the template dropdown will not open.
				questionList = PullSTCNService.questionTemplates(strResult);
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	
	};
	
	/**
	 * Downloads the stock list script and returns it parsed, or null if the download or the parse
	 * throws.
	 */
	private List<StockDataBase> getStockDataBase() {
		List<StockDataBase> s = null;
		try {
			String strResult = PullSTCNService.getData("http://www.taldaro.com/common/aigushequ/aigustocks.js");
			Log.i("update", strResult);
			// The first "=" becomes ":" and braces are added, so a body such as name=[...] turns
			// into {name:[...]} for aigustocks to parse.
			strResult = strResult.replaceFirst("=", ":");
			String strXML = "{"
					+ strResult
					+ "}";
			s = PullSTCNService.aigustocks(strXML);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	private FuturesVarietiesBean getFuturesDataBase() {
		return null;
	}
	
	private Runnable updateTasks = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			// Both results go to mHandler case 3, which saves on the UI thread only those that are
			// not null.
			sdbs = getStockDataBase();
			fvb = getFuturesDataBase();
			Message message = mHandler.obtainMessage();
			message.arg1 = 3;
			mHandler.sendMessage(message);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	
	private Runnable matchTasks = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			String key = et_search.getText().toString().trim();
			if(key.equals("")){
				// An empty key gives an empty list, which also keeps searchList non-null for the
				// log and the adapter.
				searchList = new ArrayList<StockDataBase>();
			}else{
				searchList = sqlService.matchStock(et_search.getText().toString().trim());
			}
			Log.i("key", "key:" + key + "count:"+ searchList.size());
			Message message = mHandler.obtainMessage();
			message.arg1 = 1;
			mHandler.sendMessage(message);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	
	// arg1: 0 = question posted, 1 = search results ready, 3 = stock list downloaded
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.arg1){
			case 0:
				// The form is cleared only when the reply's ret is 0; the reply's message is shown
				// either way.
				if(bean.getRet() == 0){
					et_stock.setText("");
					et_option.setText("");
					questionType = null;
					et_ask.setText("");
				}
				Toast.makeText(CyKnowAskActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			case 1:
				// A new adapter is built for each result list.
				searchAdapter = new StockAdapter<StockDataBase>(CyKnowAskActivity.this, searchList);
				lv_search.setAdapter(searchAdapter);
				break;
			case 3:
				if(sdbs != null){
					sqlService.saveStock(sdbs);
				}
				if(fvb != null){
					sqlService.saveFutures(fvb);
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every other key goes on as usual.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// called by the question adapter when a template is picked
	@Override
	public boolean handleMessage(Message message) {
		Bundle bundle = message.getData();
		QuestionTemplateBean bean;
		switch(message.what){
		case 1:
			int selIndex = bundle.getInt("selIndex");
			bean = questionList.get(selIndex);
			// Type "0" templates serve only as a hint. Other types fill the text, with @secuCode@
			// replaced by $F3(F1)$; for example, F3 "ABC" and F1 "600000" give "$ABC(600000)$".
			if(bean.getType().equals("0")){
				et_ask.setHint(bean.getQuestion());
				et_ask.setText("");
			}else{
				et_ask.setHint("");
				et_ask.setText(bean.getQuestion().replace("@secuCode@", "$"+stock.getF3()+"("+stock.getF1()+")$"));
			}
			// Setting questionType satisfies the template check in btn_send.
			questionType = bean.getType();
			// The option field shows the template with the fixed prefix text and the placeholder
			// taken out.
			et_option.setText(bean.getQuestion().replace("请问", "").replace("@secuCode@", ""));
			popupWindow3.dismiss();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * Has the View-argument signature used by layout onClick handlers and simply closes the
	 * screen.
	 */
	public void goBack(View v){
		CyKnowAskActivity.this.finish();
	}
	
}
