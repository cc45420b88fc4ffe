/*
 * Base for SDK screens: each one locks to the sensor landscape or portrait orientation chosen in
 * Config and registers with ActivityStackManager when created, then closes its loading dialog and
 * unregisters when destroyed, so finishAllActivity can close every open SDK screen.
 */
package com.valtaren.libs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ActivityStackManager;

/**
 * SDK 页面的基类：按初始化时的屏幕方向显示，并加入页面栈
 */
public class BaseActivity extends Activity {
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the value 2 selects landscape, and a fresh Config starts at 2; any other value set
		// later gives portrait.
		if (Config.getConfig().getScreenOrientation() == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		ActivityStackManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		ActivityStackManager.getAppManager().removeActivity(this);
	}

	/**
	 * The dialog is created once and reused; it cannot be cancelled with the back key, so
	 * dismissLoadingDialog has to be called to close it.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage("Loading...");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
