/*
 * Account record shared by local storage and server replies: setters hold the fields, and the
 * helpers parse a server JSON reply through JsonUtils.getContent to fill this or another object.
 * The sign field lives only in memory, since DBManager does not store it.
 */
package com.valtaren.libs.entity;

import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.JsonUtils.Content;

/**
 * 本地保存的账号
 */
public class User {
	private String userName;
	private String password;
	private String email;
	private String uid;
	private String token;
	/** 1 游客（未绑定邮箱） */
	private int type;
	private String sign;

	/**
	 * 用服务器返回的内容填充 uid、token、类型和邮箱（用户名由调用者设置）
	 */
	public User setUserContent(User user, String json) {
		// Fills the user argument, not necessarily this instance, and leaves its user name and
		// password as they were.
		Content content = JsonUtils.getContent(json);
		user.setUid(content.uid);
		user.setToken(content.token);
		user.setType(content.userType);
		user.setEmail(content.email);
		return user;
	}

	/**
	 * 服务器返回的 facebook 账号名
	 */
	public User setFacebook(String json) {
		// Only the user name is taken from the reply.
		setUserName(JsonUtils.getContent(json).userName);
		return this;
	}

	/**
	 * 返回给游戏的用户
	 */
	public RKUser setRKUser(String json) {
		Content content = JsonUtils.getContent(json);
		// Builds a new RKUser from the reply itself rather than from this user's fields.
		RKUser rkUser = new RKUser();
		rkUser.setUid(content.uid);
		rkUser.setUserName(content.userName);
		rkUser.setToken(content.token);
		return rkUser;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// Password, email, token and sign are left out of the printed form.
		return "User [userName=" + userName + ", uid=" + uid + ", type=" + type + "]";
	}
}
