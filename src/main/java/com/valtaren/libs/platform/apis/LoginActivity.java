/*
 * Shows the sign-in screen and runs each login path (typed or saved account, tourist account and
 * Facebook), reporting the outcome through the RKLoginCallback kept in Config. Account and
 * Facebook logins are delayed by a retry chain: a runnable bumps the shared times counter and asks
 * myHandler to run it again on a new thread after SLEEP_TIME, and only the run that takes the
 * count past six posts the request. Worker threads post a message code and payload back, and
 * handleMessage on the main thread dismisses dialogs, shows toasts, fires the callback and
 * finishes the activity. The isSwitching and isLogining flags are shared by the progress dialog,
 * the back handlers and the workers, and showDialog must have run before any result that calls
 * dismissDialog.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.adapter.UserListAdapter;
import com.valtaren.libs.adapter.UserListAdapter.ManageUsersInterface;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.FacebookLoginCons;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.cons.TouristCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.JsonUtils.Content;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;
import com.squareup.okhttp.RequestBody;

import java.util.List;

/**
 * 登陸頁面
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Facebook success code; handled like account success except that the progress dialog is
	 * dismissed first, and the Facebook user is never saved to the local database.
	 */
	private static final int MSG_REQUST_FACEBOOK_LOGIN_SUCCESS = 8;
	/**
	 * The activity itself, set in onCreate; worker threads and listeners use it for resources,
	 * toasts, the database and network calls.
	 */
	Activity context;
	/**
	 * 用戶名
	 */
	private EditText etUserName;
	/**
	 * 密碼
	 */
	private EditText etPwd;
	/**
	 * 登錄 % 登錄返回
	 */
	private AlertDialog progressDialog;
	private Button btnSpinner;
	/**
	 * Overwritten by every login path, on worker threads as well as the main thread; loginRunnable
	 * builds its request from this field, so login() sets it before starting the thread.
	 */
	private User user;

	private LoginButton btnFacebookLogin;
	LinearLayout llUserList;
	/**
	 * 登录重试间隔SLEEP_TIME 单位：毫秒。
	 */
	private final int SLEEP_TIME = 500;

	private boolean isSwitching = false;// 切换登陆
	private boolean isLogining = false;// 登陆中

	/**
	 * Taken from Config.loginCallback in onCreate; it receives onSuccess with an RKUser or onFail
	 * with a message, and is called without a null check.
	 */
	private RKLoginCallback loginCallback = null;

	/**
	 * Saved accounts from the local database, reloaded in onCreate and on every onResume; the
	 * drop-down list and its delete handler both work on this list.
	 */
	List<User> users = null;
	RKUser rkUser = null;
	/**
	 *  facebook信息 id/name/access_token;
	 */
	String[] values = null;
	
	/**
	 * login with Facebook 的callBack
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Runs on Facebook session state changes and only records an opened session and its access
	 * token; onUserInfoFetched will not start a login until that token is set.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			LogUtils.e("facebook :SessionState = " + state.toString()
					+ "|| session.isOpened() = " + session.isOpened());
			if (session.isOpened()) {
				fbSession = session;
				accessToken = session.getAccessToken();
				return;
			}
		}
	};
	private Session fbSession;
	private String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Layouts, ids, strings and drawables are all looked up by name through ResUtils, so each
		// name used in this class must exist among the resources.
		int layout = ResUtils.getLayout("activity_login", this);
		setContentView(layout);
		setLoginCallback();
		initViews();

		// Must follow initViews, which finds the btnFacebookLogin that this attaches its user-info
		// callback to.
		initFacebook(savedInstanceState);

		// A caller may pass a Facebook id, name and token as the "facebook" extra, in that order;
		// values is filled first because fbLogin reads the three strings from this field, not from
		// facebookLogin's arguments.
		values = this.getIntent().getStringArrayExtra("facebook");
		if (values != null) {
			facebookLogin(values[0], values[1], values[2]);
		} else {
			initUsers();
		}
	}

	/**
	 * 初始化facebook
	 * @param savedInstanceState
	 */
	private void initFacebook(Bundle savedInstanceState) {
		// Each lifecycle override further down forwards to this helper along with the session
		// callback given here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		btnFacebookLogin.setUserInfoChangedCallback(new UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					String facebookId = user.getId();
					String facebookName = user.getName();
					// If the user info arrives before the session callback has stored a token, no
					// login starts and only a log line is written.
					if (!TextUtils.isEmpty(accessToken)) {
						values = new String[] { facebookId, facebookName, accessToken };
						facebookLogin(facebookId, facebookName, accessToken);
					} else {
						LogUtils.e("facebook ... 空");
					}
				}
			}
		});
	}
    /**
     * Shows the progress dialog with the Facebook name and starts the fbLogin chain on a worker
     * thread; without a network it closes that dialog and shows a toast. times is not reset here,
     * so the chain starts from whatever the shared counter holds.
     */
    protected void facebookLogin(final String facebookId, final String facebookName, final String accessToken) {
    	showDialog(facebookName);
    	if (NetUtils.checkConnected(context)) {
    		setSwitching(false);
    		setLogining(true);
    		new Thread(fbLogin).start();
		} else {
			dismissDialog();
			CommonUtils.showToast(context, ResUtils.getString("no_network", context));
		}
	}

	/**
	 * Runs while the count is at most six re-post themselves after SLEEP_TIME through
	 * MSG_TIMES_FACEBOOK_ADD; the run that takes it past six resets it and posts the Facebook
	 * login unless isSwitching is set, in which case the chain simply ends.
	 */
	Runnable fbLogin = new Runnable() {
		@Override
		public void run() {
			String facebookId = values[0];
			String facebookName = values[1];
			String accessToken = values[2];
			times ++;
			LogUtils.e("" + times);
			// As in loginRunnable: handleMessage clears the flag on each re-post, so it is set again
			// here, unless the user has switched away.
			setLogining(!isSwitching);
			if (times > 6) {
				times = 0;
				if (!isSwitching) {
					RequestBody fbLoginRequestBody = FacebookLoginCons.getCons().getFBLoginRequestBody(context, facebookId, facebookName, accessToken);
					String fbLoginResponse = NetRequest.getRequest().post(context, URLCons.URL_FACBOOK_LOGIN, fbLoginRequestBody);
					LogUtils.e("登錄返回：" + fbLoginResponse);
					Message msg = new Message();
					if (fbLoginResponse != null) {
						// JsonUtils.getRC decides success; on failure the server message becomes
						// both the toast and the onFail text in handleMessage.
						if (JsonUtils.getRC(fbLoginResponse)) {
							msg.what = MSG_REQUST_FACEBOOK_LOGIN_SUCCESS;
							msg.obj = fbLoginResponse;
							// The Facebook user is built from the response and made current in
							// Config, but it is not stored through DBManager.
							user = new User();
							user = user.setFacebook(fbLoginResponse);
							user = user.setUserContent(user, fbLoginResponse);
							Config.getConfig().setCurrentLoginUser(user);
						} else {
							msg.what = MSG_REQUST_LOGIN_FAIL;
							msg.obj = JsonUtils.getMsg(fbLoginResponse);
						}
						myHandler.sendMessage(msg);
					} else {
						myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
					}
				}
			} else {
				myHandler.sendEmptyMessageDelayed(MSG_TIMES_FACEBOOK_ADD, SLEEP_TIME);
			}
		}
	};

	/**
	 * The spinner is hidden before the logout check, so it matches the database even when
	 * automatic login is skipped.
	 */
	private void initUsers() {
		DBManager manager = DBManager.getManager(context);
		users = manager.getAllUsers();
		LogUtils.e("本地的所用用户=" + users);

		// 没有本地账号则不现实下拉按钮
		if (users.size() <= 0) {
			btnSpinner.setVisibility(View.GONE);
		}

		if (Config.isLogout) {
			return;
		}

		// With Config.isLogout unset, the first stored account is signed in at once with its saved
		// password, going through the same delayed login as a typed one.
		if (users.size() > 0) {
			User user = users.get(0);
			login(user.getUserName(), user.getPassword());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DBManager manager = DBManager.getManager(context);
		// Reloaded so the drop-down built on the next spinner tap reflects the database as it is
		// now.
		users = manager.getAllUsers();
		uiHelper.onResume();

		// Any Facebook session seen open is closed and its cached token cleared on each resume, so
		// a later Facebook login has to open a new session.
		if (fbSession != null) {
			fbSession.closeAndClearTokenInformation();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only fills the name and password fields from the extras; the user still has to press
		// sign in.
		initLogin(intent);
	}

	private void initLogin(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String name = intent.getExtras().getString("userName");
			String password = intent.getExtras().getString("password");
			LogUtils.i(name + "++++++");
			etUserName.setText(name);
			etPwd.setText(password);
		}
	}

	private void setLoginCallback() {
		loginCallback = Config.loginCallback;
	}

	/**
	 * 接口回調，cancleLogin
	 */
	private void cancleLogin() {
		// Reports leaving the screen as a failure carrying the localized cancel text;
		// loginCallback must be set, since it is used without a null check.
		String cancelLogin = ResUtils.getString("cancle_login", context);
		loginCallback.onFail(cancelLogin);
	}

	/**
	 * 游客登录
	 */
	private void touristLogin() {
		// A tourist account already saved locally goes through login() with its stored password;
		// only when none exists is one requested from the server, under showLoadingDialog rather
		// than the progress dialog, which is why the tourist handler cases call
		// dismissLoadingDialog.
		touristLoginCallback = Config.loginCallback;

		// 本地有游客信息
		user = DBManager.getManager(context).isTouristExsit();
		if (user != null) {
			login(user.getUserName(), user.getPassword());
		} else {
			// 没有游客信息走接口
			showLoadingDialog();
			new Thread(touristLoginRunnable).start();
		}
	}

	/**
	 * Starts an account login with a fresh count: runs one to six each wait SLEEP_TIME, so the
	 * request goes out on the seventh run, about 3000 ms (6 × 500) after this call, leaving time
	 * to switch accounts from the dialog.
	 */
	private void login(String userName, String password) {
		if (NetUtils.checkConnected(this)) {
			setSwitching(false);
			setLogining(true);
			// A retry tick still queued from a login that was switched away would start a second
			// chain; drop it so only this login runs.
			myHandler.removeMessages(MSG_TIMES_ADD);
			times = 0;
			user = setUserParames(userName, password);
			showDialog(userName);
			new Thread(loginRunnable).start();
		} else {
			String noNetwork = ResUtils.getString("no_network", context);
			CommonUtils.showToast(context, noNetwork);
		}
	}

	/**
	 * The sign is computed from the user after its name and password are set, so it has to stay
	 * the last step.
	 */
	private User setUserParames(String userName, String password) {
		User user = new User();
		user.setUserName(userName);
		user.setPassword(password);
		user.setSign(LoginCons.getCons().getLoginSign(this, user));
		return user;
	}

	/**
	 * 登錄邏輯
	 */
	Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			// The times counter is shared with fbLogin and FacebookLoginThread, so running two
			// login flows at once would advance the same count. It is reset to 0 when login()
			// starts, when the request is sent or when the login is switched away.
			times++;
			// Once the dialog's switch button or changeLoginAccount sets isSwitching, the next run
			// resets the count, calls cancelLogin and posts no further tick, ending the chain.
			if(isSwitching){
				times = 0;
				NetRequest.getRequest().cancelLogin();
			}else {
				setLogining(true);
				if (times > 6) {
					times = 0;
					// Checked again right before posting, because the main thread can set
					// isSwitching while this worker is running.
					if (!isSwitching) {
						RequestBody requestBody = LoginCons.getCons().getLoginRequestBody(context, user);
						String loginResponse = NetRequest.getRequest().post(context, URLCons.URL_COMMON_LOGIN, requestBody);
						LogUtils.e("登錄返回：" + loginResponse);
						Message msg = new Message();
						if (loginResponse != null) {
							if (JsonUtils.getRC(loginResponse)) {
								msg.what = MSG_REQUST_LOGIN_SUCCESS;
								msg.obj = loginResponse;
								// Only account logins are stored locally, with the server content
								// merged into the user holding the typed password; initUsers and
								// the drop-down read these stored users later.
								user = user.setUserContent(user, loginResponse);
								DBManager.getManager(context).saveUser(user);
								Config.getConfig().setCurrentLoginUser(user);
							} else {
								msg.what = MSG_REQUST_LOGIN_FAIL;
								msg.obj = JsonUtils.getMsg(loginResponse);
							}
							myHandler.sendMessage(msg);
						} else {
							myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
						}
					}
				} else {
					myHandler.sendEmptyMessageDelayed(MSG_TIMES_ADD, SLEEP_TIME);
				}
			}
		}
	};
	/**
	 * Set from Config.loginCallback in touristLogin and used only by the two tourist result cases
	 * in handleMessage.
	 */
	private RKLoginCallback touristLoginCallback = null;

	public void setSwitching(boolean isSwitching) {
		this.isSwitching = isSwitching;
	}

	public void setLogining(boolean isLogining) {
		this.isLogining = isLogining;
	}

	/**
	 * 切換登錄
	 */
	public void changeLoginAccount() {
		dismissDialog();
		setSwitching(true);
		NetRequest.getRequest().cancelLogin();
	}

	/**
	 * Retry tick counter shared by every login runnable; once a run pushes it past 6, that run
	 * resets it and sends the request.
	 */
	int times = 0;
	/**
	 * True while the tourist button is blocked after a tap.
	 */
	boolean clickable = false;
	private final int MSG_REQUST_LOGIN_SUCCESS = 1;
	private final int MSG_REQUST_LOGIN_FAIL = 2;
	private final int MSG_TOURIST_LOGIN_SUCCESS = 4;
	private final int MSG_TOURIST_LOGIN_FAILED = 5;
	private final int MSG_TIMES_ADD = 6;
	private final int MSG_TIMES_FACEBOOK_ADD = 17;
	private final int MSG_CLICKALBE_TIME = 7;
	private final int MSG_RESPONSE_NULL = 9;
	private final int MSG_TOURIST_LOGIN_RESPONSE_NULL = 16;
	private static final int CLICKABLE_TIME = 1500;
	/**
	 * Created on the main thread, so every case below runs on the UI thread and may touch dialogs
	 * and views; worker threads only post codes and payloads to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message clears isLogining before its case runs, so a result of any kind, or
			// even the click timer, lets the back button work again.
			setLogining(false);
			switch (msg.what) {
			case MSG_REQUST_LOGIN_SUCCESS:
				String response = msg.obj.toString();
				handleLoginSuccess(response);
				break;
			case MSG_REQUST_FACEBOOK_LOGIN_SUCCESS:
				dismissDialog();
				String fbResponse = msg.obj.toString();
				handleLoginSuccess(fbResponse);
				break;
				
			case MSG_REQUST_LOGIN_FAIL:
				dismissDialog();
				// The caller hears of the failure, but the screen stays open for another attempt.
				loginCallback.onFail("" + msg.obj);
				CommonUtils.showToast(context, "" + msg.obj);
				break;
			case MSG_TIMES_ADD:
				// Each tick starts a new thread so the blocking network call never runs on the UI
				// thread.
				new Thread(loginRunnable).start();
				break;
			case MSG_TIMES_FACEBOOK_ADD:
				new Thread(fbLogin).start();
				break;
			case MSG_CLICKALBE_TIME:
				clickable = false;
				break;
			case MSG_TOURIST_LOGIN_SUCCESS:
				dismissLoadingDialog();
				Config.isLogin = true;
				String touristResponse = msg.obj.toString();
				user = new User();
				rkUser = user.setRKUser(touristResponse);
				touristLoginCallback.onSuccess(rkUser);
				finish();
				break;
			case MSG_TOURIST_LOGIN_FAILED:
				dismissLoadingDialog();
				CommonUtils.showToast(context, msg.obj.toString());
				touristLoginCallback.onFail(msg.obj.toString());
				break;
			case MSG_RESPONSE_NULL:
				dismissDialog();
				String serverException = ResUtils.getString(
						"server_exception", context);
				CommonUtils.showToast(context, serverException);
				break;
				
			case MSG_TOURIST_LOGIN_RESPONSE_NULL:
				dismissLoadingDialog();
				String tourServerException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, tourServerException);
				break;
			}
		}

		// Finishes a successful account or Facebook login. A userType of 1 is offered binding at
		// most once per day: if bind_cancle_time already holds today's date it goes straight to
		// onSuccess, otherwise a dialog asks. Choosing to bind opens RegisterActivity with the
		// response and need_bind set to 1, then finishes without calling loginCallback.
		private void handleLoginSuccess(final String response) {
			dismissDialog();
			Config.isLogin = true;
			Content temp = JsonUtils.getContent(response);
			if (temp.userType == 1) {
				if (CommonUtils.getToady().equals(
						CommonUtils.getSPTime(context,
								"bind_cancle_time"))) {
					user = new User();
					rkUser = user.setRKUser(response);
					loginCallback.onSuccess(rkUser);
					finish();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					String tips = ResUtils.getString("tips", context);
					dialog.setTitle(tips);
					String tipMsg = ResUtils.getString("tips_msg", context);
					dialog.setMessage(tipMsg);
					String boundNow = ResUtils.getString("bound_now", context);
					dialog.setPositiveButton(boundNow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Bundle extra = new Bundle();
									extra.putString("response", response);
									extra.putInt("need_bind", 1);
									CommonUtils.openActivity(context, RegisterActivity.class, extra);
									finish();
								}
							});
					String nextTime = ResUtils.getString("next_time", context);
					dialog.setNegativeButton(nextTime, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Saving today's date makes the check above skip the prompt for
								// the rest of the day.
								CommonUtils.putSPString(context, "bind_cancle_time", CommonUtils.getToady());
								user = new User();
								rkUser = user.setRKUser(response);
								loginCallback.onSuccess(rkUser);
								finish();
							}
						});
					dialog.create().show();
				}
			} else {
				user = new User();
				rkUser = user.setRKUser(response);
				loginCallback.onSuccess(rkUser);
				finish();
			}
		}
	};
	/**
	 * A single request with no retry chain and no isSwitching check. On success it stores a local
	 * user with the name from the response and the password from RSA.decodeByPublic; touristLogin
	 * passes those to login() whenever isTouristExsit returns a user.
	 */
	Runnable touristLoginRunnable = new Runnable() {

		@Override
		public void run() {
			RequestBody touristLoginRequestBody = TouristCons.getCons().getTouristLoginRequestBody(context);
			String touristLoginResponse = NetRequest.getRequest().post(context, URLCons.URL_TOURIST_LOGIN, touristLoginRequestBody);
			LogUtils.e("游客登录url = " + URLCons.URL_TOURIST_LOGIN);
			LogUtils.e("游客登录返回 = " + touristLoginResponse);

			Message msg = new Message();
			if (touristLoginResponse != null) {
				if (JsonUtils.getRC(touristLoginResponse)) {
					msg.what = MSG_TOURIST_LOGIN_SUCCESS;
					msg.obj = touristLoginResponse;

					Content content = JsonUtils.getContent(touristLoginResponse);
					User user = new User();
					user.setUserName(content.userName);
					user.setUserContent(user, touristLoginResponse);
					user.setPassword(RSA.decodeByPublic(content.password));
					DBManager.getManager(context).saveUser(user);
					Config.getConfig().setCurrentLoginUser(user);

				} else {
					msg.what = MSG_TOURIST_LOGIN_FAILED;
					msg.obj = JsonUtils.getMsg(touristLoginResponse);
				}
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(MSG_TOURIST_LOGIN_RESPONSE_NULL);
			}
		}

		
	};

	/**
	 * Builds a new dialog on each call and replaces progressDialog, so dismissDialog only ever
	 * closes the latest one.
	 */
	protected void showDialog(String username) {
		progressDialog = new AlertDialog.Builder(this).create();

		progressDialog.show();
		Window window = progressDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f; // 透明度 0.0f透明到1.0f实心
		window.setAttributes(lp);

		LayoutInflater inflater = LayoutInflater.from(this);
		int loginingDialogId = ResUtils.getLayout("logining_dialog", this);
		View view = inflater.inflate(loginingDialogId, null);
		window.setContentView(view);

		int tvLoginUserNameId = ResUtils.getId("tvLoginUserName", this);
		TextView tvLoginName = (TextView) window.findViewById(tvLoginUserNameId);
		tvLoginName.setText(username + ResUtils.getString("signing", context));

		int btnChangeLoginAccountId = ResUtils.getId("btnChangeLoginAccount",
				this);
		Button btnChangeLoginAccount = (Button) window
				.findViewById(btnChangeLoginAccountId);
		btnChangeLoginAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only sets the flag; the chain stops at its next run, while a request
				// already sent still returns and its result is handled as usual.
				setSwitching(true);
				progressDialog.cancel();
			}
		});
	}

	/**
	 * Throws NullPointerException until showDialog has run once; the account and Facebook result
	 * cases in handleMessage all call it.
	 */
	protected void dismissDialog() {
		if (progressDialog == null) {
			throw new NullPointerException("you did not call show showDialog()");
		}
		progressDialog.dismiss();
	}

	private PopupWindow userListWindow;

	/**
	 * Rebuilt on every spinner tap as a ListView as wide as llUserList, focusable and closed by
	 * outside touches. adapter must already be set, which spinnerClick does first.
	 */
	private void initPoupwindow() {
		int width = llUserList.getWidth();
		ListView lv = new ListView(this);
		userListWindow = new PopupWindow(lv, width,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 外部可触摸
		userListWindow.setOutsideTouchable(true);

		int grayBgId = ResUtils.getDrawable("btn_gray_bg", context);
		Drawable d = getResources().getDrawable(grayBgId);
		userListWindow.setBackgroundDrawable(d);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index into users, the same list spinnerClick handed to the adapter.
				user = users.get(position);
				login(user.getUserName(), user.getPassword());
				userListWindow.dismiss();
			}
		});

		adapter.setOnDeleteListener(new ManageUsersInterface() {
			@Override
			public void delete(User selectedUser) {
				// The list and view change only when the database reports at least one deleted
				// row; emptying the list closes the popup and hides the spinner, as initUsers does
				// at start.
				int result = DBManager.getManager(context).deleteUser(
						selectedUser);
				if (result > 0) {
					users.remove(selectedUser);
					adapter.notifyDataSetChanged();
					if (users.size() == 0) {
						userListWindow.dismiss();
						btnSpinner.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private UserListAdapter adapter = null;
	/**
	 * 點擊下拉按鈕
	 */
	public OnClickListener spinnerClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			adapter = new UserListAdapter(context, users);
			initPoupwindow();
			userListWindow.showAsDropDown(llUserList, 0, 0);
		}
	};

	/**
	 * btnFacebookLogin gets no click listener here; its login is driven by the callbacks set in
	 * initFacebook.
	 */
	private void initViews() {

		int etUserNameId = ResUtils.getId("etUserName", context);
		etUserName = (EditText) findViewById(etUserNameId);

		int etPwdId = ResUtils.getId("etPwd", context);
		etPwd = (EditText) findViewById(etPwdId);

		int btnBackId = ResUtils.getId("btnBack", context);
		View backBt = findViewById(btnBackId);
		backBt.setOnClickListener(backClick);

		int btnSpinnerId = ResUtils.getId("btnSpinner", context);
		btnSpinner = (Button) findViewById(btnSpinnerId);
		btnSpinner.setOnClickListener(spinnerClick);

		int btnSignInId = ResUtils.getId("btnSignIn", context);
		View loginBt = findViewById(btnSignInId);
		loginBt.setOnClickListener(signInClick);

		int btnForgotPwdId = ResUtils.getId("btnForgetPwd", context);
		View forgetPswBt = findViewById(btnForgotPwdId);
		forgetPswBt.setOnClickListener(forgetPwdClick);

		int btnAccountManagerId = ResUtils.getId("btnAccountManager", context);
		View accountManageBt = findViewById(btnAccountManagerId);
		accountManageBt.setOnClickListener(accountManagerClick);

		int btnFacebookLoginId = ResUtils.getId("btnFBSigIn", context);
		btnFacebookLogin = (LoginButton) findViewById(btnFacebookLoginId);
		
		int btnMemberRegisterId = ResUtils.getId("btnMemberRegister", context);
		View memberRegisterBt = findViewById(btnMemberRegisterId);
		memberRegisterBt.setOnClickListener(memberRegisterClick);

		int btnTouristSignInId = ResUtils.getId("btnTouristSignIn", context);
		View touristLoignBt = findViewById(btnTouristSignInId);
		touristLoignBt.setOnClickListener(touristSignInClick);

		int llUserListId = ResUtils.getId("llUserList", context);
		llUserList = (LinearLayout) findViewById(llUserListId);
	}

	OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a login is marked running; otherwise the caller is told of the cancel
			// before the screen closes.
			if (isLogining) {
				return;
			}
			cancleLogin();
			finish();
		}
	};
	/**
	 * 登录按钮
	 */
	OnClickListener signInClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String userName = etUserName.getText().toString();
			String password = etPwd.getText().toString();

			// Checks run in order and the first failure shows its toast; for example a 5-character
			// name such as abc12 fails the 6 to 16 length rule before the format check is reached.
			if (userName.equals("") || userName == null) {
				String userNameCantBeNull = ResUtils.getString("useranme_cant_be_null", context);
				CommonUtils.showToast(context, userNameCantBeNull);
			} else if (userName.length() > 16 || userName.length() < 6) {
				String userNanmeLengthRange = ResUtils.getString("useranme_length_range", context);
				CommonUtils.showToast(context, userNanmeLengthRange);
			} else if (!StringUtils.checkAccount(userName)) {
				String userNameFormat = ResUtils.getString("useranme_format", context);
				CommonUtils.showToast(context, userNameFormat);
			} else if (password.equals("") || password == null) {
				String pwdCantBeNull = ResUtils.getString("pwd_cant_be_null", context);
				CommonUtils.showToast(context, pwdCantBeNull);
			} else if (password.length() > 16 || password.length() < 6) {
				String pwdLengthRange = ResUtils.getString("pwd_length_range", context);
				CommonUtils.showToast(context, pwdLengthRange);
			} else if (StringUtils.checkZH(password)) {
				String pwdCantBeConatinChinese = ResUtils.getString("pwd_cant_be_conatin_chinese", context);
				CommonUtils.showToast(context, pwdCantBeConatinChinese);
			} else {
				CommonUtils.hideSoftKeyboard(context);
				login(userName, password);
			}
		}
	};
	/**
	 * 忘记密码
	 */
	OnClickListener forgetPwdClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPasswordActivity.class);
		}
	};
	/**
	 * "用戶管理"
	 */
	OnClickListener accountManagerClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, AccountManagerActivity.class);
		}
	};
	/**
	 * "會員註冊" 按鈕
	 */
	OnClickListener memberRegisterClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, RegisterActivity.class);
		}
	};

	OnClickListener touristSignInClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap starts the tourist login and blocks further taps for 1500 ms, when
			// MSG_CLICKALBE_TIME re-enables the button. A tap in that time only shows a toast.
			if (!clickable) {
				clickable = true;
				touristLogin();
			} else {
				String clickTooQuick = ResUtils.getString("click_too_quick", context);
				CommonUtils.showToast(context, clickTooQuick);
			}
			// Posted on every tap, blocked ones included; the first queued message clears the
			// block 1500 ms after the first tap, and later ones find it already clear unless
			// another tap set it again.
			myHandler.sendEmptyMessageDelayed(MSG_CLICKALBE_TIME, CLICKABLE_TIME);
		}
	};

	@Override
	public void onBackPressed() {
		if (isLogining) {
			return;
		}
		cancleLogin();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Facebook helper gets the same lifecycle calls here and in onStop, onActivityResult
		// and onDestroy.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		
		// As in onResume, a session seen open is closed and its token cleared.
		if (fbSession != null) {
			fbSession.closeAndClearTokenInformation();
		}
	}

	/**
	 * facebook登录线程
	 */
	class FacebookLoginThread extends Thread {
		String facebookId;
		String facebookName;
		String accessToken;

		/**
		 * Its own id, name and token serve only the first run: a retry goes through
		 * MSG_TIMES_FACEBOOK_ADD, which starts fbLogin, so later runs read the values field
		 * instead.
		 */
		public FacebookLoginThread(String facebookId, String facebookName, String accessToken) {
			this.facebookId = facebookId;
			this.facebookName = facebookName;
			this.accessToken = accessToken;
		}

		@Override
		public void run() {
			super.run();
			// Unlike fbLogin, this run neither sets isLogining nor checks isSwitching until the
			// count passes six.
			times++;
			if (times > 6) {
				times = 0;
				if (!isSwitching) {
					RequestBody fbLoginRequestBody = FacebookLoginCons.getCons().getFBLoginRequestBody(context, facebookId, facebookName, accessToken);
					String fbLoginResponse = NetRequest.getRequest().post(context, URLCons.URL_FACBOOK_LOGIN, fbLoginRequestBody);
					LogUtils.e("登錄返回：" + fbLoginResponse);
					Message msg = new Message();
					if (fbLoginResponse != null) {
						if (JsonUtils.getRC(fbLoginResponse)) {
							msg.what = MSG_REQUST_FACEBOOK_LOGIN_SUCCESS;
							msg.obj = fbLoginResponse;
							user = new User();
							user = user.setFacebook(fbLoginResponse);
							user = user.setUserContent(user, fbLoginResponse);
							Config.getConfig().setCurrentLoginUser(user);
						} else {
							msg.what = MSG_REQUST_LOGIN_FAIL;
							msg.obj = JsonUtils.getMsg(fbLoginResponse);
						}
						myHandler.sendMessage(msg);
					} else {
						myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
					}
				}
			} else {
				myHandler.sendEmptyMessageDelayed(MSG_TIMES_FACEBOOK_ADD, SLEEP_TIME);
			}
		}
	}
}
