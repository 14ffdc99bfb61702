/*
 * Carries one stock's identity and quote, with every value a string as received and defaulting to
 * empty, so unset fields display as blank. It is Serializable, which lets SearchStockActivity pass
 * it to the detail screen as the priceBean extra. The three fields with only setters cannot be
 * read back through this class.
 */
package com.taldaro.stockadvice.bean;

import java.io.Serializable;

public class PriceBean implements Serializable {

	/**
	 * Fixed, so serialized instances still match this class after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Market-prefixed id, as built in SearchStockActivity: code "600000" gets fullId "SH600000",
	 * and hot-stock entries keep the server's secuCode here.
	 */
	private String fullId = "";
	/**
	 * Bare code without the market prefix; search results and hot stocks both fill it, and it is
	 * what the search list shows.
	 */
	private String code = "";
	private String name = "";
	/**
	 * Prices, rate and change are stored unparsed, so any arithmetic must convert them and handle
	 * the empty default.
	 */
	private String nowPrice = "";
	private String rate = "";
	private String change = "";
	private String prevClosePrice = "";
	private String openPrice = "";
	private String highPrice = "";
	private String lowPrice = "";
	private String tradingTime = "";
	private String marketCode = "";
	private String marketValue = "";
	private String turnover = "";
	private String turnoverVolume = "";
	private String turnoverValue = "";
	private String committee = "";
	private String circulateMarketValue = "";
	private String deviation = "";
	private String peRatio = "";
	
	public String getFullId() {
		return fullId;
	}
	public void setFullId(String fullId) {
		this.fullId = fullId;
	}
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
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getChange() {
		return change;
	}
	public void setChange(String change) {
		this.change = change;
	}
	public String getPrevClosePrice() {
		return prevClosePrice;
	}
	public void setPrevClosePrice(String prevClosePrice) {
		this.prevClosePrice = prevClosePrice;
	}
	public String getOpenPrice() {
		return openPrice;
	}
	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}
	public String getHighPrice() {
		return highPrice;
	}
	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}
	public String getLowPrice() {
		return lowPrice;
	}
	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}
	public String getTradingTime() {
		return tradingTime;
	}
	public void setTradingTime(String tradingTime) {
		this.tradingTime = tradingTime;
	}
	public String getMarketCode() {
		return marketCode;
	}
	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}
	public String getMarketValue() {
		return marketValue;
	}
	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}
	public String getTurnover() {
		return turnover;
	}
	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}
	public String getTurnoverVolume() {
		return turnoverVolume;
	}
	public void setTurnoverVolume(String turnoverVolume) {
		this.turnoverVolume = turnoverVolume;
	}
	public String getTurnoverValue() {
		return turnoverValue;
	}
	public void setTurnoverValue(String turnoverValue) {
		this.turnoverValue = turnoverValue;
	}
	public String getCommittee() {
		return committee;
	}
	public void setCommittee(String committee) {
		this.committee = committee;
	}
	public void setCirculateMarketValue(String circulateMarketValue) {
		this.circulateMarketValue = circulateMarketValue;
	}
	public void setDeviation(String deviation) {
		this.deviation = deviation;
	}
	/**
	 * The setter spells PE in capitals while the field is named peRatio; callers must use
	 * setPERatio.
	 */
	public void setPERatio(String peRatio) {
		this.peRatio = peRatio;
	}
}
