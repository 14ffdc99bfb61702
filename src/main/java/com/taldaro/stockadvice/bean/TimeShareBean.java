/*
 * Gathers one security's code, name, price summary (previous close, open, high, low), a peak
 * volume and a list of TimePointBean samples, each filled by its setter. Nothing is derived here:
 * high, low and highVolume are stored as given, not computed from the samples.
 */
package com.taldaro.stockadvice.bean;

import java.util.ArrayList;
import java.util.List;

public class TimeShareBean {

	private String secuCode = "";
	private String secuName = "";
	private double prevClosePrice;
	private double openPrice;
	private double highPrice;
	private double lowPrice;
	private int lastTimePoint;
	private List<String> timePoints;
	/**
	 * Starts as an empty list, so samples can be appended through getList without a setList call;
	 * getList hands out this same list, so changes through it show in the bean.
	 */
	private List<TimePointBean> list = new ArrayList<TimePointBean>();
	private double highVolume;
	
	public void setSecuCode(String secuCode) {
		this.secuCode = secuCode;
	}
	public void setSecuName(String secuName) {
		this.secuName = secuName;
	}
	public double getPrevClosePrice() {
		return prevClosePrice;
	}
	public void setPrevClosePrice(double prevClosePrice) {
		this.prevClosePrice = prevClosePrice;
	}
	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}
	public double getHighPrice() {
		return highPrice;
	}
	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}
	public double getLowPrice() {
		return lowPrice;
	}
	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}
	public void setLastTimePoint(int lastTimePoint) {
		this.lastTimePoint = lastTimePoint;
	}
	public void setTimePoints(List<String> timePoints) {
		this.timePoints = timePoints;
	}
	public List<TimePointBean> getList() {
		return list;
	}
	public void setList(List<TimePointBean> list) {
		this.list = list;
	}
	public double getHighVolume() {
		return highVolume;
	}
	public void setHighVolume(double highVolume) {
		this.highVolume = highVolume;
	}
}
