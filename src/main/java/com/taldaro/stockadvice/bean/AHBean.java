/*
 * Holds two parallel sets of string values, one set suffixed A and one suffixed H, each with a
 * code, a name, a price and a rate, behind plain getters and setters. Every field starts as an
 * empty string, so a fresh instance never returns null.
 */
package com.taldaro.stockadvice.bean;

public class AHBean {

	private String codeA = "";
	private String codeH = "";
	private String nameA = "";
	private String nameH = "";
	/**
	 * Prices and rates are stored as text, so callers must parse them before doing any arithmetic.
	 */
	private String nowPriceA = "";
	private String nowPriceH = "";
	private String rateA = "";
	private String rateH = "";
	
	public String getCodeA() {
		return codeA;
	}
	public void setCodeA(String codeA) {
		this.codeA = codeA;
	}
	public String getNameA() {
		return nameA;
	}
	public void setNameA(String nameA) {
		this.nameA = nameA;
	}
	public String getNowPriceA() {
		return nowPriceA;
	}
	public void setNowPriceA(String nowPriceA) {
		this.nowPriceA = nowPriceA;
	}
	public String getRateA() {
		return rateA;
	}
	public void setRateA(String rateA) {
		this.rateA = rateA;
	}
	public String getCodeH() {
		return codeH;
	}
	public void setCodeH(String codeH) {
		this.codeH = codeH;
	}
	public String getNameH() {
		return nameH;
	}
	public void setNameH(String nameH) {
		this.nameH = nameH;
	}
	public String getNowPriceH() {
		return nowPriceH;
	}
	public void setNowPriceH(String nowPriceH) {
		this.nowPriceH = nowPriceH;
	}
	public String getRateH() {
		return rateH;
	}
	public void setRateH(String rateH) {
		this.rateH = rateH;
	}
	
	
}
