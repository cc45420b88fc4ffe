/*
 * A click opens a session and, if it opened, reports the fetched user to the callback set by
 * setUserInfoChangedCallback.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's login button: a click opens a session, then the signed-in
 * user is reported to the UserInfoChangedCallback.
 */
public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.openActiveSession((Activity) getContext(), true, null);
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (userInfoChangedCallback != null) {
								userInfoChangedCallback.onUserInfoFetched(user);
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}
}
