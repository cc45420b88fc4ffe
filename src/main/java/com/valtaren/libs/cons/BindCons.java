/*
 * Builds the form body for binding a guest account: the guest's uid and token plus the new user
 * name, RSA-encrypted password and email, on top of the common fields NetRequest adds.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客绑定参数：游客的 uid/token 和新的用户名、密码、邮箱
 */
public class BindCons {
	private static final BindCons cons = new BindCons();

	public static BindCons getCons() {
		return cons;
	}

	public RequestBody getBindRequestBody(Context context, String name, String pwd,
			String email, User user) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("uid", user.getUid());
		parames.put("token", user.getToken());
		parames.put("userName", name);
		// Only the password is encrypted; the name and email go as plain form values.
		parames.put("password", RSA.encryptByPublic(pwd));
		parames.put("email", email);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
