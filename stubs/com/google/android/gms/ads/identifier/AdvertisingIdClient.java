/*
 * Hands out one random id per run, with ad tracking never limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id: one random id for this run, tracking not limited.
 */
public class AdvertisingIdClient {
	private static final String ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			IllegalStateException, GooglePlayServicesNotAvailableException,
			GooglePlayServicesRepairableException {
		return new Info();
	}

	public static class Info {

		public String getId() {
			return ID;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}
}
