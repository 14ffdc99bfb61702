/*
 * Pairs a jys code and name with a security code and name. All four are strings that start empty
 * and pass through plain getters and setters without checks.
 */
package com.taldaro.stockadvice.bean;

public class FuturesBean {

	private String jysCode = "";
	private String jysName = "";
	private String secuCode = "";
	private String secuName = "";
	
	public String getJysCode() {
		return jysCode;
	}
	public void setJysCode(String jysCode) {
		this.jysCode = jysCode;
	}
	public String getJysName() {
		return jysName;
	}
	public void setJysName(String jysName) {
		this.jysName = jysName;
	}
	public String getSecuCode() {
		return secuCode;
	}
	public void setSecuCode(String secuCode) {
		this.secuCode = secuCode;
	}
	public String getSecuName() {
		return secuName;
	}
	public void setSecuName(String secuName) {
		this.secuName = secuName;
	}
}
