/*
 * Encrypts and decrypts text with an RSA public key embedded as Base64 X.509 data, using PKCS#1
 * padding, and carries the results as unwrapped Base64 text. Each call rebuilds the key and
 * Cipher, so no cipher state is shared between calls or threads.
 */
package com.valtaren.libs.encrypt_decrypt;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 与服务器之间的密码加解密：客户端只有公钥，服务器持有私钥
 */
public class RSA {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClKGEA7r9WTgJAItqCa4lPhSXZydbS0BIHWuszkh01mreeOPkrHwa9rMSEdCrzNNF86FKLQ8l9jHz7j8w5C+TVVw9pPaEJO+EbAutFiBH83OZmxpgEi+76KepZtswVPTkF2+jEzxXCprkQufAwel+lkgCno8/kBjTzdXdttS5aiQIDAQAB";

	/**
	 * 用公钥加密，结果为 Base64 文本，只有服务器能解开
	 */
	public static String encryptByPublic(String data) {
		try {
			// Text is encoded as UTF-8 before encryption; null data or any crypto failure ends as
			// IllegalStateException.
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解开服务器用私钥加密的 Base64 文本
	 */
	public static String decodeByPublic(String data) {
		try {
			byte[] decoded = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(decoded, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// NO_WRAP matches the single-line key constant; the decoded bytes are parsed as an X.509
		// public key spec.
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
		Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}
}
