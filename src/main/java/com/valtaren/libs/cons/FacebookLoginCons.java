/*
 * Builds the form body for a Facebook login from the Facebook id, name and access token, sent as
 * plain form fields alongside the common fields NetRequest adds.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * facebook 登录参数
 */
public class FacebookLoginCons {
	/**
	 * The class keeps no state, so one eagerly created instance serves all callers.
	 */
	private static final FacebookLoginCons cons = new FacebookLoginCons();

	public static FacebookLoginCons getCons() {
		return cons;
	}

	public RequestBody getFBLoginRequestBody(Context context, String facebookId,
			String facebookName, String accessToken) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("fbId", facebookId);
		parames.put("fbName", facebookName);
		parames.put("accessToken", accessToken);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
