/*
 * Describes one list entry — news, announcement or research report — with its text fields kept as
 * strings and its kind as an int. It is Serializable, so an entry can go whole into an intent
 * extra. The picture list is built by splitting a comma-separated string, and the timestamp is
 * parsed only when it is read.
 */
package com.taldaro.stockadvice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BulletinBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String title = "";
	private String pubtime = "";
	private String timestamp = "";
	private String validate = "";
	private String month = "";
	private String day = "";
	private String from = "";
	private String url = "";
	private String type = "";
	private String reply = "";
	private String page = "";
	private String image = "";
	/**
	 * Named abstractText because abstract is a Java keyword; its accessors are getAbstract and
	 * setAbstract.
	 */
	private String abstractText = "";
	private String fromsource = "";
	private String weightString = "";
	private String stockAbbr = "";
	private String[] picUrl = new String[0];
	/**
	 * Starts at 0, so an entry whose type is never set answers false to both isGonggao and
	 * isYanbao.
	 */
	private int bulletinType;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getFromsource() {
		return fromsource;
	}
	public void setFromsource(String fromsource) {
		this.fromsource = fromsource;
	}
	public String getWeightString() {
		return weightString;
	}
	public void setWeightString(String weightString) {
		this.weightString = weightString;
	}
	public String getStockAbbr() {
		return stockAbbr;
	}
	public void setStockAbbr(String stockAbbr) {
		this.stockAbbr = stockAbbr;
	}
	public String getAbstract() {
		return abstractText;
	}
	public void setAbstract(String abstractText) {
		this.abstractText = abstractText;
	}
	/**
	 * The timestamp is kept as the string the parser sets and read as epoch milliseconds.
	 */
	public long getTimestamp() {
		// Parses on every call. The default empty string or any non-numeric value makes
		// Long.parseLong throw NumberFormatException, so setTimestamp must have received digits
		// first.
		return Long.parseLong(timestamp);
	}
	/**
	 * Never null: empty until setPicUrl is called.
	 */
	public String[] getPicUrl() {
		return picUrl;
	}
	/**
	 * Takes the comma-separated picture URLs of a row; empty entries are dropped.
	 */
	public void setPicUrl(String picUrl) {
		List<String> urls = new ArrayList<String>();
		// Example: "a.jpg, ,b.jpg," yields ["a.jpg", "b.jpg"]. The blank middle entry is dropped
		// by the trim check and the trailing empty one by split itself. A null argument throws
		// NullPointerException.
		for (String url : picUrl.split(",")) {
			if (url.trim().length() > 0)
				urls.add(url.trim());
		}
		this.picUrl = urls.toArray(new String[urls.size()]);
	}
	/**
	 * 1 = announcement, 2 = research report, anything else = news.
	 */
	public void setBulletinType(int bulletinType) {
		this.bulletinType = bulletinType;
	}
	public boolean isGonggao() {
		return bulletinType == 1;
	}
	public boolean isYanbao() {
		return bulletinType == 2;
	}
}
