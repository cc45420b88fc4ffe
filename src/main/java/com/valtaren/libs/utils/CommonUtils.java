/*
 * Small Android helpers used across the SDK: toasts, starting activities, hiding the keyboard,
 * today's date, a private SharedPreferences file named rk_sdk, a disclaimer dialog and reading
 * manifest meta-data. Each method is static and needs a Context or Activity from the caller.
 */
package com.valtaren.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
	private static final String SP_NAME = "rk_sdk";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	/**
	 * Extras are copied in only when given; a Context that is not an Activity may need a new-task
	 * flag to start an activity.
	 */
	public static void openActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	public static void hideSoftKeyboard(Activity activity) {
		// The keyboard is closed through the focused view's window token; with no focused view
		// nothing happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getToady() {
		// Locale.US keeps ASCII digits whatever the device language is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getSPTime(Context context, String key) {
		// Returns an empty string, not null, when the key was never stored.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putSPString(Context context, String key, String value) {
		// apply writes to disk in the background and returns at once.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value)
				.apply();
	}

	/**
	 * 免责声明
	 */
	public static void showDisclaimerDialog(Context context) {
		new AlertDialog.Builder(context).setTitle(ResUtils.getString("disclaimer_title", context))
				.setMessage(ResUtils.getString("disclaimer", context))
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * manifest 中 application 的 meta-data，没有时返回 null
	 */
	public static String getStrMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing metaData bundle or key gives null, and so does a key stored as a
			// non-string value.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
