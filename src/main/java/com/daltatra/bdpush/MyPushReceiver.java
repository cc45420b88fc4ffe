/*
 * Receives callbacks from the Baidu push service and forwards each result to the Unity object
 * "ZysJavaListen" as one semicolon-joined string, with one Unity method per event. The tag
 * callbacks (delete, list and set) do nothing. A clicked notification also brings an activity to
 * the front, using TKPushActivity.maininst once TKPushActivity.init has set it.
 */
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
		// Fields are joined in parameter order, so errorCode 0 gives
		// "0;appid;userId;channelId;requestId"; a null field is written as the text "null".
		String text = errorCode + ";" + appid + ";" + userId + ";" + channelId + ";" + requestId;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushBind", text);
	}

	/**
	 * Tag results are not passed on to Unity.
	 */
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
		String text = message + ";" + customContentString;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushMessage", text);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String text = title + ";" + description + ";" + customContentString;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushNotificationArrived", text);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
			
		// If the host activity was registered, its intent is reused; otherwise the named activity
		// class is started directly.
		if(TKPushActivity.maininst!=null){
			Intent intent = TKPushActivity.maininst.getIntent();
			context.getApplicationContext().startActivity(intent);
		}else{
				Intent intent = new Intent();
				intent.setClassName(context.getApplicationContext(), "com.ixdania.iab.overrideActivity");
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
		}
			
		// Unity hears of the click only after the activity start, in the same three-field layout
		// as an arrived notification.
		String text = title + ";" + description + ";" + customContentString;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushNotificationClicked", text);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String data = errorCode + ";" + requestId;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "onPushUnbind", data);
	}

}
