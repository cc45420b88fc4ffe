/*
 * Robolectric tests for overrideActivity, the entry point Unity calls. Each test starts a fresh
 * activity through its controller. Results are checked in the text that the game code and its
 * trackers print, or in the static Config flags. Initialisation and sign-in run on real network
 * threads against AccountServer, so those tests poll with waitFor. Network, lifecycle and
 * activity-result handling are driven through Robolectric shadows.
 */
package com.ixdania.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.platform.apis.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UnityEntryTest extends SdkTestCase {
	/**
	 * Kept so the lifecycle test can drive pause, stop and destroy after setup() has already
	 * created, started and resumed the activity.
	 */
	private ActivityController<overrideActivity> controller;
	private overrideActivity game;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(overrideActivity.class).setup();
		game = controller.get();
	}

	@Test
	public void lifecycleReportsToTrackers() {
		// The resume-time lines (sendTracking, onActivityResume, activateApp) were printed during
		// setup, so the output holds both halves of the lifecycle.
		controller.pause().stop().destroy();
		String out = printed();
		assertTrue(out, out.contains("AppsFlyer sendTracking YOUR_APPSFLYER_KEY"));
		assertTrue(out, out.contains("AppsFlyer onActivityResume"));
		assertTrue(out, out.contains("AppEventsLogger activateApp"));
		assertTrue(out, out.contains("AdWords usage reporting off YOUR_CONVERSION_ID"));
		assertTrue(out, out.contains("AppEventsLogger deactivateApp"));
		assertTrue(out, out.contains("AppsFlyer onActivityPause"));
		// Destroying the activity must clear the static inst field.
		assertNull(overrideActivity.inst);
	}

	@Test
	public void initGameSdkFetchesThePayListAndInits() throws Exception {
		game.InitGameSDK("host", game);
		// InitGameSDK returns before the pay list reply arrives, so the test polls Config.isInit
		// until the asynchronous init is done.
		waitFor(() -> Config.isInit);
		assertEquals(2, Config.getConfig().getScreenOrientation());
	}

	@Test
	public void loginResultReachesUnity() throws Exception {
		// The account has to exist on the server before the login screen can sign in with it.
		register("unityplayer", "secret1", "u@example.com");
		game.InitGameSDK("host", game);
		waitFor(() -> Config.isInit);

		game.LoginGameSDK(game);
		LoginActivity login = next(game, LoginActivity.class);
		// Backing out of the login screen reports result 0 to Unity at once, with no network round
		// trip.
		login.onBackPressed();
		assertTrue(printed(), printed().contains("UnitySendMessage ZysJavaListen.SDKGameStatue: RK;GameLogin;0\n"));

		game.LoginGameSDK(game);
		login = next(game, LoginActivity.class);
		type(login, "etUserName", "unityplayer");
		type(login, "etPwd", "secret1");
		click(login, "btnSignIn");
		waitFor(login::isFinishing);
		// A successful sign-in reports "uid/name", with the numeric uid the server assigned.
		assertTrue(printed(), printed().matches("(?s).*SDKGameStatue: RK;GameLogin;\\d+/unityplayer\n.*"));
	}

	@Test
	public void logoutNeedsALogin() {
		game.LogOutGameSDK(game);
		// With no login, LogOutGameSDK leaves isLogout false, and the manager's own logout answers
		// "Not signed in".
		assertFalse(Config.isLogout);
		RKPlatformManager.getManager().rkLogout(game, recorder);
		assertEquals("fail Not signed in", recorder.result);

		// Setting isLogin by hand is enough to let the logout go through.
		Config.isLogin = true;
		game.LogOutGameSDK(game);
		assertTrue(Config.isLogout);
	}

	@Test
	public void gameRecordReportsRevenueOnlyForPay() {
		// Per the assertions, "pay/4.99" yields revenue 4.99, while a bare "pay" yields revenue 0
		// for both AppsFlyer and the AdWords conversion.
		game.GameRecordSDK("buy", "pay/4.99", game);
		game.GameRecordSDK("level", "pay", game);
		String out = printed();
		assertTrue(out, out.contains("AppsFlyer trackEvent buy {af_revenue=4.99} USD"));
		assertTrue(out, out.contains("AdWords conversion YOUR_CONVERSION_ID/YOUR_CONVERSION_LABEL value 4.99"));
		assertTrue(out, out.contains("AppsFlyer trackEvent level {af_revenue=0} USD"));
		assertTrue(out, out.contains("AdWords conversion YOUR_CONVERSION_ID/YOUR_CONVERSION_LABEL value 0"));
	}

	@Test
	public void networkNameFollowsTheConnection() {
		// Granted so the game's subscriber-id and line-number reads are allowed under Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460011234567890");
		shadowOf(phone).setLine1Number("5550100");
		ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		game.GetNetWorkConnectName(game);
		shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		game.GetNetWorkConnectName(game);
		// All networks are cleared and the active one set to null, so the third call sees no
		// connection and reports "null" as the network name.
		shadowOf(net).clearAllNetworks();
		shadowOf(net).setActiveNetworkInfo(null);
		game.GetNetWorkConnectName(game);

		String out = printed();
		assertTrue(out, out.contains("SDKGameStatue: RK;GameNetWork;wifi/中国联通/5550100"));
		assertTrue(out, out.contains("SDKGameStatue: RK;GameNetWork;3g/中国联通/5550100"));
		assertTrue(out, out.contains("SDKGameStatue: RK;GameNetWork;null/中国联通/5550100"));
	}

	private static NetworkInfo network(int type) {
		// Builds a connected, available NetworkInfo of the given type with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void activityResultGoesToTheRegisteredCallbackFirst() {
		// A one-element-per-value array lets the anonymous callback write values the test can read
		// afterwards.
		final int[] seen = new int[2];
		overrideActivity.registerOnActivityResultCBFunc(new overrideActivity.cbEvent() {
			@Override
			public boolean cbEvent(int requestCode, int resultCode, Intent data) {
				seen[0] = requestCode;
				seen[1] = resultCode;
				return true;
			}
		});
		// The registered callback must receive the request and result codes unchanged.
		game.onActivityResult(7, 3, null);
		assertEquals(7, seen[0]);
		assertEquals(3, seen[1]);
	}
}
