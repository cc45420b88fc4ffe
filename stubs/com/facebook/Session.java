package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's session (sign-in is not rebuilt): a session opens, with a fresh
 * token, for the account named by the system properties fb.id and fb.name, and fails when they
 * are not set. Callbacks registered by UiLifecycleHelper hear every session that opens.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	final String userId = System.getProperty("fb.id");
	final String userName = System.getProperty("fb.name");
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session();
		Exception exception = null;
		// allowLoginUI is ignored: no login screen opens, unlike in the Facebook SDK.
		if (session.userId != null && session.userName != null) {
			session.state = SessionState.OPENED;
			session.accessToken = UUID.randomUUID().toString();
		} else {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("Facebook login failed");
		}
		List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
		if (callback != null) {
			all.add(callback);
		}
		for (StatusCallback each : all) {
			each.call(session, session.state, exception);
		}
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
	}
}
