/*
 * User data handed to the game: uid, user name and token.
 */
package com.valtaren.libs.entity;

/**
 * 返回给游戏的用户信息
 */
public class RKUser {
	private String uid;
	private String userName;
	private String token;

	/**
	 * Copies the three fields from user into the rkUser argument and returns that argument; the
	 * instance it is called on is not changed.
	 */
	public RKUser setRKUser(RKUser rkUser, User user) {
		rkUser.setUid(user.getUid());
		rkUser.setUserName(user.getUserName());
		rkUser.setToken(user.getToken());
		return rkUser;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
