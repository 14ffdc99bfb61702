/*
 * Turns JSON and XML text from the stock service into bean objects, and makes the HTTP requests
 * that fetch that text. Most parsers walk positional JSON arrays and copy fixed indexes into bean
 * setters. They catch JSONException, so a malformed payload yields whatever was built before the
 * failure. The request helpers append an authcode from NetWork. When a response carries ret 23,
 * they log in again through the POST path with the stored user name, password and device ID, save
 * the new authcode in SharedPreferences under "authcode", and repeat the request. All members are
 * static, and that preference entry is the only state the methods share.
 */
package com.taldaro.stockadvice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.taldaro.stockadvice.bean.AHBean;
import com.taldaro.stockadvice.bean.AddWeiboBean;
import com.taldaro.stockadvice.bean.BulletinBean;
import com.taldaro.stockadvice.bean.BulletinDetailBean;
import com.taldaro.stockadvice.bean.CommentBean;
import com.taldaro.stockadvice.bean.CyKnowAnswerBean;
import com.taldaro.stockadvice.bean.CyKnowAskBean;
import com.taldaro.stockadvice.bean.FlowBean;
import com.taldaro.stockadvice.bean.FuturesBean;
import com.taldaro.stockadvice.bean.FuturesVarietiesBean;
import com.taldaro.stockadvice.bean.HotTagBean;
import com.taldaro.stockadvice.bean.IndexBean;
import com.taldaro.stockadvice.bean.LoginBean;
import com.taldaro.stockadvice.bean.ParentBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.bean.QuestionTemplateBean;
import com.taldaro.stockadvice.bean.StockDataBase;
import com.taldaro.stockadvice.bean.TimePointBean;
import com.taldaro.stockadvice.bean.TimeShareBean;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class PullSTCNService {

	/**
	 * Base address that LOGIN is appended to. The request helpers then add "&authcode=...", so any
	 * URL built from it must already hold a query string.
	 */
	public static final String API = "http://api.example/";
	/**
	 * Login endpoint query. Both login paths append "&phoneType=ANDROID" and send the credentials
	 * as a form body.
	 */
	public static final String LOGIN = "stcn_api.php?mod=login&code=login";

	/**
	 * Parses a top-level JSON array of modules and picks the module at index type; each entry in
	 * that module is itself an array of bulletin columns. Columns are read by position, skipping
	 * 3, 8 to 10 and 13, and optString yields "" for a column the row lacks. A JSONException is
	 * printed and the rows parsed so far are returned, so a bad payload gives an empty or partial
	 * list instead of an error.
	 */
	public static List<BulletinBean> classicBulletin(String xmlStr, int type)
			throws Exception {
		BulletinBean stockBulletin = null;
		List<BulletinBean> stockBulletinList = new ArrayList<BulletinBean>();
		try {
			JSONArray modulesJSONArray = new JSONArray(xmlStr);
			// opt returns null when type is past the last module, so the caller must pass an index
			// that exists in the payload.
			JSONArray moduleJSONArray = (JSONArray) modulesJSONArray.opt(type);

			for (int j = 0; j < moduleJSONArray.length(); j++) {

				JSONArray stockBulletinObj = (JSONArray) moduleJSONArray
						.opt(j);
				stockBulletin = new BulletinBean();
				stockBulletin.setId(stockBulletinObj.optString(0));
				stockBulletin.setTitle(stockBulletinObj.optString(1));
				stockBulletin.setPubtime(stockBulletinObj.optString(2));
				stockBulletin.setTimestamp(stockBulletinObj.optString(4));
				stockBulletin.setValidate(stockBulletinObj.optString(5));
				stockBulletin.setMonth(stockBulletinObj.optString(6));
				stockBulletin.setDay(stockBulletinObj.optString(7));
				stockBulletin.setFrom(stockBulletinObj.optString(11));
				stockBulletin.setUrl(stockBulletinObj.optString(12));
				stockBulletin.setType(stockBulletinObj.optString(14));
				stockBulletin.setReply(stockBulletinObj.optString(15));
				stockBulletin.setPage(stockBulletinObj.optString(16));
				stockBulletin.setImage(stockBulletinObj.optString(17));
				stockBulletin.setAbstract(stockBulletinObj.optString(18));
				stockBulletin.setFromsource(stockBulletinObj.optString(19));
				// Columns 20 and 21 are optional trailing fields. A row of exactly 21 entries gets
				// a picture URL but no weight string, and a row of 20 gets neither.
				if (stockBulletinObj.length() >= 21) {
					stockBulletin.setPicUrl(stockBulletinObj.optString(20));// 文章小图
				}
				if (stockBulletinObj.length() >= 22) {
					stockBulletin.setWeightString(stockBulletinObj
							.optString(21));// 文章重组
				}
				stockBulletinList.add(stockBulletin);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockBulletinList;
	}

	/**
	 * Uses the same column layout as classicBulletin, but the rows sit under the "result" key of a
	 * top-level object rather than inside one module of a top-level array. A missing "result" key
	 * is caught and gives an empty list.
	 */
	public static List<BulletinBean> zhuantiBulletin(String zhuantiStr)
			throws Exception {
		BulletinBean stockBulletin = null;
		List<BulletinBean> stockBulletinList = new ArrayList<BulletinBean>();
		try {
		    JSONObject jsonObj = new JSONObject(zhuantiStr);
		    JSONArray moduleJSONArray = jsonObj.getJSONArray("result");
			for (int j = 0; j < moduleJSONArray.length(); j++) {

				JSONArray stockBulletinObj = (JSONArray) moduleJSONArray
						.opt(j);
				stockBulletin = new BulletinBean();
				stockBulletin.setId(stockBulletinObj.optString(0));
				stockBulletin.setTitle(stockBulletinObj.optString(1));
				stockBulletin.setPubtime(stockBulletinObj.optString(2));
				stockBulletin.setTimestamp(stockBulletinObj.optString(4));
				stockBulletin.setValidate(stockBulletinObj.optString(5));
				stockBulletin.setMonth(stockBulletinObj.optString(6));
				stockBulletin.setDay(stockBulletinObj.optString(7));
				stockBulletin.setFrom(stockBulletinObj.optString(11));
				stockBulletin.setUrl(stockBulletinObj.optString(12));
				stockBulletin.setType(stockBulletinObj.optString(14));
				stockBulletin.setReply(stockBulletinObj.optString(15));
				stockBulletin.setPage(stockBulletinObj.optString(16));
				stockBulletin.setImage(stockBulletinObj.optString(17));
				stockBulletin.setAbstract(stockBulletinObj.optString(18));
				stockBulletin.setFromsource(stockBulletinObj.optString(19));
				if (stockBulletinObj.length() >= 21) {
					stockBulletin.setPicUrl(stockBulletinObj.optString(20));// 文章小图
				}
				if (stockBulletinObj.length() >= 22) {
					stockBulletin.setWeightString(stockBulletinObj
							.optString(21));// 文章重组
				}
				stockBulletinList.add(stockBulletin);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockBulletinList;
	}

	/**
	 * Reads comments from an object holding ret and data.info. Only ret 0 yields entries; any
	 * other ret returns an empty list. Unlike most parsers here, the outer parse has no catch, so
	 * a missing key or malformed text throws to the caller.
	 */
	public static List<CommentBean> readComment(String commentStr)
			throws Exception {
		List<CommentBean> commentBeanList = new ArrayList<CommentBean>();
		JSONTokener jsonParser = new JSONTokener(commentStr);
		// 解析
		JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
		int ret = jsonObj.getInt("ret");
		if (ret == 0) {
			CommentBean commentBean = null;
			CommentBean childBean = null;
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			JSONArray commentJsonArray = dataJsonObj.getJSONArray("info");
			int len = commentJsonArray.length();
			for (int a = 0; a < len; a++) {
				JSONObject commentJsonobject = (JSONObject) commentJsonArray
						.opt(a);
				commentBean = new CommentBean();
				commentBean.setTid(commentJsonobject.getString("tid"));
				commentBean.setAddtime(commentJsonobject.getString("addtime"));
				commentBean.setUid(commentJsonobject.getString("uid"));
				commentBean.setNickname(commentJsonobject.getString("nickname"));
				commentBean.setDateline(commentJsonobject.getString("dateline"));
				commentBean.setContent(commentJsonobject.getString("content"));
				commentBean.setFrom_string(commentJsonobject
						.getString("from_string"));

				// 存在source
				try {
					// A quoted comment arrives as a nested "source" object. When that object is
					// absent or lacks a key, the JSONException is swallowed and the comment is
					// kept without a child. setBean runs last, so a partly filled child is never
					// attached.
					JSONObject sourceObj = commentJsonobject
							.getJSONObject("source");
					childBean = new CommentBean();
					childBean.setTid(sourceObj.getString("tid"));
					childBean.setUid(sourceObj.getString("uid"));
					childBean.setContent(sourceObj.getString("content"));
					childBean.setNickname(sourceObj.getString("nickname"));
					childBean.setDateline(sourceObj.getString("dateline"));
					childBean.setFrom_string(sourceObj.getString("from_string"));
					commentBean.setBean(childBean);
				} catch (JSONException e) {
					// 没有source时忽略
				}
				commentBeanList.add(commentBean);
			}
		}
		return commentBeanList;
	}

	/**
	 * Builds one question with its answers from data.question, data.answers, data.hasnext and
	 * data.sortFieldValue. Null or empty input, and any ret other than 0, return null, so callers
	 * must check the result for null.
	 */
	public static CyKnowAskBean fetchCyKnowAskDetailInfo(String cyknowYesStr)
			throws JSONException {
		CyKnowAskBean cyKnowBean = null;
		if (cyknowYesStr != null && cyknowYesStr.length() != 0) {
			JSONTokener jsonParser = new JSONTokener(cyknowYesStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			int ret = jsonObj.getInt("ret");
			if (ret == 0) {
				Object obj = jsonObj.getJSONObject("data").get("question");
				if (obj != null) {
					JSONObject jo = (JSONObject) obj;

					// hasnext and sortFieldValue sit beside the question inside data, not inside
					// it, and are copied onto the question bean after json2AskBean builds it.
					cyKnowBean = json2AskBean(jo);
					cyKnowBean
							.setHasnext(jsonObj.getJSONObject("data").getInt(
									"hasnext"));
					cyKnowBean.setSortFieldValue(jsonObj.getJSONObject("data")
							.getString("sortFieldValue"));
					Object oo = jsonObj.getJSONObject("data").get("answers");
					if (oo != null) {
						JSONArray ja = (JSONArray) oo;
						List<CyKnowAnswerBean> answers = new ArrayList<CyKnowAnswerBean>();
						for (int i = 0; i < ja.length(); i++) {
							jo = (JSONObject) ja.opt(i);
							CyKnowAnswerBean ans = json2AnswerBean(jo);
							if (ans != null) {
								answers.add(ans);
							}
						}
						// The answer list is set only when at least one answer was built. An empty
						// answers array leaves the bean's own default in place.
						if (answers.size() > 0) {
							cyKnowBean.setAnswer_list(answers);
						}
					}

				}

			}
		}
		return cyKnowBean;
	}

	/**
	 * Maps one question object. Every key is read with getString, so any missing key throws
	 * JSONException to the caller instead of leaving a blank field. Returns null only for null
	 * input.
	 */
	public static CyKnowAskBean json2AskBean(JSONObject json)
			throws JSONException {
		CyKnowAskBean ask = null;
		if (json != null) {
			ask = new CyKnowAskBean();
			ask.setAsk_tid(json.getString("tid"));
			ask.setAsk_uid(json.getString("uid"));
			ask.setAsk_username(json.getString("username"));
			ask.setAsk_content(json.getString("content"));
			ask.setAsk_longtextid(json.getString("longtextid"));
			ask.setAsk_dateline(json.getString("dateline"));
			ask.setAsk_nickname(json.getString("nickname"));
			ask.setAsk_signature(json.getString("signature"));
			ask.setAsk_face(json.getString("face"));
			ask.setAsk_validate(json.getString("validate"));
			ask.setAsk_answerCount(json.getString("answerCount"));
		}
		return ask;
	}

	/**
	 * Answer counterpart of json2AskBean, with the same rule that every key is required. It reads
	 * isAccept, digcounts, isSelf and addtime, none of which readCyKnow reads for its answers.
	 */
	public static CyKnowAnswerBean json2AnswerBean(JSONObject json)
			throws JSONException {
		CyKnowAnswerBean ans = null;
		if (json != null) {
			ans = new CyKnowAnswerBean();
			ans.setAnswer_tid(json.getString("tid"));
			ans.setAnswer_uid(json.getString("uid"));
			ans.setAnswer_username(json.getString("username"));
			ans.setAnswer_content(json.getString("content"));
			ans.setAnswer_longtextid(json.getString("longtextid"));
			ans.setAnswer_dateline(json.getString("dateline"));
			ans.setAnswer_nickname(json.getString("nickname"));
			ans.setAnswer_signature(json.getString("signature"));
			ans.setAnswer_face(json.getString("face"));
			ans.setAnswer_validate(json.getString("validate"));
			ans.setAnswer_isAccept(json.getString("isAccept"));
			ans.setAnswer_digcounts(json.getString("digcounts"));
			ans.setAnswer_isSelf(json.getString("isSelf"));
			ans.setAnswer_addtime(json.getString("addtime"));
			ans.setAnswer_from_string(json.getString("from_string"));
		}
		return ans;
	}

	/**
	 * Takes the first element of a top-level array as the list of paired rows. Each row holds
	 * eight columns: the first four fill the A-side fields and the next four the H-side fields.
	 */
	public static List<AHBean> readHKAH(String ahStr) throws Exception {
		AHBean ahBean = null;
		List<AHBean> ahBeanList = new ArrayList<AHBean>();
		try {
			JSONArray jsonArray = new JSONArray(ahStr);
			JSONArray ah_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < ah_jsonArray.length(); j++) {

				JSONArray ahJsonObj = (JSONArray) ah_jsonArray.opt(j);
				ahBean = new AHBean();
				ahBean.setCodeA(ahJsonObj.optString(0));
				ahBean.setNameA(ahJsonObj.optString(1));
				ahBean.setNowPriceA(ahJsonObj.optString(2));
				ahBean.setRateA(ahJsonObj.optString(3));
				ahBean.setCodeH(ahJsonObj.optString(4));
				ahBean.setNameH(ahJsonObj.optString(5));
				ahBean.setNowPriceH(ahJsonObj.optString(6));
				ahBean.setRateH(ahJsonObj.optString(7));
				ahBeanList.add(ahBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ahBeanList;
	}

	/**
	 * Flattens sections 1 to 4 of a top-level array into one list and tags each row with the
	 * market code of its section; section 0 is not read. Rows keep section order, and the market
	 * code is the only marker of which section a row came from. If a later section is missing, the
	 * JSONException is caught and the rows from earlier sections are still returned.
	 */
	public static List<PriceBean> readHKZDF(String hkStr) throws Exception {
		PriceBean priceBean = null;
		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();
		try {
			JSONArray jsonArray = new JSONArray(hkStr);
			JSONArray list_lcg = jsonArray.getJSONArray(1);
			for (int i = 0; i < list_lcg.length(); i++) {
				JSONArray lcgJsonObj = (JSONArray) list_lcg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(lcgJsonObj.optString(0));
				priceBean.setName(lcgJsonObj.optString(1));
				priceBean.setNowPrice(lcgJsonObj.optString(2));
				priceBean.setRate(lcgJsonObj.optString(3));
				priceBean.setMarketCode("lcg");
				priceBeanList.add(priceBean);
			}

			JSONArray list_gqg = jsonArray.getJSONArray(2);
			for (int i = 0; i < list_gqg.length(); i++) {
				JSONArray gqgJsonObj = (JSONArray) list_gqg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(gqgJsonObj.optString(0));
				priceBean.setName(gqgJsonObj.optString(1));
				priceBean.setNowPrice(gqgJsonObj.optString(2));
				priceBean.setRate(gqgJsonObj.optString(3));
				priceBean.setMarketCode("gqg");
				priceBeanList.add(priceBean);
			}

			JSONArray list_hcg = jsonArray.getJSONArray(3);
			for (int i = 0; i < list_hcg.length(); i++) {
				JSONArray hcgJsonObj = (JSONArray) list_hcg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(hcgJsonObj.optString(0));
				priceBean.setName(hcgJsonObj.optString(1));
				priceBean.setNowPrice(hcgJsonObj.optString(2));
				priceBean.setRate(hcgJsonObj.optString(3));
				priceBean.setMarketCode("hcg");
				priceBeanList.add(priceBean);
			}

			JSONArray list_cyb = jsonArray.getJSONArray(4);
			for (int i = 0; i < list_cyb.length(); i++) {
				JSONArray cybJsonObj = (JSONArray) list_cyb.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(cybJsonObj.optString(0));
				priceBean.setName(cybJsonObj.optString(1));
				priceBean.setNowPrice(cybJsonObj.optString(2));
				priceBean.setRate(cybJsonObj.optString(3));
				priceBean.setMarketCode("cyb");
				priceBeanList.add(priceBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Reads the "result" array of a top-level object. Rows carry code, name, price and rate in
	 * columns 0 to 3, and unlike readHKZDF no market code is set.
	 */
	public static List<PriceBean> readHKZDFMore(String hkStr) throws Exception {

		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();

		try {
			JSONTokener jsonParser = new JSONTokener(hkStr);
			// nextValue returns whatever value the text starts with. A top-level array fails this
			// cast with ClassCastException, which the JSONException handler does not catch.
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray result_jsonArray = jsonObj.getJSONArray("result");
			for (int j = 0; j < result_jsonArray.length(); j++) {

				JSONArray ahJsonObj = result_jsonArray.optJSONArray(j);
				PriceBean ahBean = new PriceBean();
				ahBean.setCode(ahJsonObj.optString(0));
				ahBean.setName(ahJsonObj.optString(1));
				ahBean.setNowPrice(ahJsonObj.optString(2));
				ahBean.setRate(ahJsonObj.optString(3));
				priceBeanList.add(ahBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Returns eight beans in the fixed order of useindex whenever it finishes normally or through
	 * the JSONException handler. The list is first filled with beans that hold only a code. Each
	 * payload row whose column 0 matches one of those codes then replaces the bean at that code's
	 * position. Codes the payload lacks stay code-only, rows with other codes are ignored, and if
	 * a code appears twice the last row wins.
	 */
	public static List<IndexBean> readIndex(String arrStr) throws Exception {
		IndexBean indexBean = null;
		List<IndexBean> indexBeanList = new ArrayList<IndexBean>();
		try {
			String[] useindex = { "000001", "399001", "399006", "HSI", "CEI",
					"CCI", "I:DJI", "I:COMP" };
			List<String> tempList = Arrays.asList(useindex); // 转换为List
			for (int i = 0; i < tempList.size(); i++) {
				indexBean = new IndexBean();
				indexBean.setCode(tempList.get(i));
				indexBeanList.add(indexBean);
			}
			
			JSONArray jsonArray = new JSONArray(arrStr);
			for (int j = 0; j < jsonArray.length(); j++) {

				JSONArray jo = (JSONArray) jsonArray.opt(j);
				if (tempList.contains(jo.optString(0))) {
					// Example: a row starting with "399006" gets indexOf 2, so it replaces the
					// third pre-filled bean, and columns 4, 7 and 8 supply its price, change and
					// rate.
					int k = tempList.indexOf(jo.optString(0));
					indexBean = new IndexBean();
					indexBean.setCode(jo.optString(0));
					indexBean.setName(jo.optString(1));
					indexBean.setNowPrice(jo.optString(4));
					indexBean.setChange(jo.optString(7));
					indexBean.setRate(jo.optString(8));
					indexBeanList.set(k, indexBean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return indexBeanList;
	}

	/**
	 * Works like readHKZDF but reads sections 0 to 3 of the top-level array and tags them zggng,
	 * njs, mjs and nsdk in that order. A missing section still returns the rows already added.
	 */
	public static List<PriceBean> readUSZDF(String usStr) throws Exception {
		PriceBean priceBean = null;
		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();
		try {
			JSONArray jsonArray = new JSONArray(usStr);
			JSONArray list_lcg = jsonArray.getJSONArray(0);
			for (int i = 0; i < list_lcg.length(); i++) {
				JSONArray lcgJsonObj = (JSONArray) list_lcg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(lcgJsonObj.optString(0));
				priceBean.setName(lcgJsonObj.optString(1));
				priceBean.setNowPrice(lcgJsonObj.optString(2));
				priceBean.setRate(lcgJsonObj.optString(3));
				priceBean.setMarketCode("zggng");
				priceBeanList.add(priceBean);
			}

			JSONArray list_gqg = jsonArray.getJSONArray(1);
			for (int i = 0; i < list_gqg.length(); i++) {
				JSONArray gqgJsonObj = (JSONArray) list_gqg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(gqgJsonObj.optString(0));
				priceBean.setName(gqgJsonObj.optString(1));
				priceBean.setNowPrice(gqgJsonObj.optString(2));
				priceBean.setRate(gqgJsonObj.optString(3));
				priceBean.setMarketCode("njs");
				priceBeanList.add(priceBean);
			}

			JSONArray list_hcg = jsonArray.getJSONArray(2);
			for (int i = 0; i < list_hcg.length(); i++) {
				JSONArray hcgJsonObj = (JSONArray) list_hcg.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(hcgJsonObj.optString(0));
				priceBean.setName(hcgJsonObj.optString(1));
				priceBean.setNowPrice(hcgJsonObj.optString(2));
				priceBean.setRate(hcgJsonObj.optString(3));
				priceBean.setMarketCode("mjs");
				priceBeanList.add(priceBean);
			}

			JSONArray list_cyb = jsonArray.getJSONArray(3);
			for (int i = 0; i < list_cyb.length(); i++) {
				JSONArray cybJsonObj = (JSONArray) list_cyb.opt(i);
				priceBean = new PriceBean();
				priceBean.setCode(cybJsonObj.optString(0));
				priceBean.setName(cybJsonObj.optString(1));
				priceBean.setNowPrice(cybJsonObj.optString(2));
				priceBean.setRate(cybJsonObj.optString(3));
				priceBean.setMarketCode("nsdk");
				priceBeanList.add(priceBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Cuts the text down to the span from the first "{" to the last "}" before parsing, which
	 * strips any wrapper around the object; for example, "cb({...});" becomes "{...}". The cut
	 * happens outside the try, so text without both braces in that order throws
	 * StringIndexOutOfBoundsException to the caller.
	 */
	public static List<PriceBean> readUSZDFMore(String usStr) throws Exception {

		String usStr1 = usStr.substring(usStr.indexOf("{"),
				usStr.lastIndexOf("}") + 1);

		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();

		try {

			JSONTokener jsonParser = new JSONTokener(usStr1);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray result_jsonArray = jsonObj.getJSONArray("result");
			for (int j = 0; j < result_jsonArray.length(); j++) {
				JSONArray resultJsonObj = result_jsonArray.optJSONArray(j);
				PriceBean ahBean = new PriceBean();
				ahBean.setCode(resultJsonObj.optString(0));
				ahBean.setName(resultJsonObj.optString(1));
				ahBean.setNowPrice(resultJsonObj.optString(2));
				ahBean.setRate(resultJsonObj.optString(3));
				priceBeanList.add(ahBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Uses the same row layout as readUSZDFMore, but the rows are the first element of a top-level
	 * array and no brace trimming is done.
	 */
	public static List<PriceBean> readUSCNGNGZDFMore(String usStr)
			throws Exception {

		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();

		try {
			JSONArray jsonArray = new JSONArray(usStr);
			JSONArray result_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < result_jsonArray.length(); j++) {
				JSONArray resultJsonObj = result_jsonArray.optJSONArray(j);
				PriceBean ahBean = new PriceBean();
				ahBean.setCode(resultJsonObj.optString(0));
				ahBean.setName(resultJsonObj.optString(1));
				ahBean.setNowPrice(resultJsonObj.optString(2));
				ahBean.setRate(resultJsonObj.optString(3));
				priceBeanList.add(ahBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Flattens five sections of a top-level array into one list and tags each row with its
	 * section's type. Section 0 rows have no code and put price in column 1 and flow in column 2.
	 * Sections 1 to 4 put code and name first, then price in column 2 and flow in column 3.
	 */
	public static List<FlowBean> readFlow(String liuxStr) throws Exception {
		FlowBean flowBean = null;
		List<FlowBean> flowBeanList = new ArrayList<FlowBean>();
		try {
			JSONArray jsonArray = new JSONArray(liuxStr);
			JSONArray sczjlx_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < sczjlx_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) sczjlx_jsonArray.opt(j);
				flowBean = new FlowBean();
				flowBean.setType("sczjlx");
				flowBean.setName(liuxJsonObj.optString(0));
				flowBean.setFlow(liuxJsonObj.optString(2));
				flowBean.setNowPrice(liuxJsonObj.optString(1));
				flowBeanList.add(flowBean);
			}

			JSONArray ggzjlr_jsonArray = jsonArray.getJSONArray(1);
			for (int j = 0; j < ggzjlr_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) ggzjlr_jsonArray.opt(j);
				flowBean = new FlowBean();
				flowBean.setType("ggzjlr");

				flowBean.setCode(liuxJsonObj.optString(0));
				flowBean.setName(liuxJsonObj.optString(1));

				flowBean.setFlow(liuxJsonObj.optString(3));
				flowBean.setNowPrice(liuxJsonObj.optString(2));
				flowBeanList.add(flowBean);
			}

			JSONArray ggzjlc_jsonArray = jsonArray.getJSONArray(2);
			for (int j = 0; j < ggzjlc_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) ggzjlc_jsonArray.opt(j);
				flowBean = new FlowBean();
				flowBean.setType("ggzjlc");

				flowBean.setCode(liuxJsonObj.optString(0));
				flowBean.setName(liuxJsonObj.optString(1));

				flowBean.setFlow(liuxJsonObj.optString(3));
				flowBean.setNowPrice(liuxJsonObj.optString(2));
				flowBeanList.add(flowBean);
			}

			JSONArray gglryd_jsonArray = jsonArray.getJSONArray(3);
			for (int j = 0; j < gglryd_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) gglryd_jsonArray.opt(j);
				flowBean = new FlowBean();
				flowBean.setType("gglryd");

				flowBean.setCode(liuxJsonObj.optString(0));
				flowBean.setName(liuxJsonObj.optString(1));

				flowBean.setFlow(liuxJsonObj.optString(3));
				flowBean.setNowPrice(liuxJsonObj.optString(2));
				flowBeanList.add(flowBean);
			}

			JSONArray gglcyd_jsonArray = jsonArray.getJSONArray(4);
			for (int j = 0; j < gglcyd_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) gglcyd_jsonArray.opt(j);
				flowBean = new FlowBean();
				flowBean.setType("gglcyd");

				flowBean.setCode(liuxJsonObj.optString(0));
				flowBean.setName(liuxJsonObj.optString(1));

				flowBean.setFlow(liuxJsonObj.optString(3));
				flowBean.setNowPrice(liuxJsonObj.optString(2));
				flowBeanList.add(flowBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flowBeanList;
	}

	/**
	 * Reads only section 0 and picks the layout for each row by its length. A three-column row is
	 * read as name, price and flow; a row of any other length is read as code, name, price and
	 * flow. No type is set on these beans.
	 */
	public static List<FlowBean> readFlowMore(String liuxStr) throws Exception {
		FlowBean flowBean = null;
		List<FlowBean> flowBeanList = new ArrayList<FlowBean>();
		try {
			JSONArray jsonArray = new JSONArray(liuxStr);
			JSONArray sczjlx_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < sczjlx_jsonArray.length(); j++) {

				JSONArray liuxJsonObj = (JSONArray) sczjlx_jsonArray.opt(j);
				flowBean = new FlowBean();

				// Example: ["N", "1.2", "3.4"] has length 3 and gives name N, price 1.2 and flow
				// 3.4, while a four-column row takes the else branch.
				if (liuxJsonObj.length() == 3) {
					flowBean.setName(liuxJsonObj.optString(0));
					flowBean.setFlow(liuxJsonObj.optString(2));
					flowBean.setNowPrice(liuxJsonObj.optString(1));
					flowBeanList.add(flowBean);
				} else {
					flowBean.setCode(liuxJsonObj.optString(0));
					flowBean.setName(liuxJsonObj.optString(1));

					flowBean.setFlow(liuxJsonObj.optString(3));
					flowBean.setNowPrice(liuxJsonObj.optString(2));
					flowBeanList.add(flowBean);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flowBeanList;
	}

	/**
	 * Reads five sections and tags them gnzfb, zfb, dfb, hslb and zhenfb. Section 0 has its own
	 * layout, with name in column 0, rate in 1, price in 2 and no code. The other sections use
	 * code, name, price and rate in columns 0 to 3.
	 */
	public static List<PriceBean> readHSZDF(String hsStr) throws Exception {
		PriceBean priceBean = null;
		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();

		try {
			JSONArray jsonArray = new JSONArray(hsStr);
			JSONArray gnzfb_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < gnzfb_jsonArray.length(); j++) {
				JSONArray gnzfbJsonObj = (JSONArray) gnzfb_jsonArray.opt(j);
				priceBean = new PriceBean();
				priceBean.setName(gnzfbJsonObj.optString(0));
				priceBean.setNowPrice(gnzfbJsonObj.optString(2));
				priceBean.setRate(gnzfbJsonObj.optString(1));
				priceBean.setMarketCode("gnzfb");
				priceBeanList.add(priceBean);
			}

			JSONArray zfb_jsonArray = jsonArray.getJSONArray(1);
			for (int j = 0; j < zfb_jsonArray.length(); j++) {
				JSONArray zfbJsonObj = (JSONArray) zfb_jsonArray.opt(j);
				priceBean = new PriceBean();
				priceBean.setCode(zfbJsonObj.optString(0));
				priceBean.setName(zfbJsonObj.optString(1));
				priceBean.setNowPrice(zfbJsonObj.optString(2));
				priceBean.setRate(zfbJsonObj.optString(3));
				priceBean.setMarketCode("zfb");
				priceBeanList.add(priceBean);
			}

			JSONArray dfb_jsonArray = jsonArray.getJSONArray(2);
			for (int j = 0; j < dfb_jsonArray.length(); j++) {
				JSONArray dfbJsonObj = (JSONArray) dfb_jsonArray.opt(j);
				priceBean = new PriceBean();
				priceBean.setCode(dfbJsonObj.optString(0));
				priceBean.setName(dfbJsonObj.optString(1));
				priceBean.setNowPrice(dfbJsonObj.optString(2));
				priceBean.setRate(dfbJsonObj.optString(3));
				priceBean.setMarketCode("dfb");
				priceBeanList.add(priceBean);
			}

			JSONArray hslb_jsonArray = jsonArray.getJSONArray(3);
			for (int j = 0; j < hslb_jsonArray.length(); j++) {
				JSONArray hslbJsonObj = (JSONArray) hslb_jsonArray.opt(j);
				priceBean = new PriceBean();
				priceBean.setCode(hslbJsonObj.optString(0));
				priceBean.setName(hslbJsonObj.optString(1));
				priceBean.setNowPrice(hslbJsonObj.optString(2));
				priceBean.setRate(hslbJsonObj.optString(3));
				priceBean.setMarketCode("hslb");
				priceBeanList.add(priceBean);
			}

			JSONArray zhenfbJsonObj = jsonArray.getJSONArray(4);
			for (int j = 0; j < zhenfbJsonObj.length(); j++) {
				JSONArray hkcyfbJsonObj = (JSONArray) zhenfbJsonObj.opt(j);
				priceBean = new PriceBean();
				priceBean.setCode(hkcyfbJsonObj.optString(0));
				priceBean.setName(hkcyfbJsonObj.optString(1));
				priceBean.setNowPrice(hkcyfbJsonObj.optString(2));
				priceBean.setRate(hkcyfbJsonObj.optString(3));
				priceBean.setMarketCode("zhenfb");
				priceBeanList.add(priceBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Reads only section 0. Unlike section 0 in readHSZDF, it treats that section as code, name,
	 * price and rate, and sets no market code.
	 */
	public static List<PriceBean> readHSZDFMore(String hsStr) throws Exception {
		PriceBean priceBean = null;
		List<PriceBean> priceBeanList = new ArrayList<PriceBean>();

		try {
			JSONArray jsonArray = new JSONArray(hsStr);
			JSONArray gnzfb_jsonArray = jsonArray.getJSONArray(0);
			for (int j = 0; j < gnzfb_jsonArray.length(); j++) {
				JSONArray gnzfbJsonObj = (JSONArray) gnzfb_jsonArray.opt(j);
				priceBean = new PriceBean();
				priceBean.setCode(gnzfbJsonObj.optString(0));
				priceBean.setName(gnzfbJsonObj.optString(1));
				priceBean.setNowPrice(gnzfbJsonObj.optString(2));
				priceBean.setRate(gnzfbJsonObj.optString(3));
				priceBeanList.add(priceBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return priceBeanList;
	}

	/**
	 * Reads a top-level array of bulletin rows with the column positions of classicBulletin, apart
	 * from a few differences. Column 13 fills the stock abbreviation, and columns 17 and 21 are
	 * not read.
	 */
	public static List<BulletinBean> stockBulletin(String stockBulletinStr)
			throws Exception {
		BulletinBean stockBulletin = null;
		List<BulletinBean> stockBulletinList = new ArrayList<BulletinBean>();
		try {
			JSONArray stockBulletinArray = new JSONArray(stockBulletinStr);
			for (int j = 0; j < stockBulletinArray.length(); j++) {

				JSONArray stockBulletinObj = (JSONArray) stockBulletinArray
						.opt(j);
				stockBulletin = new BulletinBean();
				stockBulletin.setId(stockBulletinObj.optString(0));
				stockBulletin.setTitle(stockBulletinObj.optString(1));
				stockBulletin.setPubtime(stockBulletinObj.optString(2));
				stockBulletin.setTimestamp(stockBulletinObj.optString(4));
				stockBulletin.setValidate(stockBulletinObj.optString(5));
				stockBulletin.setMonth(stockBulletinObj.optString(6));
				stockBulletin.setDay(stockBulletinObj.optString(7));
				stockBulletin.setFrom(stockBulletinObj.optString(11));
				stockBulletin.setUrl(stockBulletinObj.optString(12));


				stockBulletin.setStockAbbr(stockBulletinObj.optString(13));
				stockBulletin.setType(stockBulletinObj.optString(14));
				stockBulletin.setReply(stockBulletinObj.optString(15));
				stockBulletin.setPage(stockBulletinObj.optString(16));
				stockBulletin.setAbstract(stockBulletinObj.optString(18));



				// The two-argument optString returns "CMSTOP" when the row has no column 19.
				stockBulletin.setFromsource(stockBulletinObj.optString(19,"CMSTOP"));

				if (stockBulletinObj.length() >= 21) {
					stockBulletin.setPicUrl(stockBulletinObj.optString(20));// 文章小图
				}


				stockBulletinList.add(stockBulletin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockBulletinList;
	}

	/**
	 * Reads data.info without checking ret. Each entry must carry id, topic_count, name, subTitle
	 * and the capitalised Memo key, and a single missing key ends parsing with the tags read so
	 * far.
	 */
	public static List<HotTagBean> hotTag(String hotTagStr) throws Exception {
		List<HotTagBean> hotTagBeanList = new ArrayList<HotTagBean>();
		try {
			JSONTokener jsonParser = new JSONTokener(hotTagStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			JSONArray infoJsonArray = dataJsonObj.getJSONArray("info");
			int len = infoJsonArray.length();
			for (int a = 0; a < len; a++) {
				JSONObject json = (JSONObject) infoJsonArray.opt(a);
				HotTagBean hotTagBean = new HotTagBean();
				hotTagBean.setId(json.getString("id"));
				hotTagBean.setTopic_count(json.getString("topic_count"));
				hotTagBean.setName(json.getString("name"));
				hotTagBean.setSubTitle(json.getString("subTitle"));
				hotTagBean.setMemo(json.getString("Memo"));
				hotTagBeanList.add(hotTagBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotTagBeanList;
	}

	/**
	 * Returns data.digcounts as a string, or null when that key path is missing or the text fails
	 * to parse.
	 */
	public static String dig(String digStr) throws Exception {
		String digcounts = null;
		try {
			JSONTokener jsonParser = new JSONTokener(digStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析data
			digcounts = jsonObj.getJSONObject("data").getString("digcounts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return digcounts;
	}

	/**
	 * Follows the same pattern as dig for data.content, so null signals a missing path.
	 */
	public static String fullText(String fullStr) throws Exception {
		String content = null;
		try {
			JSONTokener jsonParser = new JSONTokener(fullStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析data
			content = jsonObj.getJSONObject("data").getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Walks an XML document with a pull parser and creates the bean at START_DOCUMENT. It fills
	 * the bean from the text of the textid, title, date, content, source and pagecount elements,
	 * at whatever depth they appear, and passes over other tags. There is no catch, so XML errors
	 * and a non-numeric pagecount throw to the caller.
	 */
	public static BulletinDetailBean readContent(String fullStr)
			throws Exception {
		XmlPullParser sPullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		sPullParser.setInput(new StringReader(fullStr)); // 设置输入
		int eventType = sPullParser.getEventType();
		BulletinDetailBean bulletinDetailBean = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				bulletinDetailBean = new BulletinDetailBean();
				break;
			case XmlPullParser.START_TAG:
				if ("textid".equals(sPullParser.getName())) {
					// nextText consumes the element up to its end tag, so the next() at the bottom
					// of the loop moves past it; a repeated tag overwrites the earlier value.
					bulletinDetailBean.setId(sPullParser.nextText());
				} else if ("title".equals(sPullParser.getName())) {
					bulletinDetailBean.setTitle(sPullParser.nextText());
				} else if ("date".equals(sPullParser.getName())) {
					bulletinDetailBean.setDate(sPullParser.nextText());
				} else if ("content".equals(sPullParser.getName())) {
					bulletinDetailBean.setContent(sPullParser.nextText());
				} else if ("source".equals(sPullParser.getName())) {
					bulletinDetailBean.setSource(sPullParser.nextText());
				} else if ("pagecount".equals(sPullParser.getName())) {
					// Integer.valueOf throws NumberFormatException for text such as "" or "3
					// pages".
					bulletinDetailBean.setPage(Integer.valueOf(sPullParser
							.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = sPullParser.next(); // 获取下一个触发事件
		}
		return bulletinDetailBean;
	}

	/**
	 * Builds one bean per question whose answer object has a non-empty tid, so the result can be
	 * shorter than data.info. Each kept bean copies the page-level hasnext and sortFieldValue and
	 * carries a single answer. It also reads isSolve and the answer's roottid, which json2AskBean
	 * and json2AnswerBean do not read.
	 */
	public static List<CyKnowAskBean> readCyKnow(String cyknowStr)
			throws Exception {
		List<CyKnowAskBean> cyKnowAskBeanList = new ArrayList<CyKnowAskBean>();

		try {
			JSONTokener jsonParser = new JSONTokener(cyknowStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			int ret = jsonObj.getInt("ret");
			if (ret == 0) {
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");
				JSONArray info_jsonArray = dataJsonObj.getJSONArray("info");
				for (int j = 0; j < info_jsonArray.length(); j++) {

					JSONObject questionJsonObj = (JSONObject) info_jsonArray
							.opt(j);
					JSONObject answerJsonObj = null;

					// Checking with has first keeps getJSONObject from throwing for a question
					// with no answer field, which would otherwise end the whole loop.
					if (questionJsonObj.has("answer")) {
						answerJsonObj = questionJsonObj.getJSONObject("answer");
					}

					if (answerJsonObj != null
							&& answerJsonObj.getString("tid") != null
							&& !"".equals(answerJsonObj.getString("tid")))
					// 只保留已有回答的问题
					{
						CyKnowAskBean cyKnowAskBean = new CyKnowAskBean();

						cyKnowAskBean.setHasnext(dataJsonObj
								.getInt("hasnext"));
						cyKnowAskBean.setSortFieldValue(dataJsonObj
								.getString("sortFieldValue"));

						cyKnowAskBean.setAsk_tid(questionJsonObj
								.getString("tid"));
						cyKnowAskBean.setAsk_uid(questionJsonObj
								.getString("uid"));
						cyKnowAskBean.setAsk_username(questionJsonObj
								.getString("username"));
						cyKnowAskBean.setAsk_content(questionJsonObj
								.getString("content"));

						cyKnowAskBean.setAsk_longtextid(questionJsonObj
								.getString("longtextid"));
						cyKnowAskBean.setAsk_dateline(questionJsonObj
								.getString("dateline"));
						cyKnowAskBean.setAsk_nickname(questionJsonObj
								.getString("nickname"));
						cyKnowAskBean.setAsk_signature(questionJsonObj
								.getString("signature"));
						cyKnowAskBean.setAsk_face(questionJsonObj
								.getString("face"));
						cyKnowAskBean.setAsk_validate(questionJsonObj
								.getString("validate"));
						cyKnowAskBean.setAsk_isSolve(questionJsonObj
								.getString("isSolve"));
						cyKnowAskBean.setAsk_answerCount(questionJsonObj
								.getString("answerCount"));

						CyKnowAnswerBean cyKnowAnswerBean = new CyKnowAnswerBean();

						cyKnowAnswerBean.setAnswer_tid(answerJsonObj
								.getString("tid"));
						cyKnowAnswerBean.setAnswer_uid(answerJsonObj
								.getString("uid"));
						cyKnowAnswerBean.setAnswer_username(answerJsonObj
								.getString("username"));
						cyKnowAnswerBean.setAnswer_content(answerJsonObj
								.getString("content"));

						cyKnowAnswerBean.setAnswer_longtextid(answerJsonObj
								.getString("longtextid"));
						cyKnowAnswerBean.setAnswer_roottid(answerJsonObj
								.getString("roottid"));
						cyKnowAnswerBean.setAnswer_dateline(answerJsonObj
								.getString("dateline"));
						cyKnowAnswerBean.setAnswer_nickname(answerJsonObj
								.getString("nickname"));
						cyKnowAnswerBean.setAnswer_signature(answerJsonObj
								.getString("signature"));
						cyKnowAnswerBean.setAnswer_face(answerJsonObj
								.getString("face"));
						cyKnowAnswerBean.setAnswer_validate(answerJsonObj
								.getString("validate"));
						cyKnowAnswerBean.setAnswer_from_string(answerJsonObj
								.getString("from_string"));

						cyKnowAskBean.setAnswer(cyKnowAnswerBean);

						cyKnowAskBeanList.add(cyKnowAskBean);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cyKnowAskBeanList;
	}

	/**
	 * Builds a time-share model in three parts. Header prices come from the top level, one label
	 * comes from each entry in timeZ, and one point comes from each entry in data, paired by
	 * position with those labels. A JSONException is printed, and the bean is returned with
	 * whatever was set before the failure.
	 */
	public static TimeShareBean parseTimeShareBean(String timeShareStr) {

		TimeShareBean timeShareBean = new TimeShareBean();

		try {
			JSONObject jsonObj = new JSONObject(timeShareStr);
			// Every header key is required, and lastTimePoint must be an integer value. A missing
			// key stops parsing before timeZ is read.
			timeShareBean.setSecuCode(jsonObj.getString("secCode"));
			timeShareBean.setSecuName(jsonObj.getString("secName"));
			timeShareBean.setPrevClosePrice(jsonObj.getDouble("prevClosePrice"));
			timeShareBean.setOpenPrice(jsonObj.getDouble("openPrice"));
			timeShareBean.setHighPrice(jsonObj.getDouble("highPrice"));
			timeShareBean.setLowPrice(jsonObj.getDouble("lowPrice"));
			timeShareBean.setLastTimePoint(jsonObj.getInt("lastTimePoint"));

			JSONArray timePointJsonArray = jsonObj.getJSONArray("timeZ");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < timePointJsonArray.length(); i++) {
				StringBuilder sb = new StringBuilder(
						timePointJsonArray.optString(i));
				// The colon goes after the second character, so "0930" becomes "09:30". A label
				// shorter than two characters makes insert throw StringIndexOutOfBoundsException,
				// which is not caught here.
				list.add(sb.insert(2, ":").toString());
			}
			timeShareBean.setTimePoints(list);

			JSONArray tpArray = jsonObj.getJSONArray("data");
			List<TimePointBean> timePointBeanList = new ArrayList<TimePointBean>();
			double highVolume = 0;
			for (int j = 0; j < tpArray.length(); j++) {
				JSONObject tpJson = (JSONObject) tpArray.opt(j);
				TimePointBean timePointBean = new TimePointBean();
				timePointBean.setNewPrice(tpJson.getDouble("newPrice"));
				// Minute volume is divided by 100 before it is stored, so 12500 becomes 125.0.
				// highVolume starts at 0 and keeps the largest of these scaled values, which is
				// stored after the loop.
				double singleMinuteVolume = tpJson
						.getDouble("turnoverVolumeMinute") / 100;
				if (singleMinuteVolume > highVolume)
					highVolume = singleMinuteVolume;
				timePointBean.setVolume(singleMinuteVolume);
				timePointBean.setAvgPrice(tpJson.getDouble("avgPrice"));
				timePointBean.setChange(tpJson.getDouble("change"));
				timePointBean.setChangePCT(tpJson.getDouble("changePCT"));

				// Point j takes label j, so data must not be longer than timeZ; a longer data
				// array throws IndexOutOfBoundsException out of the method.
				timePointBean.setTimePoint(list.get(j));
				timePointBeanList.add(timePointBean);
			}
			timeShareBean.setList(timePointBeanList);
			timeShareBean.setHighVolume(highVolume);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timeShareBean;
	}

	/**
	 * Reads the "aigustocks" array and passes the F1 to F4 strings of each object, in that order,
	 * to the StockDataBase constructor. A missing key ends parsing with the entries read so far.
	 */
	public static List<StockDataBase> aigustocks(String aigustocksStr)
			throws Exception {
		List<StockDataBase> stockDataBaseList = new ArrayList<StockDataBase>();
		try {
			JSONObject jo = new JSONObject(aigustocksStr);
			JSONArray ja = jo.getJSONArray("aigustocks");
			for (int x = 0; x < ja.length(); x++) {
				JSONObject jsonObj = (JSONObject) ja.opt(x);
				String f1 = jsonObj.getString("F1");
				String f2 = jsonObj.getString("F2");
				String f3 = jsonObj.getString("F3");
				String f4 = jsonObj.getString("F4");
				StockDataBase stockDataBase = new StockDataBase(f1, f2, f3, f4);
				stockDataBaseList.add(stockDataBase);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockDataBaseList;
	}

	/**
	 * data.JYS maps each exchange code to its name, and data also holds an array under that same
	 * code listing the exchange's securities. The loop joins the two and adds one FuturesBean per
	 * security, carrying its exchange code and name. ret, msg and timestamp are set first, so they
	 * survive a later failure.
	 */
	public static FuturesVarietiesBean futures(String futuresStr)
			throws Exception {
		FuturesVarietiesBean futuresVarietiesBean = new FuturesVarietiesBean();
		try {
			JSONTokener jsonParser = new JSONTokener(futuresStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析ret
			int ret = jsonObj.getInt("ret");
			futuresVarietiesBean.setRet(ret);
			// 解析msg
			String msg = jsonObj.getString("msg");
			futuresVarietiesBean.setMsg(msg);
			// 解析timestamp
			long timestamp = jsonObj.getLong("timestamp");
			futuresVarietiesBean.setTimestamp(timestamp);
			// 解析data
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			// 解析JYS
			JSONObject jysJsonObj = dataJsonObj.getJSONObject("JYS");
			Iterator<String> keyIterator = jysJsonObj.keys();
			while (keyIterator.hasNext()) {
				String jysCode = keyIterator.next();// 交易所代码
				String jysName = jysJsonObj.getString(jysCode);// 交易所名称
				// getJSONArray throws when a code listed in JYS has no array of its own. That ends
				// parsing with the exchanges already added kept in the bean.
				JSONArray secuArray = dataJsonObj.getJSONArray(jysCode);
				for (int a = 0; a < secuArray.length(); a++) {
					JSONObject secuJson = (JSONObject) secuArray.opt(a);
					FuturesBean futuresBean = new FuturesBean();
					futuresBean.setJysCode(jysCode);
					futuresBean.setJysName(jysName);
					futuresBean.setSecuCode(secuJson.getString("secuCode"));
					futuresBean.setSecuName(secuJson.getString("secuName"));
					futuresVarietiesBean.addList(futuresBean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return futuresVarietiesBean;
	}

	/**
	 * Plain GET with no authcode and no retry. It returns the body decoded as UTF-8 on status 200,
	 * and null on any other status or any exception. The full URL is logged, query included.
	 */
	public static String getData(String url) {
		Log.d("url", url);
		HttpGet request = new HttpGet(url);
		String result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Single GET with an explicit authcode. In this class it is used only by getData(Context,
	 * String) to repeat a request after re-login, and because it does not check ret, it cannot
	 * start another login.
	 */
	private static String getData(String authcode, String url) {
		HttpGet request = new HttpGet(url + "&authcode=" + authcode);
		// getPath leaves out the query string, so the logged text does not include the authcode.
		Log.d("url", request.getURI().getPath());
		String result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取数据基础方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getData(Context context, String url) {
		// GET with the stored authcode appended. A 200 response is checked with result(). On ret
		// 23 it logs in through the POST getData with user name, password and device ID, saves the
		// trimmed new authcode, and repeats the request once with it. A failed login, or any other
		// ret, returns the first response unchanged.
		String authcode = NetWork.getAuthCode(context);
		HttpGet request = new HttpGet(url + "&authcode=" + authcode);
		Log.d("url", request.getURI().getPath());
		String result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

				// This bean is replaced by the value of result(). The surrounding try means that a
				// body that fails in result() or during login still comes back as the first
				// response.
				ParentBean parentBean = new ParentBean();				
				// 根据ret，判断是否authcode过期
				try {
					parentBean = result(result);
					if (parentBean.getRet() == 23) {// authcode失效，重新登录，获取新的authcode
						TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						// getDeviceId needs the phone-state permission. Without it, the
						// SecurityException lands in the inner catch and the first response is
						// returned.
						String phoneTokenCode = telephonyManager.getDeviceId();// 获取标识码
						String login_result = getData(context, API + LOGIN + "&phoneType=ANDROID",
								NetWork.loginForm(NetWork.getUSERNAME(context), NetWork.getPASSWORD(context), phoneTokenCode));
						LoginBean loginBean = login(login_result);
						// Only a login with ret 0 stores a new code; any other outcome hands back
						// the response that carried ret 23.
						if (loginBean.getRet() == 0) {
							SharedPreferences settings = context.getSharedPreferences(NetWork.USERSP, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();// 获取编辑器
							String newauthcode = loginBean.getAuthcode();
							// 保存新的authcode
							editor.putString("authcode", newauthcode.trim());
							editor.commit();// 提交修改
							// Retries through the private overload, so the fresh code is used
							// directly, with no preference read and no second login round.
							return getData(newauthcode.trim(), url);
						} else {
							return result;
						}
					} else {
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only for a non-200 status or when the request itself throws, since every 200
		// path returns from inside the branch.
		return null;
	}
	

	/**
	 * POST with the caller's parameters plus the authcode, tried at most three times. A body
	 * containing "ret":23 triggers cy_login and counts as a failed attempt, so the next pass
	 * rebuilds the form with the authcode read again after that login. The loop stops at the first
	 * other body. Three such bodies in a row, or any exception, return null.
	 */
	public static String getData(Context context, String url,
			List<NameValuePair> params) {
		String auth_code = null;
		String result = null;
		try {
			for (int i = 0; i < 3; i++) {
				HttpPost httpost = new HttpPost(url);
				auth_code = NetWork.getAuthCode(context);
				// Copying params leaves the caller's list unchanged, so the authcode pair is not
				// added to it again on each attempt.
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(params);
				pairs.add(new BasicNameValuePair("authcode", auth_code));
				// HttpPost连接对象
				HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
				httpost.setEntity(entity);
				// 取得HttpClient对象
				HttpClient httpclient = new DefaultHttpClient();
				// 请求HttpClient，取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpost);

				// The body is read whatever the status code is, so any body without the ret 23
				// text ends the loop.
				result = EntityUtils
						.toString(httpResponse.getEntity(), "UTF-8");
				// Logs only the parameter names, not their values, on every attempt.
				for (int a = 0; a < params.size(); a++) {
					Log.i("param", params.get(a).getName());
				}
				// authcode失效时重新登录后再试
				if (result.contains("\"ret\":23")) {
					cy_login(context);
					result = null;
				}
				if (result != null) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * cy_login
	 * 
	 * @param context
	 * @description 登陆
	 */
	public static void cy_login(Context context) {
		// Logs in with the stored user name and password plus the device ID. When the response has
		// ret 0, it stores data.authcode under "authcode" in the NetWork.USERSP preferences, and
		// commit writes it synchronously before returning. Any failure, including a null response,
		// is printed and leaves the stored authcode as it was.
		try {
			 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			 String phoneTokenCode = telephonyManager.getDeviceId();
			// The login goes through the POST getData, so the login form also carries the current
			// authcode.
			String result = getData(context, API + LOGIN + "&phoneType=ANDROID",
					NetWork.loginForm(NetWork.getUSERNAME(context), NetWork.getPASSWORD(context), phoneTokenCode));
			JSONObject root = new JSONObject(result);
			boolean sucess = root.getInt("ret") == 0 ? true : false;
			if (sucess) {
				SharedPreferences settings = context.getSharedPreferences(
						NetWork.USERSP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("authcode",
						root.getJSONObject("data").getString("authcode"));
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getResponse
	 * 
	 * @param context
	 * @param url
	 * @param retry
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static String getResponse(Context context, String url, int retry)
			throws IOException, InterruptedException {
		// GET with the authcode appended, tried up to retry + 1 times: retry 0 makes one attempt
		// and retry 2 makes three. A body containing "ret":23 triggers cy_login and is discarded.
		// Non-200 responses and IOException also count as failed attempts, and the last result,
		// possibly null, is returned.
		String responseString = null;
		int i = 0;
		do {
			HttpParams httpParams = new BasicHttpParams();
			// Only the connect timeout is set, to 30000 ms; no read timeout is configured here.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			// The authcode is fetched inside the loop, so each attempt reads it after any cy_login
			// done in the previous attempt.
			HttpGet httpget = new HttpGet(url + "&authcode=" + NetWork.getAuthCode(context));

			try {
				HttpResponse httpResponse = httpClient.execute(httpget);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// With no charset given, EntityUtils uses the charset from the response's
					// content type and falls back to ISO-8859-1, unlike the UTF-8 passed in
					// getData.
					responseString = EntityUtils.toString(httpResponse
							.getEntity());
					if (responseString.contains("\"ret\":23")) {
						cy_login(context);
						responseString = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 不管连接是否成功(responseString是否为null, 如果不为空, 成功
			if (responseString != null) {
				break;
			}
			i++;
		} while (i != retry + 1);// 多次尝试链接
		return responseString;
	}

	/**
	 * Fills the bean from ret, msg, timestamp and then the data object, in that order. A missing
	 * key stops there, so the bean keeps the fields set before it and the rest at their defaults.
	 * On a JSONException the bean is still returned, not null.
	 */
	public static AddWeiboBean addweibo(String addweiboStr) throws Exception {

		AddWeiboBean addWeiboBean = new AddWeiboBean();
		try {
			JSONTokener jsonParser = new JSONTokener(addweiboStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析ret
			addWeiboBean.setRet(jsonObj.getInt("ret"));
			// 解析msg
			addWeiboBean.setMsg(jsonObj.getString("msg"));
			// 解析timestamp
			addWeiboBean.setTimestamp(jsonObj.getLong("timestamp"));
			// 解析data
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			addWeiboBean.setUid(dataJsonObj.getString("uid"));
			addWeiboBean.setTid(dataJsonObj.getString("tid"));
			addWeiboBean.setUsername(dataJsonObj.getString("username"));
			addWeiboBean.setNickname(dataJsonObj.getString("nickname"));
			addWeiboBean.setFace(dataJsonObj.getString("face"));
			addWeiboBean.setFace_original(dataJsonObj
					.getString("face_original"));
			addWeiboBean.setValidate(dataJsonObj.getString("validate"));
			addWeiboBean.setContent(dataJsonObj.getString("content"));
			addWeiboBean.setTopic_count(dataJsonObj.getString("topic_count"));
			addWeiboBean.setDateline(dataJsonObj.getString("dateline"));
			addWeiboBean.setTotid(dataJsonObj.getString("totid"));
			addWeiboBean.setType(dataJsonObj.getString("type"));
			addWeiboBean.setFrom(dataJsonObj.getString("from"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return addWeiboBean;
	}

	/**
	 * login
	 * 
	 * @param loginStr
	 * @return
	 * @throws Exception
	 */
	public static LoginBean login(String loginStr) throws Exception {

		// Follows the same fill-until-failure pattern as addweibo. ret, msg and timestamp come
		// first, so a failed login without a data object still reports its ret, which
		// getData(Context, String) compares with 0 before it uses authcode.
		LoginBean loginBean = new LoginBean();
		try {
			JSONTokener jsonParser = new JSONTokener(loginStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析ret
			loginBean.setRet(jsonObj.getInt("ret"));
			// 解析msg
			loginBean.setMsg(jsonObj.getString("msg"));
			// 解析timestamp
			loginBean.setTimestamp(jsonObj.getLong("timestamp"));
			// 解析data
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			loginBean.setUid(dataJsonObj.getString("uid"));
			loginBean.setUsername(dataJsonObj.getString("username"));
			loginBean.setNickname(dataJsonObj.getString("nickname"));
			loginBean.setEmail(dataJsonObj.getString("email"));
			loginBean.setFace(dataJsonObj.getString("face"));
			loginBean.setAuthcode(dataJsonObj.getString("authcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return loginBean;
	}

	/**
	 * Returns templates from the data array only when ret is 0; any other ret gives an empty list.
	 * Each entry needs type and question keys, and a missing one stops parsing with the templates
	 * read so far.
	 */
	public static List<QuestionTemplateBean> questionTemplates(
			String questionTmplStr) throws Exception {
		List<QuestionTemplateBean> qtbs = null;
		try {
			qtbs = new ArrayList<QuestionTemplateBean>();

			JSONTokener jsonParser = new JSONTokener(questionTmplStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析ret data
			int ret = jsonObj.getInt("ret");
			if (ret == 0) {
				JSONArray dataJsonArray = jsonObj.getJSONArray("data");

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject dataJsonObject = (JSONObject) dataJsonArray
							.opt(i);
					if (dataJsonObject != null) {
						QuestionTemplateBean bean = new QuestionTemplateBean();
						bean.setType(dataJsonObject.getString("type"));
						bean.setQuestion(dataJsonObject.getString("question"));
						qtbs.add(bean);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// qtbs is assigned before anything in the try can throw, so whenever the method returns,
		// the list is not null.
		return qtbs;
	}

	/**
	 * result
	 * 
	 * @param resultStr
	 * @return
	 * @throws Exception
	 * 		ret=23:authcode失效，需重新登录
	 */
	public static ParentBean result(String resultStr) throws Exception {

		// Reads only the common fields. ret, msg and timestamp are each set only when present, so
		// a response without ret leaves the bean's default in place. getData(Context, String) uses
		// this to detect ret 23 without knowing the rest of the payload.
		ParentBean parentBean = new ParentBean();
		try {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			// 解析
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 解析ret
			if (jsonObj.has("ret")) {
				parentBean.setRet(jsonObj.getInt("ret"));
			}

			// 解析msg
			if (jsonObj.has("msg")) {
				parentBean.setMsg(jsonObj.getString("msg"));
			}

			// 解析timestamp
			if (jsonObj.has("timestamp")) {
				parentBean.setTimestamp(jsonObj.getLong("timestamp"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parentBean;
	}
}
