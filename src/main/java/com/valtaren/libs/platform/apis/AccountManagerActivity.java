/*
 * Shows an account menu screen whose buttons close it, open the change-password or find-password
 * screens, or send the browser to a site address taken from manifest metadata. The layout and
 * every view id are looked up by name at runtime through ResUtils, so initViews only works after
 * setContentView has installed the named layout.
 */
package com.valtaren.libs.platform.apis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

public class AccountManagerActivity extends BaseActivity {
	/**
	 * Holds this activity so the anonymous listeners can pass it to CommonUtils; onCreate sets it
	 * before any click can arrive.
	 */
	Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("activity_account_manager",
				AccountManagerActivity.this);
		setContentView(layoutId);

		// Must follow setContentView, because findViewById searches the layout installed there.
		initViews();

	}

	private void initViews() {

		// 返回
		int backId = ResUtils.getId("btnBack", AccountManagerActivity.this);
		findViewById(backId).setOnClickListener(backClick);

		// 修改密码
		int modifyPwdId = ResUtils.getId("btnModifyPwd",
				AccountManagerActivity.this);
		findViewById(modifyPwdId).setOnClickListener(modifyPwdClick);

		// 游戏指引
		int gameGuideId = ResUtils.getId("btnGameGuide",
				AccountManagerActivity.this);
		findViewById(gameGuideId).setOnClickListener(gameGuideClick);

		// 忘记密码
		int forgetPwdId = ResUtils.getId("btnForgetPwd",
				AccountManagerActivity.this);
		findViewById(forgetPwdId).setOnClickListener(forgetPwdClick);

	}

	private OnClickListener backClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 修改密码
	private OnClickListener modifyPwdClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, ChangePasswordActivity.class);
		}
	};

	//游戏指引
	private OnClickListener gameGuideClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = "http://";
			String website = CommonUtils.getStrMetaData(context, "OFFICIAL_WEBSITE");
			url += website;
			Intent intent = new Intent();
            // ACTION_VIEW with an http URI lets the system choose an app such as a browser to open
            // the page.
            intent.setAction(Intent.ACTION_VIEW);    
            Uri content_url = Uri.parse(url);   
            intent.setData(content_url);  
            startActivity(intent);
		}
	};

	// 忘记密码
	private OnClickListener forgetPwdClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPasswordActivity.class);
		}
	};
}
