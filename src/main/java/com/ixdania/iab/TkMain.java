/*
 * Wraps the telephony, connectivity and location system services of one activity so callers can
 * query network state, GPS and SIM details. The constructor must run first. It stores the activity
 * in a static field, keeps the screen on from API level 9 (GINGERBREAD) up, and looks up the three
 * managers that the query methods read. The connectivity checks return false when their manager is
 * null; the GPS, phone number and provider methods use their managers without a null check.
 */
package com.ixdania.iab;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class TkMain {

	public static final String TAG = "ZysJava";
	public static Activity _mainActivity = null;

	/*
	 * 构造方法
	 */
	public TkMain(Activity curAct) {
		// Each new instance overwrites this static field, so it holds the most recently
		// constructed activity.
		TkMain._mainActivity = curAct;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			_mainActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Log.d(TAG, "onCreate-------------------zys------");
		telephonyManager = (TelephonyManager) _mainActivity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) _mainActivity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		locationManager = (LocationManager) _mainActivity.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	private TelephonyManager telephonyManager = null;
	private ConnectivityManager connectivityManager = null;
	private LocationManager locationManager = null;

	/**
	 * Scans every network from getAllNetworkInfo and stops at the first connected one, so any
	 * interface counts, not only the active one.
	 */
	public boolean isNetConnected() {
		boolean result = false;
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo ni : info) {
					if (ni.isConnected()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Only the active network's type is checked, and a null active network yields false.
	 */
	public boolean isWifiConnected() {
		boolean result = false;
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.
					getActiveNetworkInfo();
			if (networkInfo != null &&
					networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
		}
		return result;

	}

	public boolean is3gConnected() {
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.
					getActiveNetworkInfo();
			if (networkInfo != null &&
					networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only enabled providers are requested, so true means the GPS provider is switched on, not
	 * that a location fix exists.
	 */
	public boolean isGpsEnabled() {
		List<String> providers = locationManager.getProviders(true);
		boolean result = false;
		for (String provider : providers) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	private String IMSI;

	/**
	 * Stores the subscriber ID in the IMSI field, prints it, and maps its five-character prefix to
	 * a fixed name, with 46000 and 46002 sharing one name. A null ID or an unmatched prefix
	 * returns the literal string "null", not a null reference.
	 */
	public String getProvidersName() {
		String ProvidersName = "null";
		IMSI = telephonyManager.getSubscriberId();
		if (IMSI != null) {
			System.out.println(IMSI);
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		}
		return ProvidersName;
	}
}
