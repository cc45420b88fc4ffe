/*
 * Base class for the SDK's Robolectric tests. Before each test it starts AccountServer with
 * default pay settings, resets the static Config flags, the current user and the platform manager,
 * and redirects System.out into a buffer. After each test it puts the real stream back and echoes
 * what was captured. Helpers register accounts, follow started activities, drive views by resource
 * name and run the main looper while real network threads finish. Tests read results through
 * printed() or through recorder.result.
 */
package com.valtaren.libs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.callback.RKInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.RKSignUpCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.stub.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	/** Records the last answer of any SDK callback. */
	public static class Recorder implements RKLoginCallback, RKSignUpCallback, RKInitCallback,
			RKLogoutCallback, PayAfterSelectListener {
		/**
		 * Each callback overwrites this field, so tests set it to null before waiting for the next
		 * answer.
		 */
		public String result;

		public void onSuccess(RKUser user) {
			// Success is written as "user uid/name", which the tests match with patterns such as
			// "user \\d+/alice_01".
			result = "user " + user.getUid() + "/" + user.getUserName();
		}

		public void onFail(String failMsg) {
			result = "fail " + failMsg;
		}

		public void onInitSuccess() {
			result = "init";
		}

		public void onInitFailed(String failMsg) {
			result = "init failed " + failMsg;
		}

		public void onSuccess(String msg) {
			result = "success " + msg;
		}

		public void onSelectType(int type) {
			result = "type " + type;
		}

		public void onFailed(String failMsg) {
			result = "failed " + failMsg;
		}
	}

	protected final Recorder recorder = new Recorder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream original;

	@Before
	public void startSdk() throws Exception {
		AccountServer.start();
		// Defaults for every test: no pay screen, pay types 1 then 2, and orders unpaid. PayTest
		// changes these per test.
		AccountServer.showPay = false;
		AccountServer.payTypes = new int[] { 1, 2 };
		AccountServer.setPaid(false);
		Config.isInit = false;
		Config.isLogin = false;
		Config.isLogout = false;
		Config.getConfig().setCurrentLoginUser(null);
		// Drops the platform manager left over from the previous test so it does not carry over
		// between tests.
		RKPlatformManager.manager = null;
		original = System.out;
		// Autoflush and UTF-8, so text such as Chinese carrier names decodes intact in printed().
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void restoreOut() {
		System.setOut(original);
		// Echoes the captured output to the real stream so it stays visible in the test report.
		original.print(printed());
	}

	/** Registers an account on the server through the SDK's own request code; returns the reply. */
	protected String register(String name, String password, String email) {
		// Goes through the SDK's own NetRequest and register body. The returned reply can be
		// parsed with JsonUtils, as PayTest's signedIn does.
		return NetRequest.getRequest().post(RuntimeEnvironment.getApplication(), URLCons.URL_EMAIL_REGISTER,
				RegisterCons.getCons().getRegisterRequestBody(RuntimeEnvironment.getApplication(), name,
						password, email));
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An activity started from an application context is recorded on the application rather
		// than on the activity, so that list is checked second.
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Builds the expected class with the same intent and runs it through create, start and
		// resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) activity.findViewById(com.valtaren.libs.utils.ResUtils.getId(id, activity))).setText(text);
	}

	protected static void click(Activity activity, String id) {
		activity.findViewById(com.valtaren.libs.utils.ResUtils.getId(id, activity)).performClick();
	}

	protected String printed() {
		// Decoded with the same charset the PrintStream writes.
		return new String(printed.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Gives the looper and the network threads five seconds of fake time. */
	protected void settle() throws Exception {
		// 50 rounds of 100 ms give 5 s of looper time, while the 10 ms sleeps give network threads
		// about 0.5 s of real time.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper, giving the real network threads time, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			// The condition is checked before the first idle, so an already-true condition returns
			// at once.
			if (condition.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// At most 1000 rounds, about 100 s of looper time and 10 s of real time, before the
			// test fails.
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
