/*
 * Carries one comment record as string fields, a numeric random value and a reference to another
 * CommentBean, with a getter and setter for each. The string fields start empty rather than null,
 * so readers can call string methods on an untouched instance.
 */
package com.taldaro.stockadvice.bean;

public class CommentBean {
	
	/**
	 * Links to another CommentBean and, unlike the other fields, stays null until setBean is
	 * called.
	 */
	private CommentBean bean;
	
	private String tid = "";
	private String timestamp = "";
	private String totid = "";
	private String roottid = "";
	private String uid = "";
	private String nickname = "";
	private String content = "";
	private String dateline = "";
	private String raw_content = "";
	private String addtime = "";
	/**
	 * Stored as a primitive, so it reads as 0 until set and can never hold null itself.
	 */
	private long   random = 0;
	private String from_string = "";
	private String from_html = "";
	private String from = "";
	/**
	 * The two parent ids are plain strings with no tie to the bean field; callers decide how they
	 * relate.
	 */
	private String top_parent_id = "";
	private String parent_id = "";
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTotid() {
		return totid;
	}
	public void setTotid(String totid) {
		this.totid = totid;
	}
	public String getRoottid() {
		return roottid;
	}
	public void setRoottid(String roottid) {
		this.roottid = roottid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getRaw_content() {
		return raw_content;
	}
	public void setRaw_content(String raw_content) {
		this.raw_content = raw_content;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	/**
	 * Boxes the primitive on return, so the result is never null.
	 */
	public Long getRandom() {
		return random;
	}
	/**
	 * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
	 */
	public void setRandom(Long random) {
		this.random = random;
	}
	public String getFrom_string() {
		return from_string;
	}
	public void setFrom_string(String from_string) {
		this.from_string = from_string;
	}
	public String getFrom_html() {
		return from_html;
	}
	public void setFrom_html(String from_html) {
		this.from_html = from_html;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getTop_parent_id() {
		return top_parent_id;
	}
	public void setTop_parent_id(String top_parent_id) {
		this.top_parent_id = top_parent_id;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public CommentBean getBean() {
		return bean;
	}
	public void setBean(CommentBean bean) {
		this.bean = bean;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	
	
}
