package com.valtaren.libs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.stub.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the account server stand-in, clears the SDK's static state and records what the
 * stand-ins print (Unity messages among them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream original;

	@Before
	public void startSdk() throws Exception {
		AccountServer.start();
		AccountServer.showPay = false;
		AccountServer.payTypes = new int[] { 1, 2 };
		AccountServer.setPaid(false);
		Config.isInit = false;
		Config.isLogin = false;
		Config.isLogout = false;
		Config.getConfig().setCurrentLoginUser(null);
		RKPlatformManager.manager = null;
		original = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void restoreOut() {
		System.setOut(original);
		original.print(printed());
	}

	protected String printed() {
		return new String(printed.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Runs the main looper, giving the real network threads time, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
