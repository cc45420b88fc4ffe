/*
 * Robolectric tests that drive the account screens through their views and check what reaches the
 * login callbacks, the local database and the server. Before each test the static Config is set so
 * that a finished sign-in lands in the inherited recorder, whose result the tests match against
 * "user <uid>/<name>". The fill helper types the four register fields by view name, sets the agree
 * box and presses register. The signsIn helper checks a name and password by posting a login
 * request directly, without any screen. Results of clicks that reach the server are awaited with
 * waitFor rather than read at once.
 */
package com.valtaren.libs.platform.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.ixdania.iab.overrideActivity;
import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestCase {

	@Before
	public void initSdk() {
		Config.isInit = true;
		// Login results go to the inherited recorder, so each test can see which user finished by
		// reading recorder.result.
		Config.loginCallback = recorder;
	}

	/**
	 * Views are looked up by resource name, through type and ResUtils.getId, so renaming a view in
	 * the layout breaks these tests. The final click submits even when a field is invalid, and the
	 * field-check test relies on that to raise each toast.
	 */
	static void fill(Activity register, String name, String pwd1, String pwd2, String email, boolean agree) {
		type(register, "etName", name);
		type(register, "etPwd1", pwd1);
		type(register, "etPwd2", pwd2);
		type(register, "etEmail", email);
		((CheckBox) register.findViewById(ResUtils.getId("cbAgree", register))).setChecked(agree);
		click(register, "btnRegister");
	}

	/**
	 * Posts to URL_COMMON_LOGIN with the same sign and body builders the SDK's login uses, and
	 * returns what JsonUtils.getRC makes of the reply. The tests take true to mean the password
	 * was accepted.
	 */
	private boolean signsIn(String name, String password) {
		User user = new User();
		user.setUserName(name);
		user.setPassword(password);
		// The sign is computed only after the name and password are set, because getLoginSign
		// receives the filled user.
		user.setSign(LoginCons.getCons().getLoginSign(RuntimeEnvironment.getApplication(), user));
		return JsonUtils.getRC(NetRequest.getRequest().post(RuntimeEnvironment.getApplication(),
				URLCons.URL_COMMON_LOGIN, LoginCons.getCons().getLoginRequestBody(RuntimeEnvironment.getApplication(), user)));
	}

	@Test
	public void memberRegisterSignsTheNewAccountIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "btnMemberRegister");
		// next gives the RegisterActivity that the click started from the login screen.
		RegisterActivity register = next(login, RegisterActivity.class);
		fill(register, "frank_001", "secret1", "secret1", "f@example.com", true);
		waitFor(() -> recorder.result != null);
		// The uid part is matched loosely because the server assigns it. For example, "user
		// 1003/frank_001" passes.
		assertTrue(recorder.result, recorder.result.matches("user \\d+/frank_001"));
		assertTrue(Config.isLogin);
		assertEquals("frank_001", Config.getConfig().getCurrentLoginUser().getUserName());
		// The email typed into the form must also reach the local database, not only the server.
		assertEquals("f@example.com", DBManager.getManager(register).getFirstUser().getEmail());
		assertTrue(register.isFinishing());
	}

	@Test
	public void signUpReportsToItsOwnCallbackAndChecksFields() throws Exception {
		// Sign-up starts from a game activity and reports to its own Recorder, so signUp.result is
		// checked here instead of the shared recorder.
		overrideActivity game = Robolectric.buildActivity(overrideActivity.class).setup().get();
		Recorder signUp = new Recorder();
		RKPlatformManager.getManager().rkSignUp(game, signUp);
		RegisterActivity register = next(game, RegisterActivity.class);

		// Each invalid submission differs from a valid one in a single field, so every toast is
		// traced to one check. "g@example" fails because it has no domain suffix.
		fill(register, "grace_001", "secret1", "secret2", "g@example.com", true);
		assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
		fill(register, "grace_001", "secret1", "secret1", "g@example", true);
		assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
		fill(register, "grace_001", "secret1", "secret1", "g@example.com", false);
		assertEquals("Please accept the disclaimer", ShadowToast.getTextOfLatestToast());
		// The disclaimer link opens a dialog whose title is checked through its shadow.
		click(register, "tvDisclaimer");
		assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		fill(register, "grace_001", "secret1", "secret1", "g@example.com", true);
		waitFor(() -> signUp.result != null);
		assertTrue(signUp.result, signUp.result.matches("user \\d+/grace_001"));
		// Registering the same name a second time is rejected by the server. The toast shows only
		// after the reply arrives, so it is awaited.
		fill(register, "grace_001", "secret1", "secret1", "g@example.com", true);
		waitFor(() -> "The account already exists".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestBindsFromTheSignInPrompt() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "btnTouristSignIn");
		waitFor(() -> recorder.result != null);
		// The result has the form "user <uid>/<name>", and splitting on a space or a slash puts
		// the uid at index 1. For example, "user 1004/guest1004" gives "1004".
		String guestUid = recorder.result.split("[ /]")[1];

		// Clearing the result makes the later waitFor wait for the bind's own report, not the
		// earlier guest sign-in. With isLogout set, the test expects the second guest tap to show
		// the bind prompt.
		recorder.result = null;
		Config.isLogout = true;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "btnTouristSignIn");
		waitFor(() -> LoginTest.bindPrompt() != null);
		LoginTest.bindPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button queued, so the register screen
		// has been started before next looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		RegisterActivity register = next(login, RegisterActivity.class);
		fill(register, "heidi_001", "secret1", "secret1", "h@example.com", true);
		waitFor(() -> recorder.result != null);
		// The same uid shows that the guest account was turned into the named account rather than
		// a new one being created.
		assertEquals("user " + guestUid + "/heidi_001", recorder.result);
		assertEquals(0, DBManager.getManager(register).getFirstUser().getType());
		// The bound name and password must now work for an ordinary login.
		assertTrue(signsIn("heidi_001", "secret1"));
	}

	@Test
	public void findPasswordChecksTheEmail() throws Exception {
		// register is inherited, so this test can start from an existing account with a known
		// email.
		register("ivan_0001", "secret1", "i@example.com");
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, "etName", "ivan_0001");
		type(find, "etEmail", "x@example.com");
		click(find, "btnConfirm");
		// A wrong email for an existing name is rejected by the server, and the reply is awaited
		// as a toast.
		waitFor(() -> "The email does not match the account".equals(ShadowToast.getTextOfLatestToast()));
		type(find, "etEmail", "i@example.com");
		click(find, "btnConfirm");
		waitFor(() -> "The password has been sent to your email".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		register("judy_0001", "secret1", "j@example.com");
		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		click(manager, "btnModifyPwd");
		ChangePasswordActivity change = next(manager, ChangePasswordActivity.class);
		type(change, "etName", "judy_0001");
		type(change, "etOldPwd", "secret1");
		type(change, "etNewPwd1", "secret9");
		type(change, "etNewPwd2", "secret9");
		click(change, "btnConfirm");
		// A successful change also reports the user through recorder.
		waitFor(() -> recorder.result != null);
		assertTrue(recorder.result, recorder.result.matches("user \\d+/judy_0001"));
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		// Both directions are checked: the new password signs in and the old one no longer does.
		assertTrue(signsIn("judy_0001", "secret9"));
		assertTrue(!signsIn("judy_0001", "secret1"));
	}

	@Test
	public void gameGuideOpensTheOfficialWebsite() {
		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		click(manager, "btnGameGuide");
		// getNextStartedActivity returns the intent the click launched. Its URL is compared
		// exactly, so the configured address must equal this string.
		Intent intent = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://YOUR_OFFICIAL_WEBSITE", intent.getDataString());
	}
}
