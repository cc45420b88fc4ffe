/*
 * Lets a user change a password: the confirm listener validates four text fields on the main
 * thread, then ResetPasswordThread encrypts both passwords, posts them to the reset URL and
 * reports back to myHandler through a Message whose what code picks the outcome. On success the
 * worker stores the returned user with the new plain password in the local database, and the
 * handler passes an RKUser to the login callback captured from Config in onCreate before finishing
 * the whole activity stack. showLoadingDialog before the thread starts pairs with
 * dismissLoadingDialog at the top of handleMessage, which runs for every outcome.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.ResetPwdCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;
import com.squareup.okhttp.RequestBody;

@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends BaseActivity {
	/**
	 * Message codes shared by ResetPasswordThread, which sets them, and myHandler, which switches
	 * on them.
	 */
	private static final int MSG_RESET_SUCCESS = 1;
	private static final int MSG_RESET_FAIL = 2;
	private static final int MSG_SERVER_EXCEPTION = 3;
	private Activity context;
	private EditText etName;
	private EditText etOldPwd;
	private EditText etNewPwd1;
	private EditText etNewPwd2;
	private RKLoginCallback loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("activity_change_password", this);
		setContentView(layoutId);
		// Captured once here; only the success branch of myHandler calls it.
		loginCallback = Config.loginCallback;

		initViews();
	}

	/**
	 * All four fields and both buttons are found by resource name, so this must run after
	 * setContentView in onCreate.
	 */
	private void initViews() {
		int etNameId = ResUtils.getId("etName", context);
		etName = (EditText) findViewById(etNameId);

		int etOldPwdId = ResUtils.getId("etOldPwd", context);
		etOldPwd = (EditText) findViewById(etOldPwdId);

		int etNewPwd1Id = ResUtils.getId("etNewPwd1", context);
		etNewPwd1 = (EditText) findViewById(etNewPwd1Id);

		int etNewPwd2Id = ResUtils.getId("etNewPwd2", context);
		etNewPwd2 = (EditText) findViewById(etNewPwd2Id);

		// 返回
		int backId = ResUtils.getId("btnBack", ChangePasswordActivity.this);
		findViewById(backId).setOnClickListener(backClick);

		int btnConfirmId = ResUtils.getId("btnConfirm", this);
		findViewById(btnConfirmId).setOnClickListener(confirmClick);

	}

	// 确认密码
	private OnClickListener confirmClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = etName.getText().toString();
			String oldPwd = etOldPwd.getText().toString();
			String newPwd1 = etNewPwd1.getText().toString();
			String newPwd2 = etNewPwd2.getText().toString();

			// Checks run in a fixed order and only the first failure shows a toast; for example
			// the name "abc" stops at the length rule and the passwords are never examined.
			if (name.equals("") || name == null) {
				String userNameCantBeNull = ResUtils.getString(
						"useranme_cant_be_null", context);
				CommonUtils.showToast(context, userNameCantBeNull);

			} else if (name.length() > 16 || name.length() < 6) {
				String userNanmeLengthRange = ResUtils.getString(
						"useranme_length_range", context);
				CommonUtils.showToast(context, userNanmeLengthRange);

			} else if (!StringUtils.checkAccount(name)) {
				String userNameFormat = ResUtils.getString("useranme_format",
						context);
				CommonUtils.showToast(context, userNameFormat);

			} else if (oldPwd.equals("") || oldPwd == null) {
				String pwdCantBeNull = ResUtils
						.getString("pwd_cant_be_null", context);
				CommonUtils.showToast(context, pwdCantBeNull);

			} else if (oldPwd.length() > 16 || oldPwd.length() < 6) {
				String pwdLengthRange = ResUtils.getString("pwd_length_range",
						context);
				CommonUtils.showToast(context, pwdLengthRange);

			} else if (StringUtils.checkZH(oldPwd)) {
				String pwdCantBeConatinChinese = ResUtils.getString(
						"pwd_cant_be_conatin_chinese", context);
				CommonUtils.showToast(context, pwdCantBeConatinChinese);

			}else if (newPwd1.equals("") || newPwd1 == null) {
				String pwdCantBeNull = ResUtils
						.getString("pwd_cant_be_null", context);
				CommonUtils.showToast(context, pwdCantBeNull);

			} else if (newPwd1.length() > 16 || newPwd1.length() < 6) {
				String pwdLengthRange = ResUtils.getString("pwd_length_range",
						context);
				CommonUtils.showToast(context, pwdLengthRange);

			} else if (StringUtils.checkZH(newPwd1)) {
				String pwdCantBeConatinChinese = ResUtils.getString(
						"pwd_cant_be_conatin_chinese", context);
				CommonUtils.showToast(context, pwdCantBeConatinChinese);

			} else if (!newPwd1.equals(newPwd2)) {
				String twoPwdCantBeMatch = ResUtils.getString(
						"two_pwd_cant_be_match", context);
				CommonUtils.showToast(context, twoPwdCantBeMatch);

			} else {
				// Without a connection nothing is sent and no loading dialog is shown.
				boolean isConnected = NetUtils.checkConnected(context);
				if (isConnected) {
					showLoadingDialog();
					new ResetPasswordThread(name, oldPwd, newPwd1).start();
				} else {
					String noNetwork = ResUtils.getString("no_network", context);
					CommonUtils.showToast(context, noNetwork);
				}
			}
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so messages the worker
	 * sends are handled there, where toasts and dialogs may be touched.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case MSG_RESET_SUCCESS: {
				String resetSuccess = ResUtils.getString("reset_success",
						context);
				CommonUtils.showToast(context, resetSuccess);
				//关闭所有页面
				RKUser rkUser = (RKUser) msg.obj;
				loginCallback.onSuccess(rkUser);
				// Closes every activity tracked by ActivityStackManager, this one included.
				ActivityStackManager.getAppManager().finishAllActivity();
			}
				break;
			case MSG_RESET_FAIL: {
				// For this code msg.obj is the server's message text from JsonUtils.getMsg.
				String text = (String) msg.obj;
				CommonUtils.showToast(context, text);
			}
				break;
			// Reached when the post returned null, so there is no server text to show.
			case MSG_SERVER_EXCEPTION: {
				String message = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, message);
			}
				break;

			default:
				break;
			}
		}
	};

	class ResetPasswordThread extends Thread {
		String name;
		String oldPwd;
		String newPwd;

		public ResetPasswordThread(String name, String oldPwd, String newPwd) {
			this.name = name;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}

		@Override
		public void run() {
			super.run();
			// Both passwords are RSA-encrypted with the public key before going into the request
			// body; the plain new password is still kept for the local save below.
			String oldPassword = RSA.encryptByPublic(oldPwd);
			String newPassword = RSA.encryptByPublic(newPwd);
			RequestBody requestBody = ResetPwdCons.getCons()
					.getResetPwdRequestBody(context, name, oldPassword, newPassword);
			String jsonString = NetRequest.getRequest().post(context,
					URLCons.URL_RESET_PASSWORD, requestBody);

			Message msg = new Message();
			// Three outcomes: a null response means a server exception, rc false means failure
			// with the server's message, and rc true means success.
			if (jsonString != null) {
				boolean rc = JsonUtils.getRC(jsonString);
				if (rc) {
					msg.what = MSG_RESET_SUCCESS;
					
					//将用户保存到数据库 
					User user = JsonUtils.getChangedUser(jsonString);
					// The saved user gets the plain password typed by the user, not the encrypted
					// form sent to the server.
					user.setPassword(newPwd);
					DBManager.getManager(context).saveUser(user);
					
					//返回修改密码后的用户给CP
					RKUser rkUser = new RKUser();
					// The RKUser handed to the login callback is filled from the saved user
					// through setRKUser.
					rkUser.setRKUser(rkUser, user);
					msg.obj = rkUser;
					
				}else{
					msg.what = MSG_RESET_FAIL;
					msg.obj = JsonUtils.getMsg(jsonString);
				}
			}else{
				msg.what = MSG_SERVER_EXCEPTION;
			}
			// Sent for every outcome, so the handler always dismisses the loading dialog.
			myHandler.sendMessage(msg);
		}
	}

	private OnClickListener backClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
