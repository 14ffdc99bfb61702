/*
 * Holds a question's text and type as two strings that start empty, not null, until a setter
 * replaces them.
 */
package com.taldaro.stockadvice.bean;

public class QuestionTemplateBean {

	private String type = "";
	private String question = "";
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
}
