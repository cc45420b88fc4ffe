/*
 * Registers a new account from a name, password and email, or binds those credentials to the
 * current guest user, depending on the "need_bind" extra read at startup. The register button
 * validates the form and then either runs BindAsyncTask (bind 1 or 2) or starts RegisterThread.
 * RegisterThread's result returns to the UI thread through myHandler and handleRegisterSuccess.
 * Callbacks and the pay listener come from static fields on Config, and success stores the user on
 * Config and sets Config.isLogin. Leaving the screen reports a cancel to the callback that matches
 * bind, then finishes.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKSignUpCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;
import com.squareup.okhttp.RequestBody;

public class RegisterActivity extends BaseActivity {

	private EditText etName;
	private EditText etPwd1;
	private EditText etPwd2;
	private EditText etEmail;
	private CheckBox cbAgree;

	private static final int MSG_REGISTER_SUCCESS = 1;
	private static final int MSG_REGISTER_FAIL = 2;
	private static final int MSG_SERVER_EXCEPTION = 3;
	public static final String RESULT_USER_KEY = "RESULT_USER_KEY";
	/**
	 * Holds this activity; it is used for resource lookups, toasts and network calls, including
	 * the ones made from background threads.
	 */
	Activity context = null;

	/**
	 * Used on the bind 1 paths (bind success and cancel) and on success of a plain registration.
	 */
	private RKLoginCallback loginCallback;
	/**
	 * 从登录返回的内容
	 */
	private String loginResult = "";
	/** 支付的对象 */
	RkPayInfo payInfo = null;

	/** 第三方绑定 游客的信息 */
	User user;

	/** 1 绑定游客后回调登录，2 绑定游客后支付，3 注册并回调注册结果 **/
	private int bind;

	/**
	 * Used only on the bind 3 paths: sign-up success in handleRegisterSuccess and cancel in
	 * backOrCancel.
	 */
	private RKSignUpCallback rkSignUpCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		int layoutId = ResUtils.getLayout("activity_register", this);
		setContentView(layoutId);

		// Both callbacks are copied from Config once here, so a callback assigned to Config after
		// this screen opens is not seen.
		this.loginCallback = Config.loginCallback;
		rkSignUpCallback = Config.signUpCallback;

		initViews();
		initDatas();

	}

	private void initViews() {
		int backId = ResUtils.getId("btnBack", context);
		findViewById(backId).setOnClickListener(backClick);

		int etNameId = ResUtils.getId("etName", context);
		etName = (EditText) findViewById(etNameId);

		int etPwd1Id = ResUtils.getId("etPwd1", context);
		etPwd1 = (EditText) findViewById(etPwd1Id);

		int etPwd2Id = ResUtils.getId("etPwd2", context);
		etPwd2 = (EditText) findViewById(etPwd2Id);

		int etEmailId = ResUtils.getId("etEmail", context);
		etEmail = (EditText) findViewById(etEmailId);

		int cbAgreeId = ResUtils.getId("cbAgree", context);
		cbAgree = (CheckBox) findViewById(cbAgreeId);

		int btnRegisterId = ResUtils.getId("btnRegister", context);
		findViewById(btnRegisterId).setOnClickListener(registerClick);

		int tvDisclaimerId = ResUtils.getId("tvDisclaimer", context);
		findViewById(tvDisclaimerId).setOnClickListener(showDisclaimerClick);

	}

	/**
	 * With no extras, bind keeps its default of 0, which selects plain email registration;
	 * Bundle.getInt also returns 0 when "need_bind" is absent.
	 */
	private void initDatas() {

		// 获取intent中是否有数据

		Intent intent = getIntent();

		if (intent.getExtras() != null) {

			// Kept so that a cancel in bind mode 1 can still report the earlier login through
			// loginCallback.
			loginResult = intent.getExtras().getString("response");

			bind = intent.getExtras().getInt("need_bind");

			if (bind == 2) {

				// The pay info is read only in mode 2, where a successful bind continues into
				// payment with it.
				payInfo = (RkPayInfo) intent.getExtras().getSerializable(
						"PAYINFO");

			}

			// This is the guest whose account gets bound; BindAsyncTask passes it into the bind
			// request body.
			if (Config.getConfig().getCurrentLoginUser() != null) {

				user = Config.getConfig().getCurrentLoginUser();

				LogUtils.e("" + user);

			}

		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a single toast, so the user
	 * sees one problem at a time. For example, name "abc12" passes the Chinese-character check but
	 * has 5 characters and stops at the length rule.
	 */
	private View.OnClickListener registerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = etName.getText().toString();
			String pwd1 = etPwd1.getText().toString();
			String pwd2 = etPwd2.getText().toString();
			String email = etEmail.getText().toString();

			if (name.equals("") || name == null) {
				String userNameCantBeNull = ResUtils.getString(
						"useranme_cant_be_null", context);
				CommonUtils.showToast(context, userNameCantBeNull);
				return;
			}
			if (StringUtils.checkZH(name)) {
				String userNameFormat = ResUtils.getString("useranme_format",
						context);
				CommonUtils.showToast(context, userNameFormat);
				return;
			}
			// Bounds are inclusive: names of 6 and 16 characters pass, while 5 or 17 fail. The
			// password rule below uses the same range.
			if (name.length() > 16 || name.length() < 6) {
				String userNanmeLengthRange = ResUtils.getString(
						"useranme_length_range", context);
				CommonUtils.showToast(context, userNanmeLengthRange);
				return;
			}
			if (!StringUtils.checkAccount(name)) {
				String userNameFormat = ResUtils.getString("useranme_format",
						context);
				CommonUtils.showToast(context, userNameFormat);
				return;
			}
			if (pwd1.equals("") || pwd1 == null) {
				String pwdCantBeNull = ResUtils.getString("pwd_cant_be_null",
						context);
				CommonUtils.showToast(context, pwdCantBeNull);
				return;
			}
			if (pwd1.length() > 16 || pwd1.length() < 6) {
				String pwdLengthRange = ResUtils.getString("pwd_length_range",
						context);
				CommonUtils.showToast(context, pwdLengthRange);
				return;
			}
			if (StringUtils.checkZH(pwd1)) {
				String pwdCantBeConatinChinese = ResUtils.getString(
						"pwd_cant_be_conatin_chinese", context);
				CommonUtils.showToast(context, pwdCantBeConatinChinese);
				return;
			}
			// The confirmation field must match exactly; an empty pwd2 has already failed, because
			// pwd1 cannot be empty here.
			if (!pwd1.equals(pwd2)) {
				String twoPwdCantBeMatch = ResUtils.getString(
						"two_pwd_cant_be_match", context);
				CommonUtils.showToast(context, twoPwdCantBeMatch);
				return;
			}
			if (email.equals("") || email == null) {
				String emailCantBeNull = ResUtils.getString(
						"email_cant_be_null", context);
				CommonUtils.showToast(context, emailCantBeNull);
				return;
			}
			if (!StringUtils.isEmail(email)) {
				String emailFormat = ResUtils.getString("email_format", context);
				CommonUtils.showToast(context, emailFormat);
				return;
			}
			if (!cbAgree.isChecked()) {
				String selectDisclaimer = ResUtils.getString(
						"select_disclaimer", context);
				CommonUtils.showToast(context, selectDisclaimer);
				return;
			}

			// Connectivity is checked only after the form is valid, so bad input is reported even
			// when offline.
			if (!NetUtils.checkConnected(context)) {
				String text = ResUtils.getString("no_network", context);
				CommonUtils.showToast(context, text);
				return;
			}

			// Modes 1 and 2 bind the guest, and BindAsyncTask shows its own loading dialog. Every
			// other value, including 3 and the default 0, registers a new account.
			if (bind == 2 || bind == 1) {
				// 绑定游客
				LogUtils.e("bind");
				new BindAsyncTask().execute(name, pwd1, email);

			} else {
				showLoadingDialog();
				new RegisterThread(name, pwd1, email).start();
			}

		}
	};

	/**
	 * The handler is created on the main thread, so handleMessage runs on the UI thread. It
	 * dismisses the loading dialog before any branch, including unknown message codes.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				handleRegisterSuccess(msg);
				break;
			case MSG_REGISTER_FAIL:
				String text = (String) msg.obj;
				CommonUtils.showToast(context, text);
				break;
			case MSG_SERVER_EXCEPTION:
				String message = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, message);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * msg.obj holds the raw response JSON. Each branch parses it into the current login user and
	 * sets Config.isLogin. Mode 3 reports to the sign-up callback, and the final branch reports to
	 * the login callback; both then close the whole activity stack, not just this screen.
	 */
	private void handleRegisterSuccess(Message msg) {
		String registerSuccess = ResUtils.getString("register_success", context);
		CommonUtils.showToast(context, registerSuccess);
		String response = (String) msg.obj;

		if (bind == 2) {

			User user = JsonUtils.getUser(response);

			Config.getConfig().setCurrentLoginUser(user);

			Config.isLogin = true;

			finish();

		} else if (bind == 3) {

			User user = JsonUtils.getUser(response);

			Config.getConfig().setCurrentLoginUser(user);

			RKUser rkUser = new User().setRKUser(response);

			rkSignUpCallback.onSuccess(rkUser);

			Config.isLogin = true;

			ActivityStackManager.getAppManager().finishAllActivity();

		} else {

			User user = JsonUtils.getUser(response);

			Config.getConfig().setCurrentLoginUser(user);

			RKUser rkUser = new User().setRKUser(response);

			loginCallback.onSuccess(rkUser);

			Config.isLogin = true;

			// 关闭所有的activity

			ActivityStackManager.getAppManager().finishAllActivity();

		}

	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backOrCancel();
		}
	};

	/**
	 * backOrCancel already reports the outcome and finishes; the default back handling then runs
	 * as well.
	 */
	@Override
	public void onBackPressed() {
		backOrCancel();
		super.onBackPressed();
	}

	/**
	 * Mode 1 treats a cancelled bind as a successful login using the saved loginResult, and stores
	 * CommonUtils.getToady() under "bind_cancle_time". Mode 2 fails the pay listener and mode 3
	 * fails the sign-up callback, both with the localized cancel text. Any other mode only
	 * finishes.
	 */
	private void backOrCancel() {

		String cancle = ResUtils.getString("cancel", context);

		switch (bind) {
		case 1:
			RKUser rkUser = new User().setRKUser(loginResult);

			CommonUtils.putSPString(context, "bind_cancle_time", CommonUtils.getToady());
			loginCallback.onSuccess(rkUser);

			break;

		case 2:

			Config.payAfterSelectListener.onFailed(cancle);

			break;

		case 3:

			rkSignUpCallback.onFail(cancle);

			break;

		default:
			break;
		}

		finish();
	}

	private View.OnClickListener showDisclaimerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CommonUtils.showDisclaimerDialog(context);
		}
	};

	/**
	 * 绑定
	 */
	class BindAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Filled in doInBackground so that onPostExecute can copy the entered credentials onto the
		 * saved user.
		 */
		String name, pwd, email;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Runs off the main thread and posts the form fields plus the guest user to the bind URL.
		 * A null response is treated as a server failure in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			name = params[0];
			pwd = params[1];
			email = params[2];

			RequestBody body = BindCons.getCons().getBindRequestBody(context,
					name, pwd, email, user);
			String response = NetRequest.getRequest().post(context,
					URLCons.URL_GUEST_BIND, body);

			LogUtils.e("--------" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();

			LogUtils.e("绑定返回=" + result);

			if (result == null) {
				String serverException = ResUtils.getString(
						"server_exception", context);
				CommonUtils.showToast(context, serverException);
				return;
			}

			boolean rc = JsonUtils.getRC(result);

			// A false rc means the server rejected the bind, and its own message is shown.
			if (!rc) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(context, msg);
				return;
			}

			// Fields from the response are filled first; then the entered name, password and email
			// overwrite them before the user is saved locally and set as current.
			User user = new User();
			user = user.setUserContent(user, result);
			user.setUserName(name);
			user.setPassword(pwd);
			user.setEmail(email);
			DBManager.getManager(context).saveUser(user);
			Config.getConfig().setCurrentLoginUser(user);

			String boundComplete = ResUtils.getString("bound_complete",
					context);
			CommonUtils.showToast(context, boundComplete);

			// Only modes 1 and 2 start this task, so no other value reaches this switch. Mode 2
			// finishes only after the pay call has been started.
			switch (bind) {
			case 1:

				RKUser rkUser = new User().setRKUser(result);

				loginCallback.onSuccess(rkUser);

				Config.isLogin = true;

				finish();

				break;
			case 2:

				/* 支付接口 */

				RKPlatformManager.getManager().rkPay(RegisterActivity.this,
						payInfo, Config.payAfterSelectListener);

				finish();

				break;
			}

		}

	}

	/**
	 * 邮箱注册
	 */
	class RegisterThread extends Thread {
		String name, pwd, email;

		public RegisterThread(String name, String pwd, String email) {
			this.name = name;
			this.pwd = pwd;
			this.email = email;
		}

		/**
		 * Runs on its own thread, so all UI work goes through myHandler. On success the user is
		 * saved locally with the entered password and email before the message is posted. A server
		 * rejection carries the server's message, and a null response becomes
		 * MSG_SERVER_EXCEPTION.
		 */
		@Override
		public void run() {
			super.run();

			RequestBody body = RegisterCons.getCons().getRegisterRequestBody(
					context, name, pwd, email);
			String response = NetRequest.getRequest().post(context,
					URLCons.URL_EMAIL_REGISTER, body);

			LogUtils.e("注册返回 = " + response);
			Log.i("hw2", "注册返回 = " + response);
			Message msg = new Message();
			if (response != null) {
				boolean rc = JsonUtils.getRC(response);
				if (rc) {
					msg.what = MSG_REGISTER_SUCCESS;

					User user = JsonUtils.getUser(response);
					user.setPassword(pwd);
					user.setEmail(email);
					DBManager.getManager(context).saveUser(user);
					msg.obj = response;

				} else {
					msg.what = MSG_REGISTER_FAIL;
					String text = JsonUtils.getMsg(response);
					msg.obj = text;
				}

			} else {
				msg.what = MSG_SERVER_EXCEPTION;
			}

			myHandler.sendMessage(msg);
		}

	}

}
