/*
 * Holds one question record as string fields prefixed ask_, together with paging values and its
 * answers, held either as a single CyKnowAnswerBean or as a list of them. The ask_ strings start
 * empty, while the answer reference and the list start null, so readers must check those two
 * before use.
 */
package com.taldaro.stockadvice.bean;

import java.util.List;

public class CyKnowAskBean {

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int    hasnext ;
	/**
	 * Starts empty like the ask_ fields and is stored unchanged by its setter.
	 */
	private String sortFieldValue = "";
	
	private String ask_tid = "";
	private String ask_uid = "";
	private String ask_username = "";
	private String ask_content = "";
	private String ask_longtextid = "";
	private String ask_dateline = "";
	private String ask_from_html = "";
	private String ask_nickname = "";
	private String ask_signature = "";
	private String ask_face = "";
	private String ask_validate = "";
	private String ask_isSolve = "";
	/**
	 * The answer count is a string and is not tied to answer_list; its value and the list size can
	 * differ unless a caller keeps them in step.
	 */
	private String ask_answerCount = "";
	
	//answer
	private CyKnowAnswerBean answer = null;
	/**
	 * Null by default rather than an empty list, so iterating getAnswer_list on an unfilled bean
	 * without a null check throws NullPointerException.
	 */
	private List<CyKnowAnswerBean> answer_list = null;
	
	public int getHasnext() {
		return hasnext;
	}
	public void setHasnext(int hasnext) {
		this.hasnext = hasnext;
	}
	public String getSortFieldValue() {
		return sortFieldValue;
	}
	public void setSortFieldValue(String sortFieldValue) {
		this.sortFieldValue = sortFieldValue;
	}
	public String getAsk_tid() {
		return ask_tid;
	}
	public void setAsk_tid(String ask_tid) {
		this.ask_tid = ask_tid;
	}
	public String getAsk_uid() {
		return ask_uid;
	}
	public void setAsk_uid(String ask_uid) {
		this.ask_uid = ask_uid;
	}
	public String getAsk_username() {
		return ask_username;
	}
	public void setAsk_username(String ask_username) {
		this.ask_username = ask_username;
	}
	public String getAsk_content() {
		return ask_content;
	}
	public void setAsk_content(String ask_content) {
		this.ask_content = ask_content;
	}
	public String getAsk_longtextid() {
		return ask_longtextid;
	}
	public void setAsk_longtextid(String ask_longtextid) {
		this.ask_longtextid = ask_longtextid;
	}
	public String getAsk_dateline() {
		return ask_dateline;
	}
	public void setAsk_dateline(String ask_dateline) {
		this.ask_dateline = ask_dateline;
	}
	public String getAsk_from_html() {
		return ask_from_html;
	}
	public void setAsk_from_html(String ask_from_html) {
		this.ask_from_html = ask_from_html;
	}
	public String getAsk_nickname() {
		return ask_nickname;
	}
	public void setAsk_nickname(String ask_nickname) {
		this.ask_nickname = ask_nickname;
	}
	public String getAsk_signature() {
		return ask_signature;
	}
	public void setAsk_signature(String ask_signature) {
		this.ask_signature = ask_signature;
	}
	public String getAsk_face() {
		return ask_face;
	}
	public void setAsk_face(String ask_face) {
		this.ask_face = ask_face;
	}
	public String getAsk_validate() {
		return ask_validate;
	}
	public void setAsk_validate(String ask_validate) {
		this.ask_validate = ask_validate;
	}
	public String getAsk_isSolve() {
		return ask_isSolve;
	}
	public void setAsk_isSolve(String ask_isSolve) {
		this.ask_isSolve = ask_isSolve;
	}
	public String getAsk_answerCount() {
		return ask_answerCount;
	}
	public void setAsk_answerCount(String ask_answerCount) {
		this.ask_answerCount = ask_answerCount;
	}
	public CyKnowAnswerBean getAnswer() {
		return answer;
	}
	/**
	 * Independent of answer_list; setting one does not update the other.
	 */
	public void setAnswer(CyKnowAnswerBean answer) {
		this.answer = answer;
	}
	public List<CyKnowAnswerBean> getAnswer_list() {
		return answer_list;
	}
	/**
	 * Keeps the given list reference itself, so later changes to that list show through
	 * getAnswer_list.
	 */
	public void setAnswer_list(List<CyKnowAnswerBean> answer_list) {
		this.answer_list = answer_list;
	}
	
	
}
