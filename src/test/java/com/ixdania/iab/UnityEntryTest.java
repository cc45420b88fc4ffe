package com.ixdania.iab;

import static org.junit.Assert.assertTrue;

import com.valtaren.libs.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UnityEntryTest extends SdkTestCase {

	@Test
	public void lifecycleReportsToTrackers() {
		ActivityController<overrideActivity> controller = Robolectric.buildActivity(overrideActivity.class).setup();
		controller.pause().stop().destroy();
		String out = printed();
		assertTrue(out, out.contains("AppsFlyer sendTracking YOUR_APPSFLYER_KEY"));
		assertTrue(out, out.contains("AppEventsLogger activateApp"));
		assertTrue(out, out.contains("AppEventsLogger deactivateApp"));
	}
}
