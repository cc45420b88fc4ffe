/*
 * Collects an account name and an email, validates them on the main thread, then
 * FindPasswrodThread posts them to the find-password URL and hands the outcome to myHandler as a
 * Message code. Unlike the change-password screen, success only shows a toast; the screen stays
 * open and nothing is stored locally. The loading dialog shown before the thread starts is
 * dismissed at the top of handleMessage whatever the outcome.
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
import com.valtaren.libs.cons.FindPasswordCons;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;
import com.squareup.okhttp.RequestBody;

public class FindPasswordActivity extends BaseActivity {
	/**
	 * Set in onCreate and used by the listeners, the handler and the worker thread for resources,
	 * toasts and the request.
	 */
	Activity context;
	/**
	 * Codes the worker sets in msg.what and myHandler switches on.
	 */
	private static final int MSG_FIND_SUCCESS = 1;
	private static final int MSG_FIND_FAIL = 2;
	private static final int MSG_SERVER_EXCEPTION = 3;
	private EditText etName;
	private EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("activity_find_password", this);
		setContentView(layoutId);

		initViews();
	}

	/**
	 * Views are found by resource name, so this must run after setContentView.
	 */
	private void initViews() {
		int etNameId = ResUtils.getId("etName", context);
		etName = (EditText) findViewById(etNameId);

		int etEmailId = ResUtils.getId("etEmail", context);
		etEmail = (EditText) findViewById(etEmailId);

		// 确认
		int btnConfirmId = ResUtils.getId("btnConfirm", context);
		findViewById(btnConfirmId).setOnClickListener(confirmClick);

		// 返回
		int backId = ResUtils.getId("btnBack", FindPasswordActivity.this);
		findViewById(backId).setOnClickListener(backClick);
	}

	private OnClickListener confirmClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = etName.getText().toString();
			String email = etEmail.getText().toString();
			// Name rules match the change-password screen: non-empty, 6 to 16 characters
			// inclusive, then StringUtils.checkAccount; only the first failure is shown.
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

			} else if (email.equals("") || email == null) {
				String emailCantBeNull = ResUtils.getString(
						"email_cant_be_null", context);
				CommonUtils.showToast(context, emailCantBeNull);

			} else if (!StringUtils.isEmail(email)) {
				String emailFormat = ResUtils.getString("email_format", context);
				CommonUtils.showToast(context, emailFormat);
			} else {
				// Without a connection only a toast is shown and no request is made.
				boolean isConnected = NetUtils.checkConnected(context);
				if (isConnected) {
					showLoadingDialog();
					new FindPasswrodThread(name, email).start();
				} else {
					String noNetwork = ResUtils.getString("no_network", context);
					CommonUtils.showToast(context, noNetwork);
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			dismissLoadingDialog();
			switch (msg.what) {
			// Success carries nothing in msg.obj; the text shown comes from the find_pwd_success
			// resource.
			case MSG_FIND_SUCCESS: {
				String resetSuccess = ResUtils
						.getString("find_pwd_success", context);
				CommonUtils.showToast(context, resetSuccess);
			}
				break;
			case MSG_FIND_FAIL: {
				// msg.obj holds the server's message from JsonUtils.getMsg.
				String text = (String) msg.obj;
				CommonUtils.showToast(context, text);
			}
				break;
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

	class FindPasswrodThread extends Thread {
		String name;
		String email;

		public FindPasswrodThread(String name, String email) {
			this.name = name;
			this.email = email;
		}

		@Override
		public void run() {
			super.run();
			RequestBody requestBody = FindPasswordCons.getCons()
					.getFindPasswordRequestBody(context, name, email);
			// A null result from post is treated as a server exception below.
			String jsonString = NetRequest.getRequest().post(context, URLCons.URL_FIND_PASSWORD, requestBody);
			Message msg = new Message();
			if (jsonString!=null) {
				boolean rc = JsonUtils.getRC(jsonString);
				if (rc) {
					msg.what = MSG_FIND_SUCCESS;
				}else{
					msg.what = MSG_FIND_FAIL;
					msg.obj = JsonUtils.getMsg(jsonString);
				}
			}else{
				msg.what = MSG_SERVER_EXCEPTION;
			}
			// Sent for every outcome, so the loading dialog is always dismissed.
			myHandler.sendMessage(msg);
		}
	}

	// 返回
	private OnClickListener backClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
