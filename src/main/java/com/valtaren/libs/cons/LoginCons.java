/*
 * Prepares a normal login: getLoginSign hashes the app id, user name and plain password into a hex
 * MD5 sign, and getLoginRequestBody sends the name, the RSA-encrypted password and the sign held
 * on the User.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录参数和签名，密码用公钥加密
 */
public class LoginCons {
	private static final LoginCons cons = new LoginCons();

	public static LoginCons getCons() {
		return cons;
	}

	/**
	 * 签名：游戏 id、用户名和密码的 MD5
	 */
	public String getLoginSign(Context context, User user) {
		String text = URLCons.getAppId(context) + user.getUserName() + user.getPassword();
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger with signum 1 keeps the digest positive, and %032x pads with leading
			// zeros, so a digest starting with byte 0x00 still yields all 32 hex characters.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public RequestBody getLoginRequestBody(Context context, User user) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("userName", user.getUserName());
		parames.put("password", RSA.encryptByPublic(user.getPassword()));
		// Sends the sign already stored on the user, so setSign must run before this is called.
		parames.put("sign", user.getSign());
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
