package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for AdWords usage reporting: prints whether reporting is on.
 */
public class AdWordsAutomatedUsageReporter {

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		System.out.println("AdWords usage reporting on " + conversionId);
	}

	public static void disableAutomatedUsageReporting(Context context, String conversionId) {
		System.out.println("AdWords usage reporting off " + conversionId);
	}
}
