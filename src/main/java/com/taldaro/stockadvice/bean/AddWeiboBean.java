/*
 * Holds one posted item as string fields, each starting empty rather than null, on top of the ret,
 * msg and timestamp from ParentBean. The class declares setters only, so nothing in it reads the
 * values back, and no field is validated or converted.
 */
package com.taldaro.stockadvice.bean;

public class AddWeiboBean extends ParentBean {

	private String uid = "";
	private String tid = "";
	private String username = "";
	private String nickname = "";
	private String face = "";
	private String face_original = "";
	private String validate = "";
	private String content = "";
	private String topic_count = "";
	private String dateline = "";
	private String totid = "";
	private String type = "";
	private String from = "";
	
	/**
	 * Every setter stores its argument as given, null included.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setFace_original(String face_original) {
		this.face_original = face_original;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public void setTotid(String totid) {
		this.totid = totid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFrom(String from) {
		this.from = from;
	}
}
