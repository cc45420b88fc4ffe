/*
 * Builds the form body for email registration: user name, RSA-encrypted password and email, plus
 * the common fields NetRequest adds.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册参数，密码用公钥加密
 */
public class RegisterCons {
	private static final RegisterCons cons = new RegisterCons();

	public static RegisterCons getCons() {
		return cons;
	}

	public RequestBody getRegisterRequestBody(Context context, String name, String pwd,
			String email) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("userName", name);
		// The password is encrypted with the public key before it leaves the device; the other
		// fields stay plain.
		parames.put("password", RSA.encryptByPublic(pwd));
		parames.put("email", email);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
