/*
 * Runs a POST on a background thread and reports its outcome to a ResponseCallback on the UI
 * thread. doInBackground builds the body from the parameter map, posts it through NetRequest,
 * sorts the reply into a status code, and hands each code with its payload to publishProgress;
 * onProgressUpdate turns each code into the matching callback call.
 */
package com.valtaren.libs.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.valtaren.libs.utils.JsonUtils;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestClient extends AsyncTask<Object, Object, Object> {

	private Activity context = null;
	private String url = null;
	private Map<String, String> parames = null;
	private ResponseCallback<Object> callback = null;

	public RequestClient(Activity context, String url, Map<String, String> parames,
			ResponseCallback<Object> callback) {
		this.context = context;
		this.url = url;
		this.parames = parames;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(RCStatus.RC_START);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		String result = NetRequest.getRequest().post(context, url, body);
		if (result != null) {
			// A reply without an "rc" key goes to onFailure as the raw string rather than a
			// JSONObject.
			if (JsonUtils.isContainKey(result, "rc")) {
				try {
					if (JsonUtils.getRC(result)) {
						publishProgress(RCStatus.RC_SUCCESS, new JSONObject(result));
					} else {
						publishProgress(RCStatus.RC_FAIL, new JSONObject(result));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				publishProgress(RCStatus.RC_FAIL, result);
			}
		} else {
			// A null reply from post is reported as a timeout.
			publishProgress(RCStatus.RC_TIMEOUT);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// The first value is always an RCStatus code; the payload, when present, is second.
		int rc = (Integer) values[0];
		switch (rc) {
		case RCStatus.RC_START:
			callback.onStart();
			break;
		case RCStatus.RC_SUCCESS:
			callback.onSuccess(values[1]);
			break;
		case RCStatus.RC_FAIL:
			callback.onFailure(values[1], RCStatus.RC_FAIL);
			break;
		case RCStatus.RC_TIMEOUT:
			callback.onFailure("time out", RCStatus.RC_TIMEOUT);
			break;
		default:
			break;
		}
	}

	public final class RCStatus {
		public static final int RC_START = 0;
		public static final int RC_SUCCESS = 1;
		public static final int RC_FAIL = 2;
		public static final int RC_TIMEOUT = 3;
	}

}
