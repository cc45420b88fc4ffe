/*
 * Shows the payment methods passed in the PAY_LIST extra. Picking type 2 hands control back to the
 * game through Config.payAfterSelectListener, while any other type asks RKPlatformManager for an
 * order with the PAYINFO details; the screen then finishes.
 */
package com.valtaren.libs.platform.apis;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.ResUtils;

import java.util.ArrayList;

/**
 * 支付方式列表：2 由游戏处理，其他打开网页订单
 */
public class PayActivity extends BaseActivity {
	private RkPayInfo payInfo;
	private ArrayList<PayEntity> payList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayout("activity_pay", this));
		payInfo = (RkPayInfo) getIntent().getSerializableExtra("PAYINFO");
		payList = getIntent().getParcelableArrayListExtra("PAY_LIST");

		ListView lvPay = (ListView) findViewById(ResUtils.getId("lvPay", this));
		// ArrayAdapter shows each PayEntity through toString, which returns its name.
		lvPay.setAdapter(new ArrayAdapter<PayEntity>(this,
				android.R.layout.simple_list_item_1, payList));
		lvPay.setOnItemClickListener(payClick);
	}

	/**
	 * Declared after onCreate but initialized with the instance, so it exists before onCreate
	 * runs.
	 */
	private OnItemClickListener payClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int type = payList.get(position).getType();
			if (type == 2) {
				Config.payAfterSelectListener.onSelectType(2);
			} else {
				RKPlatformManager.getManager().getOrder(PayActivity.this, payInfo, type);
			}
			// Finishes after either branch, so each visit handles one selection.
			finish();
		}
	};
}
