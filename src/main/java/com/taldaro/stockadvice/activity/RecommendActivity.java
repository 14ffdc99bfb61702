/*
 * Lists recommended apps fetched from a SOAP web service and lets the user open each app's link.
 * onCreate starts a worker thread that calls the service, parses the JSON string in the reply into
 * one String[] per app, stores the list in appinfos and then signals mHandler through arg1. On the
 * main thread mHandler binds a ListAdapter to the list, or shows an error toast if the call threw.
 * Each row's icon comes from the NetWork bitmap cache or, on a miss, from a DownloadImageTask that
 * checks the row's tag so a reused row does not get another item's icon. A rightward swipe closes
 * the screen.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.util.NetWork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RecommendActivity extends Activity implements GestureDetector.OnGestureListener {

	private ListView ll_div;
	/**
	 * One entry per app: index 0 is the name, 1 the version, 2 the icon URL and 3 the link URL.
	 * The worker writes it, and mHandler reads it only after message 0 has been sent.
	 */
	private List<String[]> appinfos;
	private ListAdapter ladAdapter;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ll_div = (ListView) findViewById(R.id.tuijian_apps);
		new Thread(mTask).start();
		mGestureDetector = new GestureDetector(this, this);
		this.getWindow().getDecorView()
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mGestureDetector.onTouchEvent(event);
						return false;
					}
				});
	}

	public void goBack(View v) {
		this.finish();
	}

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The status travels in arg1: 0 means the call finished and -1 means it threw.
			switch (msg.arg1) {
			case 0:
				// A null or empty list, from an empty reply or an empty "result" array, leaves the
				// list without an adapter and shows no message.
				if (appinfos != null && appinfos.size() > 0) {
					ladAdapter = new ListAdapter(appinfos);
					ll_div.setAdapter(ladAdapter);
				}
				break;
			// 网络连接中断
			case -1:
				Toast.makeText(RecommendActivity.this, R.string.show_error,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private Runnable mTask = new Runnable() {
		public void run() {
			Looper.prepare();
			try {
				SoapObject rpc = new SoapObject(
						"http://recommendapp.appset.service.publisher.example",
						"getRecommendAppDetailStr");
				// in0 and in1 are passed as fixed strings.
				rpc.addProperty("in0", "0");
				rpc.addProperty("in1", "2");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapSerializationEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(
						"http://service.publisher.example/ws/RecommendAppDetailService");

				ht.debug = true;
				ht.call(
						"http://recommendapp.appset.service.publisher.example#getRecommendAppDetailStr",
						envelope);
				// The first property of the reply holds a JSON string whose "result" array
				// describes the apps.
				String strResult = ((SoapObject) envelope.bodyIn)
						.getProperty(0).toString();
				if (strResult != null && !"".equals(strResult)) {
					JSONObject root = new JSONObject(strResult);
					JSONArray ja = root.getJSONArray("result");
					appinfos = new ArrayList<String[]>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject appJsonObject = ja.getJSONObject(i);
						// The field order here fixes the indices that getView reads; a missing key
						// throws JSONException and ends in the error branch.
						String[] appinfo = new String[] {
								appJsonObject.getString("CName"),
								appJsonObject.getString("version"),
								appJsonObject.getString("iconUrl"),
								appJsonObject.getString("url") };
						appinfos.add(appinfo);
					}
				} else {
					appinfos = null;
				}
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	/**
	 * Turns the parsed String[] entries into rows of tuijian_app_item; an item's id is its
	 * position.
	 */
	class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String[]> list;

		public ListAdapter(List<String[]> list) {
			this.list = list;
			this.mInflater = getLayoutInflater();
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

			// A row is inflated only when no recycled view is offered; a recycled row keeps its
			// old contents, so every field below is reset.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tuijian_app_item, null);
			}

			final String[] object = list.get(position);
			ImageView tj_app_iconImageView = (ImageView) convertView
					.findViewById(R.id.tj_app_icon);
			TextView tj_app_nameTextView = (TextView) convertView
					.findViewById(R.id.tj_app_name);
			TextView tJ_app_versionTextView = (TextView) convertView
					.findViewById(R.id.tj_app_version);
			Button btn_update = (Button) convertView
					.findViewById(R.id.btn_update);

			// The placeholder and the tag are set before the icon lookup, so a recycled row never
			// shows the previous item's icon while loading and DownloadImageTask can check the
			// tag.
			tj_app_iconImageView.setImageResource(R.drawable.loading_placeholder);
			tj_app_iconImageView.setTag(object[2]);
			// A cache hit draws the icon at once; a miss starts a background download.
			Bitmap bitmap = NetWork.getLocalBitmap(object[2]);
			if (bitmap == null) {
				DownloadImageTask task = new DownloadImageTask(
						tj_app_iconImageView, object[2]);
				task.execute();
			} else {
				tj_app_iconImageView.setImageBitmap(bitmap);
			}

			tj_app_nameTextView.setText(object[0]);
			tJ_app_versionTextView.setText(object[1]);

			// A new listener is set each time, binding the button to this row's object[3], so a
			// recycled row opens the right link.
			btn_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(object[3]);
					intent.setData(content_url);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * A weak reference, so a pending download does not keep a dropped row's view reachable.
		 */
		private WeakReference<ImageView> viewReference;
		private String url;

		public DownloadImageTask(ImageView view, String url) {
			this.viewReference = new WeakReference<ImageView>(view);
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			ImageView view = viewReference.get();
			Bitmap bitmap = null;
			// If the row has been reused for another item, its tag no longer matches and nothing
			// is fetched. Example: a row shows icon A, then scrolls to an item with icon B; its
			// tag becomes B, so the task for A returns null.
			if (view != null && ((String) view.getTag()).equals(url)) {
				// Checks the cache again, since another task may have stored this URL in the
				// meantime.
				bitmap = NetWork.getLocalBitmap(url);
				if (bitmap == null) {
					Log.i("pic", url);
					bitmap = NetWork.getBitmap(url);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				ImageView view = viewReference.get();
				// Every fetched bitmap is cached even if its row has moved on, so scrolling back
				// finds it in the cache.
				NetWork.setLocalBitmap(url, result);
				// Draws the icon only if the view still exists and is still tagged with this URL.
				if (view != null && ((String) view.getTag()).equals(url)) {
					view.setImageBitmap(result);
				} else {
					cancel(true);
				}
			} else {
				cancel(true);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Same right-swipe close as the other screens: more than 200 px across, less than 150 px
		// of vertical drift and more than 100 px/s horizontally.
		if (e2.getX() - e1.getX() > 200
				&& Math.abs(e2.getY() - e1.getY()) < 150
				&& Math.abs(velocityX) > 100) {
			finish();
			RecommendActivity.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
		// Returns true whether or not the screen closed.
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
