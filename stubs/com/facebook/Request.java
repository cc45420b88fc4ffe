package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's "me" request: answers on the main thread with the user of an
 * open session, or null.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session.isOpened()) {
					user = new GraphUser() {
						@Override
						public String getId() {
							return session.userId;
						}

						@Override
						public String getName() {
							return session.userName;
						}
					};
				}
				// The Response is always empty here; Facebook's carries any request error.
				callback.onCompleted(user, new Response());
			}
		});
	}
}
