/*
 * Networking and session helpers for the stock app: plain HTTP POST and GET wrappers, SOAP calls
 * for quote and version data, a watchlist held in the shared static list MYSTOCKS, and
 * process-wide image and article caches. Login stores uid, nickname, password, authcode and face
 * in one SharedPreferences file. getData(Context,…) and getResponse read that authcode on every
 * attempt and attach it to the request. When a reply contains "ret":23, they call
 * cy_login(Context) to refresh the authcode and retry. Watchlist operations branch on the
 * authcode: when it is empty they use the local SqlService database, otherwise the server API at
 * CY_HOST.
 */
package com.taldaro.stockadvice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.taldaro.stockadvice.bean.PriceBean;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NetWork {
	
	/**
	 * Base addresses for article pages, chart images, stock data and page-view statistics, used as
	 * plain string prefixes.
	 */
	public static final String BULLETIN_ADD = "http://www.stocknews.example/common/finalpage/cms/";
	public static final String GONGGAO_ADD = "http://xinpi.stocknews.example/finalpage/";
	public static final String YANBAO_ADD = "http://www.stocknews.example/common/finalpage/yb/";
	public static final String STOCK_ZOUSHI = "http://stock.stocknews.example/common27/marketgif/";
	public static final String STOCK_DATA = "http://www.stocknews.example/common/aigushequ/aigustocks.js";
	public static final String STATIS_ARTICLE = "http://vote.stocknews.example/mobile/mobilepv.jsp?interfaceName=appArticleStatistics";
	public static final String STATIS_USER = "http://vote.stocknews.example/mobile/mobilepv.jsp?interfaceName=userVisitStatistics";
	
	/**
	 * Each SOAP endpoint comes as a namespace and URL pair plus its method names; calls build the
	 * SOAP action as namespace + "#" + method.
	 */
	public static final String NAMESPACE = "http://stockDetail.service.stocknews.example";
	public static final String URL = "http://service.stocknews.example/ws/StockDetailService";
	public static final String METHOD_NAME1 = "stockNews";
	public static final String METHOD_NAME2 = "stockBulletin";
	public static final String METHOD_NAME3 = "classicBulletin";
	public static final String METHOD_NAME4 = "zhishuData";
	public static final String METHOD_NAME5 = "hszdfindex";
	public static final String METHOD_NAME6 = "hszdfmore";
	public static final String METHOD_NAME7 = "hkzdfindex";
	public static final String METHOD_NAME8 = "hkzdfmore";
	public static final String METHOD_NAME9 = "hkahzdfmore";
	
	public static final String NAMESPACE2 = "http://priceCenterIndexData.service.stocknews.example";
	public static final String URL2 = "http://service.stocknews.example/ws/priceCenterIndexData";
	public static final String METHOD_NAME10 = "uszdfindex";
	public static final String METHOD_NAME11 = "uscngngzdfmore";
	public static final String METHOD_NAME12 = "uszdfmore";
	public static final String METHOD_NAME13 = "zjllzdfindex";
	public static final String METHOD_NAME14 = "zjllzdfmore";
	public static final String METHOD_NAME15 = "ggcwzb";
	public static final String QQSCE_METHOD = "quanqiushichangextend";
	
	public static final String URL_FLEXDATACENTER = "http://service.stocknews.example/ws/FlexDataCenterService";
	public static final String NAMESPACE_FLEXDATACENTER = "http://ws.flex.stocknews.example";
	public static final String METHOD_FLEX = "getQuotation"; 
	
	/**
	 * Shared, mutable watchlist for the whole process. addStock appends to it on success,
	 * refreshStocksPx sends its order as sequence numbers, and uploadStocks2CY sends its codes.
	 */
	public static List<PriceBean> MYSTOCKS = new ArrayList<PriceBean>();
	
	public static final String CY_HOST_DEBUG = "http://172.22.222.2:91/stock_api.php";
	public static final String CY_HOST = "http://cy.stocknews.example/stock_api.php";

	/**
	 * Query fragments that callers place after CY_HOST + "?"; getResponse then appends
	 * "&authcode=…", so the URL must already contain a query string.
	 */
	public static final String HOT_CYKNOW = "mod=cyknow&code=q_a_list";
	public static final String CY_KNOW_DETAIL = "mod=cyknow&code=question_and_answers";
	public static final String HOT_TAG = "mod=tag&code=hot_tag";
	public static final String CY_LOGIN = "mod=login&code=login";
	public static final String CY_REGISTER = "mod=user&code=reg";
	public static final String CY_DIG = "mod=topic&code=dig";
	public static final String CY_DIG_COUNT = "mod=topic&code=dig_counts";
	public static final String CY_HOT_STOCK = "mod=stock&code=hot_stock";
	public static final String HOT_TAG_DETAIL = "mod=public&code=tag";
	public static final String CY_STOCK_LIST = "mod=stock&code=stock_list";
	public static final String CY_STOCK_SYNC = "mod=stock&code=multi_stock_add"; //同步自选股
	
	public static final String STOCK_DEL =  "mod=stock&code=stock_del"; //删除自选股
	public static final String STOCK_ADD =  "mod=stock&code=stock_add"; //添加自选股
	public static final String STOCK_TOPIC = "mod=stock&code=topic_list";
	
	public static final String CY_STOCK_INFO = "mod=stock&code=info"; //k线以及自选股
	
	public static final String TOPIC_ADD = "mod=topic&code=add";
	public static final String TOPIC_INFO = "mod=topic&code=topic_info";
	
	public static final String CY_ADD_COMMENT = "mod=topic&code=comment";// 评论和回复
	public static final String CY_COMMENT_LIST = "mod=topic&code=comment_list"; // 评论列表
	public static final String CY_KNOW_DING = "mod=cyknow&code=gore";// 踩和顶
	public static final String CY_ADD_REPLY = "mod=topic&code=add";// 回复回帖
	public static final String UPDATE_STOCK_SEQS = "mod=stock&code=update_stock_seqs";//更新自选股排序
	
	public static final String GET_PUSH_SETTINGS = "mod=stock&code=get_push_settings"; //获取推送设置
	public static final String PUSH_SET = "mod=stock&code=push_set"; //推送设置

	/**
	 * USERSP is the SharedPreferences file name, and the constants after it are the keys stored in
	 * that file.
	 */
	public static final String USERSP = "com.taldaro.stockadvice";
	public static final String USERID = "uid";
	public static final String NICKNAME = "nickname";
	public static final String FACE = "face";
	public static final String REDRISE = "redrise";
	public static final String REFRESH ="refresh";
	public static final String TEXTSIZE ="textsize";
	public static final String AUTHCODE = "authcode";
	public static final String REPORT = "report";
	public static final String USERPASSWORD = "password";
	public static final String ANNOUNCEMENT = "announcement";
	
	
	//圖片緩存
	private static Map<String, Bitmap> imagesMap = new HashMap<String, Bitmap>();
	//文章全文缓存
	private static Map<String, String> fullTextMap = new HashMap<String, String>();
	
	public static final String WS_USER_NAME = "stockAdvices";
	
	/**
	 * Sends a POST with no body through a new DefaultHttpClient and decodes the reply as UTF-8;
	 * any exception, including network failure, yields null.
	 */
	public static String getData(String requestUrl) {
		String result = null;
		try {
			HttpPost postRequest = new HttpPost(requestUrl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(postRequest);
			result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Same as the bodiless variant, but sends the pairs as a UTF-8 form-encoded body; returns null
	 * on any exception.
	 */
	public static String getData(String requestUrl,List<NameValuePair> nameValuePairs) {
		String result = null;
		try {
			HttpPost postRequest = new HttpPost(requestUrl);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			postRequest.setEntity(entity);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(postRequest);
			result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	
	/**
	 * Authenticated POST that retries after a fresh login when the reply carries "ret":23. The
	 * loop counter i only rises on such replies. After three expired-authcode replies in a row, i
	 * reaches 3 and the loop ends with null. A normal reply ends the loop at once. Any exception
	 * also ends it with null.
	 */
	public static String getData(Context context,String requestUrl,List<NameValuePair> nameValuePairs) {
		String result = null;
		int i = 0;
		try {
			do{
			HttpPost postRequest = new HttpPost(requestUrl);
			// Copies the caller's list so that adding the authcode never changes it; the copy is
			// rebuilt each pass, so a retry carries the authcode cy_login just saved.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
			pairs.add(new BasicNameValuePair("authcode", getAuthCode(context)));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
			postRequest.setEntity(entity);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(postRequest);
			result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			
			// Logs only the caller's pairs, with values named "authcode" or "password" masked as
			// "***"; the appended authcode pair is not in this list, so it is never logged here.
			for(int z = 0; z<nameValuePairs.size();z++){
				Log.i(nameValuePairs.get(z).getName(), AUTHCODE.equals(nameValuePairs.get(z).getName()) || USERPASSWORD.equals(nameValuePairs.get(z).getName()) ? "***" : nameValuePairs.get(z).getValue());
			}
			
			//authcode失效时重新登录
			if(result.contains("\"ret\":23")){
				cy_login(context);
				result = null;
				i++;
			}
			
			}while(i < 3 && result == null); //最多重试3次
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	
	/**
	 * GETs the URL and hands back the raw entity stream only on status 200. It returns null on any
	 * other status or exception. The caller owns the stream and must close it, as getBitmap does.
	 */
	public static InputStream getStream(String url) {
		InputStream inputStream = null;
		HttpGet httpget = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				inputStream = httpResponse.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;

	}
	
	/**
	 * Returns true as soon as any network known to ConnectivityManager reports CONNECTED, not only
	 * the default one; false if none do.
	 */
	public static boolean checkActiveNetwork(Context context) {
		boolean isActiveNetwork = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetWorkInfo = connManager.getAllNetworkInfo();
		for (NetworkInfo info : allNetWorkInfo) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				isActiveNetwork = true;
				break;
			}
		}
		return isActiveNetwork;
	}
	
	// 賬號登錄成功後獲得的authcode，後續所有訪問都需要帶上
	public static String getAuthCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Yields "" when no login has stored an authcode; the watchlist methods treat that empty
		// value as the logged-out state.
		return settings.getString(AUTHCODE, "");
	}
	
	/**
	 * 從服務器獲取最新版本信息
	 * @return code、version、url，失敗時為null
	 */
	public static String[] getAPPVERSIONINFO(Context context) {

		String[] appVersionInfo = null;
		
		try {
			
			//版本号
			PackageInfo info =context.getPackageManager().getPackageInfo("com.taldaro.stockadvice.activity", 0);
			String nowversionName =  String.valueOf(info.versionCode);
			if(TextUtils.isEmpty(nowversionName)){
			}
			String methodName = "getApp_android_version";		
			String namespace = "http://newStockMobileClient.service.stocknews.example";
			String url = "http://service.stocknews.example//ws/NewStockMobileClientService";
			SoapObject service_request = new SoapObject(namespace,methodName);
			service_request.addProperty("in0", "StockAdvice");
			service_request.addProperty("in1", "30");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = service_request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(service_request);
			
			HttpTransportSE ht = new HttpTransportSE(url);
			ht.debug = true;
			ht.call("http://newStockMobileClient.service.stocknews.example#getApp_android_version", envelope);
			SoapObject res= (SoapObject) envelope.bodyIn;
			String strResult=res.getProperty(0).toString();

			if ("no value".equals(strResult)) {
				appVersionInfo = null;
			}else{
				JSONObject object = new JSONObject(strResult);
				String code = object.getString("code");
				String version = object.getString("version");
				String appUrl = object.getString("url");
				appVersionInfo = new String[3];
				appVersionInfo[0] = code;
				appVersionInfo[1] = version;
				appVersionInfo[2] = appUrl;
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			appVersionInfo = null;
		}
		
		
		
		return appVersionInfo;
	}
	
	// 賬號登錄成功後獲得的用戶昵稱
	public static String getUSERNAME(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Returns "" when nothing is stored; cy_login(Context) reuses this nickname value as the
		// login user name.
		return settings.getString(NICKNAME, "");
	}
	// 賬號登錄成功後保存的密碼
	public static String getPASSWORD(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Returns "" when nothing is stored; read by cy_login(Context) to sign in again without
		// asking the user.
		return settings.getString(USERPASSWORD, "");
	}
	// 賬號登錄成功後獲得的用戶頭像
	public static String getUSERFACE(Context context) {
		// Holds the "_b" form of the face value written by cy_login; returns "" when unset.
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		return settings.getString(FACE, "");
	}
	
	/**
	 * Resets uid to 0 and blanks nickname, password and authcode, but leaves FACE untouched.
	 * Afterwards getAuthCode returns "", so watchlist calls switch to the local database.
	 */
	public static void cy_empty(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(USERID, 0);
		editor.putString(NICKNAME, "");
		editor.putString(USERPASSWORD, "");
		editor.putString(AUTHCODE, "");
		editor.commit();
		
	}
	
	public static boolean red_rise(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Colour preference, true when nothing is stored.
		return settings.getBoolean(REDRISE, true);
	}
	
	public static int refresh(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Defaults to 0 when unset.
		return settings.getInt(REFRESH, 0);
	}
	
	public static int textsize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// Defaults to 20 when unset.
		return settings.getInt(TEXTSIZE, 20);
	}
	
	/**
	 * Posts the login form through getData(Context,…), so the current authcode is attached too,
	 * and treats "ret" equal to 0 as success. On success it stores uid, nickname, password,
	 * authcode and face from "data". In face, each "_s" becomes "_b", so "x_s.jpg" is saved as
	 * "x_b.jpg". A null reply or any JSON error is caught and returns false with nothing stored.
	 */
	public static boolean cy_login(Context context,String username,String password) {
		boolean isLogin = false;
		try{
			String phoneTokenCode = getIMIE(context);
			String result = getData(context, CY_HOST+"?mod=login&code=login&appType=1&phoneType=ANDROID", loginForm(username, password, phoneTokenCode));
			JSONObject jobject = new JSONObject(result);
			isLogin = jobject.getInt("ret") == 0;
			
			if (isLogin) {
				SharedPreferences settings = context.getSharedPreferences(USERSP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				JSONObject data = jobject.getJSONObject("data");
				editor.putInt(USERID, data.getInt("uid"));
				editor.putString(NICKNAME, data.getString("nickname"));
				editor.putString(USERPASSWORD, password);
				editor.putString(AUTHCODE, data.getString("authcode"));
				
				String face = data.getString("face");
				editor.putString(FACE, face.replace("_s", "_b"));
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogin;
	}
	
	// 用已保存的賬號重新登錄，只更新authcode
	public static void cy_login(Context context) {
		boolean isLogin = false;
		SharedPreferences settings = context.getSharedPreferences(USERSP,Context.MODE_PRIVATE);
		// The stored nickname is sent as the user name, so a re-login only works when the nickname
		// equals the login name.
		String username = settings.getString(NICKNAME, "");
		String  password = settings.getString(USERPASSWORD, "");
		try{
			String phoneTokenCode = getIMIE(context);
			String result = getData(context, CY_HOST+"?mod=login&code=login&appType=1&phoneType=ANDROID", loginForm(username, password, phoneTokenCode));
			JSONObject jobject = new JSONObject(result);
			isLogin = jobject.getInt("ret") == 0;
			
			if (isLogin) {
				JSONObject data = jobject.getJSONObject("data");
				SharedPreferences.Editor editor = settings.edit();
				// Only the authcode is replaced here; uid, nickname, password and face keep their
				// earlier values.
				editor.putString(AUTHCODE, data.getString("authcode"));
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 獲取蟻論數據
	 * @param context
	 * @param requestUrl
	 * @param times 重試次數
	 * @return
	 * @throws IOException
	 */
	public static String getResponse(Context context,String requestUrl,int times) throws IOException,InterruptedException {
		int i = 0;
		String responseString = null; 
		do {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(requestUrl+"&authcode="+getAuthCode(context));
			try {
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					responseString = EntityUtils.toString(httpResp.getEntity());
					
					// An expired authcode triggers cy_login(Context); clearing the reply forces
					// the next pass to resend with the refreshed authcode.
					if (responseString.contains("\"ret\":23")) {
						cy_login(context);
						responseString = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(responseString != null || times == i){
				break;
			}
			
			i++;
		} while (true);
		
		return responseString;
	}
	
	/**
	 * Device id from TelephonyManager; cy_login sends it as phoneTokenCode in the login form.
	 */
	private static String getIMIE(Context context) {
		TelephonyManager telephonyManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/** The sign-in form: user name, password and device id, sent in the POST body. */
	public static List<NameValuePair> loginForm(String username, String password, String phoneTokenCode) {
		// Pairs go out in the order username, password, phoneTokenCode; getData(Context,…) then
		// appends authcode after a copy of them.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("username", username));
		pairs.add(new BasicNameValuePair("password", password));
		pairs.add(new BasicNameValuePair("phoneTokenCode", phoneTokenCode));
		return pairs;
	}
	
	/**
	 * 字符串MD5加密
	 * 
	 * @param plainText
	 * @return 32位摘要的中间16位
	 */
	public static String Md5(String plainText) {
		// 获取摘要器 MessageDigest
		StringBuffer buf = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// 通过摘要器对字符串的二进制字节数组进行hash计算
			md5.update(plainText.getBytes());
			byte b[] = md5.digest();
			int i;
			buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString().substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString().substring(8, 24);
	}
	
	
	/**
	 * Downloads through getStream and decodes the stream; returns null if the download failed,
	 * decoding failed or closing the stream threw. It does not read or fill imagesMap; callers use
	 * getLocalBitmap and setLocalBitmap for that.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		InputStream is = NetWork.getStream(url);
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 獲取本地緩存圖片
	 * @param url
	 * @return
	 */
	public static Bitmap getLocalBitmap(String url){
		
		return imagesMap.get(url);
	}
	/**
	 * 本地緩存圖片
	 * @param url
	 * @param bitmap
	 */
	public static void setLocalBitmap(String url,Bitmap bitmap){
		imagesMap.put(url, bitmap);
	}
	
	/**
	 * 取文章全文
	 * @param tid
	 * @return
	 */
	public static String getFullText(String tid){
		return fullTextMap.get(tid);
	}
	/**
	 * 緩存文章全文
	 * @param tid
	 * @param text
	 */
	public static void setFullText(String tid,String text){
		fullTextMap.put(tid, text);
		// Logs the tid and the whole article text at info level every time an entry is cached.
		Log.i("full_text", tid+"      "+text);
	}
	
	
	
	/**
	 * When logged out, checks the local database for the code. When logged in, asks the server's
	 * stock info for the code and treats "is_follow" equal to 1 as followed. Any failure,
	 * including a null reply from getResponse, reports false.
	 */
	public static boolean stockIsFav(String code,Context ctx){
		boolean fav = false;
		String authcode = getAuthCode(ctx);
		if(TextUtils.isEmpty(authcode)){
			SqlService sqlService = new SqlService( ctx);
			fav = sqlService.findStock(code);
		}else{
			String url = CY_HOST + "?"+CY_STOCK_INFO+"&secuCode="+code;
			try {
				String s_json = NetWork.getResponse(ctx, url, 3);
				JSONObject root = new JSONObject(s_json);
				JSONObject dataJson = (JSONObject) root.get("data");
				
				fav = dataJson.getInt("is_follow") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				fav = false;
			}
		}
		return fav;
	}
	
	/**
	 * When logged out, saves the bean to the local database. When logged in, sends the full id,
	 * such as "SH000001", to the server add call, which succeeds on "ret" 0. Either way, success
	 * appends the bean to MYSTOCKS; a failure leaves the list unchanged.
	 */
	public static boolean addStock(PriceBean bean,Context ctx){
		boolean fav = false;
		if(TextUtils.isEmpty(NetWork.getAuthCode(ctx))){
			try {
				SqlService sqlService = new SqlService( ctx);
				sqlService.saveMyStock(bean);
				fav = true;
			} catch (Exception e) {
				fav = false;
				e.printStackTrace();
			} 
		}else{
			try{
				String url = CY_HOST + "?"+STOCK_ADD+"&secuCode="+bean.getFullId();
				String s_json = NetWork.getResponse(ctx, url, 3);
				JSONObject root = new JSONObject(s_json);
				fav = root.getInt("ret") == 0;
			}catch(Exception e){
				e.printStackTrace();
				fav = false;
			}
		}
		
		if(fav){ //如果添加自选股成功 更新全局数据
			NetWork.MYSTOCKS.add(bean);
		}
		
		return fav;
	}
	
	/**
	 * Mirrors addStock's branching. It deletes by full id from the local database or on the
	 * server, and returns true only on a local delete without exception or a server "ret" of 0.
	 */
	public static boolean deleteStock(PriceBean bean,Context ctx){
		boolean fav = false;
		if(TextUtils.isEmpty(NetWork.getAuthCode(ctx))){
			try {
				SqlService sqlService = new SqlService( ctx);
				sqlService.delStock(bean.getFullId());
				fav = true;
			} catch (Exception e) {
				e.printStackTrace();
				fav = false;
			}
		}else{
			try{
				String url = CY_HOST + "?"+STOCK_DEL+"&secuCode="+bean.getFullId();
				String s_json = NetWork.getResponse(ctx, url, 3);
				JSONObject root = new JSONObject(s_json);
				fav = root.getInt("ret") == 0;
			}catch(Exception e){
				e.printStackTrace();
				fav = false;
			}
		}
		return fav;
	}
	
	/**
	 *获取上证、深成指、创业板的行情 
	 */
	public static List<PriceBean> getDaPanData(){
		List<PriceBean> list = new ArrayList<PriceBean>();
		try{
			String methodName = METHOD_NAME4;		
			String namespace = NAMESPACE;
			String url = URL;
			
			SoapObject service_request = new SoapObject(namespace,methodName);
			service_request.addProperty("in0", "000001,399001,399006");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = service_request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(service_request);
			
			HttpTransportSE ht = new HttpTransportSE(url);
			ht.debug = true;
			ht.call(NAMESPACE + "#" + METHOD_NAME4, envelope);
			SoapObject res= (SoapObject) envelope.bodyIn;
			String strResult=res.getProperty(0).toString();
			
			JSONArray rootArray = new JSONArray(strResult);
			if (rootArray != null && rootArray.length() >0) {
				for (int i = 0; i < rootArray.length(); i++) {
					JSONArray array = rootArray.getJSONArray(i);//股票信息
					PriceBean bean = new PriceBean();
					//fullId
					String code = array.getString(0);
					// Only "000001" gets the "SH" prefix; every other code becomes "SZ" + code, so
					// "399006" turns into "SZ399006".
					if ("000001".equals(code)) {
						bean.setFullId("SH" + code);
					}else {
						bean.setFullId("SZ" + code);
					}
					//code
					bean.setCode(array.getString(0));
					//name
					bean.setName(array.getString(1));
					//prevClosePrice
					bean.setPrevClosePrice(array.getString(2));
					//openPrice
					bean.setOpenPrice(array.getString(3));
					//nowPrice
					bean.setNowPrice(array.getString(4));
					//highPrice
					bean.setHighPrice(array.getString(5));
					//lowPrice
					bean.setLowPrice(array.getString(6));
					//change
					bean.setChange(array.getString(7));
					//rate
					bean.setRate(array.getString(8));
					//tradingTime
					bean.setTradingTime(array.getString(9));
					
					list.add(bean);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
		
	}
	
	
	


	/**
	 * When logged out, writes the whole MYSTOCKS list to the local database. When logged in, posts
	 * a "seqs" JSON object that maps each full id to its 1-based position. For [SH000001,
	 * SZ399001] that gives {"SH000001":1,"SZ399001":2}, and an empty list sends "{}". A null or
	 * unparsable reply leaves the result false.
	 */
	public static boolean refreshStocksPx(Context cxt) {
		boolean res = false;
		
		SqlService sqlService = new SqlService(cxt);
		String auth_code = NetWork.getAuthCode(cxt);
		
		if (TextUtils.isEmpty(auth_code)) {
			try {
				sqlService.saveMyStocks(NetWork.MYSTOCKS);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			}
		} else {
			StringBuilder seq = new StringBuilder("{");
			for (int i = 0; i < NetWork.MYSTOCKS.size(); i++) {
				String fullId = NetWork.MYSTOCKS.get(i).getFullId();
				// "SH000001":1
				seq.append("\"").append(fullId).append("\":").append(i + 1);
				if (i < NetWork.MYSTOCKS.size() - 1) {
					seq.append(",");
				}
			}
			seq.append("}");

			BasicNameValuePair p_crc = new BasicNameValuePair("seqs", seq.toString());
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(p_crc);
			
			String s_res = NetWork.getData(cxt, CY_HOST+"?"+UPDATE_STOCK_SEQS, pairs);
		
			try {
				JSONObject root_res = new JSONObject(s_res);
				res = root_res.getInt("ret") == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Runs only when logged in and MYSTOCKS is non-empty, otherwise it returns false. It sends
	 * plain codes from getCode without a market prefix, comma-joined, for example "000001,399001".
	 * Unlike addStock, it does not use the full id.
	 */
	public static boolean uploadStocks2CY(Context cxt){
		boolean res = false;
		try {
			SqlService sqlService = new SqlService( cxt);
			
			//同步自选股
			String auth_code = NetWork.getAuthCode(cxt);
			if( !TextUtils.isEmpty(auth_code)){ //登陆状态下把本地自选股同步到服务器 没有数据的情况不同步
				if(NetWork.MYSTOCKS.size() > 0){
					StringBuilder sb = new StringBuilder("");
					for(int i = 0; i < NetWork.MYSTOCKS.size();i++){
						String s_code = NetWork.MYSTOCKS.get(i).getCode();
						sb.append(s_code);
						if(i < NetWork.MYSTOCKS.size()-1){
							sb.append(",");
						}
					}
					
					String requestUrl = NetWork.CY_HOST + "?"+NetWork.CY_STOCK_SYNC+"&secuCode="+sb.toString();
					String result = NetWork.getResponse(cxt, requestUrl, 3);
					JSONObject root = new JSONObject(result);
					res = root.getInt("ret") == 0; //同步成功
					if (res) { //同步成功后再删除本地自选股
						sqlService.deleteAllStocks();
					}
				}
			}
			
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
		}
		return res;
	}
	
	
	/**
	 * Puts the code and both flags into the URL query unencoded and returns true only when the
	 * server replies with "ret" 0; any exception gives false.
	 */
	public static boolean saveAlertSetting(String code, String ggFlag,
			String ybFlag, Context cxt) {
		boolean res = false;
		try {
			String s_json = NetWork.getResponse(cxt, NetWork.CY_HOST+"?"+NetWork.PUSH_SET+"&secuCode="+code+"&ggFlag="+ggFlag+"&ybFlag="+ybFlag, 3);
			JSONObject root = new JSONObject(s_json);
			res = root.getInt("ret") == 0;
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Parses with Float.valueOf and returns 0 for null, empty or unparsable input, so "abc" gives
	 * 0 and "1.5" gives 1.5.
	 */
	public static float String2Float(String text) {
		float f_text = 0f;
		if(!TextUtils.isEmpty(text)){
			try {
				f_text = Float.valueOf(text);
			} catch (Exception e) {
			}
		}
		return f_text;
	}
	
	/**
	 * flex 数据中心 接口
	 * @param namespace
	 * @param url
	 * @param methodName
	 * @param pairs
	 * @return
	 */
	public static String getFlexWebServiceData(String namespace,String url ,String methodName,List<NameValuePair> pairs) {
		String strResult = "";
		SoapObject service_request = new SoapObject(namespace,methodName);
		for(int i = 0; i < pairs.size();i++){
			service_request.addProperty(pairs.get(i).getName(), pairs.get(i).getValue());
		}
		service_request.addProperty("in4", 30);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = service_request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(service_request);
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true;
		try {
			ht.call(namespace + "#" + methodName, envelope);
			SoapObject res= (SoapObject) envelope.bodyIn;
			strResult=res.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
		
	}
}
