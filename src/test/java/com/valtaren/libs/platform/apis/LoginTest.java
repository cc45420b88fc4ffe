/*
 * Tests for LoginActivity against AccountServer. They cover name and password sign-in, server
 * errors, field checks and automatic sign-in from stored accounts. They also cover the
 * stored-account dropdown, switching account mid sign-in, guest accounts with the bind prompt, a
 * server that does not answer, and playNow. startLogin builds a new login screen each time with
 * init and the recorder preset. Network results arrive on other threads, so tests wait on
 * recorder.result, toasts or dialogs.
 */
package com.valtaren.libs.platform.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdania.iab.overrideActivity;
import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.stub.AccountServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestCase {

	private LoginActivity startLogin() {
		// The screen expects an initialised SDK and reports through Config.loginCallback, so both
		// are set before it is built.
		Config.isInit = true;
		Config.loginCallback = recorder;
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private LoginActivity signIn(String name, String password) {
		LoginActivity login = startLogin();
		type(login, "etUserName", name);
		type(login, "etPwd", password);
		click(login, "btnSignIn");
		// Returns right after the click; the server's answer arrives later through the recorder.
		return login;
	}

	private void store(String name, String password) {
		User user = new User();
		user.setUserName(name);
		user.setPassword(password);
		// Saves the account only in the local database; the server is not contacted.
		DBManager.getManager(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	@Test
	public void signInWithNameAndPassword() throws Exception {
		register("alice_01", "secret1", "a@example.com");
		LoginActivity login = signIn("alice_01", "secret1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(ResUtils.getId("tvLoginUserName", login));
		// A dialog with "<name>, signing in…" is shown while the request is in flight.
		assertEquals("alice_01, signing in…", name.getText().toString());

		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/alice_01"));
		assertTrue(Config.isLogin);
		assertEquals("alice_01", Config.getConfig().getCurrentLoginUser().getUserName());
		// A successful sign-in is saved locally and comes first in the stored list.
		assertEquals("alice_01", DBManager.getManager(login).getFirstUser().getUserName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		register("alice_02", "secret1", "a@example.com");
		signIn("alice_02", "secret2");
		waitFor(() -> recorder.result != null);
		assertEquals("fail Wrong password", recorder.result);
		// The server's message is passed on both to the callback and to a toast.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(!Config.isLogin);
	}

	@Test
	public void fieldChecksStopTheSignIn() throws Exception {
		signIn("", "secret1");
		assertEquals("Please enter an account name", ShadowToast.getTextOfLatestToast());
		signIn("alice", "secret1");
		// "alice" has 5 characters, one short of the 6 to 16 range.
		assertEquals("The account name must be 6 to 16 characters", ShadowToast.getTextOfLatestToast());
		signIn("alice-03", "secret1");
		// "alice-03" has the right length but contains '-', which the account pattern rejects.
		assertEquals("The account name may only hold letters, digits and _", ShadowToast.getTextOfLatestToast());
		signIn("alice_03", "密码secret");
		assertEquals("The password may not contain Chinese characters", ShadowToast.getTextOfLatestToast());
		// None of the four attempts got past the field checks, so no signing-in dialog was ever
		// shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void storedAccountSignsInByItselfUnlessLoggedOut() throws Exception {
		register("bob_0001", "secret1", "b@example.com");
		store("bob_0001", "secret1");
		// A stored account with its password makes a newly opened login screen sign in by itself.
		startLogin();
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/bob_0001"));

		// The result is cleared before logout and again after it, because rkLogout also answers
		// the recorder.
		recorder.result = null;
		RKPlatformManager.getManager().rkLogout(Robolectric.buildActivity(overrideActivity.class).setup().get(),
				recorder);
		recorder.result = null;
		// Reset so the dialog check below sees only dialogs from the second start.
		ShadowDialog.reset();
		startLogin();
		// After a logout, five seconds of looper time must pass with no automatic sign-in and no
		// dialog.
		settle();
		assertNull(recorder.result);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void dropdownDeletesAndPicksStoredAccounts() throws Exception {
		register("carol_001", "secret1", "c@example.com");
		store("carol_001", "secret1");
		store("dave_0001", "secret1");
		// isLogout is set by hand so the stored account is not signed in automatically and the
		// dropdown can be used.
		Config.isLogout = true;
		LoginActivity login = startLogin();
		click(login, "btnSpinner");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();

		// Deleting row 0 leaves carol_001, so the account stored last (dave_0001) was listed
		// first. The deletion is applied to the database as well as to the list.
		list.getAdapter().getView(0, null, list).findViewById(ResUtils.getId("btnDelete", login)).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("carol_001", DBManager.getManager(login).getAllUsers().get(0).getUserName());
		assertEquals(1, DBManager.getManager(login).getAllUsers().size());

		// Picking the remaining row signs that account in.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/carol_001"));
	}

	@Test
	public void switchAccountStopsTheSignInAndBackCancels() throws Exception {
		register("erin_0001", "secret1", "e@example.com");
		LoginActivity login = signIn("erin_0001", "secret1");
		// A real 500 ms pause lets the signing-in dialog come up before its switch-account button
		// is pressed.
		Thread.sleep(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(ResUtils.getId("btnChangeLoginAccount", login)).performClick();
		settle();
		// After switching, the pending sign-in must produce no result and no login, even with five
		// seconds of looper time.
		assertNull(recorder.result);
		assertTrue(!Config.isLogin);

		login.onBackPressed();
		// Back on the login screen then reports the cancellation through the callback.
		assertEquals("fail Sign-in cancelled", recorder.result);
	}

	@Test
	public void guestIsMadeOnceThenReusedAndNextTimeSkipsTheBindPrompt() throws Exception {
		click(startLogin(), "btnTouristSignIn");
		waitFor(() -> recorder.result != null);
		String guest = recorder.result;
		assertTrue(guest, guest.matches("user \\d+/guest\\d+"));
		// The first guest sign-in creates an account named guest plus digits, of type 1.
		assertEquals(1, Config.getConfig().getCurrentLoginUser().getType());
		assertTrue(Config.isLogin);

		recorder.result = null;
		// With isLogout set, the second start does not sign the guest in automatically. The guest
		// button then shows the bind prompt before reusing the same account.
		Config.isLogout = true;
		click(startLogin(), "btnTouristSignIn");
		waitFor(() -> bindPrompt() != null);
		AlertDialog prompt = bindPrompt();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(guest, recorder.result);
		// Choosing "next time" signs in the same guest and stores today's date under
		// bind_cancle_time.
		assertEquals(CommonUtils.getToady(), CommonUtils.getSPTime(RuntimeEnvironment.getApplication(), "bind_cancle_time"));

		recorder.result = null;
		ShadowDialog.reset();
		click(startLogin(), "btnTouristSignIn");
		waitFor(() -> recorder.result != null);
		assertEquals(guest, recorder.result);
		// Once cancelled today, the next guest sign-in skips the prompt.
		assertNull(bindPrompt());
	}

	static AlertDialog bindPrompt() {
		// Only an alert whose positive button reads "Bind now" counts as the bind prompt; any
		// other latest alert gives null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		boolean isPrompt = dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& "Bind now".equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		return isPrompt ? dialog : null;
	}

	@Test
	public void serverThatDoesNotAnswerIsReported() throws Exception {
		// The server is started again in finally, even if an assertion fails.
		AccountServer.stop();
		try {
			RKPlatformManager.getManager().playNow(Robolectric.buildActivity(overrideActivity.class).setup().get(),
					recorder);
			waitFor(() -> recorder.result != null);
			// With no server, playNow answers "time out", and a sign-in shows a toast while the
			// login screen stays open.
			assertEquals("fail time out", recorder.result);
			LoginActivity login = signIn("olga_0001", "secret1");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("The server did not answer, please try again", ShadowToast.getTextOfLatestToast());
			assertTrue(!login.isFinishing());
		} finally {
			AccountServer.start();
		}
	}

	@Test
	public void playNowMakesAGuestThenHandsOverToTheLoginScreen() throws Exception {
		overrideActivity game = Robolectric.buildActivity(overrideActivity.class).setup().get();
		RKPlatformManager.getManager().playNow(game, recorder);
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/guest\\d+"));
		assertTrue(Config.isLogin);
		// playNow with no guest stored creates one and saves it locally as a tourist of type 1.
		assertEquals(1, DBManager.getManager(game).isTouristExsit().getType());

		RKPlatformManager.getManager().playNow(game, recorder);
		// A second playNow, with a guest now stored, opens the login screen instead; next() checks
		// which activity was started.
		next(game, LoginActivity.class);
	}
}
