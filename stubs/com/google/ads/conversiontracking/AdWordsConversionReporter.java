package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for AdWords conversion tracking: prints the conversion it would report.
 */
public class AdWordsConversionReporter {

	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
		// isRepeatable is ignored here.
		System.out.println("AdWords conversion " + conversionId + "/" + label + " value " + value);
	}
}
