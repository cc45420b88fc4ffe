/*
 * Empty default hooks for a request's start, success and failure, each of which can be overridden
 * on its own.
 */
package com.valtaren.libs.net;

/**
 * RequestClient 的回调，只需重写用到的方法
 */
public class ResponseCallback<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(T t, int statusCode) {
	}
}
