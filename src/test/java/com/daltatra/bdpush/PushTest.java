/*
 * Robolectric tests for the push bridge, read through what the SDK prints to System.out. The first
 * test initialises TKPushActivity on a game activity and checks the bind, message and send lines
 * and the posted notification. The second test sends the receiver's broadcast actions straight to
 * the application with no game instance set. It checks that each one is forwarded as a
 * semicolon-joined Unity message and that an overrideActivity gets started.
 */
package com.daltatra.bdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ixdania.iab.overrideActivity;
import com.valtaren.libs.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends SdkTestCase {

	@Test
	public void initPushBindsSendsAndNotifies() {
		overrideActivity game = Robolectric.buildActivity(overrideActivity.class).setup().get();
		TKPushActivity.init(game);
		TKPushActivity.InitPush(game);
		// Bind and message callbacks are posted to the main looper, so it is drained before the
		// output is read.
		shadowOf(Looper.getMainLooper()).idle();

		String out = printed();
		// (?s) lets .* span the earlier output lines. The bind line must carry result 0, the key,
		// and three ids made of hex digits and dashes.
		assertTrue(out, out.matches("(?s).*ZysJavaListen.onPushBind: 0;YOUR_BAIDU_API_KEY;[-0-9a-f]+;[-0-9a-f]+;[-0-9a-f]+\n.*"));
		assertTrue(out, out.contains("ZysJavaListen.onPushMessage: d;c\n"));
		assertTrue(out, out.contains("ZysJavaListen.SDKGameInitTest: SendMessage\n"));
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 1, with its title in the "android.title" extra.
		assertEquals("New Message", shadowOf(notifications).getNotification(1).extras.getString("android.title"));
		assertNotNull(shadowOf(notifications).getNotification(1).getSmallIcon());
	}

	@Test
	public void receiverForwardsEachCallbackToUnity() {
		// The forwarding is checked with no registered game instance; the last assertion expects
		// overrideActivity to have been started through the application.
		TKPushActivity.maininst = null;
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED));
		app.sendBroadcast(push(PushMessageReceiver.ACTION_NOTIFICATION_CLICK));
		// For a RECEIVE broadcast the "method" extra selects the unbind callback, and request_id
		// r9 comes back as "0;r9".
		app.sendBroadcast(push(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "method_unbind")
				.putExtra("request_id", "r9"));
		shadowOf(Looper.getMainLooper()).idle();

		String out = printed();
		assertTrue(out, out.contains("ZysJavaListen.onPushNotificationArrived: Sale;Half price;{}\n"));
		assertTrue(out, out.contains("ZysJavaListen.onPushNotificationClicked: Sale;Half price;{}\n"));
		assertTrue(out, out.contains("ZysJavaListen.onPushUnbind: 0;r9\n"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(overrideActivity.class.getName(), started.getComponent().getClassName());
	}

	private static Intent push(String action) {
		// The broadcast is limited to this app's package so the manifest receiver gets it. Title,
		// description and custom content reappear in that order, joined by ';', in the expected
		// messages.
		return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("title", "Sale").putExtra("description", "Half price")
				.putExtra("custom_content", "{}");
	}
}
