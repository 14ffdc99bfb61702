/*
 * Holds one tag row as strings that start empty. id and subTitle have setters but no getters, so
 * only topic_count, name and memo can be read back.
 */
package com.taldaro.stockadvice.bean;

public class HotTagBean {

	private String id = "";
	private String topic_count = "";
	private String name = "";
	private String subTitle = "";
	private String memo = "";
	
	public void setId(String id) {
		this.id = id;
	}
	public String getTopic_count() {
		return topic_count;
	}
	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
