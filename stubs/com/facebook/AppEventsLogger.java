package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeMap;

/**
 * Stand-in for the Facebook SDK's app events: there is no Facebook here, so each event is
 * printed with its value and parameters.
 */
public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		System.out.println("AppEventsLogger activateApp");
	}

	public static void deactivateApp(Context context) {
		System.out.println("AppEventsLogger deactivateApp");
	}

	public void logEvent(String eventName) {
		System.out.println("AppEventsLogger logEvent " + eventName);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		TreeMap<String, Object> values = new TreeMap<String, Object>();
		// Null parameters throw here; Facebook's logger accepts them.
		for (String key : parameters.keySet()) {
			values.put(key, parameters.get(key));
		}
		System.out.println("AppEventsLogger logEvent " + eventName + " " + valueToSum + " " + values);
	}
}
