package com.taldaro.stockadvice.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * Loads the full text of topic tid (mod=topic&code=topic_info), caches it with
 * NetWork.setFullText and shows it in the WebView in the same page its callers build for a cached
 * text. On failure the WebView keeps what it shows.
 */
public class GetFullTextTask extends AsyncTask<Void, Void, String> {

	private String tid;
	private WebView webView;
	private Context context;

	public GetFullTextTask(String tid, WebView webView) {
		this.tid = tid;
		this.webView = webView;
		this.context = webView.getContext();
	}

	@Override
	protected String doInBackground(Void... params) {
		String content = null;
		try {
			String s_json = NetWork.getResponse(context, NetWork.CY_HOST + "?" + NetWork.TOPIC_INFO + "&tid=" + tid, 3);
			content = PullSTCNService.fullText(s_json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		NetWork.setFullText(tid, result);
		String full_content = "<html><head><style type='text/css'>@font-face{font-family:MSFont; src: url('file:///android_asset/MSYH.TTF')} body{font-family:MSFont}</style></head><body style='line-height:200%'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ result.replaceAll(String.valueOf((char) 160), "&nbsp;&nbsp;") + "</body></html>";
		webView.loadDataWithBaseURL("about:blank", full_content, "text/html", "utf-8", null);
		webView.setBackgroundColor(0);
	}
}
