/*
 * Holds one index quote as display strings that start empty. Code, name, price and rate can be
 * read back, while change can only be set, since it has no getter here.
 */
package com.taldaro.stockadvice.bean;

public class IndexBean {

	private String code = "";
	private String name = "";
	private String nowPrice = "";
	private String change = "";
	private String rate = "";
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNowPrice() {
		return nowPrice;
	}
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}
	public void setChange(String change) {
		this.change = change;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
}
