/*
 * Builds the form body for a password recovery request from the user name and email, with the
 * common game, channel and device fields added by NetRequest.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码参数
 */
public class FindPasswordCons {
	private static final FindPasswordCons cons = new FindPasswordCons();

	public static FindPasswordCons getCons() {
		return cons;
	}

	public RequestBody getFindPasswordRequestBody(Context context, String name,
			String email) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("userName", name);
		parames.put("email", email);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
