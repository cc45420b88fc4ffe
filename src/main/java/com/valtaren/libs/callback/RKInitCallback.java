package com.valtaren.libs.callback;

/**
 * 初始化返回接口
 */
public interface RKInitCallback {

	/**
	 * Takes no arguments; only the failure path carries a message.
	 */
	void onInitSuccess();

	/**
	 * @param failMsg
	 * 返回错误信息
	 */
	void onInitFailed(String failMsg);
}
