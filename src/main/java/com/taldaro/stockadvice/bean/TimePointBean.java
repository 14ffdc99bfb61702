/*
 * Holds the values for one time point: latest price, volume, average price, change and its
 * percentage, plus a time label. The numbers start at 0 until their setters run.
 */
package com.taldaro.stockadvice.bean;

public class TimePointBean {

	private double newPrice;
	private double volume;
	private double avgPrice;
	private double change;
	private double changePCT;
	/**
	 * Empty, not null, so a bean never given a time still yields a string.
	 */
	private String timePoint = "";
	
	public double getNewPrice() {
		return newPrice;
	}
	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	public double getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}
	public void setChange(double change) {
		this.change = change;
	}
	public void setChangePCT(double changePCT) {
		this.changePCT = changePCT;
	}
	public String getTimePoint() {
		return timePoint;
	}
	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}
}
