package com.peldera.tatatouch;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new Application for each test in one process, but AnalyticsTrackers
 * allows one initialisation per process: its singleton is cleared first.
 */
public class TestTMCApplication extends TMCApplication {

	@Override
	public void onCreate() {
		try {
			Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// Cleared before super.onCreate(), which initialises the trackers again.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
