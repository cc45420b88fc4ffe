/*
 * Opens a Facebook session as soon as the screen is created. When the session opens, a me request
 * fetches the Facebook user and starts LoginActivity with a facebook extra of id, name and access
 * token; when it closes, the failure goes to Config.loginCallback. The screen finishes in both
 * cases.
 */
package com.valtaren.libs.platform.apis;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.utils.ResUtils;

/**
 * facebook 自动登录：不用点击按钮就打开 facebook 会话，再把 id/name/access_token 交给 LoginActivity
 */
public class FacebookAutoLoginActivity extends BaseActivity {

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			// The callback may fire for several states; only the opened and closed states act, and
			// the others wait.
			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Intent intent = new Intent(FacebookAutoLoginActivity.this, LoginActivity.class);
						intent.putExtra("facebook", new String[] { user.getId(), user.getName(),
								session.getAccessToken() });
						startActivity(intent);
						finish();
					}
				}).executeAsync();
			} else if (state.isClosed()) {
				// Uses the exception message when there is one, otherwise the localized
				// cancle_login string.
				String failMsg = exception != null ? exception.getMessage()
						: ResUtils.getString("cancle_login", FacebookAutoLoginActivity.this);
				Config.loginCallback.onFail(failMsg);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session.openActiveSession(this, true, callback);
	}
}
