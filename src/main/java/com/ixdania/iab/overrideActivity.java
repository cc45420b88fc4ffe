/*
 * Runs as the Unity player activity and bridges calls from the game to the RK platform manager,
 * AppsFlyer and AdWords conversion tracking. onCreate records the instance in inst, builds a
 * TkMain helper and starts AppsFlyer tracking. The lifecycle overrides forward each pause, resume
 * and destroy to the RK manager and the tracking libraries. Methods marked as Unity entry points
 * report back through UnityPlayer.UnitySendMessage to the ZysJavaListen object's SDKGameStatue
 * method, using "RK;"-prefixed strings. Activity results go first to an optional registered
 * callback, and reach the base class and RK only when that callback does not handle them.
 */
package com.ixdania.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.valtaren.libs.callback.RKInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.platform.RKPlatformManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 热酷渠道
 *
 */
public class overrideActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so registerOnActivityResultCBFunc silently does
	 * nothing outside that window.
	 */
	public static overrideActivity inst;

	static String MY_ACCOUNT_CONVERSION_ID = "YOUR_CONVERSION_ID";
	static String MY_ACCOUNT_CONVERSION_LABEL = "YOUR_CONVERSION_LABEL";

	/**
	 * Single callback slot: registering a new handler replaces the previous one rather than adding
	 * to it.
	 */
	protected cbEvent ie;
	// 工具类
	public TkMain _tkMain = null;

	public interface cbEvent {
		public boolean cbEvent(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inst = this;
		Log.d("overrideActivity", "onCreate called!");
		// GetNetWorkConnectName dereferences _tkMain, so it fails with a null pointer if called
		// before this line has run.
		_tkMain = new TkMain(this);

		// //////////AppsFlyer
		AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());

	}

	// 获取广告ID 和 LimitAdTracking
	public void getIdThread() {
		// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread. Each
		// failure is logged with its own numeric prefix and leaves adInfo null.
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
			Log.d("overrideActivity", "1:" + e.toString());
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
			Log.d("overrideActivity", "2:" + e.toString());
		} catch (IllegalStateException e) {
			Log.d("overrideActivity", "3:" + e.toString());
		} catch (GooglePlayServicesRepairableException e) {
			Log.d("overrideActivity", "4:" + e.toString());
		}

		String s_adInfo = "";
		// The ID and limit-ad-tracking flag are only logged; nothing is returned or sent to Unity.
		if (adInfo != null) {
			String adID = adInfo.getId();
			boolean isLAT = adInfo.isLimitAdTrackingEnabled();
			s_adInfo = "adID:" + adID + ",isLAT:" + isLAT;
			Log.d("overrideActivity", "5:" + s_adInfo);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AdWords automated usage reporting is switched off while the activity is paused and
		// switched back on in onResume, so the two overrides must stay paired.
		AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(
				getApplicationContext(), MY_ACCOUNT_CONVERSION_ID);
		//RKPlatform,放在onPause中
		RKPlatformManager.getManager().rkOnPause(overrideActivity.this);
		// //////////AppsFlyer
		AppsFlyerLib.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(
				getApplicationContext(), MY_ACCOUNT_CONVERSION_ID);
		//RKPlatform,放在onResume中
		RKPlatformManager.getManager().rkOnResume(overrideActivity.this);
		// //////////AppsFlyer
		AppsFlyerLib.onActivityResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		inst = null;
		//RKPlatform,放在Desotry中
		RKPlatformManager.getManager().rkOnDestory(overrideActivity.this);
		Log.d("overrideActivity", "onDestroy called!");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("overrideActivity", "onActivityResult called!");

		// ret stays false when no callback is registered or the callback throws, because the empty
		// catch swallows the exception. In both cases the base class and the RK manager then
		// handle the result.
		boolean ret = false;
		try {
			if (ie != null)
				ret = ie.cbEvent(requestCode, resultCode, data);
		} catch (Exception e) {
		}
		if (!ret) {
			super.onActivityResult(requestCode, resultCode, data);

			//RKPlatform,在onActivityResult中
			RKPlatformManager.getManager().onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * 注册当前的Activity回调函数，用于本Activity的onActivityResult消息接收
	 * 当有多个子Activity都需要使用当前onActivityResult消息接收，需要先注册，并在使用完毕后反注册
	 * 
	 * @param pcbfunc
	 * 执行具体消息处理的子函数
	 */
	public static void registerOnActivityResultCBFunc(cbEvent pcbfunc) {
		if (null != overrideActivity.inst)
			overrideActivity.inst.ie = pcbfunc;
	}

	// / Unity调用入口
	public void InitGameSDK(String PHPHost, Activity currentActivity) {

		// The advertising-ID lookup runs on its own thread, so initialisation does not wait for it
		// and never sees its outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getIdThread();
			}
		}).start();

		// This value is passed to rkInit as the orientation argument. Both init callbacks are
		// empty, so neither success nor failure reaches Unity.
		int orientation = 2;
		RKPlatformManager.getManager().rkInit(overrideActivity.this, orientation, new RKInitCallback() {
					@Override
					public void onInitSuccess() {
					}

					@Override
					public void onInitFailed(String failMsg) {
					}
				});
	}

	// / Unity调用入口
	// / <param name="SubObject">支付参数(把整个串过来)</param>
	public void PayGameSDK(final String SubObject, final String PlayerID,
			final String Amount, Activity currentActivity) {
	}

	// / Unity调用入口
	public void LogOutGameSDK(Activity currentActivity) {

		// Both logout callbacks are empty, so the game receives no message about the logout
		// result.
		RKPlatformManager.getManager().rkLogout(overrideActivity.this, new RKLogoutCallback() {
			@Override
			public void onSuccess(String msg) {
				//登出返回
			}
			@Override
			public void onFail(String failMsg) {
				//登出返回
			}
		});

	}

	// / Unity调用入口
	public void LoginGameSDK(Activity currentActivity) {

		RKPlatformManager.getManager().rkLogin(overrideActivity.this, new RKLoginCallback(){
			@Override
			public void onSuccess(RKUser user){
                                
				// On success Unity receives "RK;GameLogin;<uid>/<userName>". On failure the uid
				// slot is "0" with no user name, so the game can tell the two cases apart by that
				// field.
				String Statue = "RK;GameLogin;" + user.getUid() + "/" + user.getUserName();
				UnityPlayer.UnitySendMessage("ZysJavaListen", "SDKGameStatue", Statue);
			}
			@Override
			public void onFail(String failMsg){
				String Statue = "RK;GameLogin;0" ;
				UnityPlayer.UnitySendMessage("ZysJavaListen","SDKGameStatue",Statue);
			}
		});

	}

	// / Unity调用入口
	public void ExitGameSDK(Activity currentActivity) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	// / Unity调用入口
	public void GameRecordSDK(String eventName, String eventValues,
			Activity currentActivity) {

		// //////////AppsFlyer
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// 支付带上金额
		String[] DataList = eventValues.split("/");
		// eventValues is split on "/", so "pay/6.99" reports revenue "6.99" to both AppsFlyer and
		// AdWords. Any other shape, such as "pay" alone or "pay/1/2", reports revenue 0.
		if (DataList.length == 2 && DataList[0].equals("pay")) {
			eventValue.put(AFInAppEventParameterName.REVENUE, DataList[1]);// 金额
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(), MY_ACCOUNT_CONVERSION_ID,
					MY_ACCOUNT_CONVERSION_LABEL, DataList[1], true);
		} else {
			eventValue.put(AFInAppEventParameterName.REVENUE, 0);
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(), MY_ACCOUNT_CONVERSION_ID,
					MY_ACCOUNT_CONVERSION_LABEL, "0", true);
		}
		// The AppsFlyer event name comes unchanged from Unity, and the map carries only the
		// revenue entry.
		AppsFlyerLib.trackEvent(getApplicationContext(), eventName, eventValue);
		// //////////AppsFlyer
	}

	/**
	 * Builds "RK;GameNetWork;<network>/<provider>/<phone>" for Unity. The network label is tried
	 * in the order wifi, 3g, gprs, and stays "null" when nothing is connected or no check matches.
	 * For example, an active Wi-Fi network gives "wifi" even when GPS is enabled.
	 */
	public void GetNetWorkConnectName(Activity currentActivity) {
		String NetWorkName = "null";
		boolean IsNetWork = _tkMain.isNetConnected();
		if (IsNetWork) {
			if (_tkMain.isWifiConnected()) {
				NetWorkName = "wifi";
			} else if (_tkMain.is3gConnected()) {
				NetWorkName = "3g";
			} else if (_tkMain.isGpsEnabled()) {
				NetWorkName = "gprs";
			}
		}
		String ProvidersName = _tkMain.getProvidersName();
		// getLine1Number may return null when the number is unavailable, and the concatenation
		// below then renders it as "null".
		String PhoneNum = _tkMain.getNativePhoneNumber();
		String Statue = "RK;GameNetWork;" + NetWorkName + "/"
				+ ProvidersName + "/" + PhoneNum;
		UnityPlayer.UnitySendMessage("ZysJavaListen", "SDKGameStatue", Statue);

	}

}
