package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer tracking SDK: there is no tracking service here, so each call
 * prints what it would report.
 */
public class AppsFlyerLib {
	private static String currencyCode;
	private static String appsFlyerKey;

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		System.out.println("AppsFlyer sendTracking " + appsFlyerKey);
	}

	public static void onActivityResume(Activity activity) {
		System.out.println("AppsFlyer onActivityResume");
	}

	public static void onActivityPause(Activity activity) {
		System.out.println("AppsFlyer onActivityPause");
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		System.out.println("AppsFlyer trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues)
				+ " " + currencyCode);
	}
}
