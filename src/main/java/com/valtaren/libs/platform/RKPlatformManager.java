/*
 * Singleton entry point for a game SDK: login, sign-up, tourist play, payment and Facebook
 * app-event logging. rkInit stores the activity and init callback, sets the screen orientation,
 * and runs InitPay in the background to fetch the payment list. When that fetch returns non-null,
 * Config.isInit is set, which rkLogin, rkSignUp and rkFBLogin check before opening their screens.
 * rkPay requires Config.isLogin and uses the pay-display flag and pay list that InitPay stored, so
 * init must have finished first. Callbacks and listeners are handed on through static Config
 * fields, and the activity and current user are kept in fields shared across calls.
 */
package com.valtaren.libs.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.callback.RKInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.RKSignUpCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.cons.TouristCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.RequestClient;
import com.valtaren.libs.net.ResponseCallback;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.apis.FacebookAutoLoginActivity;
import com.valtaren.libs.platform.apis.LoginActivity;
import com.valtaren.libs.platform.apis.PayActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;
import com.valtaren.libs.platform.apis.WebViewActivity;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RKPlatformManager {
	public static final String URL = "url";
	/**
	 * Created lazily by getManager; public and non-final, so it can also be read or replaced
	 * directly.
	 */
	public static RKPlatformManager manager = null;

	/**
	 * Last activity passed to rkInit, rkFBLogin or playNow; showDialog builds its dialog on it.
	 */
	private Activity act;
	private RKInitCallback rkInitCallback;

	// 支付界面是否显示html界面或直接原生界面
	private boolean isShowPayActivity = false;
	// 支付方式列表
	private ArrayList<PayEntity> payEntityList = null;
	private User user;

	/**
	 * Private so that instances come only from getManager.
	 */
	private RKPlatformManager() {

	}

	/**
	 * The check outside the lock skips synchronizing once the instance exists. The check inside
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static RKPlatformManager getManager() {
		if (manager == null) {
			synchronized (RKPlatformManager.class) {
				if (manager == null) {
					manager = new RKPlatformManager();
				}
			}
		}

		return manager;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param screenOrientation
	 *            屏幕方向
	 * @param rkInitCallback
	 */
	public void rkInit(final Activity context, int screenOrientation,
			RKInitCallback rkInitCallback) {

		act = context;

		// Kept so InitPay.onPostExecute can report success or failure once the pay list fetch
		// ends.
		this.rkInitCallback = rkInitCallback;

		/**
		 * 先判断屏幕方向
		 */
		Config.getConfig().setScreenOrientation(screenOrientation);
		// Init completes once InitPay has fetched the pay list; it reports success or failure.
		new InitPay().execute(context);

	}

	/**
	 * 普通登录
	 */
	public void rkLogin(Activity act, RKLoginCallback loginCallback) {
		// 判断是否初始化
		if (!Config.isInit) {
			// Before init, the failure goes back through the callback with a localized message,
			// and no screen opens.
			String notInit=ResUtils.getString("not_init", act);
			loginCallback.onFail(notInit);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(act, LoginActivity.class);
		// Held in a static field, so a later login call replaces it and only the latest caller's
		// callback is kept.
		Config.loginCallback = loginCallback;
		act.startActivity(intent);
	}

	/**
	 * 普通注册
	 */
	public void rkSignUp(Activity act, RKSignUpCallback rkSignUpCallback) {
		// 判断是否初始化
		if (!Config.isInit) {
			String notInit=ResUtils.getString("not_init", act);
			rkSignUpCallback.onFail(notInit);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(act, RegisterActivity.class);
		Config.signUpCallback = rkSignUpCallback;
		// need_bind 3 marks this plain sign-up path, against 2 on the bind path in rkPay.
		intent.putExtra("need_bind", 3);
		act.startActivity(intent);

	}

	/**
	 * facebook自动登陆
	 */
	public void rkFBLogin(Activity act, RKLoginCallback fbLoginCallback) {
		this.act = act;
	
		// Unlike rkLogin, the callback is stored before the init check, so it replaces
		// Config.loginCallback even when this call fails.
		Config.loginCallback = fbLoginCallback;
		// 判断是否初始化
		if (!Config.isInit) {
			String notInit=ResUtils.getString("not_init", act);
			fbLoginCallback.onFail(notInit);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(act, FacebookAutoLoginActivity.class);
		act.startActivity(intent);
	}
	/**
	 * 直接以试玩方式进入游戏
	 */
	public void playNow(final Activity context,final RKLoginCallback loginCallback) {
		this.act=context;
		Config.loginCallback=loginCallback;
		final ProgressDialog progressDialog=new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		// The first locally stored user decides the path. A saved user gets a fresh sign and the
		// login screen. With none, a tourist account is requested from the server.
		final User user=DBManager.getManager(act).getFirstUser();
		if(user!=null){
			user.setSign(LoginCons.getCons().getLoginSign(act, user));
			// In this branch the spinner is never shown and the callback is not called here.
			act.startActivity(new Intent(act,LoginActivity.class));
		}else{
			Map<String, String> parames = TouristCons.getCons()
					.getTouristParames(act);

				RequestClient client = new RequestClient(act,
						URLCons.URL_TOURIST_LOGIN, parames,
						new ResponseCallback<Object>() {
							@Override
							public void onStart() {
								super.onStart();
								progressDialog.show();
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								progressDialog.dismiss();
								LogUtils.e(""+t);
								// "" + t turns a null response into the text "null" before
								// parsing.
								JsonUtils.Content content = JsonUtils.getContent(""+t);
								User user=new User();
								user.setUserName(content.userName);
								user.setUserContent(user, ""+t);
								// The password from the response is decrypted with the RSA public
								// key before the user is saved locally.
								user.setPassword(RSA.decodeByPublic(content.password));
								DBManager.getManager(act).saveUser(user);
								Config.getConfig().setCurrentLoginUser(user);
								// rkPay and rkLogout check this flag, so the tourist can pay and
								// log out from here on.
								Config.isLogin = true;
								RKUser rkUser=user.setRKUser(""+t);
								loginCallback.onSuccess(rkUser);
							}

							@Override
							public void onFailure(Object t, int statusCode) {
								super.onFailure(t, statusCode);
								progressDialog.dismiss();
								loginCallback.onFail(""+t);
							}
						});
				// Starts the request; onStart shows the spinner, and both outcomes dismiss it.
				client.execute();
		}
	
	}
	

	/**
	 * recharge
	 * 
	 * @param act
	 * @param payInfo
	 * @param afterSelectListener
	 */
	public void rkPay(final Activity act, final RkPayInfo payInfo,
			PayAfterSelectListener afterSelectListener) {
		// Stored before the login check, so the bind dialog's cancel button reads this listener
		// back through Config.
		Config.payAfterSelectListener = afterSelectListener;
		if (Config.isLogin) {
			this.user = Config.getConfig().getCurrentLoginUser();
			if (user.getType() == 1) {// 未绑定邮箱用户
				// Such a user cannot go on to pay from here. The dialog either opens the bind
				// screen with the purchase attached or reports a cancel to the listener.
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				String tips=ResUtils.getString("tips", act);
				builder.setTitle(tips);
				String tipMsg=ResUtils.getString("tips_msg", act);
				builder.setMessage(tipMsg);
				String boundNow=ResUtils.getString("bound_now", act);
				builder.setPositiveButton(boundNow,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(act, RegisterActivity.class);
								intent.putExtra("PAYINFO", payInfo);
								// PAYINFO carries the pending purchase to the register screen;
								// need_bind 2 marks the bind path.
								intent.putExtra("need_bind", 2);
								act.startActivity(intent);
							}
						});
				String nextTime=ResUtils.getString("next_time", act);
				builder.setNegativeButton(nextTime,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String cancle=ResUtils.getString("cancel", act);
								Config.payAfterSelectListener.onFailed(cancle);
							}
						});
				// Not cancelable, so the back key can't close it; the user must pick one of the
				// two buttons.
				builder.setCancelable(false);
				builder.create().show();

			} else {// 已经绑定用户
				// Both the flag and the list come from InitPay. With the flag set, the user picks
				// a method in PayActivity.
				if (isShowPayActivity) {
					Intent intent = new Intent(act, PayActivity.class);
					intent.putExtra("PAYINFO", payInfo);
					intent.putParcelableArrayListExtra("PAY_LIST",
							payEntityList);
					act.startActivity(intent);
				} else {
					// Otherwise only the first list entry counts, so the list must not be empty.
					// Type 2 goes back to the game through onSelectType(2). Any other type, e.g.
					// 3, goes to getOrder with payType=3.
					if (2 == payEntityList.get(0).getType()) {
						afterSelectListener.onSelectType(2);

					} else {
						getOrder(act, payInfo, payEntityList.get(0).getType());
					}

				}
			}

			
		} else {
			String notLogin=ResUtils.getString("not_login", act);
			// Not logged in: only a toast is shown, and the listener is not called.
			Toast.makeText(act, notLogin, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the user field, which rkPay sets from the current login user before calling here.
	 * Builds a query string and opens the order-submit URL in WebViewActivity.
	 */
	public void getOrder(Context context, RkPayInfo payInfo, int type) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("uid", user.getUid());
		parames.put("token", user.getToken());
		parames.put("v", "1.0.0");
		parames.put("from", "android");
		parames.put("channel", URLCons.getChannel(context));
		parames.put("device", URLCons.getDeviceModel());
		parames.put("gid", URLCons.getAppId(context));
		parames.put("time", System.currentTimeMillis() + "");
		parames.put("plat", "25");
		parames.put("payType", type + "");
		parames.put("serverId", payInfo.getServerId());
		parames.put("productId", payInfo.getProductId());
		parames.put("productName", payInfo.getProductName());
		parames.put("productInfo", payInfo.getProductInfo());
		parames.put("cporder", payInfo.getCpOrderId());
		parames.put("amount", payInfo.getPrice());
		parames.put("cpgameinfo", payInfo.getCpGameInfo());
		parames.put("cpserver", payInfo.getCpServer());
		parames.put("cpext", payInfo.getCpExt());
		// HashMap iteration order is unspecified, so the order of parameters in the URL can vary.
		StringBuilder parameBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			parameBuilder.append(entry.getKey());
			parameBuilder.append("=");
			parameBuilder.append(Uri.encode(entry.getValue()));
			parameBuilder.append("&");
		}
		String parame = parameBuilder.toString();
		// The loop leaves a trailing "&" after the last pair; cutting at the last "&" drops it,
		// e.g. "uid=7&plat=25&" becomes "uid=7&plat=25". Values are URL-encoded, so a space, "&"
		// or "=" in them stays inside its own parameter.
		parame = parame.substring(0, parame.lastIndexOf("&"));
		Intent intent = new Intent(context, WebViewActivity.class);

		String url = URLCons.URL_SUBMIT_ORDER + "?" + parame;
		// The complete URL goes under the extra key "url".
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	/**
	 * logout
	 */
	public void rkLogout(Activity act, RKLogoutCallback rkLogoutCallback) {
		if (Config.isLogin) {
			// Only Config.isLogout is set; isLogin and the saved user are left as they are in this
			// method.
			Config.isLogout = true;
			String logoutSucc=ResUtils.getString("logout_success", act);
			rkLogoutCallback.onSuccess(logoutSucc);
		} else {
			String logoutFailed=ResUtils.getString("logout_failed_not_login", act);
			rkLogoutCallback.onFail(logoutFailed);
		}

	}

	/**
	 * 
	 * @param act
	 *            activity的引用
	 * @param eventName
	 *            事件名称
	 */
	public void FbAppEvent(Activity act, String eventName) {
		// A new logger is created for each event.
		AppEventsLogger logger = AppEventsLogger.newLogger(act);
		logger.logEvent(eventName);
	}

	/**
	 * 购买事件通知
	 * 
	 * @param act
	 *            activity的引用
	 * @param moneyName
	 *            货币类型如:USD
	 * @param productName
	 *            产品名称
	 * @param pruductId
	 *            产品ID
	 * @param price
	 *            产品价格
	 */
	public void FbBuyAppEvent(Activity act, String moneyName,
			String productName, String pruductId, float price) {

		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", moneyName);
		parameters.putString("fb_content_type",
				productName);
		parameters.putString("fb_content_id",
				pruductId);
		AppEventsLogger logger = AppEventsLogger.newLogger(act);
		// Logged as fb_mobile_add_to_cart, with price as the event's value to sum and currency,
		// name and id as parameters.
		logger.logEvent("fb_mobile_add_to_cart", price,
				parameters);
	}

	/**
	 * 基本事件通知：激活应用程序并记录激活事件
	 * 
	 * @param act
	 *            当前activity的引用
	 */
	@SuppressWarnings({ "deprecation" })
	public void rkOnResume(Activity act) {
		// Pairs with rkOnPause; the game should call the two from its activity's onResume and
		// onPause.
		AppEventsLogger.activateApp(act);
		AppEventsLogger.newLogger(act).logEvent(
				"fb_mobile_activate_app");

	}

	public void rkOnPause(Activity act) {
		AppEventsLogger.deactivateApp(act);
	}

	/**
	 * 销毁游戏
	 * 
	 * @param act
	 */
	public void rkOnDestory(Activity act) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shared by showDialog and dismissDialog; separate from the local ProgressDialog in playNow.
	 */
	private AlertDialog progressDialog;

	protected void showDialog(final String text) {
		// The dialog is shown first, then its window's content is replaced with the inflated
		// layout.
		progressDialog = new AlertDialog.Builder(act).create();
		progressDialog.show();
		Window window = progressDialog.getWindow();
		// 设置属性
		// 透明度
		final WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.9 leaves the dialog window slightly transparent.
		lp.alpha = 0.9f;

		window.setAttributes(lp);
		LayoutInflater inflater = LayoutInflater.from(act);
		View view = inflater.inflate(ResUtils.getLayout("logining_dialog", act), null);
		window.setContentView(view);

		TextView tvLoginName = (TextView) window
				.findViewById(ResUtils.getId("tvLoginUserName", act));
		// Shows the given name followed by the localized "signing" text.
		tvLoginName.setText(text+ResUtils.getString("signing", act));

		final Button btnChangeLoginAccount = (Button) window
				.findViewById(ResUtils.getId("btnChangeLoginAccount", act));
		btnChangeLoginAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setSwitching(true);
				// The button cancels the dialog after calling setSwitching, whose body is empty.
				progressDialog.cancel();

			}
		});

	}

	private void setSwitching(boolean b) {

	}

	/**
	 * Throws if showDialog was never called, because the field is still null then.
	 */
	protected void dismissDialog() {
		if (progressDialog == null) {
			throw new NullPointerException("you did not call show showDialog()");
		}
		progressDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

	/**
	 * 初始化支付方式
	 */
	private class InitPay extends AsyncTask<Activity, Void, String> {
		Activity context;
		long t1;
		long t2;

		@Override
		protected String doInBackground(Activity... params) {
			// Kept so onPostExecute can look up the failure string.
			context = params[0];
			t1 = System.currentTimeMillis();
			String result = NetRequest.getRequest().getStringFromServer(
					URLCons.URL_PAY_LIST);
			t2 = System.currentTimeMillis();
			LogUtils.e("初始化支付：" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Elapsed milliseconds in seconds, e.g. t2 - t1 = 1500 logs 1.5.
			Log.i("skyland", "Ceshi:联网耗时：" + (t2 - t1) / (float) 1000 + "秒");
			Log.i("skyland", "Ceshi:初始化返回结果：" + result);

			// A null result means the fetch failed. Config.isInit is set before onInitSuccess, so
			// the game may call rkLogin from inside that callback.
			if (result != null) {
				isShowPayActivity = JsonUtils.isShowPay(result);
				payEntityList = JsonUtils.getPayList(result);
				LogUtils.e("isShowPayActivity：" + isShowPayActivity);
				LogUtils.e("payEntityList：" + String.valueOf(payEntityList));
				Config.isInit = true;
				rkInitCallback.onInitSuccess();
			} else {
				String serverException=ResUtils.getString("server_exception", context);
				rkInitCallback.onInitFailed(serverException);
			}
		}

	}

}
