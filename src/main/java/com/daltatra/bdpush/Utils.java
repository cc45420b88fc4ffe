/*
 * Reads a string meta-data value from the application manifest by delegating to
 * CommonUtils.getStrMetaData.
 */
package com.daltatra.bdpush;

import android.content.Context;

import com.valtaren.libs.utils.CommonUtils;

public class Utils {

	/**
	 * manifest 中的 meta-data，如 api_key
	 */
	public static String getMetaValue(Context context, String metaKey) {
		return CommonUtils.getStrMetaData(context, metaKey);
	}
}
