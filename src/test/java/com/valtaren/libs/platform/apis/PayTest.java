/*
 * Tests for rkPay from an initialised SDK through to its callback. Setup paths are a signed-in
 * account, a guest, or no one. Guests meet a bind prompt that leads to registration, while
 * signed-in users get the pay-type list or go straight to the order page. The order page's
 * redirect decides between paid and unpaid. AccountServer fields set per test (showPay, payTypes,
 * setPaid) choose the branch. Results come back in recorder.result as "type n", "success ..." or
 * "failed ...".
 */
package com.valtaren.libs.platform.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixdania.iab.overrideActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.valtaren.libs.SdkTestCase;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestCase {
	private overrideActivity game;
	/**
	 * One order, filled in before each test and passed to every rkPay call.
	 */
	private final RkPayInfo payInfo = new RkPayInfo();

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(overrideActivity.class).setup().get();
		payInfo.setServerId("s1");
		payInfo.setProductId("gem_100");
		payInfo.setProductName("Gems");
		payInfo.setProductInfo("100gems");
		payInfo.setCpOrderId("order7");
		payInfo.setPrice("4.99");
		payInfo.setCpGameInfo("hero");
		payInfo.setCpServer("east");
		payInfo.setCpExt("none");
	}

	private void init() throws Exception {
		// Orientation 2, matching the Unity entry test. The result is cleared afterwards so later
		// waits see only the pay answer.
		RKPlatformManager.getManager().rkInit(game, 2, recorder);
		waitFor(() -> "init".equals(recorder.result));
		recorder.result = null;
	}

	private void signedIn(String name) {
		// Registers the account and uses the server's reply directly as the current user, without
		// going through the login screen.
		Config.getConfig().setCurrentLoginUser(JsonUtils.getUser(register(name, "secret1", name + "@example.com")));
		Config.isLogin = true;
	}

	private void guest() throws Exception {
		// A separate Recorder keeps the guest's sign-in answer out of the test's own recorder.
		RKPlatformManager.getManager().playNow(game, new Recorder());
		waitFor(() -> Config.isLogin);
	}

	private AlertDialog bindPrompt() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Asserts the title "Tips" so a different alert is not mistaken for the bind prompt.
		assertEquals("Tips", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	private String orderUrl(WebViewActivity page) {
		return page.getIntent().getStringExtra(RKPlatformManager.URL);
	}

	/** The order page's redirect, handed to the page's WebViewClient as the WebView would. */
	private void loadOrder(WebViewActivity page) throws Exception {
		OkHttpClient client = new OkHttpClient();
		// Redirects are not followed, so the Location header is read from the first response.
		client.setFollowRedirects(false);
		String location = client.newCall(new Request.Builder().url(orderUrl(page)).build()).execute().header("Location");
		WebView webView = (WebView) page.findViewById(ResUtils.getId("wvPay", page));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
	}

	@Test
	public void initFailsWhenTheServerDoesNotAnswer() throws Exception {
		AccountServer.stop();
		try {
			RKPlatformManager.getManager().rkInit(game, 2, recorder);
			waitFor(() -> recorder.result != null);
			assertEquals("init failed The server did not answer, please try again", recorder.result);
		} finally {
			AccountServer.start();
		}
	}

	@Test
	public void payNeedsASignIn() throws Exception {
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		// Without a sign-in, rkPay only shows a toast.
		assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestChoosingNextTimeFails() throws Exception {
		guest();
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		bindPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing "next time" on the bind prompt fails the payment with "cancel".
		assertEquals("failed cancel", recorder.result);
	}

	@Test
	public void guestBindsThenGoesOnToPay() throws Exception {
		guest();
		String uid = Config.getConfig().getCurrentLoginUser().getUid();
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		bindPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RegisterActivity register = next(game, RegisterActivity.class);
		RegisterTest.fill(register, "kate_0001", "secret1", "secret1", "k@example.com", true);
		// Registration runs over the network, so the test waits until it starts its next activity.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		String url = orderUrl(next(register, WebViewActivity.class));
		assertTrue(url, url.startsWith(URLCons.URL_SUBMIT_ORDER + "?"));
		// The order still carries the guest's uid, and pay type 1 comes first in the default list.
		assertTrue(url, url.contains("uid=" + uid + "&") && url.contains("payType=1"));
		// After binding, the current user's type changes from guest (1) to 0.
		assertEquals(0, Config.getConfig().getCurrentLoginUser().getType());
	}

	@Test
	public void payScreenPickGoesToTheGameOrTheOrderPage() throws Exception {
		AccountServer.showPay = true;
		// '&' and '=' in the name check that the order URL encodes query values, so productName
		// decodes back unchanged.
		payInfo.setProductName("Gems & More=100");
		signedIn("liam_0001");
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		PayActivity pay = next(game, PayActivity.class);
		ListView list = (ListView) pay.findViewById(ResUtils.getId("lvPay", pay));
		// With showPay on, the pay screen lists both default types, 1 and 2.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		// Row 1 is type 2, which goes back to the game through onSelectType; row 0, type 1, opens
		// the order page.
		assertEquals("type 2", recorder.result);
		list.performItemClick(null, 0, 0);
		Uri order = Uri.parse(orderUrl(next(pay, WebViewActivity.class)));
		assertEquals("gem_100", order.getQueryParameter("productId"));
		assertEquals("Gems & More=100", order.getQueryParameter("productName"));
	}

	@Test
	public void firstTypeTwoGoesStraightToTheGame() throws Exception {
		// With the pay screen off, the first listed type decides. Type 2 first means the game is
		// told at once, while the default order (1 first) opens the order page.
		AccountServer.payTypes = new int[] { 2, 1 };
		signedIn("mona_0001");
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		assertEquals("type 2", recorder.result);
	}

	@Test
	public void orderPageAnswersUnpaidUntilPaidAndBackCancels() throws Exception {
		signedIn("nina_0001");
		init();
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		WebViewActivity page = next(game, WebViewActivity.class);
		loadOrder(page);
		// An unpaid order answers "Not paid" and closes the page.
		assertEquals("failed Not paid", recorder.result);
		assertTrue(page.isFinishing());

		AccountServer.setPaid(true);
		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		page = next(game, WebViewActivity.class);
		loadOrder(page);
		// After setPaid(true), the same flow answers success with message "0".
		assertEquals("success 0", recorder.result);

		RKPlatformManager.getManager().rkPay(game, payInfo, recorder);
		page = next(game, WebViewActivity.class);
		click(page, "ivBack");
		// The page's back icon cancels with "cancle".
		assertEquals("failed cancle", recorder.result);

		// A new page is built from the same intent to check that the hardware back key, pressed
		// down and released, finishes the page.
		page = Robolectric.buildActivity(WebViewActivity.class, page.getIntent()).setup().get();
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
