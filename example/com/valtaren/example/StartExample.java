package com.valtaren.example;

import com.daltatra.bdpush.TKPushActivity;
import com.ixdania.iab.overrideActivity;
import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.apis.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example (not a test): plays Unity's part on the real overrideActivity under
 * Robolectric, against the account server stand-in, and prints what Unity receives.
 */
public class StartExample extends SdkTestCase {

	@Test
	public void run() throws Exception {
		// setup() drives the activity through create, start and resume, so the game side is live
		// before any SDK call.
		overrideActivity game = Robolectric.buildActivity(overrideActivity.class).setup().get();
		TKPushActivity.init(game);
		TKPushActivity.InitPush(game);
		game.InitGameSDK("", game);
		// The login steps run only after initialization has set Config.isInit.
		waitFor(() -> Config.isInit);
		game.GetNetWorkConnectName(game);

		game.LoginGameSDK(game);
		LoginActivity login = next(game, LoginActivity.class);
		click(login, "btnTouristSignIn");
		// The tourist sign-in is over once the login page is finishing.
		waitFor(login::isFinishing);

		game.GameRecordSDK("purchase", "pay/4.99", game);
		game.LogOutGameSDK(game);
	}
}
