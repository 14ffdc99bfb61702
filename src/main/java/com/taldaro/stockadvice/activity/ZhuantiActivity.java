/*
 * Shows the bulletins belonging to one topic. The topic arrives as a BulletinBean under the
 * BULLETIN intent extra and fills a list header with its abstract and first picture. The picture
 * comes from the local cache or from a DownloadImageTask. A pull-to-refresh in onRefresh builds a
 * SOAP request with the topic id and runs hpTasks on a new thread. That thread calls the service,
 * parses the reply into list1a and posts a result code to mHandler. The handler then installs a
 * fresh adapter or just ends the refresh indicator.
 */
package com.taldaro.stockadvice.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.stockadvice.R;
import com.taldaro.stockadvice.adapter.BulletinAdapter;
import com.taldaro.stockadvice.adapter.MyViewPagerAdapter;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.util.NetWork;
import com.taldaro.stockadvice.util.PullSTCNService;
import com.taldaro.stockadvice.view.PullDownListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ZhuantiActivity extends Activity implements
	PullDownListView.OnRefreshListener{

	private BulletinAdapter bAdapter1;
	private PullDownListView mPullDownView1;
	private ViewPager vp;
	private List<View> pagers;
	private ListView lv_home1;

	/**
	 * Assigned in onRefresh on the UI thread and read by the worker in hpTasks, so it must be
	 * fully set up before the thread starts.
	 */
	private SoapSerializationEnvelope envelope; // /SOAP Envelope对象
	public static final String BULLETIN="bulletin";
	/**
	 * Written by the worker thread and read by mHandler only after the success message, so the
	 * adapter sees the completed list.
	 */
	private List<BulletinBean> list1a;
	private View ztheadview;
	private ImageView zt_pic;
	private TextView zt_description, zt_title;
	private BulletinBean bulletinBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanti);
		initUI();
		// Opens with the list scrolled into its refreshing state instead of waiting for the user
		// to pull.
		mPullDownView1.scrollToUpdate(true);
	}

	private void initUI() {
		vp = (ViewPager) findViewById(R.id.mViewPager);
		pagers = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		View view1 = inflater.inflate(R.layout.list, null);
		pagers.add(view1);
		// The pager holds this single list page.
		vp.setAdapter(new MyViewPagerAdapter(pagers));

		mPullDownView1 = (PullDownListView) view1.findViewById(R.id.pulldownview);
		mPullDownView1.setMore(false);
		mPullDownView1.setRefreshListener(this);
		lv_home1 = mPullDownView1.mListView;
		setupzt();
	}
	private void setupzt()
	{
		ztheadview=this.getLayoutInflater().inflate(R.layout.header_zhuanti, null);
    	zt_pic = (ImageView) ztheadview.findViewById(R.id.ztpic);
        zt_description = (TextView) ztheadview.findViewById(R.id.ztdescription);
        // Requires the extra to be present and its picture URL array to be non-empty; otherwise
        // setup fails here or at the next lines.
        bulletinBean=(BulletinBean) ZhuantiActivity.this.getIntent().getExtras().get(BULLETIN);
        zt_description.setText("\t\t"+bulletinBean.getAbstract());
        // The tag records which URL this image view expects, and DownloadImageTask checks it
        // before loading or showing a bitmap.
        zt_pic.setTag(bulletinBean.getPicUrl()[0]);
    	Bitmap bitmap =NetWork.getLocalBitmap(bulletinBean.getPicUrl()[0]);  
		if (bitmap == null) 
		{
			DownloadImageTask task = new DownloadImageTask(
					zt_pic, bulletinBean.getPicUrl()[0]);
			task.execute();
		}
		else
		{
			zt_pic.setImageBitmap(bitmap);
		}
    	// The header goes in before any adapter is set, which only happens later in mHandler;
    	// older Android versions reject addHeaderView after setAdapter.
    	lv_home1.addHeaderView(ztheadview);
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * Created with no looper argument while the activity is built, so handleMessage runs on the UI
	 * thread, the only place the list views are touched after a load.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			

			switch (msg.arg1) 
			{
			// Any failure in the worker lands here: the old adapter stays, and only the refresh
			// indicator stops.
			case -1:

				mPullDownView1.onRefreshComplete();
				break;
			case 0:

				// Each successful refresh replaces the adapter with one built over the newly
				// parsed list.
				bAdapter1 = new BulletinAdapter<BulletinBean>(ZhuantiActivity.this, list1a, true,-2);
				lv_home1.setAdapter(bAdapter1);

				mPullDownView1.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};
	private Runnable hpTasks = new Runnable() {

		@Override
		public void run() {

			// Each refresh runs on a new thread, so prepare() is called once per thread. loop()
			// below returns once the looper has quit, so the thread ends.
			Looper.prepare();
			// The blocking SOAP call and the parsing run on this worker thread, off the UI thread.
			// Any exception, including a failed cast or parse, is reported as -1.
			HttpTransportSE ht = new HttpTransportSE("http://service.newsdesk.example/ws/StockDetailService");
			ht.debug = true;
			try {
				ht.call("http://stockDetail.service.newsdesk.example#speciaBullein", envelope);
				SoapObject detail = (SoapObject) envelope.bodyIn;
				String strResult =  detail.getProperty(0).toString();
				Log.i(BULLETIN, strResult);

				list1a = PullSTCNService.zhuantiBulletin(strResult);
				Log.i("list1a       ", list1a.size()+"");
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();

		}

	};

	@Override
	public void onRefresh() {
		// With no active network, a toast is shown and no request thread starts.
		if (NetWork.checkActiveNetwork(ZhuantiActivity.this)) {
			SoapObject rpc = new SoapObject("http://stockDetail.service.newsdesk.example", "speciaBullein");
			rpc.addProperty("in0", bulletinBean.getId());

			envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			new Thread(hpTasks).start();
		} 
		else 
		{
			Toast.makeText(this, R.string.setNetwork, Toast.LENGTH_LONG)
					.show();
		}

	}
	 class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> 
		{
			/**
			 * The weak reference keeps the task from holding the image view alive if the screen
			 * goes away during a download.
			 */
			private WeakReference<ImageView> viewReference;
			private String url;

			public DownloadImageTask(ImageView view, String url) {
				this.viewReference = new WeakReference<ImageView>(view);
				this.url = url;
			}

			@Override
			protected Bitmap doInBackground(Void... params) {

				Bitmap bitmap = null;
				ImageView view = viewReference.get();
				if (view != null) {
					String tag = (String) view.getTag();
					// Loads only if the view still expects this URL; the cache is checked again
					// because another load may have stored the picture since setupzt looked.
					if (tag.equals(url)) {
						bitmap =NetWork.getLocalBitmap(url);  
						if (bitmap == null) 
						{
							Log.i("pic", url);
							bitmap = NetWork.getBitmap(url);
						}
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null) {
					ImageView view = viewReference.get();
					// The bitmap is cached even when the view is gone or now wants another URL, so
					// a later display finds it locally.
					NetWork.setLocalBitmap(url,result);
					if (view != null) {
						String tag = (String) view.getTag();
						if (tag.equals(url)) {
							view.setImageBitmap(result);

						} else {
							cancel(true);
						}
					} else {
						cancel(true);
					}
				} else {
					cancel(true);
				}
				super.onPostExecute(result);
			}
		}

}
