/*
 * Tests for the Facebook sign-in paths of the login screen and the platform manager, plus Facebook
 * app events. The fb.id and fb.name system properties set before each test give the account the
 * tests expect back. Clearing them makes the Facebook step fail. Config.isInit and loginCallback
 * are preset, so LoginActivity reports into the shared recorder without a prior rkInit.
 */
package com.valtaren.libs.platform.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixdania.iab.overrideActivity;
import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.RKPlatformManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class FacebookTest extends SdkTestCase {
	private overrideActivity game;

	@Before
	public void signInToFacebook() {
		System.setProperty("fb.id", "fb-1001");
		System.setProperty("fb.name", "Kim");
		Config.isInit = true;
		// LoginActivity reports its result through Config.loginCallback, which here is the
		// recorder.
		Config.loginCallback = recorder;
		game = Robolectric.buildActivity(overrideActivity.class).setup().get();
	}

	@After
	public void signOutOfFacebook() {
		System.clearProperty("fb.id");
		System.clearProperty("fb.name");
	}

	@Test
	public void buttonSignsTheFacebookAccountIn() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "btnFBSigIn");
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/Kim"));
		assertTrue(Config.isLogin);
		// A Facebook account is expected to be stored as user type 2, unlike guests (1).
		assertEquals(2, Config.getConfig().getCurrentLoginUser().getType());
	}

	@Test
	public void autoLoginHandsTheAccountToTheLoginScreen() throws Exception {
		RKPlatformManager.getManager().rkFBLogin(game, recorder);
		// rkFBLogin starts FacebookAutoLoginActivity. Once the looper runs, that activity finishes
		// and hands on an intent whose "facebook" extra holds id, name and a non-empty third
		// value.
		FacebookAutoLoginActivity auto = next(game, FacebookAutoLoginActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(auto.isFinishing());
		// peek rather than get, so next() below can still take this intent from the queue.
		Intent intent = shadowOf(auto).peekNextStartedActivity();
		String[] values = intent.getStringArrayExtra("facebook");
		assertEquals("fb-1001", values[0]);
		assertEquals("Kim", values[1]);
		assertTrue(values[2].length() > 0);

		// Starting LoginActivity with that intent completes the sign-in on its own, without any
		// click.
		next(auto, LoginActivity.class);
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/Kim"));
	}

	@Test
	public void backIsIgnoredWhileTheFacebookSignInWaits() throws Exception {
		Intent intent = new Intent().putExtra("facebook", new String[] { "fb-1001", "Kim", "token" });
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Real sleeps and 600 ms of looper time let the Facebook sign-in begin before back is
		// pressed. Back is then expected to leave the screen open.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(100);
		login.onBackPressed();
		assertFalse(login.isFinishing());
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/Kim"));
	}

	@Test
	public void failedFacebookSignInOrNoInitReportsFailure() throws Exception {
		// Clearing the properties first makes the Facebook step fail: the auto-login screen
		// finishes at once with "Facebook login failed".
		signOutOfFacebook();
		RKPlatformManager.getManager().rkFBLogin(game, recorder);
		assertTrue(next(game, FacebookAutoLoginActivity.class).isFinishing());
		assertEquals("fail Facebook login failed", recorder.result);

		Config.isInit = false;
		RKPlatformManager.getManager().rkFBLogin(game, recorder);
		// Checked without waitFor: the not-initialised answer comes back synchronously.
		assertEquals("fail The SDK is not initialized", recorder.result);
	}

	@Test
	public void appEventsReachTheLogger() {
		RKPlatformManager.getManager().FbAppEvent(game, "level_up");
		RKPlatformManager.getManager().FbBuyAppEvent(game, "USD", "Gems", "gem_100", 2.5f);
		String out = printed();
		assertTrue(out, out.contains("AppEventsLogger logEvent level_up\n"));
		// A purchase is logged as fb_mobile_add_to_cart with the price as value and currency,
		// content type and content id as parameters.
		assertTrue(out, out.contains("AppEventsLogger logEvent fb_mobile_add_to_cart 2.5"
				+ " {fb_content_id=gem_100, fb_content_type=Gems, fb_currency=USD}\n"));
	}
}
