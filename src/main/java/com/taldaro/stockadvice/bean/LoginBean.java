/*
 * Holds a login response on top of ParentBean's ret and msg. The profile fields are set-only;
 * authcode is the one value with a getter, and it stays empty until setAuthcode is called.
 */
package com.taldaro.stockadvice.bean;

public class LoginBean extends ParentBean {

	private String uid = "";
	private String username = "";
	private String nickname = "";
	private String email = "";
	private String face = "";
	private String authcode = "";
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getAuthcode() {
		return authcode;
	}
	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}
}
