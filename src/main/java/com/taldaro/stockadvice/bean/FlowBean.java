/*
 * Holds one flow row as strings that start empty: type, code, name, current price and flow. Each
 * has a plain getter and setter with no parsing, so numeric use needs conversion by the caller.
 */
package com.taldaro.stockadvice.bean;

public class FlowBean {

	private String type = "";
	private String code = "";
	private String name = "";
	private String nowPrice = "";
	private String flow = "";
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getFlow() {
		return flow;
	}
	public void setFlow(String flow) {
		this.flow = flow;
	}
}
