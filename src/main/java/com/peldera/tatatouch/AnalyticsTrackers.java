/*
 * Process-wide singleton that lazily creates and caches one analytics Tracker per Target.
 * initialize must run exactly once before getInstance: a second initialize, or a getInstance
 * before it, throws IllegalStateException. getTracker builds the APP tracker from the
 * R.xml.app_tracker configuration on the first request and returns the cached one afterwards,
 * holding the instance lock throughout.
 */
package com.peldera.tatatouch;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

	private final Context context;

	public enum Target {
		APP
	}

	private final Map<Target, Tracker> trackers = new HashMap<>();

	// Singleton stuff
	private static AnalyticsTrackers instance;

	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}

		instance = new AnalyticsTrackers(context);
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}

		return instance;
	}

	private AnalyticsTrackers(Context context) {
		// Keeps only the application context, so the long-lived singleton never holds the caller's
		// Activity.
		this.context = context.getApplicationContext();
	}

	public synchronized Tracker getTracker(Target target) {
		if (!trackers.containsKey(target)) {
			Tracker tracker;
			switch (target) {
				case APP:
					tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
					trackers.put(target, tracker);
					break;
				default:
					throw new IllegalArgumentException("Unhandled analytics target " + target);
			}
		}

		return trackers.get(target);
	}
}
