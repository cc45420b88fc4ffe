package com.appsflyer;

/**
 * Stand-in for AppsFlyer's event parameter names.
 */
public class AFInAppEventParameterName {
	public static final String REVENUE = "af_revenue";
}
