/*
 * Tracks open SDK activities in a list so finishAllActivity can finish them all at once.
 */
package com.valtaren.libs.platform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 SDK 页面，用于一次关闭全部
 */
public class ActivityStackManager {
	private static ActivityStackManager manager = null;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStackManager getAppManager() {
		if (manager == null) {
			manager = new ActivityStackManager();
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// Iterates over a copy because finishing can lead onDestroy to call removeActivity on the
		// same list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
