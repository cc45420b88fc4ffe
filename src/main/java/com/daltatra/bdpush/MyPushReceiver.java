package com.daltatra.bdpush;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MyPushReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Fields are joined with ";" in this order, so the Unity handler must split on ";" the
		// same way; a null field becomes the text "null".
		String text = (new StringBuilder(String.valueOf(errorCode))).append(";").append(appid).append(";").append(userId).append(";").append(channelId).append(";").append(requestId).toString();
		// Every callback sends to the Unity object "ZysJavaListen"; renaming it there stops all
		// push messages.
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushBind", text);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String text = (new StringBuilder(String.valueOf(message))).append(";").append(customContentString).toString();
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushMessage", text);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String text = (new StringBuilder(String.valueOf(title))).append(";").append(description).append(";").append(customContentString).toString();
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushNotificationArrived", text);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
			
		// Reuses the intent of the activity passed to TKPushActivity.init when one was set,
		// otherwise starts the fixed class below.
		if(TKPushActivity.maininst!=null){
			Intent intent = TKPushActivity.maininst.getIntent();
			context.getApplicationContext().startActivity(intent);
		}else{
				Intent intent = new Intent();
				String packageName = "com.ixdania.iab";
				intent.setClassName(context.getApplicationContext(), (new StringBuilder(String.valueOf(packageName))).append(".overrideActivity").toString());
				// 0x10000000 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from an
				// application context.
				intent.addFlags(0x10000000);
				context.getApplicationContext().startActivity(intent);
		}
			
		// The click is forwarded to Unity after the activity is started, in both branches.
		String text = (new StringBuilder(String.valueOf(title))).append(";").append(description).append(";").append(customContentString).toString();
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushNotificationClicked", text);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String data = (new StringBuilder(String.valueOf(errorCode))).append(";").append(requestId).toString();
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushUnbind", data);
	}

}
