/*
 * Process-wide SDK state: static flags and callbacks shared by all screens, plus a lazily created
 * singleton holding the screen orientation and the logged-in user.
 */
package com.valtaren.libs.config;

import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKSignUpCallback;
import com.valtaren.libs.entity.User;

/**
 * SDK 的全局状态
 */
public class Config {
	private static Config config = null;

	public static boolean isInit = false;
	public static boolean isLogin = false;
	public static boolean isLogout = false;

	/**
	 * Must be set before flows that report through them start, as PayActivity and
	 * FacebookAutoLoginActivity invoke them directly.
	 */
	public static RKLoginCallback loginCallback = null;
	public static RKSignUpCallback signUpCallback = null;
	public static PayAfterSelectListener payAfterSelectListener = null;

	/** 2 横屏，其他竖屏 */
	private int screenOrientation = 2;
	private User currentLoginUser = null;

	private Config() {

	}

	/**
	 * Synchronized so concurrent first calls create only one instance, which then lives for the
	 * rest of the process.
	 */
	public static synchronized Config getConfig() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public User getCurrentLoginUser() {
		return currentLoginUser;
	}

	public void setCurrentLoginUser(User currentLoginUser) {
		this.currentLoginUser = currentLoginUser;
	}
}
