/*
 * Reads the account server's JSON replies, shaped as the class comment shows. Each method parses
 * the raw reply string again, so callers pass the same reply to several of them. Parse errors
 * never reach the caller: they become false, an empty list, the raw text, or a Content whose
 * fields stay unset. getUser builds on getContent and then hands the reply to the User entity, and
 * getChangedUser reuses that path for password changes.
 */
package com.valtaren.libs.utils;

import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 服务器返回：{"rc":0,"msg":"...","content":{...}}，rc 为 0 表示成功
 */
public class JsonUtils {

	/**
	 * 返回中的账号信息，没有的字段为 null
	 */
	public static class Content {
		/**
		 * Each string field is filled with optString(key, null), so a key missing from "content"
		 * leaves it null rather than "".
		 */
		public String uid;
		public String userName;
		public String token;
		public String email;
		public String password;
		/** 1 游客（未绑定邮箱） */
		public int userType;
	}

	/**
	 * Malformed JSON counts as "key absent" instead of throwing.
	 */
	public static boolean isContainKey(String json, String key) {
		try {
			return new JSONObject(json).has(key);
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean getRC(String json) {
		try {
			// getInt throws when "rc" is missing or not numeric, so only a readable rc of exactly
			// 0 gives true. For example, {"rc":3} gives false, and so does {"msg":"x"}.
			return new JSONObject(json).getInt("rc") == 0;
		} catch (JSONException e) {
			return false;
		}
	}

	public static String getMsg(String json) {
		try {
			// optString gives "" when "msg" is absent, but an unparseable reply is returned
			// unchanged so the caller still has text to show.
			return new JSONObject(json).optString("msg");
		} catch (JSONException e) {
			return json;
		}
	}

	public static Content getContent(String json) {
		Content content = new Content();
		try {
			// optJSONObject gives null when "content" is missing or is not an object. In that case
			// the Content keeps null strings and userType 0.
			JSONObject object = new JSONObject(json).optJSONObject("content");
			if (object != null) {
				content.uid = object.optString("uid", null);
				content.userName = object.optString("userName", null);
				content.token = object.optString("token", null);
				content.email = object.optString("email", null);
				content.password = object.optString("password", null);
				// optInt defaults to 0 when "userType" is missing, so a reply without it reads as
				// a non-guest.
				content.userType = object.optInt("userType");
			}
		} catch (JSONException e) {
			// Only a malformed outer reply gets here; the Content is still returned with whatever
			// was set before the error.
			LogUtils.e("getContent : " + e);
		}
		return content;
	}

	/**
	 * 支付列表：{"rc":0,"isShowPay":true,"content":[{"type":1,"name":"..."}]}
	 */
	public static boolean isShowPay(String json) {
		try {
			// Absent, non-boolean or unparseable input all read as false.
			return new JSONObject(json).optBoolean("isShowPay");
		} catch (JSONException e) {
			return false;
		}
	}

	public static ArrayList<PayEntity> getPayList(String json) {
		ArrayList<PayEntity> list = new ArrayList<PayEntity>();
		try {
			JSONArray array = new JSONObject(json).optJSONArray("content");
			// The null check lets a reply without a "content" array yield an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getInt throws on an item without "type" and ends the loop, but items already
				// added are kept. For example, [{"type":1},{"name":"x"}] gives a one-item list.
				list.add(new PayEntity(item.getInt("type"), item.optString("name")));
			}
		} catch (JSONException e) {
			LogUtils.e("getPayList : " + e);
		}
		return list;
	}

	public static User getUser(String json) {
		User user = new User();
		// The name comes from getContent. The user and the raw reply then go to setUserContent,
		// and its return value is what the caller receives.
		user.setUserName(getContent(json).userName);
		return user.setUserContent(user, json);
	}

	/**
	 * 修改密码返回的账号，与登录返回相同
	 */
	public static User getChangedUser(String json) {
		return getUser(json);
	}
}
