/*
 * Looks up resource ids in the app's own package by name and type, so views and layouts can be
 * found without generated R constants.
 */
package com.valtaren.libs.utils;

import android.content.Context;

/**
 * 按名字取应用包里的资源
 */
public class ResUtils {

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static String getString(String name, Context context) {
		// A name that is not found resolves to id 0, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(getIdentifier(name, "string", context));
	}

	private static int getIdentifier(String name, String type, Context context) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
