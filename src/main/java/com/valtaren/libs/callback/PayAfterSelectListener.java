/*
 * Callback for payment outcomes and for payment types the game handles itself.
 */
package com.valtaren.libs.callback;

/**
 * 支付返回接口
 */
public interface PayAfterSelectListener {

	/**
	 * 由游戏自己处理的支付方式（如 2）
	 */
	void onSelectType(int type);

	void onSuccess(String msg);

	void onFailed(String failMsg);
}
