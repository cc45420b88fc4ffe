/*
 * Keeps the host Unity activity in a static field and uses it to start Baidu push with the
 * manifest's "api_key" meta value, post a local status-bar notification and notify Unity. init
 * must run before InitPush or SendNot, because both read maininst, and InitPush ignores its
 * activity argument.
 */
package com.daltatra.bdpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushManager;
import com.unity3d.player.UnityPlayer;

public class TKPushActivity{
	public static TKPushActivity instance = null;
	public static Activity maininst = null;
	
	public static void init(Activity mainActivity) {
		maininst = mainActivity;
	}
	
	public static void InitPush(Activity activity)
    {
		PushManager.startWork(maininst.getApplicationContext(), 0, Utils.getMetaValue(maininst, "api_key"));
		PushManager.sendMsgToUser(maininst, "a", "b", "c", "d");
		SendNot();
    }
	
	 public static void SendNot()
	{
		 NotificationManager notificationManager = (NotificationManager) maininst.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		 // Because the id is fixed, each call replaces the previous notification instead of adding
		 // another.
		 int notifyID = 1; // 通知的id

		 NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(maininst);
		 mNotifyBuilder.setContentTitle("New Message").setContentText("You've received new messages.").setWhen(System.currentTimeMillis()).setSmallIcon(android.R.drawable.sym_def_app_icon);

		 Notification notification = mNotifyBuilder.build();
		 notificationManager.notify(notifyID, notification);
		 
		 // Unity is told through SDKGameInitTest after the notification is posted.
		 String data = "SendMessage";
		 UnityPlayer.UnitySendMessage("ZysJavaListen", "SDKGameInitTest", data);
	}
	 
}
