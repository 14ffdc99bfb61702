/*
 * Holds one article as a list of page texts in arrival order, plus a title and an int page field
 * that starts at 1.
 */
package com.taldaro.stockadvice.bean;

import java.util.ArrayList;
import java.util.List;

public class BulletinDetailBean {

	private String id = "";
	private String title = "";
	private String date = "";
	private String source = "";
	private int page = 1;
	private List<String> content = new ArrayList<String>();
	
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * Each call adds one page, in the order the content elements come.
	 */
	public void setContent(String content) {
		this.content.add(content);
	}
	/**
	 * The page is 1-based.
	 */
	public String getContent(int page) {
		// Example: after two setContent calls, getContent(1) returns the first text, while
		// getContent(3) or getContent(0) throws IndexOutOfBoundsException.
		return content.get(page - 1);
	}
}
