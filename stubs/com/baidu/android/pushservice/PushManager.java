package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Baidu push's PushManager (the push service is not here): startWork answers with a
 * bind broadcast to this app's receiver, and sendMsgToUser delivers the message to it.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = broadcast(context, PushMessageReceiver.ACTION_RECEIVE);
		intent.putExtra("method", "method_bind");
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra("error_code", 30600);
		} else {
			intent.putExtra("appid", apiKey);
			intent.putExtra("user_id", UUID.randomUUID().toString());
			intent.putExtra("channel_id", UUID.randomUUID().toString());
		}
		context.sendBroadcast(intent);
	}

	public static void sendMsgToUser(Context context, String appid, String userId, String msgKey,
			String message) {
		Intent intent = broadcast(context, PushMessageReceiver.ACTION_MESSAGE);
		intent.putExtra("message_string", message);
		intent.putExtra("custom_content", msgKey);
		context.sendBroadcast(intent);
	}

	private static Intent broadcast(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("request_id", UUID.randomUUID().toString());
		return intent;
	}
}
