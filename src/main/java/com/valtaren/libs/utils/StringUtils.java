/*
 * Checks input text against precompiled regular expressions.
 */
package com.valtaren.libs.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]+$");
	private static final Pattern ZH = Pattern.compile("[\u4e00-\u9fa5]");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 账号只能包含字母、数字和下划线
	 */
	public static boolean checkAccount(String account) {
		// matches() needs the whole string to fit and + needs at least one character, so "" fails.
		return ACCOUNT.matcher(account).matches();
	}

	/**
	 * 是否包含中文
	 */
	public static boolean checkZH(String text) {
		return ZH.matcher(text).find();
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
