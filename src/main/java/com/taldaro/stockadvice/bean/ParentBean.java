/*
 * Carries the ret code, message and timestamp shared by its subclasses; ret and timestamp start at
 * 0 and msg starts empty.
 */
package com.taldaro.stockadvice.bean;

public class ParentBean {

	private int ret;
	private String msg = "";
	private long timestamp;
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
