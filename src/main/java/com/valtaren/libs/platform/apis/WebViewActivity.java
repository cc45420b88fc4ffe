/*
 * Shows a payment page in a WebView loaded from the "url" intent extra. It turns a navigation to a
 * "pay/success" address into a result on Config.payAfterSelectListener. A URL containing "rc=0"
 * reports success and closes the activity stack; otherwise the text between "e=" and "&rc=" is
 * URL-decoded and reported as the failure message. The back icon reports a cancel, while the
 * hardware back key first walks back through the WebView history.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;

import java.net.URLDecoder;

/**
 * 网页支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private Activity context;
	private WebView wvPay;
	private PayAfterSelectListener afterSelectListener;
	private ImageView ivBack;
	private static final String TAG = WebViewActivity.class.getSimpleName();

	String payUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layout = ResUtils.getLayout("activity_pay_webview", context);
		setContentView(layout);
		initView();
		initData();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(ResUtils.getId("ivBack", context));
		wvPay = (WebView) findViewById(ResUtils.getId("wvPay", context));

		setPayCallback();
	}
	
	/**
	 * The listener is read from Config once, and every payment outcome on this screen goes through
	 * it.
	 */
	private void setPayCallback() {
		afterSelectListener = Config.payAfterSelectListener;
	}

	private void initData() {
		String url  = null;
		Intent intent = getIntent();
		if(intent != null){
			url =	intent.getStringExtra("url");
			Log.e("url", "" + url);
		}
		
		wvPay.loadUrl(url);

		wvPay.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtils.e("onPageFinished =" + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading =" + url);
				// Only URLs containing "pay/success" are interpreted; all other navigations fall
				// through to default handling.
				if (url.contains("pay/success")) {
					
					if (url.contains("rc=0")) {
						Log.i(TAG, "client pay is ok ! ");
						
						String paymentSuccessful = ResUtils.getString("payment_successful", context);
						CommonUtils.showToast(context, paymentSuccessful);
						afterSelectListener.onSuccess("0");
						
						ActivityStackManager.getAppManager().finishAllActivity();

					} else {
						
						// For example, ".../pay/success?e=Card%20declined&rc=1" takes the text
						// after "e=" up to "&rc=", and decoding yields "Card declined".
						String errorcode = url.substring(url.indexOf("e=")+2, url.indexOf("&rc="));
						
						String errorMessage = URLDecoder.decode(errorcode);
						
						afterSelectListener.onFailed(errorMessage);
						
						CommonUtils.showToast(context, errorMessage);

					}

					// Runs for both outcomes; on success, finishAllActivity has already been
					// requested.
					finish();
				}
				// The default WebViewClient result lets the WebView load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		WebSettings webSettings = wvPay.getSettings();
		// 启用 JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 启用内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String paymentFailed = ResUtils.getString("payment_failed", context);
				CommonUtils.showToast(context, paymentFailed);

				// The back icon always reports the literal "cancle" to the listener, whatever the
				// page state.
				afterSelectListener.onFailed("cancle");
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key steps back through web history while any exists. Only then does default
		// handling run, and that path does not call the listener.
		if (wvPay.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wvPay.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
