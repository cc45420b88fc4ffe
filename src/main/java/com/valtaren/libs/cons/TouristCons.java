/*
 * Builds the guest login body, whose only own field is the current time in milliseconds; the
 * common fields come from NetRequest.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客登录参数，由服务器新建游客账号
 */
public class TouristCons {
	private static final TouristCons cons = new TouristCons();

	public static TouristCons getCons() {
		return cons;
	}

	/**
	 * The context is not used here; a new map is returned on each call, so callers may add to it.
	 */
	public Map<String, String> getTouristParames(Context context) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("time", System.currentTimeMillis() + "");
		return parames;
	}

	public RequestBody getTouristLoginRequestBody(Context context) {
		return NetRequest.getRequest().getRequestBody(context, getTouristParames(context));
	}
}
