/*
 * Holds one answer record as seventeen string fields, each prefixed answer_, with a getter and
 * setter per field and no other logic. All fields start as empty strings, so a partly filled
 * instance still returns non-null values for the rest. Counts and flags are kept as text, so any
 * numeric or true/false reading is up to callers.
 */
package com.taldaro.stockadvice.bean;

public class CyKnowAnswerBean {

	//answer
	private String answer_tid = "";
	private String answer_uid = "";
	private String answer_username = "";
	private String answer_content = "";
	/**
	 * Stored separately from answer_content, and nothing in this class combines the two.
	 */
	private String answer_longtextid = "";
	private String answer_roottid = "";
	private String answer_dateline = "";
	private String answer_from_html = "";
	private String answer_nickname = "";
	private String answer_signature = "";
	private String answer_face = "";
	private String answer_validate = "";
	/**
	 * Held as a string, not a number; a caller comparing or summing counts must parse it first and
	 * handle the empty default, which Integer.parseInt rejects.
	 */
	private String answer_digcounts = "";
	/**
	 * Both flags are strings, so tests compare text rather than booleans, and an unset flag reads
	 * as an empty string.
	 */
	private String answer_isAccept = "";
	private String answer_isSelf = "";
	private String answer_from_string = "";
	private String answer_addtime = "";


	/**
	 * Setters store whatever is passed, including null, which replaces the empty-string default.
	 */
	public String getAnswer_addtime() {
		return answer_addtime;
	}

	public void setAnswer_addtime(String answer_addtime) {
		this.answer_addtime = answer_addtime;
	}

	public String getAnswer_from_string() {
		return answer_from_string;
	}

	public void setAnswer_from_string(String answer_from_string) {
		this.answer_from_string = answer_from_string;
	}

	public String getAnswer_digcounts() {
		return answer_digcounts;
	}

	public void setAnswer_digcounts(String answer_digcounts) {
		this.answer_digcounts = answer_digcounts;
	}

	public String getAnswer_isAccept() {
		return answer_isAccept;
	}

	public void setAnswer_isAccept(String answer_isAccept) {
		this.answer_isAccept = answer_isAccept;
	}

	public String getAnswer_isSelf() {
		return answer_isSelf;
	}

	public void setAnswer_isSelf(String answer_isSelf) {
		this.answer_isSelf = answer_isSelf;
	}

	public String getAnswer_tid() {
		return answer_tid;
	}

	public void setAnswer_tid(String answer_tid) {
		this.answer_tid = answer_tid;
	}

	public String getAnswer_uid() {
		return answer_uid;
	}

	public void setAnswer_uid(String answer_uid) {
		this.answer_uid = answer_uid;
	}

	public String getAnswer_username() {
		return answer_username;
	}

	public void setAnswer_username(String answer_username) {
		this.answer_username = answer_username;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public String getAnswer_longtextid() {
		return answer_longtextid;
	}

	public void setAnswer_longtextid(String answer_longtextid) {
		this.answer_longtextid = answer_longtextid;
	}

	public String getAnswer_roottid() {
		return answer_roottid;
	}

	public void setAnswer_roottid(String answer_roottid) {
		this.answer_roottid = answer_roottid;
	}

	public String getAnswer_dateline() {
		return answer_dateline;
	}

	public void setAnswer_dateline(String answer_dateline) {
		this.answer_dateline = answer_dateline;
	}

	public String getAnswer_from_html() {
		return answer_from_html;
	}

	public void setAnswer_from_html(String answer_from_html) {
		this.answer_from_html = answer_from_html;
	}

	public String getAnswer_nickname() {
		return answer_nickname;
	}

	public void setAnswer_nickname(String answer_nickname) {
		this.answer_nickname = answer_nickname;
	}

	public String getAnswer_signature() {
		return answer_signature;
	}

	public void setAnswer_signature(String answer_signature) {
		this.answer_signature = answer_signature;
	}

	public String getAnswer_face() {
		return answer_face;
	}

	public void setAnswer_face(String answer_face) {
		this.answer_face = answer_face;
	}

	public String getAnswer_validate() {
		return answer_validate;
	}

	public void setAnswer_validate(String answer_validate) {
		this.answer_validate = answer_validate;
	}

	
	
}
