/*
 * Server endpoint URLs and per-request identity values: every URL is built once from a base taken
 * from the rk.server system property, and the app id and channel come from manifest meta-data.
 */
package com.valtaren.libs.net;

import android.content.Context;
import android.os.Build;

import com.valtaren.libs.utils.CommonUtils;

/**
 * 服务器地址，由系统属性 rk.server 指定
 */
public class URLCons {
	/**
	 * Read when the class loads, so the property must be set before URLCons is first used; the
	 * base must end with a slash because paths are appended directly.
	 */
	public static final String BASE_URL = System.getProperty("rk.server", "http://localhost:8686/");

	public static final String URL_COMMON_LOGIN = BASE_URL + "user/login";
	public static final String URL_TOURIST_LOGIN = BASE_URL + "user/guest";
	public static final String URL_FACBOOK_LOGIN = BASE_URL + "user/facebook";
	public static final String URL_EMAIL_REGISTER = BASE_URL + "user/register";
	public static final String URL_GUEST_BIND = BASE_URL + "user/bind";
	public static final String URL_RESET_PASSWORD = BASE_URL + "user/reset";
	public static final String URL_FIND_PASSWORD = BASE_URL + "user/find";
	public static final String URL_PAY_LIST = BASE_URL + "pay/list";
	public static final String URL_SUBMIT_ORDER = BASE_URL + "pay/order";

	public static String getChannel(Context context) {
		return CommonUtils.getStrMetaData(context, "RK_CHANNEL");
	}

	public static String getAppId(Context context) {
		return CommonUtils.getStrMetaData(context, "RK_APPID");
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
