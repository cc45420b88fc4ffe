/*
 * Blocking HTTP client shared by the SDK: getRequestBody merges caller parameters with the game
 * id, channel, device model and platform into a form body, and post and getStringFromServer run
 * the call on the calling thread with 15-second connect and read timeouts. Any non-2xx status or
 * I/O error is logged and turned into null. Requests are tagged with their URL so cancelLogin can
 * stop a pending login.
 */
package com.valtaren.libs.net;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valtaren.libs.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 同步的网络请求，须在子线程调用；失败时返回 null
 */
public class NetRequest {
	private static NetRequest request = null;
	private OkHttpClient client = new OkHttpClient();

	private NetRequest() {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(15, TimeUnit.SECONDS);
	}

	public static synchronized NetRequest getRequest() {
		if (request == null) {
			request = new NetRequest();
		}
		return request;
	}

	/**
	 * 表单参数，加上每个请求都带的游戏、渠道和设备信息
	 */
	public RequestBody getRequestBody(Context context, Map<String, String> parames) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("gid", URLCons.getAppId(context));
		builder.add("channel", URLCons.getChannel(context));
		builder.add("device", URLCons.getDeviceModel());
		builder.add("from", "android");
		// Caller entries are added after the common fields; a caller key such as gid is sent as a
		// second value, not a replacement.
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	/**
	 * 请求以 url 为 tag，登录请求可以由 cancelLogin 取消
	 */
	public String post(Context context, String url, RequestBody body) {
		return execute(new Request.Builder().url(url).tag(url).post(body).build());
	}

	public String getStringFromServer(String url) {
		return execute(new Request.Builder().url(url).tag(url).build());
	}

	private String execute(Request req) {
		try {
			Response response = client.newCall(req).execute();
			if (response.isSuccessful()) {
				// Reads the whole response body into one string.
				return response.body().string();
			}
			LogUtils.e(req.urlString() + " : " + response.code());
		} catch (IOException e) {
			LogUtils.e(req.urlString() + " : " + e);
		}
		return null;
	}

	/**
	 * 取消正在进行的登录请求
	 */
	public void cancelLogin() {
		// Cancels every call tagged with the login URL, that is any post to URL_COMMON_LOGIN still
		// in progress.
		client.cancel(URLCons.URL_COMMON_LOGIN);
	}
}
