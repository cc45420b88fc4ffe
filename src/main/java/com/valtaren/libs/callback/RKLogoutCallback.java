/*
 * Callback reporting a logout's success or failure message to the caller.
 */
package com.valtaren.libs.callback;

/**
 * 登出返回接口
 */
public interface RKLogoutCallback {

	void onSuccess(String msg);

	void onFail(String failMsg);
}
