/*
 * Builds the form body for a password change from the user name and the old and new passwords.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码参数，新旧密码已由调用者加密
 */
public class ResetPwdCons {
	private static final ResetPwdCons cons = new ResetPwdCons();

	public static ResetPwdCons getCons() {
		return cons;
	}

	/**
	 * Both passwords are put as given, with no encryption here, so callers pass values already
	 * encrypted.
	 */
	public RequestBody getResetPwdRequestBody(Context context, String name,
			String oldPassword, String newPassword) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("userName", name);
		parames.put("oldPassword", oldPassword);
		parames.put("newPassword", newPassword);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
